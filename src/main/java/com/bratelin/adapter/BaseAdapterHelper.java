/*
 * Declares item-list operations: replacing, adding, removing, clearing and appending data.
 */
package com.bratelin.adapter;

import java.util.List;

public interface BaseAdapterHelper {

	 void setData(List<?> data);

	 void remove(Object item);

	 void add(Object item);
	
	 void clear();

	 void addAll(List<?> data);
}
