/*
 * Callback that receives an offset id and filter items grouped by integer key.
 */
package com.bratelin.dashboard.widgets.base;

import com.bratelin.model2.post.Filter;

import java.util.List;
import java.util.Map;

public interface FilterWidgetListener {
    void updateByFilter(int offsetId, Map<Integer, List<Filter.FilterItem>>mAppFilterValueWrapper);
}
