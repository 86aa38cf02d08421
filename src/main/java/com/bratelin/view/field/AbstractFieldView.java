/*
 * Abstract base for a filter field row: subclasses supply the row View and bind it for a given id.
 */
package com.bratelin.view.field;

import android.view.LayoutInflater;
import android.view.View;

import com.bratelin.model.appvalue.field.AppValueField;

public abstract class AbstractFieldView {

	public abstract View getView();
	
	public AbstractFieldView(View view, AppValueField bodyField,LayoutInflater inflater) {
		
	}
	
	public abstract void buildView(int id);
	
}
