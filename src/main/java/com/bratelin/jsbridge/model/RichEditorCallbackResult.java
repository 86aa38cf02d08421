package com.bratelin.jsbridge.model;

/**
 * The rich text editor's content, handed back to the page that opened the editor.
 */
public class RichEditorCallbackResult implements ICallBackResult {
    private String content;

    public RichEditorCallbackResult(String content) {
        this.content = content;
    }
}
