/*
 * Base list adapter that appends one footer row after the subclass's data rows whenever the footer
 * state is above MORE_STATE_EMPTY. The footer shows a tap-to-load prompt, a loading panel or an
 * error with a retry link. getCount adds the extra row, isMorePosition and getItemViewType mark
 * it, and subclasses hand that position to getMoreView. Every setMoreState overload stores the
 * state and calls notifyDataSetChanged, so the list redraws.
 */
package com.bratelin.core.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;

/**
 * 支持带加载更多的适配器
 */
public abstract class MoreBaseAdapter extends BaseAdapter {
	/** 空状态，即不需要显示加载更多的布局 */
	public static final int			MORE_STATE_EMPTY		= 0;
	/** 开始状态，即加载更多底部布局等待点击加载下一页数据 */
	public static final int			MORE_STATE_START		= 1;
	/** 正在加载状态 */
	public static final int			MORE_STATE_LOADING		= 2;
	/** 异常状态 */
	public static final int			MORE_STATE_EXCEPTION	= 3;
	// 底部状态
	private int						mMoreState				= 0;
	/**
	 * Built from App.getInstance() when the adapter is constructed, so that instance must already
	 * exist by then.
	 */
	protected LayoutInflater		mInflater				= LayoutInflater.from(App.getInstance());
	/**
	 * Held per adapter and reassigned each time a footer row is inflated. The exception state
	 * writes to the footer row being bound.
	 */
	private TextView				mTextRetry;
	private TextView				mTextEx;
	/**
	 * Set only by the three-argument setMoreState. The retry click calls handleEx on it directly,
	 * so it must be set before an error footer can be tapped.
	 */
	private Callback				mCallback;
	private String					mExMsg;

	public int getMoreState() {
		return mMoreState;
	}

	public void setMoreState(int state) {
		this.mMoreState = state;
		notifyDataSetChanged();
	}

	
	public void setMoreState(int state,Callback callback,String msg) {
		this.mMoreState = state;
		this.mCallback = callback;
		this.mExMsg = msg;
		notifyDataSetChanged();
	}
	
	/**
	 * 设置更多状态
	 * 
	 * @param canLoadNext
	 *            true可加载下一页，false表示列表为空或者已全部加载完成
	 */
	public void setMoreState(boolean canLoadNext) {
		// Only chooses between START and EMPTY; LOADING and EXCEPTION need the int overloads.
		this.mMoreState = canLoadNext ? MORE_STATE_START : MORE_STATE_EMPTY;
		notifyDataSetChanged();
	}

	/**
	 * 是否是加载更多的条目位置
	 * 
	 * @param position
	 *            当前位置
	 * @return
	 */
	public boolean isMorePosition(int position) {
		// With 10 data rows and state START, getCount is 11 and only position 10 is the footer; in
		// EMPTY state no position qualifies.
		return mMoreState > MORE_STATE_EMPTY && getCount() - 1 == position;
	}

	/**
	 * 当处于加载更多且可点击的状态下，点击时调用,且设置当前状态为不可点击即加载中的状态
	 */
	public boolean isMoreClick() {
		// Guards against repeated taps. Only START moves to LOADING and returns true, so a second
		// tap while loading returns false.
		if (getMoreState() == MORE_STATE_START) {
			setMoreState(MORE_STATE_LOADING);
			return true;
		}
		return false;
	}

	/**
	 * 获取列表数据个数
	 * 
	 * @return
	 */
	public abstract int getListCount();

	@Override
	public int getCount() {
		// The footer counts as one extra row in START, LOADING and EXCEPTION alike.
		return mMoreState > MORE_STATE_EMPTY ? (getListCount() + 1) : getListCount();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取当前状态下的视图
	 * 
	 * @param position
	 *            当前位置
	 * @param convertView
	 *            可重用视图
	 * @return
	 */
	public View getMoreView(int position, View convertView, ViewGroup parent) {
		MoreHolder mh;
		if (convertView == null) {
			mh = new MoreHolder();
			convertView = mInflater.inflate(R.layout.item_more_list, null);
			mh.moreTextLayout = (LinearLayout) convertView.findViewById(R.id.more_text_layout);
			mh.noMoreTextLayout = (LinearLayout) convertView.findViewById(R.id.nomore_text_layout);
			mh.moreLoadLayout = (LinearLayout) convertView.findViewById(R.id.more_load_layout);
			mh.moreExceptionLayout = (LinearLayout) convertView.findViewById(R.id.more_exception_layout);
			mTextRetry = (TextView) mh.moreExceptionLayout.findViewById(R.id.text_retry);
			mTextEx = (TextView) mh.moreExceptionLayout.findViewById(R.id.text_ex);
			mTextRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallback.handleEx();
				}
			});
			convertView.setTag(mh);
		}else if(!(convertView.getTag() instanceof MoreHolder)){
			mh = new MoreHolder();
			convertView = mInflater.inflate(R.layout.item_more_list, null);
			mh.moreTextLayout = (LinearLayout) convertView.findViewById(R.id.more_text_layout);
			mh.noMoreTextLayout = (LinearLayout) convertView.findViewById(R.id.nomore_text_layout);
			mh.moreLoadLayout = (LinearLayout) convertView.findViewById(R.id.more_load_layout);
			mh.moreExceptionLayout = (LinearLayout) convertView.findViewById(R.id.more_exception_layout);
			mTextRetry = (TextView) mh.moreExceptionLayout.findViewById(R.id.text_retry);
			mTextEx = (TextView) mh.moreExceptionLayout.findViewById(R.id.text_ex);
			mTextRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallback.handleEx();
				}
			});
			convertView.setTag(mh);
		} else {
			mh = (MoreHolder) convertView.getTag();
		}
		// All four panels are hidden first so a recycled footer does not keep the previous state's
		// panel. EMPTY and unknown states therefore show nothing, and noMoreTextLayout stays
		// hidden in every state.
		mh.moreTextLayout.setVisibility(View.GONE);
		mh.moreLoadLayout.setVisibility(View.GONE);
		mh.moreExceptionLayout.setVisibility(View.GONE);
		mh.noMoreTextLayout.setVisibility(View.GONE);
		switch (mMoreState) {
		case MORE_STATE_START:
			mh.moreTextLayout.setVisibility(View.VISIBLE);
			break;
		case MORE_STATE_LOADING:
			mh.moreLoadLayout.setVisibility(View.VISIBLE);
			break;
		// The label and message are set on views looked up inside this row's own exception panel,
		// so they land on the row being bound.
		case MORE_STATE_EXCEPTION:
			((TextView) mh.moreExceptionLayout.findViewById(R.id.text_retry)).setText(Html.fromHtml("<u>重试</u>"));
			((TextView) mh.moreExceptionLayout.findViewById(R.id.text_ex)).setText(mExMsg);
			mh.moreLoadLayout.setVisibility(View.GONE);
			mh.moreExceptionLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return convertView;
	}

	static class MoreHolder {
		LinearLayout	moreTextLayout;
		LinearLayout	moreLoadLayout;
		LinearLayout	noMoreTextLayout;
		LinearLayout	moreExceptionLayout;
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 0 is a data row and type 1 the footer, each with its own recycling pool; any type a
		// subclass returns must stay below this count.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return isMorePosition(position) ? 1 : 0;
	}
	
	/**
	 * handleEx is invoked from the retry link's click listener.
	 */
	public interface Callback{
		public void handleEx();
	}
}
