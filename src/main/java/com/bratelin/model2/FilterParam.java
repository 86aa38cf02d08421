/*
 * Public-field carrier of a Filter, a list of field values and two arrays of preset and is-set
 * fields. As IBridgeData it is Serializable.
 */
package com.bratelin.model2;

import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model2.post.Filter;

import java.util.ArrayList;

public class FilterParam implements IBridgeData {
    public Filter mFilter;
    public ArrayList<AppValueField> fieldValues;
    public AppValueField[] mPresetFields;
    public AppValueIsSetField[] mIsSetFields;

}
