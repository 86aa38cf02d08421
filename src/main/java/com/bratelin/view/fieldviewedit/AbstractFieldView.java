/*
 * Provides the shared base for one editable field row on the item edit screen. The constructor
 * chooses a vertical layout for text fields, and for single relationship fields with at least one
 * related field. For vertical fields without an arrow, it also adds a top title to the parent
 * layout. A subclass's show() inflates mMainView into the parent layout and then calls
 * findTitleAndAlertView, setLeftTitle, setLastLine and setFieldAlert in that order, because the
 * later calls read the views found by the first. isEditable gives different answers for create
 * mode and update mode, and that mode is set by setIsCreateType. Relation data stored by
 * setRelation is grouped into maps the caller owns by putFieldInRelationValue.
 */
package com.bratelin.view.fieldviewedit;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemEditActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractFieldView implements View.OnClickListener
{
    public enum Type
    {
        user, text, richText, category, date, relation, number, image, attachment, caculator, separator, location
    }
    
    protected ItemEditActivity mContext;
    
    protected LinearLayout mMainLayout;
    protected Field mField;
    
    protected TextView mLeftTitle;
    
    protected TextView mRequiredStar;
    
    protected LinearLayout mCannotEditLayout;
    
    protected TextView mExplain;
    
    protected LinearLayout mRrequiredLayout;
    
    protected View mMainView;
    
    protected LinearLayout mLeftTitleLayout;
    
    private int mTableId;
    
    private boolean mIsCreateStatus;
    
    protected TextView mAuthority;
    
    /**
     * Maps a subclass's own row tag to the value shown in that row, so click handlers can recover
     * the value from the tag.
     */
    protected HashMap<String, AbstractValue> mViewField = new HashMap<>();
    
    private static float mMaxTitleSize;
    
    private static Paint mPaint;
    
    protected int mLeftSpace;
    
    protected int mRightSpace;
    
    protected int mUpSpace;
    
    protected int mBottomSpace;
    
    protected boolean mHasChanged;
    
    protected boolean mIsVertical = false;
    
    protected boolean mIsLastField = false;
    
    protected boolean mHasDefaultSetting = false;
    
    protected boolean mHasRange = false;
    
    protected int mFieldStatus;
    
    private boolean mEditable = true;
    
    protected View mSeparatorLine;
    
    /**
     * Becomes true only when setRelation receives a non-null relation, and nothing here resets it.
     */
    private boolean mHasRelationValue;
    
    private AbstractValue.Relation mRelation;
    
    public AbstractFieldView(ItemEditActivity context, LinearLayout mainLayout, Field field, int tableId)
    {
        this.mContext = context;
        this.mMainLayout = mainLayout;
        this.mField = field;
        mTableId = tableId;
        mUpSpace = (int)mContext.getResources().getDimension(R.dimen.item_up_space);
        mBottomSpace = (int)mContext.getResources().getDimension(R.dimen.item_bottom_space);
        boolean isSingleRelationshipField = false;
        if (mField.getType() == Field.Type.text)
        {
            mIsVertical = true;
        }
        else if (mField.getType() == Field.Type.relation)
        {
            // Casts on the assumption that relation fields carry a RelationshipConfiguration and
            // are RelationshipField instances. The isSingleRelationshipField flag makes
            // addTopTitle skip the top title even though the layout is vertical.
            if (((RelationshipConfiguration)field.getConfiguration()).getType().equals("single") && ((RelationshipField)field).getRelationship_fields().size() > 0)
            {
	            mIsVertical = true;
	            isSingleRelationshipField = true;
            }
        }
        // Runs inside the constructor, so any top title is added to mMainLayout before the row
        // view that show() adds later.
        addTopTitle(isSingleRelationshipField);
    }
    
    public abstract void show();
    
    public void changeFieldStatus(int ChangedStatus)
    {
        mFieldStatus = ChangedStatus;
    }
    
    protected void findTitleAndAlertView()
    {
        mLeftTitleLayout = (LinearLayout)mMainView.findViewById(R.id.left_title_layout);
        mLeftTitle = (TextView)mMainView.findViewById(R.id.left_title);
        // A vertical field without an arrow got its required star from the top-title view in
        // addTopTitle, and this check stops that reference from being replaced.
        if (!mIsVertical)
        {
            mRequiredStar = (TextView)mMainView.findViewById(R.id.required_star);
        }
        mExplain = (TextView)mMainView.findViewById(R.id.content_explain);
        mCannotEditLayout = (LinearLayout)mMainView.findViewById(R.id.can_not_edit_layout);
        mRrequiredLayout = (LinearLayout)mMainView.findViewById(R.id.required_layout);
        mAuthority = (TextView)mMainView.findViewById(R.id.authority);
    }
    
    public void addTopTitle(boolean hasArrow)
    {
        
        // hasArrow is true only for the single relationship case, and that case has no top title.
        if (mIsVertical && !hasArrow)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.field_top_title_show, null);
            TextView titleTextView = (TextView)view.findViewById(R.id.title);
            mRequiredStar = (TextView)view.findViewById(R.id.required_star);
            titleTextView.setText(getTitle());
            if (mField.isRequired())
            {
                view.findViewById(R.id.required_star).setVisibility(View.VISIBLE);
            }
            mMainLayout.addView(view);
        }
    }
    
    public String getFieldId()
    {
        return String.valueOf(mField.getFieldId());
    }
    
    public String getTitle()
    {
        // A null name becomes "", so callers can pass the result straight to setText.
        return mField.getName() != null ? mField.getName() : "";
    }
    public String getRangeTitle(){
    	return null;
    }
    
    public Field getField()
    {
        return mField;
    }
    
    public void setLeftTitle()
    {
        // A vertical field's title sits above the row, so the left title column is hidden.
        if (mIsVertical)
        {
            if (mLeftTitleLayout != null)
            {
                mLeftTitleLayout.setVisibility(View.GONE);
            }
            mLeftTitle.setVisibility(View.GONE);
        }
        else
        {
            mLeftTitle.setText(getTitle());
        }
        
    }
    
    public abstract Object getValue();
    
    public abstract Type getType();
    
    public boolean hasChanged()
    {
        return mHasChanged;
    }
    
    @Override
    public void onClick(View v)
    {
        
    }
    
    public boolean isEditable()
    {
        // In create mode only allowCreate counts. In update mode all three conditions must hold:
        // update is allowed, the value is unlocked or locking is allowed, and any lock has update
        // 0. For example, allow_update true, lockValue true and allowLock false gives false.
        boolean editable = false;
        if (mIsCreateStatus)
        {
            editable = mField.isAllowCreate();
        }
        else
        {
            editable = mField.isAllow_update() && (!mField.isLockValue() || (mField.isLockValue() && mField.isAllowLock())) && (mField.getLock() == null || mField.getLock().getUpdate() == 0);
        }
        return editable;
    }
    
    public void setIsLastField(boolean isLastField)
    {
        mIsLastField = isLastField;
    }
    
    public void setIsCreateType(boolean isCreateType)
    {
        mIsCreateStatus = isCreateType;
    }
    
    public void putFieldInRelationValue(HashMap<Long, Long> relatedField, HashMap<Long, ArrayList<AbstractFieldView>> relationMap)
    {
        // Does nothing until a relation has been set. The view is listed under its relatedBy field
        // id, the list is created on first use, and this field id is mapped to the relation's
        // source field id. Calling it twice adds this view to the list twice.
        if (hasRelationValue())
        {
            ArrayList<AbstractFieldView> relationsInfo = relationMap.get(getRelation().getRelatedByFieldId());
            if (relationsInfo == null)
            {
                relationsInfo = new ArrayList<AbstractFieldView>();
                relationMap.put(getRelation().getRelatedByFieldId(), relationsInfo);
            }
            relatedField.put(Long.valueOf(getFieldId()), getRelation().getSourceFieldId());
            relationsInfo.add(this);
        }
    }
    
    public boolean hasRelationValue()
    {
        return mHasRelationValue;
    }
    
    public void setRelation(AbstractValue.Relation relation)
    {
        if (relation != null)
        {
            mHasRelationValue = true;
            mRelation = relation;
        }
    }
    
    public AbstractValue.Relation getRelation()
    {
        return mRelation;
    }
    
    public void setLastLine()
    {
        // Needs mSeparatorLine to be set by the subclass first. The last field hides its own
        // separator and appends a full-width line below it.
        if (mIsLastField)
        {
            mSeparatorLine.setVisibility(View.GONE);
            mMainLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.field_full_line, null));
        }
        
    }
    
    protected void setFieldAlert()
    {
        if (mHasRange)
        {
            mAuthority.setVisibility(View.VISIBLE);
            mAuthority.setText(getRangeTitle());
        }
        else
        {
            mAuthority.setVisibility(View.GONE);
        }
        if (isEditable())
        {
            mCannotEditLayout.setVisibility(View.GONE);
        }
        else
        {
            mCannotEditLayout.setVisibility(View.VISIBLE);
        }
        // The required layout is always hidden. The star is shown only when the field is required
        // and also editable. A field that is required but not editable leaves the star as it was.
        mRrequiredLayout.setVisibility(View.GONE);
        if (mField.isRequired())
        {
            if (isEditable())
            {
                mRequiredStar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mRequiredStar.setVisibility(View.GONE);
        }
    }
    
    public void update(Field field)
    {
        this.mField = field;
    }
    
    public void updateValue(Field field)
    {
        // Each incoming value is passed to mField.addValue, and existing values are not cleared
        // first. An incoming field with no values clears mField instead. The final update(mField)
        // call dispatches to any subclass override, so that subclass can redraw.
        if (field.valuesCount() > 0)
        {
            for (int i = 0; i < field.valuesCount(); i++)
            {
                mField.addValue(field.getValue(i));
            }
        }
        else
        {
            mField.clearValues();
        }
        update(mField);
    }
}
