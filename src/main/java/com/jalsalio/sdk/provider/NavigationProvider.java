/*
 * Fetches the navigation entries for a reference type and id, or returns the same NavigationFilter
 * unsent so that MultiRequestProvider can include it in a batch.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.Navigation;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.NavigationFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class NavigationProvider extends VolleyProvider {
	/**
	 * @param refType 类型对应字段的ref_type参数
	 * @param refId 获取配置参数的id
	 */
	public Request<Navigation[]> get(String refType, String refId) {
		NavigationFilter filter = new NavigationFilter().withRefIdByType(refType,refId);
		// Parses the response as an array of Navigation.
		return get(filter, Navigation[].class);
	}

	/**
	 * @param refType 类型对应字段的ref_type参数
	 * @param refId 获取配置参数的id
	 * @return 创建一个NavigationFilter
	 */
	public NavigationFilter getNavigatorFilter(String refType, String refId) {
		return new NavigationFilter().withRefIdByType(refType,refId);
	}
}
