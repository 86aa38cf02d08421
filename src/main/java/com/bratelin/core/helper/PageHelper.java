/*
 * Keeps paging state for a list loaded page by page: the confirmed page number, a nextPage flag
 * for a request in flight, the accumulated items and the total. Before a request the caller sets
 * setNextPage(true), and getPageNo then gives pageNo + 1. On success the caller passes items to
 * setResult and calls commit; on failure it calls rollback. Example: at page 2 with nextPage true,
 * commit moves to page 3. rollback clears the flag first, so getPageNo returns 2 and the page
 * stays.
 */
package com.bratelin.core.helper;

import java.util.ArrayList;

/**
 * 分页辅助类，用于listView或GridView滑动加载下一页
 * 
 * 
 */
public class PageHelper<T> {
	private int	pageNo		= 1;
	private boolean nextPage;
	private ArrayList<T>	result		= new ArrayList<T>();
	private boolean	moreState;
	private int pageSize = 1;
	private int itemTotal = 0;
	
	
	public PageHelper(int pageSize){
		this.pageSize = pageSize;
	}
	
	/**
	 * 设置总条数
	 * @param itemTotal 总条数
	 */
	public void setItemTotal(int itemTotal){
		this.itemTotal = itemTotal;
	}
	
	/**
	 * 获取页码，加载下一页时返回下一页的页码
	 * @return
	 */
	public int getPageNo() {
		return isNextPage() ? pageNo + 1 : pageNo;
	}
	

	/**
	 * 是否是第一页
	 * @return true：是第一页；否：否则
	 */
	public boolean isFirstPage(){
		return 1 == pageNo;
	}
	
	/**
	 * 设置页码.设置页码后默认设置不是下一页
	 * 
	 * @param pageNo
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
		setNextPage(false);
	}

	/**
	 * 这个返回false，这个表示重新加载页面【pageNo = 1】的数据
	 * @return
	 */
	public boolean isNextPage() {
		return nextPage;
	}

	/**
	 * 设置是否加载下一页
	 * 
	 * @param nextPage
	 */
	public void setNextPage(boolean nextPage) {
		this.nextPage = nextPage;
	}

	public ArrayList<T> getResult() {
		return result;
	}
	
	/**
	 * 是否数据结果为空
	 * @return
	 */
	public boolean isEmptyResult(){
		return result == null || result.size() == 0;
	}
	
	/**
	 * 设置结果
	 * 
	 * @param result
	 */
	public void setResult(ArrayList<T> result, boolean... isHeader) {
		// While a next page is pending, new items are appended, or prepended when isHeader is
		// true. Otherwise the caller's own list object replaces the stored one.
		if (isNextPage()) {
			if (isHeader.length > 0 && isHeader[0]) {
				this.result.addAll(0, result);
			}else{
				this.result.addAll(result);
			}
		} else {
			this.result = result;
		}
	}

	/**
	 * 是否可以下一页
	 * @return true可以；false不可以
	 */
	public boolean isMoreState() {
		return moreState;
	}

	public void setMoreState(int itemTotal) {
		this.itemTotal = itemTotal;
		// With 20 items loaded and a total of 45, more pages remain; a null result gives false.
		this.moreState = result != null && result.size() < itemTotal;
	}
	
	/**
	 * 初始化
	 */
	public void initPage() {
		this.pageNo = 1;
		this.nextPage = false;
		this.moreState = false;
		this.result.clear();
		this.itemTotal = 0;
	}
	
	/**
	 * 提交，一般请求页面成功的时候设置，设置后默认参数：set(getPageNo()，false)
	 */
	public void commit(){
		setPageNo(getPageNo());
		setNextPage(false);
		setMoreState(itemTotal);
	}
	
	/**
	 * 回滚，一般在请求页面失败调用，设置后默认参数：set(getPageNo()，false)
	 */
	public void rollback(){
		setNextPage(false);
		setPageNo(getPageNo());
		setMoreState(itemTotal);
	}

	/**
	 * 获取列表数据的条数
	 * @return
	 */
	public int getItemTotal() {
		return itemTotal;
	}
}
