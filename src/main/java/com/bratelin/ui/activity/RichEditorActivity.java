package com.bratelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.view.editor.BaseJavaScriptInterface;
import com.bratelin.view.editor.HorizontalEditorMenuView;
import com.bratelin.view.editor.RichEditorAction;
import com.bratelin.view.editor.RichEditorMenuItem;
import com.bratelin.view.editor.pop.AbsRichEditorActionPopupWindow;
import com.bratelin.view.editor.pop.ColorPickerPopupWindow;
import com.bratelin.view.editor.pop.FontPositionPickerPopupWindow;
import com.bratelin.view.editor.pop.FontSizePickerPopupWindow;
import com.bratelin.view.editor.pop.OrderOptionPickerPopupWindow;
import com.bratelin.view.editor.pop.RichEditorPopupWindowFactory;

import java.util.Arrays;
import java.util.List;

/**
 * 富文本编辑基类: an HTML editing page (assets/editor/rich_editor.html) in a WebView, driven by the
 * editor menu below it. Subclasses give the title and the starting HTML and receive the HTML when
 * the user saves. Pictures are not offered: the editor has nowhere to upload them.
 */
public abstract class RichEditorActivity extends BaseActivity implements HorizontalEditorMenuView.OnEditorMenuItemSelectedListener,
		BaseJavaScriptInterface.ContentInterface, BaseJavaScriptInterface.OnInputStateListener {
	private static final String EDITOR_PAGE = "file:///android_asset/editor/rich_editor.html";
	/** Page states that light up a menu item, and those items' ids, in the same order. */
	private static final String[] STATES = {"bold", "underline", "strikeThrough", "blockquote"};
	private static final int[] STATE_ITEM_IDS = {R.id.editor_menu_font_bold, R.id.editor_menu_font_underline,
			R.id.editor_menu_font_strikeout, R.id.editor_menu_font_quote};

	private WebView mWebView;
	private HorizontalEditorMenuView mMenuView;
	private MenuItem mSaveItem;
	private ColorPickerPopupWindow mColorPicker;
	private FontSizePickerPopupWindow mSizePicker;
	private FontPositionPickerPopupWindow mPositionPicker;
	private OrderOptionPickerPopupWindow mOrderPicker;

	/** Reads what the subclass needs from the starting intent, before anything is shown. */
	protected void onRichEditorCreateBefore(Intent fromIntent) {
	}

	protected abstract String onRichEditorTitleSet();

	protected abstract String onBindRichData();

	protected abstract void onRichEditorContentSaved(MenuItem item, String content);

	@Override
	protected int getContentViewId() {
		return R.layout.activity_rich_editor;
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onRichEditorCreateBefore(getIntent());
		initToolBarWithTitle(onRichEditorTitleSet());
		String content = onBindRichData();
		BaseJavaScriptInterface jsInterface = new BaseJavaScriptInterface();
		jsInterface.setHtmlData(content == null ? "" : content);
		jsInterface.setContentInterface(this);
		jsInterface.setInputStateListener(this);
		mWebView = (WebView) findViewById(R.id.wv_rich_editor);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(jsInterface, "RichEditor");
		mWebView.loadUrl(EDITOR_PAGE);
		mMenuView = (HorizontalEditorMenuView) findViewById(R.id.rich_editor_menu_view);
		mMenuView.setOnEditorMenuItemSelectedListener(this);
		findViewById(R.id.editor_menu_font_pic).setVisibility(View.GONE);
		initPickers();
	}

	private void initPickers() {
		RichEditorPopupWindowFactory factory = new RichEditorPopupWindowFactory(this);
		mColorPicker = (ColorPickerPopupWindow) factory.createPopupWindow(AbsRichEditorActionPopupWindow.Type.Color);
		mColorPicker.setOnRichEditorColorSelectListener(new ColorPickerPopupWindow.OnRichEditorColorSelectListener() {
			@Override
			public void onRichEditorColorSelect(int color) {
				mMenuView.setDefaultTextColor(color);
				exec("foreColor", String.format("#%06X", 0xFFFFFF & color));
			}
		});
		mSizePicker = (FontSizePickerPopupWindow) factory.createPopupWindow(AbsRichEditorActionPopupWindow.Type.FontSize);
		mSizePicker.setOnFontSizeSelectListener(new FontSizePickerPopupWindow.OnFontSizeSelectListener() {
			@Override
			public void onFontSizeSelect(RichEditorAction.FontSize fontSize) {
				exec("formatBlock", fontSize.name().toLowerCase());
			}

			@Override
			public void onNothingSelected() {
				exec("formatBlock", "p");
			}
		});
		mPositionPicker = (FontPositionPickerPopupWindow) factory.createPopupWindow(AbsRichEditorActionPopupWindow.Type.FontPosition);
		mPositionPicker.setOnFontPositionSelectListener(new FontPositionPickerPopupWindow.OnFontPositionSelectListener() {
			@Override
			public void onFontPositionSelect(RichEditorAction.FontPosition position) {
				String name = position.name();
				exec("justify" + name.charAt(0) + name.substring(1).toLowerCase(), null);
			}

			@Override
			public void onNothingSelected() {
				exec("justifyLeft", null);
			}
		});
		mOrderPicker = (OrderOptionPickerPopupWindow) factory.createPopupWindow(AbsRichEditorActionPopupWindow.Type.FontOrder);
		mOrderPicker.setOnOrderOptionSelectListener(new OrderOptionPickerPopupWindow.OnOrderOptionSelectListener() {
			@Override
			public void onOrderOptionSelect(RichEditorAction.FontOrder order) {
				exec(order == RichEditorAction.FontOrder.SEQUENCE ? "insertOrderedList" : "insertUnorderedList", null);
			}

			@Override
			public void onNothingSelected() {
				exec("formatBlock", "p");
			}
		});
	}

	@Override
	public boolean onEditorMenuItemSelected(final RichEditorMenuItem menuItem, RichEditorAction action, boolean isSelected) {
		switch (action) {
			case FONT_BOLD:
				exec("bold", null);
				break;
			case FONT_UNDERLINE:
				exec("underline", null);
				break;
			case FONT_STRIKE:
				exec("strikeThrough", null);
				break;
			case FONT_QUOTE:
				exec("formatBlock", isSelected ? "blockquote" : "p");
				break;
			case FONT_COLOR:
				showPicker(mColorPicker, menuItem);
				break;
			case FONT_SIZE:
				showPicker(mSizePicker, menuItem);
				break;
			case FONT_LEFT:
				showPicker(mPositionPicker, menuItem);
				break;
			case FONT_SEQUENCE:
				showPicker(mOrderPicker, menuItem);
				break;
			default:
				break;
		}
		return true;
	}

	/** The menu item stays lit while its picker is open. */
	private void showPicker(AbsRichEditorActionPopupWindow picker, final RichEditorMenuItem menuItem) {
		picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				menuItem.setSelected(false);
			}
		});
		picker.show(menuItem);
	}

	/** Runs a document.execCommand on the page; value is one of this class's own constants. */
	private void exec(String command, String value) {
		mWebView.loadUrl("javascript:exec('" + command + "'," + (value == null ? "null" : "'" + value + "'") + ")");
	}

	@Override
	public void OnInputStateChange(String[] statusList, boolean isUnLock) {
		List<String> states = Arrays.asList(statusList);
		for (int i = 0; i < STATES.length; i++) {
			findViewById(STATE_ITEM_IDS[i]).setSelected(states.contains(STATES[i]));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_ok) {
			mSaveItem = item;
			mWebView.loadUrl("javascript:save()");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Called by the page, on the WebView's JavaScript thread. */
	@Override
	public void saveContent(final String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onRichEditorContentSaved(mSaveItem, content);
			}
		});
	}
}
