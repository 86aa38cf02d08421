package com.bratelin.adapter;

import android.view.View;

/**
 * @用途：用于固定表头
 */
public interface PinnedHeaderAdapter {
	/**
	 * 配置固定表头的样式.
	 * 
	 * @param header 固定表头
	 * @param position 数据位置
	 * @param alpha 透明度
	 */
	void configurePinnedHeader(View header, int position, int alpha);

	/**
	 * 获取某个位置的类型
	 * @param position
	 * @return {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE},
	 * {@link #PINNED_HEADER_PUSHED_UP}
	 */
	int getPinnedHeaderState(int position);
	
	/**
	 * header是不显示的
	 */
	int PINNED_HEADER_GONE = 0;
	
	/**
	 * header是显示的
	 */
	int PINNED_HEADER_VISIBLE = 1;
	
	/**
	 * header被顶上去了.
	 */
	int PINNED_HEADER_PUSHED_UP = 2;
	
}
