/*
 * Binds installed apps into the CommonAdapter row layout: name, icon, enabled or disabled text,
 * and a badge on the default app. An item whose app_id is 0 counts as the table app, which shows a
 * bundled image resource and takes its status from setTableAppStatus rather than from its own
 * fields.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model3.App;

public class InstalledAppListAdapter extends CommonAdapter<App> {

    /**
     * Starts at 0, the same id that marks the table app, so the table app row shows the default
     * badge until another id is set.
     */
    private int defaultAppId = 0;
    private boolean tableAppStatus;

    public InstalledAppListAdapter(Context mContext) {
        super(mContext);
    }

    public int getDefaultAppId() {
        return defaultAppId;
    }

    public void setDefaultAppId(int defaultAppId) {
        this.defaultAppId = defaultAppId;
    }

    /**
     * A null or empty status keeps the previous value, which starts false; any value other than
     * exactly "enable" sets false.
     */
    public void setTableAppStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            tableAppStatus = status.equals("enable");
        }
    }

    @Override
    public void convertView(ViewHolder helper, App item, int position) {
        // A null item leaves the row unbound.
        if (null != item) {
            ((TextView) helper.getView(R.id.tv_app_name)).setText(item.getApplication().getName());

            if (isTableAppType(item)) {
                ((SimpleDraweeView) helper.getView(R.id.sdv_icon)).setImageURI(Uri.parse("res://drawable-hdpi/2130837970"));
            } else {
                ((SimpleDraweeView) helper.getView(R.id.sdv_icon)).setImageURI(Uri.parse(item.getApplication().getIcon()));
            }


            if (isTableAppType(item)) {
                ((TextView) helper.getView(R.id.tv_app_status)).setText(mContext.getString(tableAppStatus ? R.string.app_status_enable : R.string.app_status_disable));
            } else {
                // Compared with the literal on the left, so a null status shows as disabled rather
                // than throwing.
                if ("enable".equals(item.getStatus())) {
                    ((TextView) helper.getView(R.id.tv_app_status)).setText(R.string.app_status_enable);
                } else {
                    ((TextView) helper.getView(R.id.tv_app_status)).setText(R.string.app_status_disable);

                }
            }

            if (item.getApp_id() == defaultAppId) {
                helper.getView(R.id.tv_default_app).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_default_app).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used twice in convertView: to pick the icon source and to pick the status source.
     */
    private boolean isTableAppType(App item) {
        return item.getApp_id() == 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_installed_app;
    }
}
