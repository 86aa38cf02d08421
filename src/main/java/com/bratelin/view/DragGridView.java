/*
 * GridView subclass offering only the Context constructor, without an attribute-set one.
 */
package com.bratelin.view;

import android.content.Context;
import android.widget.GridView;

public class DragGridView extends GridView {

	public DragGridView(Context context) {
		super(context);
	}
}
