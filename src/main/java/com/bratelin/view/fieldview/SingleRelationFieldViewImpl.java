/*
 * Shows a relationship field by passing its related sub-fields and the item id of its first value
 * to a SubItemFieldCreator, which builds the rows. When the field has no values, only a full-width
 * line is added. The creator is built only if the field had at least one value at construction.
 * setSpaceId and show() both reach the creator through the same field.
 */
package com.bratelin.view.fieldview;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.view.subfieldview.SubItemFieldCreator;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;

import java.util.List;

public class SingleRelationFieldViewImpl extends AbstractFieldView{

	private List<Field> mRelationshipFields ;

	private SubItemFieldCreator mSubItemFieldCreator;
	
	private int[] colors = {0xFF2FA2A4, 0xFFDCA50F, 0xFF738FBF, 0xFF2FA2A4, 0xFF2FA2A4, 0xFF2FA2A4};
	public SingleRelationFieldViewImpl(ItemActivity context,
			LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);

		mRelationshipFields = ((RelationshipField)field).getRelationship_fields();
		// Only value 0 is used, so a field with several related items shows just the first.
		if(field.valuesCount()> 0)
		    mSubItemFieldCreator = new SubItemFieldCreator(mContext, mMainLayout, mRelationshipFields, (((RelationshipField)field).getValue(0).getItemId()));
	}

	@Override
	public Type getType() {
		
		return Type.relation;
	}

	public void setSpaceId(int spaceId){
	    mSubItemFieldCreator.setSpaceId(spaceId);
	}
	
	public void show() {
	    if(mField.valuesCount()> 0){
	        mSubItemFieldCreator.generatorUI();
	    }else{
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	// The last field gets no left margin; any other field is indented by mUpSpace.
	    	if(mIsLastField){
	    		params.setMargins(0, 0, 0, 0);
	    	}else{
	    		params.setMargins(mUpSpace, 0, 0, 0);	
	    	}
	        mMainLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.field_full_line, null), params);
	    }
	}
	
	@Override
	public void update(Field field) {
		// Only the base update runs; the rows already built by the creator are not rebuilt.
		super.update(field);
	}

}
