/*
 * Binds workspace entries in a RecyclerView as cards showing name, creation date, member count and
 * two icon glyphs, spacing the cards with margins.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ViewGroup;

import com.bratelin.R;
import com.bratelin.adapter.RecyclerView.AutoRecyclerViewAdapter;
import com.bratelin.adapter.RecyclerView.ViewHolder;
import com.bratelin.base.App;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SpaceListAdapter extends AutoRecyclerViewAdapter {
	/**
	 * Card margin: 8 dp, converted to pixels once when the class loads.
	 */
	public static final int MARGIN = HBUtils.dipToPx(8);

	private SimpleDateFormat mFormat;
	/**
	 * One Date is reused on every bind and reset to each space's creation time before formatting.
	 */
	private Date mDate = new Date();
	private RecyclerView.LayoutParams mLayoutParams = new RecyclerView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public SpaceListAdapter(Context context) {
		super(context);
		// The pattern wraps the year, month and day in literal Chinese text. The formatter uses
		// the default locale.
		mFormat = new SimpleDateFormat("创建于yyyy年MM月dd日");
	}

	@Override
	protected int onCreateViewLayoutID(int viewType) {
		return R.layout.adapter_workspace_list_item;
	}

	@Override
	protected void onBindViewHolder(ViewHolder h, int position) {
		Space space = (Space) mDataList.get(position);
		// name
		h.getTextView(R.id.tv_space_name).setText(space.getName());

		// creat date
		mDate.setTime(space.getCreatedOnLong());
		h.getTextView(R.id.tv_create_on).setText(mFormat.format(mDate));

		// arrow right
		h.getTextView(R.id.tv_icon_arrow_right).setTypeface(
				App.getInstance().getCommnonTypeface());
		h.getTextView(R.id.tv_icon_arrow_right).setText(
				Html.fromHtml("&#xe618"));

		// workspace icon
		h.getTextView(R.id.tv_icon).setTypeface(
				App.getInstance().getCommnonTypeface());
		h.getTextView(R.id.tv_icon).setText(Html.fromHtml("&#xe611"));

		// memeber count
		h.getTextView(R.id.tv_member_count).setText(
				String.valueOf(space.getMemberNumber()));

		// margin
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) h
				.get(R.id.card_container).getLayoutParams();
		// When the container has no layout params, the shared mLayoutParams is used instead.
		if (lp == null) {
			lp = mLayoutParams;
		}
		// Every card gets left, top and right margins, but only the last gets a bottom one, so
		// neighbouring cards are one MARGIN apart. The bottom margin is set on each bind, so a
		// recycled view that was last loses it.
		lp.setMargins(MARGIN, MARGIN, MARGIN, (position == mDataList.size() - 1) ? MARGIN : 0);
		h.get(R.id.card_container).setLayoutParams(lp);
	}
}
