/*
 * Base for the views that render one field inside an item screen. The constructor decides whether
 * the title sits above the content and, if so, adds that title row to the shared main layout at
 * once, before any subclass code runs. A subclass's show then inflates its own row into the same
 * layout, assigns mLeftTitle and mSeparatorLine, and calls setLeftTitle and setLastLine, which
 * rely on those views. A static Paint and width limit, set up by the first instance, are shared by
 * all instances to judge long titles.
 */
package com.bratelin.view.fieldview;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import java.util.HashMap;

public abstract class AbstractFieldView implements View.OnClickListener {

	public enum Type {
		user, text, richText, category, date, relation, number, image, attachment, caculator, separator, location,subTable;
	}

	protected ItemActivity mContext;
	
	protected LinearLayout mMainLayout;
	protected Field mField;
	
	protected TextView mLeftTitle;//字段标题
	protected int mLeftSpace, mRightSpace, mUpSpace, mBottomSpace;//字段上下左右的距离
	protected View mSeparatorLine;//下划线
	protected boolean mIsVertical = false;//字段标题和内容是否上下显示
	protected boolean mIsLastField = false;//是否是最后一个字段
	protected View mMainView;//主容器
	private boolean mAllowUpdate = true;//是否能编辑
	
	protected int mFieldStatus;
	
	private boolean mEditable = true;
	/**
	 * Subclasses register each clickable entry's value under its view tag here;
	 * AttachFieldViewImpl uses keys such as "attachment0".
	 */
	protected HashMap<String, AbstractValue> mViewField=new HashMap<String, AbstractValue>();
	
	private int mParentTableId = 0;
	
	/**
	 * Shared by every instance; its text size comes from the first instance's resources and this
	 * class never resets it.
	 */
	private static Paint mPaint;//测算标题长度用
	private static float mMaxTitleSize;//标题最大长度
	
	private int mTypeCode;
	
	public AbstractFieldView(ItemActivity context, LinearLayout mainLayout,
			Field field) {
		mContext = context;
		mMainLayout = mainLayout;
		mField = field;
		
		mUpSpace = (int) mContext.getResources().getDimension(R.dimen.item_up_space);
		mBottomSpace = (int) mContext.getResources().getDimension(R.dimen.item_bottom_space);
		
		boolean hasRelation = false;
		boolean isLongTitle = false;//标题是是否太长
		
		//初始化长度测算
		if(mPaint == null)
		{
			// Screen width is filled in first when it is still zero; otherwise the limit would be
			// zero and any title with measurable width would count as too long.
			if(Config.DeviceInfo.screenWidth == 0)
			{
				HBUtils.initDeviceInfo(App.getInstance());
			}
			
			mPaint = new Paint();
			float titleSize = mContext.getResources().getDimension(R.dimen.item_title);
			mPaint.setTextSize(titleSize);
			
			// Titles wider than three fifths of the screen count as long; e.g. a 1080-pixel width
			// gives a 648-pixel limit.
			mMaxTitleSize =(Config.DeviceInfo.screenWidth * 3) / 5;
		}
		
		if(mField.getName() != null)
			if(mPaint.measureText(mField.getName())>mMaxTitleSize)
				isLongTitle = true;
		
		// Separators never stack; rich text always stacks; a single relation with relationship
		// fields stacks and gets the arrow header; every other field stacks only when its title is
		// long.
		if(mField.getType() != Field.Type.separator)
		{
			if (mField.getType() == Field.Type.text){
				if(((TextConfiguration) field.getConfiguration()).getType().equals("rich")){
					mIsVertical = true;
				}else{
					if(isLongTitle)
						mIsVertical = true;
				}
			}else if (mField.getType() == Field.Type.relation) {
				if (((RelationshipConfiguration) field
						.getConfiguration()).getType().equals("single")
						&& ((RelationshipField) field)
								.getRelationship_fields().size() > 0) {
					mIsVertical = true;
					hasRelation= true;
				}else{
					if(isLongTitle)
						mIsVertical = true;
				}
				
			} else {
				if(isLongTitle)
					mIsVertical = true;
			}
		}
		
		mAllowUpdate = mField.isAllow_update();
		
		// Called from this constructor, so the header is appended to the main layout before the
		// subclass's show appends the content row after it.
		addTopTitle(hasRelation);
		
		
	}
	
	/**
     * 更改字段状态
     */
    public void changeFieldStatus(int status) {
        this.mFieldStatus = status;
    }
    
	abstract public Type getType();
	
	abstract public void show();
	
