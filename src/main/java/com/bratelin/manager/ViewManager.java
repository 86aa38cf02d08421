/*
 * Holds one ViewResult with a public and a private view list, shared through a lazily created
 * instance. setViewRequest installs the result. Both getters create an empty result when none is
 * set, so the add, delete and isView calls that follow have lists to work on. Those methods read
 * mViewRequest directly, so it must first be set by setViewRequest or by one of the getters.
 */
package com.bratelin.manager;

import com.bratelin.model2.HBView;
import com.bratelin.model2.ViewResult;

import java.util.ArrayList;
import java.util.List;

public class ViewManager {

	private ViewResult mViewRequest;
	
	private static ViewManager mViewManager = null ;
	
	public static ViewManager getInstance(){
		if (mViewManager == null){
			mViewManager =  new ViewManager();
		}
		
		return mViewManager;
	}
	
	public void setViewRequest(ViewResult request){
		mViewRequest = request ;
	}
	
	/**
	 * 公有视图
	 * @return 
	 */
	public List<HBView> getPublicView(){
		if (mViewRequest == null) {
			mViewRequest = new ViewResult();
			mViewRequest.setViewInPrivate(new ArrayList<HBView>());
			mViewRequest.setViewInPublic(new ArrayList<HBView>());
			// This returns a new empty list rather than the one just stored, so adding to it does
			// not reach the manager; later calls return the stored list.
			return new ArrayList<HBView>();
		}
		return mViewRequest.getViewInPublic() ;
	}
	/**
	 * 私有视图
	 * @return
	 */
	public List<HBView> getPrivateView(){
		if (mViewRequest == null) {
			mViewRequest = new ViewResult();
			mViewRequest.setViewInPrivate(new ArrayList<HBView>());
			mViewRequest.setViewInPublic(new ArrayList<HBView>());
			return new ArrayList<HBView>();
		}
		return mViewRequest.getViewInPrivate();
	}
	
	public void addPublicView(HBView view){
		mViewRequest.getViewInPublic().add(view);
	}
	
	public void addPrivateView(HBView view){
		mViewRequest.getViewInPrivate().add(view);
	}
	
	public boolean deleteView(int viewId){
		// The private list is tried first, and the || stops after the first success, so at most
		// one view with this id is removed across both lists.
		return delete(mViewRequest.getViewInPrivate(),viewId) || delete(mViewRequest.getViewInPublic(),viewId);
	}
	
	public boolean isView(int viewId){
		List<HBView> viewList = mViewRequest.getViewInPublic() ;
		for (int i = 0 ; i < viewList.size(); i++){
			if (viewList.get(i).getViewId() == viewId) return true ;
		}
		
		viewList = mViewRequest.getViewInPrivate() ;
		
		for (int i = 0 ; i < viewList.size(); i++){
			if (viewList.get(i).getViewId() == viewId) return true ;
		}
		
		return false ;
	}
	
	/**
	 * Removes only the first entry with a matching id and then stops, so further entries with the
	 * same id stay.
	 */
	private boolean delete(List<HBView> list, int viewId) {
		for (int i = 0 ; i < list.size(); i++){
			if (list.get(i).getViewId() == viewId){
				list.remove(i);
				return true ;
			}
		}
		return false ;
	}
}
