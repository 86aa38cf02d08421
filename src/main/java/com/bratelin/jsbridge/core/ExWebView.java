/*
 * Sets up a WebView subclass during construction: every constructor runs init, which adds a thin
 * progress bar as a child and, in develop mode, a panel for typing a URL to load, then applies the
 * bridge settings and clients. JSBridgeWebViewClient receives the progress bar, so the bar has to
 * exist before baseConfiguration runs. Scroll changes keep the bar pinned to the visible top, and
 * JavaScript interfaces are filtered by name and platform level.
 */
package com.bratelin.jsbridge.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.tools.HBUtils;

@SuppressWarnings({"UnusedDeclaration", "SameParameterValue"})
@SuppressLint("SetJavaScriptEnabled")
public class ExWebView extends WebView {
    private static final String TAG = ExWebView.class.getSimpleName();
    OnLongPressListener onLongPressListener;
    OnReplaceButtonClickListener onReplaceButtonClickListener;
    private ProgressBar progressbar;
    private JSBridgeWebViewClient jsBridgeWebViewClient;
    private OnScrollToTopListener mOnScrollToTopListener;
    private boolean isMoving;
    private boolean isON = true;
    private boolean isReleased = false;
    private Context context;
    OnWebPageLoadListener onWebPageLoadListener;

    public ExWebView(Context context) {
        super(context);
        init(context);
    }

    public ExWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Width -1 is MATCH_PARENT and height is 2 dp; child positions scroll with the page
        // content, so the bar starts at the top-left of the page.
        progressbar = (ProgressBar) View.inflate(context, R.layout.layout_horizontal_progress, null);
        AbsoluteLayout.LayoutParams progressBarLayoutParams = new AbsoluteLayout.LayoutParams(-1, HBUtils.dipToPx(2), 0, 0);
        progressbar.setLayoutParams(progressBarLayoutParams);
        addView(progressbar);

        if (Config.isAppInDevelopMode) {
            View replaceUrlView = getReplaceUrlView();
            // Placed 300 raw pixels down, since the y offset is not converted from dp, and 50 dp
            // tall across the full width.
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(-1, HBUtils.dipToPx(50), 0, 300);
            addView(replaceUrlView, lp);
        }

        baseConfiguration();
    }

    public void setOnReplaceButtonClickListener(OnReplaceButtonClickListener onReplaceButtonClickListener) {
        this.onReplaceButtonClickListener = onReplaceButtonClickListener;
    }

    // Builds the develop-mode panel: one button toggles the input row and its own label, and a
    // second hands the typed text to the listener and then loads it.
    private View getReplaceUrlView() {
        View view = View.inflate(getContext(), R.layout.lay_replace_webview_url, null);
        final EditText urlEditText = (EditText) view.findViewById(R.id.et_url);
        final Button btn = (Button) view.findViewById(R.id.btn_show);
        final View inputView = view.findViewById(R.id.ll_input);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isON starts true, so the first click hides the input row and relabels the button
                // "show".
                if (isON) {
                    btn.setText("show");
                    inputView.setVisibility(GONE);
                    isON = false;
                } else {
                    btn.setText("hide");
                    inputView.setVisibility(VISIBLE);
                    isON = true;
                }
            }
        });
        View btn_replace = view.findViewById(R.id.btn_replace);
        btn_replace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is loaded when no listener is set; otherwise the listener is told first,
                // and the same text is then passed to loadUrl.
                if (onReplaceButtonClickListener != null) {
                    onReplaceButtonClickListener.onReplaceBUttonClick(v, urlEditText.getText().toString());
                    loadUrl(urlEditText.getText().toString());
                }
            }
        });

        return view;
    }


    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    // Returns the client created in baseConfiguration during construction.
    public JSBridgeWebViewClient getWebViewClient_2() {
        return jsBridgeWebViewClient;
    }

    private void baseConfiguration() {
        WebSettings websettings = getSettings();
        websettings.setJavaScriptEnabled(true);
        // The clients are created after progressbar exists; the chrome client gets the
        // constructing Context, which its file chooser casts to an Activity.
        jsBridgeWebViewClient = new JSBridgeWebViewClient(this, progressbar);
        setWebViewClient(jsBridgeWebViewClient);
        setWebChromeClient(new JSBridgeWebChromeClient(context));
        websettings.setBuiltInZoomControls(true);
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        websettings.setSupportZoom(false);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setDomStorageEnabled(true);
        websettings.setDatabaseEnabled(true);
        websettings.setDefaultTextEncodingName("utf-8");
        websettings.setAllowFileAccess(true);
        websettings.setAllowFileAccess(true);
        websettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            websettings.setAllowFileAccessFromFileURLs(false);
            websettings.setAllowUniversalAccessFromFileURLs(false);
        }
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Below API 19 the database path is set under the app's own data directory, built from the
        // package name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            websettings.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
        }
        removeSearchBoxImpl();

    }

    public void setOnScrollToTopListener(OnScrollToTopListener mOnScrollToTopListener) {
        this.mOnScrollToTopListener = mOnScrollToTopListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves the bar to the new scroll offsets so it stays at the top of the visible area; e.g.
        // scrolling down to t=800 places it at y=800.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    // On API 11 to 16 only searchBoxJavaBridge_ is removed and true is returned; on other levels
    // the three named interfaces are removed and false is returned.
    private boolean removeSearchBoxImpl() {
        boolean result;
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            removeJavascriptInterfaceInHoneycomb("searchBoxJavaBridge_");
            result = true;
        } else {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            result = false;
        }
        return result;

    }

    @TargetApi(11)
    private void removeJavascriptInterfaceInHoneycomb(String interfaceName) {
        super.removeJavascriptInterface(interfaceName);
    }

    public void setOnWebPageLoadListener(OnWebPageLoadListener onWebPageLoadListener) {
        this.onWebPageLoadListener = onWebPageLoadListener;
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Registers an interface only when the name is non-empty and the platform is API 17 or
        // later; in every other case the call is dropped without notice.
        if (!TextUtils.isEmpty(name) && hasJellyBeanMR1()) {
            super.addJavascriptInterface(object, name);
        }
    }

    private boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public interface OnLongPressListener {
        void onLongPressStart();

        void onLongPressCancel();

    }

    public interface OnWebPageLoadListener {

        public void onPageStart();

        public void onPageFinished();
    }

    public interface OnScrollToTopListener {
        void onScrollToTop(boolean b);
    }

    // Receives the panel's button view and the raw typed text, before the view loads that text.
    public interface OnReplaceButtonClickListener {
        void onReplaceBUttonClick(View view, String inputUri);
    }
}
