/*
 * Binds at most the first four App entries from the inherited data list into grid cells, each
 * showing a name and an icon glyph on a colored background. getCount caps the number of cells, and
 * getView fills each cell from mDataList, reusing its views through a ViewHolder kept as the
 * view's tag.
 */
package com.bratelin.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.App;

public class AppGridAdapter2 extends MyBaseAdapter<App> {

	public AppGridAdapter2(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		if (mDataList == null) {
			return 0;
		}

		// For example, seven apps give four cells and three apps give three; a null list gives
		// zero above.
		return (mDataList.size() > 4) ? 4 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView title;
		TextView icon;
	}

	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated and its two TextViews looked up once; a recycled cell already
		// carries them in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_app_grid_view_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_name);
			holder.icon = (TextView) convertView.findViewById(R.id.tv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		App app = mDataList.get(position);

		holder.title.setText(app.getName());
		holder.icon.setTypeface(com.bratelin.base.App.getInstance().getAppTypeface());
		// The icon id is appended to "&#xe" to form a hexadecimal character reference, drawn with
		// the typeface set on the line above.
		holder.icon.setText(Html.fromHtml("&#xe" + app.getIcon().getId()));

		// The icon's background must be a GradientDrawable; its stroke is removed and its fill
		// comes from the app icon's color code through Config._getIconColor.
		GradientDrawable gd = (GradientDrawable) holder.icon.getBackground();
		gd.setStroke(0, 0);
		gd.setColor(Config._getIconColor(app.getIcon().getColor()));

		return convertView;
	}

}