	//外层有箭头，显示的有relationship结构
	public void addTopTitle(boolean hasArrow)
	{
		// Only stacked fields get a header row; side-by-side fields show their title through
		// setLeftTitle instead.
		if(mIsVertical)
		{
			View viewWithArrow;
			if(!hasArrow)
			{
				final View topView = LayoutInflater.from(mContext).inflate(R.layout.field_top_title_show, null);
				
				TextView topTitle = (TextView)topView.findViewById(R.id.title);
				topTitle.setText(getTitle());
				mMainLayout.addView(topView);
			}
			else
			{
				viewWithArrow = LayoutInflater.from(mContext).inflate(R.layout.field_top_title_with_arrow_show, null);
				
				TextView arrowTitle = (TextView)viewWithArrow.findViewById(R.id.title);
				arrowTitle.setText(getTitle());
				
				TextView itemTitle = (TextView)viewWithArrow.findViewById(R.id.item_title);
				
				TextView arrowTextView = (TextView)viewWithArrow.findViewById(R.id.arrow);
				// With a value, the header shows the first related item's title and becomes
				// tappable; with none, the title is blank, the arrow is hidden and no click
				// handler is set.
				if(mField.valuesCount() > 0)
				{
					String value = ((RelationshipValue) mField.getValue(0)).getTitle();
					itemTitle.setText(value);
						
					arrowTextView.setTypeface(App.getInstance().getCommnonTypeface());
					arrowTextView.setText(Html.fromHtml("&#xe925"));
					arrowTextView.setTextColor(mContext.getResources().getColor(R.color.item_content));
					
						viewWithArrow.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// mField is read at tap time, so a later update changes which
								// table and item open, while the shown title stays as set here.
								long relatedTableId = ((RelationshipField) mField).getConfiguration().getTableId();
								// When the related table is the parent this screen came from, the
								// screen finishes with RESULT_FINISH_PARENT instead of opening
								// another item screen.
								if(getParentTableId() != 0 && relatedTableId == getParentTableId())
								{
									mContext.setResult(ItemActivity.RESULT_FINISH_PARENT);
									mContext.finish();
								}
								else
								{
									RelationshipValue fieldValue = (RelationshipValue) mField
											.getValue(0);
									String relationItemId = fieldValue.getItemId();
									Intent intent = new Intent(
											mContext,
											ItemActivity.class);
									// The table id is narrowed from long to int for this extra.
									intent.putExtra(
											"EXTRA_APP_ID",
											(int) relatedTableId);
									intent.putExtra(
											"EXTRA_ITEM_VIEW_TYPE",
											true);
									// The item id string must parse as an int; otherwise parseInt
									// throws NumberFormatException before the screen opens.
									intent.putExtra("EXTRA_ITEM_ID",
											Integer.parseInt(relationItemId));
									intent.putExtra("EXTRA_TABLE_TYPE_CODE", getTypeCode());//传递type code
									mContext.startActivityForResult(
											intent, ItemActivity.REQUSET_CODE_OPEN_ITEM);
								}
							}
						});
					}
					else
					{
						itemTitle.setText("");
						arrowTextView.setVisibility(View.GONE);
					}
					mMainLayout.addView(viewWithArrow);
			}
		}
		
		
	}
	
	
	/**
	 * 获取字段的fieldid
	 * @return
	 */
	public String getFieldId()
	{
		return String.valueOf(mField.getFieldId());
	}
	
	/**
	 * 获取字段的名字
	 * @return
	 */
	public String getTitle()
	{
		if (mField.getName() != null) {
		    return mField.getName();
		} else {
            return "";
		}
	}
	
	/**
	 * 获取字段范围的title,给子类（SubTable）使用
	 * @return
	 */
	public String getRangeTitle(){
		return null;
	}
	
	/**
	 * 获取字段
	 * @return
	 */
	public Field getField()
	{
		return mField;
	}
	
	/**
	 * 设置左侧字段标题
	 */
    public void setLeftTitle() {
        // Stacked fields hide the left title because addTopTitle already shows it; a subclass must
        // have set mLeftTitle before this runs.
        if (mIsVertical) {
            mLeftTitle.setVisibility(View.GONE);
        } else {
            mLeftTitle.setText(getTitle());
        }

    }
	
	public Object getValue()
	{
		return null;
	}
	
	public boolean isAllowUpdate()
	{
		return mAllowUpdate;
	}
	
	/**
	 * 是可编辑的情况下，改变是否可以编辑的状态
	 * @param editable
	 */
    public void setEditable(boolean editable) {
        // Changes take effect only when the field allows updates and, if its value is locked, also
        // allows locking; otherwise the call is ignored and the current flag, true by default,
        // stays.
        if (mField.isAllow_update()) {// 本身可以编辑
            if (mField.isLockValue()) {// 是锁定状态
                if (mField.isLockValue() && mField.isAllowLock()) {// 有解锁权限
                    mEditable = editable;
                }
            } else {// 没被锁定
                mEditable = editable;
            }
        }
       
    }
	
	public boolean isEditable()
	{
		return mEditable;
	}
	
	
	
	
	/**
	 * Empty default, so subclasses can register this object as the listener of their own views and
	 * handle clicks by overriding.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	
	protected int getParentTableId()
	{
		return mParentTableId;
	}

	protected void setParentTableId(int parentTableId)
	{
		this.mParentTableId = parentTableId;
	}
	
	/**
	 * 设置是否是最后一个字段
	 */
	public void setIsLastField(boolean isLastField)
	{
		// Must be set before the subclass's show runs, because setLastLine reads it there.
		this.mIsLastField = isLastField; 
	}
	
	/**
	 * 最后一个字段时隐藏下划线并添加整行分隔线
	 */
	public void setLastLine()
	{
		// Needs mSeparatorLine from the subclass; the full-width line is appended after the
		// field's row in the main layout.
		if(mIsLastField)
		{
			mSeparatorLine.setVisibility(View.GONE);
			final View lineView = LayoutInflater.from(mContext).inflate(R.layout.field_full_line, null);
			mMainLayout.addView(lineView);
		}
		
	}
	
	/**
	 * 更新字段的数据
	 * @param newField
	 */
	public void update(Field newField)
	{
		// Only swaps the field; subclasses override this to rebuild their views from the new data
		// after calling it.
		mField =  newField;
	}
	
	public int getTypeCode() {
		return mTypeCode;
	}

	public void setTypeCode(int mTypeCode) {
		this.mTypeCode = mTypeCode;
	}


}
