package com.bratelin.fragments;

import android.os.Bundle;

/**
 * BaseFragment whose data is bound in initData, once the view exists and the activity is created.
 */
public abstract class BaseFragment2 extends BaseFragment {

	protected abstract void initData();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
}
