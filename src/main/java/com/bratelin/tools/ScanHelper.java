/*
 * Acts on scanned text. ScanType.search tests the text against regular expressions in declaration
 * order. Matching Bratelin links open a space, table, item or app screen, using ids read from
 * fixed positions in the slash-split path. Other URLs are opened with a VIEW intent, and unmatched
 * text is copied to the clipboard with a toast. init must supply a context before handle is
 * called.
 */
package com.bratelin.tools;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.MainActivity;

/**
 * 扫码处理类
 */
public class ScanHelper {

    private static final String TAG = "ScanHelper";
    private static ScanHelper instance;
    /**
     * Set by init and used by handle for the clipboard, toasts and starting activities; handle
     * fails if init was never called.
     */
    private Context context;


    public static ScanHelper getInstance() {
        if(instance == null) {
            instance = new ScanHelper();
        }
        return instance;
    }

    public ScanHelper init(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Each pattern must match the whole scanned text, and search returns the first match in
     * declaration order. Bratelin links are therefore tried before the generic URL pattern.
     */
    public enum ScanType {
        /**
         * OPEN_ITEM allows trailing text such as a query string, while OPEN_TABLE and OPEN_SPACE
         * must end right after the digits.
         */
        OPEN_ITEM("^\\S+(?:." + Config.HOST + "){1}\\S+items/(\\d+)\\S*"),
        OPEN_TABLE("^\\S+(?:." + Config.HOST + "){1}\\S+tables/(\\d+)$"),
        OPEN_SPACE("^\\S+(?:." + Config.HOST + "){1}\\S+spaces/(\\d+)$"),
        OPEN_APP("^\\S+(?:." + Config.HOST + "){1}\\S+tables/(\\d+)/app/(\\d+).*"),
        /**
         * The scheme group is optional, so any text starting with "://" and containing no
         * whitespace also matches.
         */
        OPEN_URL("^^((https|http|ftp|rtsp|mms)?:\\/\\/)[^\\s]+$"),
        /**
         * NUMBER matches digits-only text; handle has no case for it, so such text reaches the
         * default branch.
         */
        NUMBER("[0-9]+"),
        /**
         * Matches only the literal text "Unsupported".
         */
        JOIN_SPACE("Unsupported");

        public final String regExp;
        ScanType(String regExp) {
            this.regExp = regExp;
        }

        /**
         * matches requires the whole string to fit the pattern; null means no type applies.
         */
        public static ScanType search(String content) {
            for (ScanType scanType : values()) {
                if (content.matches(scanType.regExp)) {
                    return scanType;
                }
            }
            return null;
        }
    }

    public void handle(String result) {
        LogUtil.d(TAG, "handle: result = " + result);
        // Null or empty scan results are ignored.
        if (!TextUtils.isEmpty(result)) {
            final ScanType scanType = ScanType.search(result);
            LogUtil.d(TAG, "scanType = " + scanType);
            if(scanType == null) {
                //未匹配到文本复制到剪贴板
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(result);
                Toast.makeText(context, context.getString(R.string.tip_clipboard_prefix, result), Toast.LENGTH_SHORT).show();
            } else {
                //匹配到已知类型
                try {
                    // Any exception below, such as NumberFormatException or an index past the end
                    // of a split array, is caught and only logged, and nothing opens.
                    int tableId, spaceId, applicationId, itemId;
                    String[] splitArray, openAppSplitArray;
                    switch (scanType) {
                        case OPEN_SPACE:
                            spaceId = Integer.parseInt(result.split("/")[4]);
                            LogUtil.d(TAG, "spaceId= " + spaceId);
                    		MainActivity.switchToSpace(context, spaceId);
                            break;
                        case OPEN_TABLE:
                            // The table id is the text after the last slash; the pattern
                            // guarantees that it is all digits.
                            String tableIdStr = result.substring(result.lastIndexOf("/") + 1, result.length());
                            tableId = Integer.parseInt(tableIdStr);
                            LogUtil.d(TAG, "tableId = " + tableId);
                            ItemListActivity.startForOpenTable(context, tableId);
                            break;
                        case OPEN_ITEM:
                            splitArray = result.split("/");
                            tableIdStr = splitArray[4];
                            tableId = Integer.parseInt(tableIdStr);
                            String query = splitArray[6];
                            String itemIdStr = query.split("\\?")[0];
                            itemId = Integer.parseInt(itemIdStr);
                            LogUtil.d(TAG, "tableId = " + tableId + " , itemId = " + itemId);
                            ItemActivity.start(context, tableId, itemId);
                            break;
                        case OPEN_APP:
                            openAppSplitArray = result.split("/");
                            tableId = Integer.parseInt(openAppSplitArray[4]);
                            applicationId = Integer.parseInt(openAppSplitArray[6]);
                            LogUtil.d(TAG, "tableId = " + tableId);
                            LogUtil.d(TAG, "applicationId = " + applicationId);
                            ItemListActivity.startForOpenApp(context, tableId,applicationId);
                            break;
                        case OPEN_URL:
                            // The system chooses which app opens the URL; if none can, the
                            // exception is logged by the catch below.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result);
                            intent.setData(content_url);
                            context.startActivity(intent);
                            break;
                        case JOIN_SPACE:
                            //不支持加入空间
                            break;
                        // Reached for NUMBER matches, which are copied to the clipboard the same
                        // way as unmatched text.
                        default:
                            //未匹配到文本复制到剪贴板
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(result);
                            Toast.makeText(context, context.getString(R.string.tip_clipboard_prefix, result), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch(Exception e) {
                    LogUtil.e(TAG, "解析错误: " + e.getMessage());
                }
            }
        }
    }
}
