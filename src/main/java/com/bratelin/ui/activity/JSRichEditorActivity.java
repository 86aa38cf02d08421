/*
 * Opens a rich-text editor for a title and content given by the caller, and returns the edited
 * text through the activity result. start packs the title, the content and a callback string into
 * the launch intent. onRichEditorCreateBefore copies them into fields, and the parent class reads
 * them back through onRichEditorTitleSet and onBindRichData. On save, the content and the
 * unchanged callback go back with RESULT_OK under the same keys used at launch; back press returns
 * RESULT_CANCELED with no data.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

public class JSRichEditorActivity extends RichEditorActivity {
    /**
     * Request code the caller must match in its onActivityResult to recognise this editor's
     * result.
     */
    public static final int REQ_CODE_JS_RICH_EDITOR = 24;

    public static final String KEY_RICH_EDITOR_CONTENT = "KEY_RICH_CONTENT";
    public static final String KEY_RICH_EDITOR_TITLE = "KEY_RICH_EDITOR_TITLE";
    public static final String KEY_RICH_EDITOR_CALLBACK = "KEY_RICH_EDITOR_CALLBACK";

    private String content;
    private String title;
    private String callback;

    /**
     * from must be an Activity, because the result is requested through startActivityForResult;
     * any other Context fails the cast.
     */
    public static void start(Context from, String title, String content, String callback) {
        Intent intent = new Intent(from, JSRichEditorActivity.class);
        intent.putExtra(KEY_RICH_EDITOR_CONTENT, content);
        intent.putExtra(KEY_RICH_EDITOR_TITLE, title);
        intent.putExtra(KEY_RICH_EDITOR_CALLBACK, callback);
        ((Activity) from).startActivityForResult(intent, REQ_CODE_JS_RICH_EDITOR);
    }

    @Override
    protected void onRichEditorCreateBefore(Intent fromIntent) {
        // With no intent the three fields stay null, so the parent receives a null title and null
        // initial content.
        if (fromIntent != null) {
            content = fromIntent.getStringExtra(KEY_RICH_EDITOR_CONTENT);
            title = fromIntent.getStringExtra(KEY_RICH_EDITOR_TITLE);
            callback = fromIntent.getStringExtra(KEY_RICH_EDITOR_CALLBACK);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override protected String onRichEditorTitleSet() {
        return title;
    }

    @Override protected String onBindRichData() {
        return content;
    }

    @Override protected void onRichEditorContentSaved(MenuItem item, String content) {
        Intent intent = new Intent();
        intent.putExtra(KEY_RICH_EDITOR_CONTENT, content);
        // The callback string goes back unchanged, next to the edited content, under the same key
        // used at launch.
        intent.putExtra(KEY_RICH_EDITOR_CALLBACK, callback);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
