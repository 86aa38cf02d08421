/*
 * Builds an item's edit form. It walks the field list in order, creates a view object for each
 * supported field type, shows it in the shared layout and records it by field id. After every view
 * exists, generatorUI links parent and child relation fields and parent and child location fields,
 * which the views report through the listener objects handed to them. Later calls use the same map
 * of views to find required fields left empty, collect changed values into push data, and refresh
 * a single view. The setters must run before generatorUI, because the add methods read their
 * values while building the views.
 */
package com.bratelin.view.fieldviewedit;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bratelin.model2.Item;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.ItemEditActivity;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.FileField;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.value.FileValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ItemFieldCreator implements RelationFieldViewImpl.OnRelationFieldListener{
	private ItemEditActivity mContext;
	private LinearLayout mMainLayout;
	private List<Field> mAppFields;
	/**
	 * Views keyed by field id. Insertion order matches the field list, so checkRequiredField and
	 * getChangedView visit views in form order.
	 */
	private LinkedHashMap<Long, AbstractFieldView> mViewFields = new LinkedHashMap<Long, AbstractFieldView>();
	private int mTableId;
	private boolean mIsCreateType;
	private UpdateFields mUpdateFields;
	/**
	 * mRelatedFields and mRelationSourceFields are handed to the text, number, date, user and
	 * category views through putFieldInRelationValue. UpdateFields later looks up the list in
	 * mRelationSourceFields by relation field id.
	 */
	private HashMap<Long, Long> mRelatedFields = new HashMap<Long, Long>();
	private HashMap<Long, ArrayList<AbstractFieldView>> mRelationSourceFields = new HashMap<Long, ArrayList<AbstractFieldView>>();
	//sub related hierarchy map
	private HashMap<Long, Long> mSubRelationFields = new HashMap<Long, Long>();
	/**
	 * Maps a child location field id to its parent location field id. It is filled by
	 * SubLocationListener.registerParentLocation and read at the end of generatorUI and in
	 * updateSubLocation.
	 */
	private HashMap<Long, Long> mSubLocationFields = new HashMap<Long, Long>();
	/**
	 * Both listeners are created on the first relation or location field and shared by every later
	 * one, so all of them write into the same dependency maps.
	 */
	private SubRelationListener mSubRelationListener;
	private SubLocationListener mSubLocationListener;
	/**
	 * Only a relation field whose id equals this layout field's configured field id gets the
	 * parent table and item through setParentRelatedItem.
	 */
	private LayoutField mLayoutField;//layout field only be used for parent relation.
	private long mParentItemId;
	private int mParentTableId;
	private int mSpaceId;
	
	private OnFileEditListener mFileEditListener;

	private Bundle mBundle;
	/**
	 * Only stores its arguments; no view is built until generatorUI runs.
	 */
	public ItemFieldCreator(ItemEditActivity context,LinearLayout mainLayout,List<Field> appField,int tableid){
		this.mContext = context;
		this.mMainLayout = mainLayout;
		this.mAppFields = appField;
		this.mTableId =tableid;
	}

	public void setSpaceId(int spaceId){
		this.mSpaceId = spaceId;
	}
	public void setCreateType(boolean isCreateType){
		this.mIsCreateType = isCreateType;
	}
	/**
	 * Must be called before generatorUI, because addRelation reads the layout field and the parent
	 * ids while it builds relation views.
	 */
	public void setParentItem(int parentTableId,long parentItemId,LayoutField layoutField){
		this.mParentTableId = parentTableId;
		this.mParentItemId = parentItemId;
		this.mLayoutField = layoutField;
	}
	public void setFileEditListener(OnFileEditListener listener){
		this.mFileEditListener = listener;
	}
	public void setBundle(Bundle bundle){
		this.mBundle = bundle;
	}
	/**
	 * A field counts as last when it ends the list or the next field is a separator. For example,
	 * with [text, number, separator, date], number and date get isLast true and text gets false. A
	 * type with no matching branch gets no view and no map entry.
	 */
	public void generatorUI(){
		for(int i=0;i<mAppFields.size();i++){
			boolean isLast = false;
			Field appField = mAppFields.get(i);
			Field.Type type = appField.getType();
			if(i==mAppFields.size()-1){
				isLast = true;
			}else if(mAppFields.get(i+1).getType()==Field.Type.separator){
				isLast = true;
			}
			if(type==Field.Type.text){
				addTextView(appField,isLast);
			}else if(type==Field.Type.number){
				addNumber(appField,isLast);
			}else if(type==Field.Type.date){
				addDate(appField,isLast);
			}else if(type==Field.Type.calculation){
				addCaculator(appField,isLast);
			}else if(type==Field.Type.user){
				addUser(appField,isLast);
			}else if(type==Field.Type.category){
				addCategory(appField,isLast);
			}else if(type==Field.Type.file){
				addFile(appField,isLast);
			}else if(type==Field.Type.relation){
				addRelation(appField,isLast);
			}else if(type==Field.Type.image){
				addImage(appField,isLast);
			}else if(type==Field.Type.separator){
				addSeparator(appField,isLast);
			}else if (type==Field.Type.location) {
				addLocation(appField,isLast);
			}
		}
		
		/**
		 * when all field is displayed update their relation dependence
		 */
		if(!mSubRelationFields.isEmpty()){
			// This iterates over parent ids, so a parent with two registered children is visited
			// twice and its children are set twice.
			Iterator<Long> relatedParentFields = mSubRelationFields.values().iterator();
			while(relatedParentFields.hasNext()){
				long relatedParentFieldId = relatedParentFields.next();
				HBDebug.v("devlog", "relatedParentFieldId:"+relatedParentFieldId);
				// The registered parent may have no view, for example when its type made no view;
				// such a parent is skipped.
				if(mViewFields.get(relatedParentFieldId)==null){
					continue;
				}
				Field field = mViewFields.get(relatedParentFieldId).getField();
				// A field counts as single only when its configuration type is "single" and it has
				// at least one relationship field. This is the same test addRelation uses to pick
				// the view class, so the cast below matches the object that was created.
				boolean isSingleRelationField =((RelationshipConfiguration) field.getConfiguration()).getType()
				.equals("single")&& ((RelationshipField) field).getRelationship_fields().size() > 0;
				if(isSingleRelationField){
					((SingleRelationFieldViewImpl) mViewFields.get(relatedParentFieldId)).setHasSubRelation();
				}else{
					((RelationFieldViewImpl) mViewFields.get(relatedParentFieldId)).setHasSubRelation();
				}
				// A parent with no value marks its sub relation but gives its children no item to
				// filter by.
				if(mViewFields.get(relatedParentFieldId).getField().valuesCount()==0){
					continue;
				}
				// Only the first value's item id is used, parsed from its string form. Every child
				// registered to this parent then receives it with the isDefault flag set to true.
				String itemId = ((RelationshipField)mViewFields.get(relatedParentFieldId).getField()).getValue(0).getItemId();
				Iterator<Long> relatedChildFields = mSubRelationFields.keySet().iterator();
				while(relatedChildFields.hasNext()){
					long relatedChildFieldId =relatedChildFields.next();
					Field relatedField = mViewFields.get(relatedChildFieldId).getField();
					boolean relatedFieldIsSingleRelationField =((RelationshipConfiguration) relatedField.getConfiguration()).getType()
					.equals("single") && ((RelationshipField) relatedField).getRelationship_fields().size() > 0;
					if (mSubRelationFields.get(relatedChildFieldId)==relatedParentFieldId) {
						
						if(relatedFieldIsSingleRelationField){
							((SingleRelationFieldViewImpl) mViewFields.get(relatedChildFieldId)).setRelatedField(true, relatedParentFieldId, Long.valueOf(itemId));
						}else{
							((RelationFieldViewImpl) mViewFields.get(relatedChildFieldId)).setRelatedField(true, relatedParentFieldId, Long.valueOf(itemId));
						}
					}
					
				}
			}
		}
		// For each registered child, the parent view is flagged as having an attached location,
		// and the child gets the parent's current LocationField.
		if(!mSubLocationFields.isEmpty()){
			Iterator<Long> locatioinSubFields = mSubLocationFields.keySet().iterator();
			while(locatioinSubFields.hasNext()){
				long locationSubFieldId = locatioinSubFields.next();
				long locationParentFieldId = mSubLocationFields.get(locationSubFieldId);
				((LocationFieldViewImpl)mViewFields.get(locationParentFieldId)).setHasAttachedLoaction();
				((LocationFieldViewImpl)mViewFields.get(locationSubFieldId)).setParentLocation((LocationField) mViewFields.get(locationParentFieldId).getField());
			}
		}
	}
	/**
	 * Assumes the field already has a view. A field with no entry makes get return null, and the
	 * update call then fails.
	 */
	public void updateField(Field field){
		AbstractFieldView fieldView = mViewFields.get(field.getFieldId());
		fieldView.update(field);
		
	}
	public AbstractFieldView getFieldView(Field field){
		return mViewFields.get(field.getFieldId());
	}
	
	/**
	 * A text configuration of type "rich" gets the rich text view; any other type gets the simple
	 * text view.
	 */
	public void addTextView(Field field,boolean isLastField){
		
		if(((TextConfiguration)field.getConfiguration()).getType().equals("rich")){
			RichTextFieldViewImpl fieldViewImpl = new RichTextFieldViewImpl(mContext,mMainLayout,field,mTableId);
			fieldViewImpl.setIsLastField(isLastField);
			fieldViewImpl.setIsCreateType(mIsCreateType);
			fieldViewImpl.putFieldInRelationValue(mRelatedFields, mRelationSourceFields);
			fieldViewImpl.show();
			mViewFields.put(field.getFieldId(), fieldViewImpl);
		}else{
			SimpleTextFieldViewImpl fieldViewImpl = new SimpleTextFieldViewImpl(mContext,mMainLayout,field,mTableId);
			fieldViewImpl.setIsLastField(isLastField);
			fieldViewImpl.setIsCreateType(mIsCreateType);
			fieldViewImpl.putFieldInRelationValue(mRelatedFields, mRelationSourceFields);
			fieldViewImpl.show();
			mViewFields.put(field.getFieldId(), fieldViewImpl);
		}
		
	}
	/**
	 * Image views receive neither the relation maps nor a listener; they are only shown and
	 * registered.
	 */
	public void addImage(Field field,boolean isLastField){

		ImageFieldViewImpl imageFieldView = new ImageFieldViewImpl(mContext,mMainLayout,field,mTableId);
		imageFieldView.setIsLastField(isLastField);
		imageFieldView.setIsCreateType(mIsCreateType);
		imageFieldView.show();
		mViewFields.put(field.getFieldId(), imageFieldView);
	}
	public void addNumber(Field field,boolean isLastField){
		
		NumberFieldViewImpl fieldViewImpl = new NumberFieldViewImpl(mContext,mMainLayout,field,mTableId);
		fieldViewImpl.setIsLastField(isLastField);
		fieldViewImpl.setIsCreateType(mIsCreateType);
		fieldViewImpl.putFieldInRelationValue(mRelatedFields, mRelationSourceFields);
		fieldViewImpl.show();
		mViewFields.put(field.getFieldId(), fieldViewImpl);
	}
	public void addDate(Field field,boolean isLastField){
		
		DateFieldViewImpl fieldViewImpl =new DateFieldViewImpl(mContext,mMainLayout,field,mTableId);
		fieldViewImpl.setIsLastField(isLastField);
		fieldViewImpl.setIsCreateType(mIsCreateType);
		fieldViewImpl.putFieldInRelationValue(mRelatedFields, mRelationSourceFields);
		fieldViewImpl.show();
		mViewFields.put(field.getFieldId(), fieldViewImpl);
	}
	/**
	 * Both branches share UpdateFields and SubRelationListener, created on first use, and register
	 * this creator for hasParentFieldId. Only the single view also receives the parent table id.
	 */
	public void addRelation(Field  field,boolean isLastField){
		boolean isSingleRelationField =((RelationshipConfiguration) field.getConfiguration()).getType().equals("single")&&
				((RelationshipField) field).getRelationship_fields().size() > 0;
		if(isSingleRelationField){
			SingleRelationFieldViewImpl relationFieldView = new SingleRelationFieldViewImpl(mContext,mMainLayout,field,mTableId);
			relationFieldView.setIsLastField(isLastField);
			relationFieldView.setIsCreateType(mIsCreateType);
			if(mUpdateFields==null)
				mUpdateFields = new UpdateFields();
			relationFieldView.setOnUpdateRelativeValueListener(mUpdateFields);
			
			if(mSubRelationListener==null){
				mSubRelationListener = new SubRelationListener();
			}
			// Compares the layout field's configured id with this field's id, so that only the
			// parent relation gets the parent item preselected.
			if(mLayoutField!=null&&mLayoutField.getConfig().getField_id()==field.getFieldId()){
				relationFieldView.setParentRelatedItem(mParentTableId, mParentItemId);
			}
			relationFieldView.setSubRelationListener(mSubRelationListener);
			relationFieldView.setOnRelationFieldListener(this);
			relationFieldView.setParentTableId(mParentTableId);
			relationFieldView.show();
			mViewFields.put(field.getFieldId(), relationFieldView);
		}else{
			RelationFieldViewImpl fieldViewImpl = new RelationFieldViewImpl(mContext,mMainLayout,field,mTableId);
			fieldViewImpl.setIsLastField(isLastField);
			fieldViewImpl.setIsCreateType(mIsCreateType);
			if(mUpdateFields==null)
				mUpdateFields = new UpdateFields();
			fieldViewImpl.setOnUpdateRelativeValueListener(mUpdateFields);
			
			if(mSubRelationListener==null){
				mSubRelationListener = new SubRelationListener();
			}
			if(mLayoutField!=null&&mLayoutField.getConfig().getField_id()==field.getFieldId()){
				fieldViewImpl.setParentRelatedItem(mParentTableId, mParentItemId);
			}
			fieldViewImpl.setSubRelationListener(mSubRelationListener);
			fieldViewImpl.setOnRelationFieldListener(this);
			
			fieldViewImpl.show();
			mViewFields.put(field.getFieldId(), fieldViewImpl);
		}
	}
	public void addUser(Field field,boolean isLastField){
		
		UserFieldViewImpl fieldViewImpl = new UserFieldViewImpl(mContext,mMainLayout,field,mTableId);
		fieldViewImpl.setIsLastField(isLastField);
		fieldViewImpl.setIsCreateType(mIsCreateType);
		fieldViewImpl.putFieldInRelationValue(mRelatedFields, mRelationSourceFields);
		// The space id must be set before generatorUI, because each user view copies it here.
		fieldViewImpl.setSpaceId(mSpaceId);
		fieldViewImpl.show();
		mViewFields.put(field.getFieldId(), fieldViewImpl);
	}
	public void addCategory(Field field,boolean isLastField){
		
		CategoryFieldViewImpl fieldViewImpl = new CategoryFieldViewImpl(mContext,mMainLayout,field,mTableId);
		fieldViewImpl.setIsLastField(isLastField);
		fieldViewImpl.setIsCreateType(mIsCreateType);
		fieldViewImpl.putFieldInRelationValue(mRelatedFields, mRelationSourceFields);
		fieldViewImpl.show();
		mViewFields.put(field.getFieldId(), fieldViewImpl);
	}
	/**
	 * Calculation views are not given the relation maps.
	 */
	public void addCaculator(Field  field,boolean isLastField){
		CalculateFieldViewImpl fieldViewImpl = new CalculateFieldViewImpl(mContext,mMainLayout,field,mTableId);
		fieldViewImpl.setIsLastField(isLastField);
		fieldViewImpl.setIsCreateType(mIsCreateType);
		fieldViewImpl.show();
		mViewFields.put(field.getFieldId(), fieldViewImpl);
	}
	public void addFile(Field field,boolean isLastField){
		
		AttachFieldViewImpl fieldViewImpl = new AttachFieldViewImpl(mContext,mMainLayout,field,mTableId);
		fieldViewImpl.setIsLastField(isLastField);
		fieldViewImpl.setIsCreateType(mIsCreateType);
		// Each file view shares the one listener set through setFileEditListener; when it is
		// unset, null is passed on.
		fieldViewImpl.setOnFileEditListener(mFileEditListener);
		fieldViewImpl.show();
		mViewFields.put(field.getFieldId(), fieldViewImpl);
	}
	private void addSeparator(Field field,boolean isLastField){
		
		SeparatorLineFieldViewImpl separatorLineField = new SeparatorLineFieldViewImpl(mContext,mMainLayout,field,mTableId);
		separatorLineField.setIsLastField(isLastField);
		separatorLineField.setIsCreateType(mIsCreateType);
		separatorLineField.show();
		mViewFields.put(field.getFieldId(), separatorLineField);
	}
	public void addLocation(Field field, boolean isLastField){
		LocationFieldViewImpl fieldViewImpl = new LocationFieldViewImpl(mContext,mMainLayout,field,mTableId);
		fieldViewImpl.setIsLastField(isLastField);
		fieldViewImpl.setIsCreateType(mIsCreateType);
		// Gets the bundle from setBundle, which may be null if the setter was never called.
		fieldViewImpl.setBundle(mBundle);
		if (mSubLocationListener == null) {
			mSubLocationListener = new SubLocationListener();
		}
		fieldViewImpl.setSubLocationListener(mSubLocationListener);
		fieldViewImpl.show();
		mViewFields.put(field.getFieldId(), fieldViewImpl);
		
	}
	/**
	 * Returns the name of the first required field that is still empty, in form order, or null
	 * when none is. A field is only checked if its view is editable, updates are allowed, and it
	 * is unlocked: either it has no lock or its lock's item_update is 0.
	 */
	public String checkRequiredField(){
		ArrayList<AbstractFieldView> viewField = new ArrayList<AbstractFieldView>(mViewFields.values());
		for(int i=0;i<viewField.size();i++){
			if(viewField.get(i).getField()!=null){
				if(viewField.get(i).getField().isRequired()&&viewField.get(i).isEditable()){
					//.. judge is allowed edit.
					if(viewField.get(i).getField().isAllow_update()&&
							//.. set the the field is locked or not.
							(viewField.get(i).getField().getLock()==null||viewField.get(i).getField().getLock().getItem_update()==0)){
						// A value is treated as empty when it is null, or when its JSON is null,
						// empty, or exactly two characters long. The quoted empty string ""
						// serializes to two characters, so it is caught.
						Object value = viewField.get(i).getValue();
						//null or "" or other sign of empty should be consider as not fill.
						if(value==null){
							return viewField.get(i).getField().getName();
						}
						String jsonStr = JsonParser.toJson(value);
						if(jsonStr==null||jsonStr.length()==0||jsonStr.length()==2){//response of "" is "\"\""
							return viewField.get(i).getField().getName();
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Collects the value of every view whose hasChanged is true, keyed by the view's string field
	 * id. It returns null rather than empty push data when nothing changed.
	 */
	public Item.PushFieldData getChangedView(){
		HashMap<String, Object> changedValues = new HashMap<String, Object>();
		ArrayList<AbstractFieldView> viewField = new ArrayList<AbstractFieldView>(mViewFields.values());
		for(int i=0;i<viewField.size();i++){
			if(viewField.get(i).hasChanged()){
				changedValues.put(viewField.get(i).getFieldId(), viewField.get(i).getValue());
			}
		}
		Item.PushFieldData pushData = null;
		if(changedValues.size()>0){
			pushData = new Item.PushFieldData();
			pushData.setFields(changedValues);
		}
		return pushData;
	}
	public interface OnUpdateRelativeValueListener{
		void updateValue(long relationFieldId,ArrayList<Field> fields);
	}
	/**
	 * For each view that depends on the given relation field, this finds the entry in fields whose
	 * id equals the view's relation source field id. It hands only that first match to the view. A
	 * relation id with no dependent views returns at once.
	 */
	public class UpdateFields implements OnUpdateRelativeValueListener{
		public void updateValue(long relationFieldId,ArrayList<Field> fields){
			if(!mRelationSourceFields.isEmpty()){
				ArrayList<AbstractFieldView> fieldViews = (ArrayList<AbstractFieldView>) mRelationSourceFields.get(relationFieldId);
				if(fieldViews==null){
					return;
				}
				for(int i=0;i<fieldViews.size();i++){
					AbstractFieldView abstractFieldView = fieldViews.get(i);
					for(int k=0;k<fields.size();k++){
						if(fields.get(k).getFieldId()==abstractFieldView.getRelation().getSourceFieldId()){
							abstractFieldView.updateValue(fields.get(k));
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * Scans mAppFields rather than mViewFields, so it is also true for a field whose type produced
	 * no view.
	 */
	@Override
	public boolean hasParentFieldId(long parentFieldId) {
		boolean hasParentFieldId = false;
		for(int i = 0 ; i < mAppFields.size(); i++){
			if(mAppFields.get(i).getFieldId()==parentFieldId){
				hasParentFieldId = true;
				break;
			}
		}
		return hasParentFieldId;
	}
	/**
	 * Keeps the relation hierarchy in mSubRelationFields and dispatches to the single or multi
	 * relation view class. It uses the same test as addRelation, so each cast matches the created
	 * view.
	 */
	public class SubRelationListener implements OnSupRelationListener{

		@Override
		public void registerParentRelation(long subFieldId, long parentFieldId) {
			// A child has one parent; registering it again replaces the earlier parent.
			mSubRelationFields.put(subFieldId, parentFieldId);
		}
		@Override
		public void updateSubRelation(long fieldId, long itemId) {
			if(((RelationshipConfiguration) mViewFields.get(fieldId).getField().getConfiguration()).getType()
					.equals("single")&&
					((RelationshipField)mViewFields.get(fieldId).getField()).getRelationship_fields().size()>0){
				
				((SingleRelationFieldViewImpl)mViewFields.get(fieldId)).setHasSubRelation();
			}else{
				((RelationFieldViewImpl)mViewFields.get(fieldId)).setHasSubRelation();
			}
		}
		@Override
		public void setRelatedField(boolean isDefault, long fieldId, long itemId) {
			Iterator<Long> relatedChildFields = mSubRelationFields.keySet().iterator();
			while(relatedChildFields.hasNext()){
				long relatedChildFieldId = relatedChildFields.next();
				if (mSubRelationFields.get(relatedChildFieldId)==fieldId) {
					if(((RelationshipConfiguration) mViewFields.get(relatedChildFieldId).getField().getConfiguration()).getType()
							.equals("single")&&
							((RelationshipField)mViewFields.get(relatedChildFieldId).getField()).getRelationship_fields().size()>0){
						((SingleRelationFieldViewImpl) mViewFields.get(relatedChildFieldId)).setRelatedField(false, fieldId, itemId);
					}else{
						((RelationFieldViewImpl) mViewFields.get(relatedChildFieldId)).setRelatedField(false, fieldId, itemId);
					}
				}
			}
		}
		
		@Override
		public boolean isEmptyOfParentRelation(long parentFieldId) {
			return false;
		}
		@Override
		public String getParentRelationName(long parentFieldId) {
			if (mViewFields.get(parentFieldId)==null) {
				for(int i=0;i<mAppFields.size();i++){
					Field appField = mAppFields.get(i);
					if (appField.getFieldId()==parentFieldId) {
						return appField.getName();
					}
				}
				return null;
			}
			return mViewFields.get(parentFieldId).getTitle();
		}
		@Override
		public void clearSubRelation(long parentFieldId) {
			Iterator<Long> relatedChildFields = mSubRelationFields.keySet().iterator();
			while(relatedChildFields.hasNext()){
				long relatedChildFieldId = relatedChildFields.next();
				if (mSubRelationFields.get(relatedChildFieldId)==parentFieldId) {
					if(((RelationshipConfiguration) mViewFields.get(relatedChildFieldId).getField().getConfiguration()).getType()
							.equals("single")&&
							((RelationshipField)mViewFields.get(relatedChildFieldId).getField()).getRelationship_fields().size()>0){
						((SingleRelationFieldViewImpl) mViewFields.get(relatedChildFieldId)).clearByParentRelatedField();
						// The view's field id is a string and is parsed to a long so it can be
						// compared with the map's values.
						long nextParentFieldId = Long.parseLong(mViewFields.get(relatedChildFieldId).getFieldId());
						Iterator<Long> grandchildFields = mSubRelationFields.keySet().iterator();
						while (grandchildFields.hasNext()) {
							long grandchildFieldId = grandchildFields.next();
							if (mSubRelationFields.get(grandchildFieldId)==nextParentFieldId) {
								clearSubRelation(nextParentFieldId);
							}
						}
					}else{
						((RelationFieldViewImpl) mViewFields.get(relatedChildFieldId)).clearByParentRelatedField();
						long nextParentFieldId = Long.parseLong(mViewFields.get(relatedChildFieldId).getFieldId());
						Iterator<Long> grandchildFields = mSubRelationFields.keySet().iterator();
						while (grandchildFields.hasNext()) {
							long grandchildFieldId = grandchildFields.next();
							if (mSubRelationFields.get(grandchildFieldId)==nextParentFieldId) {
								clearSubRelation(nextParentFieldId);
							}
						}
					}
				}
			}
		}
		
	}
	/**
	 * Keeps the location hierarchy in mSubLocationFields.
	 */
	public class SubLocationListener implements OnSubLocationListener{
		@Override
		public void registerParentLocation(long fieldId, long parentFieldId) {
			HBDebug.v("devlog", "registerParentLocation fieldId:"+fieldId+" parentFieldId:"+parentFieldId);
			mSubLocationFields.put(fieldId, parentFieldId);
		}
		@Override
		public void setLocationField(boolean isDefault, long fieldId,
				long itemId) {
			
		}
		@Override
		public void updateSubLocation(long fieldId, LocationField field) {
			Iterator<Long> locationChildFields = mSubLocationFields.keySet().iterator();
			while(locationChildFields.hasNext()){
				long locationChildFieldId = locationChildFields.next();
				if (mSubLocationFields.get(locationChildFieldId)==fieldId) {
					HBDebug.v("devlog", "updateSubLocation fieldId:"+locationChildFieldId+" parentFieldId:"+fieldId);
					((LocationFieldViewImpl)mViewFields.get(locationChildFieldId)).updateParentLocation(field);
				}
			}
		}
		@Override
		public void clearSubLocation(long fieldId) {
		}
		
	}
	/**
	 * Callbacks location views use to report and update their parent links; SubLocationListener
	 * implements them.
	 */
	public interface OnSubLocationListener{
		void registerParentLocation(long fieldId,long parentFieldId);
		void setLocationField(boolean isDefault,long fieldId,long itemId);
		void updateSubLocation(long fieldId,LocationField field);
		void clearSubLocation(long fieldId);
	}
	/**
	 * used to hierarchy related fields update(when parent related field is update clear it child related field).
	 *
	 */
	public interface OnSupRelationListener{
		/**
		 * related levels should be hierarchy, used to register it hierarchy dependence.
		 * @param subFieldId related child field
		 * @param parentFieldId related parent field
		 */
		void registerParentRelation(long subFieldId,long parentFieldId);
		/**
		 * when layout field is set should update the sub related field
		 * @param fieldId
		 * @param itemId
		 */
		void updateSubRelation(long fieldId,long itemId);
		
		/**
		 * when parent related field is set should update all the sub related field
		 */
		void setRelatedField(boolean isDefault,long fieldId,long itemId);
		
		/**
		 * used for validate the parent field is has value or not.
		 * @param parentFieldId
		 */
		boolean isEmptyOfParentRelation(long parentFieldId);
		
		/**
		 * returns the title of the parent related field.
		 * @param parentFieldId
		 */
		String getParentRelationName(long parentFieldId);
		
		/**
		 * when parent related field change should clear its sub related field
		 * @param parentFieldId
		 */
		void clearSubRelation(long parentFieldId);
	}
	/**
	 * Callbacks each file view forwards to the listener set through setFileEditListener.
	 */
	public interface OnFileEditListener{
		void editing(FileField field);
		void onRemove(FileValue fileValue);
		void onRetryViewClick(FileValue fileValue);
	}
}
