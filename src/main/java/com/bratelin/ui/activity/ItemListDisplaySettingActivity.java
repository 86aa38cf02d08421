/*
 * Lets the user pick up to three fields to show on each row of a table's item list, and edit the
 * template that builds an item's title, then saves both. Startup reads the passed table and
 * optional item, and binds the three setting cards and the title editor. It then loads the table
 * from cache by app id and type code, and fills the cards from the first saved layout row. Each
 * card click opens a field picker, and every change redraws the preview card with real item values
 * or sample ones. Confirming updates the layout first, then the title template, and returns the
 * layout to the caller only after both succeed.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.bratelin.R;
import com.bratelin.adapter.RichListDialogListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.model2.Item;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.SystemFieldEnum;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableLayout;
import com.bratelin.model2.TitleString;
import com.bratelin.model2.User;
import com.bratelin.model2.post.SyncTable;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.CustomEditTextView;
import com.bratelin.view.CustomRichListItemCardView;
import com.bratelin.view.CustomRichListSettingCardView;
import com.bratelin.view.DialogShow;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.CreateByField;
import com.jalsalio.sdk.domain.field.CreateOnField;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.EmptyField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.Pushable;
import com.jalsalio.sdk.domain.field.SimpleField;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.configuration.AbstractConfiguration;
import com.jalsalio.sdk.domain.field.value.CategoryValue;
import com.jalsalio.sdk.domain.field.value.NumberValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemListDisplaySettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ItemListDisplaySettingActivity.class.getSimpleName() + " --- ";

    private Context mContextSelf;

    /**
     * Window position of the title box, captured once after the first layout. onTouchEvent uses
     * targetX and targetY to decide whether a press fell inside the box.
     */
    private float targetX;
    private float targetY;
    private float targetWidth;
    private float targetHeight;
    private LinearLayout mRichTitleLinearLayout;

    /**
     * Exactly three layout slots. Their index order is the order of field ids sent on save and
     * read back from the first layout row.
     */
    private CustomRichListSettingCardView[] mSettingCardViews = new CustomRichListSettingCardView[3];

    /**
     * Fields offered for the layout slots, rebuilt from the loaded table in getSupportField.
     * Positions clicked in MyOnClickListener's dialog index straight into this list.
     */
    private List<Field> mSupportFieldList;

    /**
     * Table handed over through AppConstants.sTable, used only for the title template and its
     * choices. mTable is the one loaded from cache, and it drives the layout slots and saving.
     */
    private Table mDeliverTable;
    private Table mTable;
    /**
     * Optional item from the intent. When present, the preview shows its title, comment count and
     * field values instead of samples.
     */
    private Item mItem;
    private CustomRichListItemCardView preview;

    public static final String PARAM_KEY_APP = "app";
    public static final String PARAM_KEY_ITEM = "item";
    public static final String PARAM_KEY_APP_ID = "appId";
    public static final String PARAM_KEY_TABLE_TYPE_CODE = "tableTypeCode";

    private MaterialDialog mTitleMaterialDialog;
    private CustomEditTextView mRichTitleEditText;
    private CommonIconTextView mTitleSelect;
    /**
     * Fields that may be inserted as title tags. The table's own fields carry a numeric id; system
     * fields carry an id string and are told apart by a numeric id of 0.
     */
    private List<SimpleField> mTitleSupportFieldList = new ArrayList<>();
    private RichListDialogListAdapter mRichListDialogListAdapter;

    /**
     * Creator and creation-time fields offered as layout choices for type code 0. Their values are
     * also reused as sample values for user and date fields in the preview.
     */
    private CreateByField mCreateByField = new CreateByField();
    private CreateOnField mCreateOnField = new CreateOnField();
    /**
     * Shared empty field placed in each unused slot and in every card at startup.
     */
    private EmptyField mEmptyField = EmptyField.getmInstance();

    /**
     * Type code from the intent. 0 adds the creator and creation-time fields; values below 2 save
     * through tableLayoutHelper and tableHelper, while 2 and above use biTableHelper.
     */
    private int mTableTypeCode = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_rich_list_layout_setting;
    }

    /**
     * Title text as shown after loading the template, overwritten with the edited text when
     * saving.
     */
    private String mCurrentItemTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. findViews must bind the cards before initData, whose cache callback sets
        // the table on each card. initTitleSelectDialog must fill mTitleSupportFieldList before
        // setCustomTitleText resolves tag names from it.
        super.onCreate(savedInstanceState);
        mContextSelf = this;
        initToolbar();

        initIntentData();
        findViews();
        initData();
        initTitleSelectDialog();
        setCustomTitleText();

    }

    private void initIntentData() {
        Intent intent = getIntent();
        //if item!=null,preview is item info
        mItem = (Item) intent.getSerializableExtra("item");
        // Read from a static rather than from the intent. When it is null, no title dialog is
        // built and no template is loaded.
        mDeliverTable = AppConstants.sTable;
        mTableTypeCode = getIntent().getIntExtra(PARAM_KEY_TABLE_TYPE_CODE, 0);
        HBDebug.v("sam", "mTableTypeCode:" + mTableTypeCode);
        LogUtil.d(TAG, "initIntentData: " + JsonParser.toJson(mDeliverTable));
    }

    private void initData() {
        int appId = getIntent().getIntExtra(PARAM_KEY_APP_ID, 0);
        // Only the cache result is handled. A null table leaves mTable null, so no cards are
        // filled and the save action does nothing.
        Bratelin.tableHelper.asyncQueryAppBy(appId, mTableTypeCode, new CacheDataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table object) {
                if (object != null) {
                    mTable = object;
                    // Only for type code 0, copy the table creator and creation time into the
                    // extra fields, which getSupportField offers and refreshView reuses as sample
                    // values.
                    if (mTableTypeCode == 0) {
                        User user = new User();
                        user.setUserId(mTable.getCreatedBy().getUserId());
                        user.setName(mTable.getCreatedBy().getName());
                        user.setAvatar(mTable.getCreatedBy().getAvatar());
                        mCreateByField.setUserValue(user);
                        mCreateOnField.setCreateOn(mTable.getCreatedOn());
                    }

                    //set table for each setting card
                    for (CustomRichListSettingCardView mSettingCardView : mSettingCardViews) {
                        mSettingCardView.setApp(mTable);
                    }

                    //set mSupportFieldList
                    getSupportField();

                    // Must follow getSupportField, because initView matches saved layout ids
                    // against mSupportFieldList.
                    initView();
                }
            }
        });
    }

    private void initTitleSelectDialog() {
        if (mDeliverTable != null) {
            mTitleMaterialDialog = new MaterialDialog(this, MaterialDialog.Type.LIST);
            mTitleMaterialDialog.setTitle(getString(R.string.item_select_title));
            mRichListDialogListAdapter = new RichListDialogListAdapter(this, 0);
            List<Field> fields = mDeliverTable.getFields();
            for (Field field : fields) {
                // Number, date, category and text fields become title choices with their numeric
                // id; other field types cannot be placed in the title.
                if (field instanceof NumberField || field instanceof DateField || field instanceof CategoryField ||
                        field instanceof TextField || field instanceof DateField) {
                    mTitleSupportFieldList.add(new SimpleField(field.getFieldId(), field.getName(), field.is_attach_field()));
                }
            }
            // Every system field is appended after the table fields with only an id string and a
            // name set. setCustomTitleText and getItemTitle treat an id of 0 as the sign of such a
            // field.
            for (SystemFieldEnum value : SystemFieldEnum.values()) {
                SimpleField sf = new SimpleField();
                sf.setIdString(value.getId());
                sf.setName(value.getName());
                mTitleSupportFieldList.add(sf);
            }
            List<String> mTitleList = new ArrayList<>(); // names of the selectable fields
            if (!HBUtils.isEmpty(mTitleSupportFieldList)) {
                for (SimpleField field : mTitleSupportFieldList) {
                    mTitleList.add(field.getName());
                }
                CharSequence[] mTitleItems = new CharSequence[mTitleList.size()];
                mTitleList.toArray(mTitleItems);
                mRichListDialogListAdapter.setData(mTitleSupportFieldList);
                // Integer.MIN_VALUE marks no row as checked, the same value getCheckedIndex
                // returns when nothing matches.
                mRichListDialogListAdapter.setCheckedItem(Integer.MIN_VALUE);
                mRichListDialogListAdapter.setOnItemClickListener(new RichListDialogListAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // The inserted tag is what getItemTitle later matches back to this list,
                        // through its image span, to write a [field] marker.
                        SimpleField field = mTitleSupportFieldList.get(position);
                        mRichTitleEditText.setTitleTag(field.getName());
                        mRichListDialogListAdapter.setCheckedItem(position);
                        mTitleMaterialDialog.dismiss();
                    }
                });
                mTitleMaterialDialog.setCustomAdapter(mRichListDialogListAdapter, -1, null);
            }
        }
    }

    //为列表布局重新获取支持的字段
    private void getSupportField() {
        // Rebuilt from scratch on each load. The order here is the order of rows in every card's
        // picker.
        mSupportFieldList = new ArrayList<>();
        List<Field> fields = mTable.getFields();
        for (Field field : fields) {
            // Number, category, user, text, date and calculation fields qualify; all other types
            // are skipped.
            if (field instanceof NumberField || field instanceof CategoryField || field instanceof UserField ||
                    field instanceof TextField || field instanceof DateField || field instanceof CalculationField) {

                mSupportFieldList.add(field);
            }
        }

        //table type 0 also offers createBy and createOn
        if (mTableTypeCode == 0) {
            mSupportFieldList.add(mCreateByField);
            mSupportFieldList.add(mCreateOnField);
        }

    }


    private void initView() {
        if (mTable != null) {
            LogUtil.d(TAG, "mSupportFieldList.size = " + mSupportFieldList.size());
            if (!HBUtils.isEmpty(mTable.getLayout())) {
                // Only the first layout row is read, and its ids are mapped onto the cards in
                // order.
                List<Long> idsList = mTable.getLayout().get(0);
                if (HBUtils.isEmpty(idsList)) {
                    // An empty first row returns before refreshView, so the preview is not drawn
                    // from the loaded table.
                    return;
                }
                int j = 0;
                for (int i = 0; i < idsList.size(); i++) {
                    // Id 0 marks an empty slot and does not use up a card. Example: row [12, 0,
                    // 34] puts field 12 in card 0 and field 34 in card 1, and card 2 keeps the
                    // empty field from findViews. An id not found in mSupportFieldList is skipped
                    // the same way.
                    if (idsList.get(i) != 0) {
                        for (Field field : mSupportFieldList) {
                            if (field.getFieldId() == idsList.get(i)) {
                                mSettingCardViews[j].setField(field);
                                j++;
                            }
                        }
                    }
                }
            } else {
                // With no saved layout, type code 0 starts with creator and creation time in the
                // first two cards; other types keep all cards empty.
                if (mTableTypeCode == 0) {
                    mSettingCardViews[0].setField(mCreateByField);
                    mSettingCardViews[1].setField(mCreateOnField);
                }

            }
            refreshView();
        }
    }

    //findViews in this activity
    private void findViews() {
        mRichTitleLinearLayout = (LinearLayout) findViewById(R.id.ll_edit_title_view);
        // Waits for the first layout so the title box has a real position and size, then removes
        // itself so the values are captured only once.
        mRichTitleLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                mRichTitleLinearLayout.getLocationInWindow(location);
                targetX = location[0];
                targetY = location[1];
                targetWidth = mRichTitleLinearLayout.getWidth();
                targetHeight = mRichTitleLinearLayout.getHeight();
                mRichTitleLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mTitleSelect = (CommonIconTextView) findViewById(R.id.tv_title_select);
        mTitleSelect.setIcon("&#xe601");
        mTitleSelect.setOnClickListener(this);
        //setting views
        mSettingCardViews[0] = (CustomRichListSettingCardView) findViewById(R.id.setting0);
        mSettingCardViews[1] = (CustomRichListSettingCardView) findViewById(R.id.setting1);
        mSettingCardViews[2] = (CustomRichListSettingCardView) findViewById(R.id.setting2);

        for (int i = 0; i < mSettingCardViews.length; i++) {
            // Each card gets its own listener. The clicked card is taken from the view passed to
            // onClick, not from the index.
            mSettingCardViews[i].setOnClickListener(new MyOnClickListener(i));
            // Every card starts with the shared empty field, so refreshView and the picker have a
            // field to read before any layout loads.
            mSettingCardViews[i].setField(mEmptyField);
        }

        // Preview card redrawn by refreshView after every change.
        preview = (CustomRichListItemCardView) findViewById(R.id.preview);//preview

        mRichTitleEditText = (CustomEditTextView) findViewById(R.id.tv_rich_title);
        mRichTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Blue frame while the title is being edited, gray otherwise.
                mRichTitleLinearLayout.setBackgroundDrawable(getResources().getDrawable(
                        hasFocus ? R.drawable.bg_rectangle_blue_frame_with_stroke : R.drawable.bg_rectangle_gray_frame_with_stroke));
            }
        });

        mRichTitleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onTouchEvent turns focusability off after a press outside the box, so touching
                // the editor turns it back on. Returning false lets the editor handle the touch as
                // usual.
                mRichTitleEditText.setFocusable(true);
                mRichTitleEditText.setFocusableInTouchMode(true);
                return false;
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for touches that no view consumed. A press outside the title box's rectangle hides
        // the keyboard and drops focus from the editor. Example: with the box at x 40 and width
        // 600, a press at x 700 is outside, while one at x 300 is inside if y also falls within
        // the box.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                float x = event.getX();
                float y = event.getY();
                boolean isInRect = x > targetX && x < targetX + mRichTitleLinearLayout.getWidth()
                        && y > targetY && y < (targetY + mRichTitleLinearLayout.getHeight());
                if (!isInRect) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mRichTitleEditText.clearFocus();
                    // Making the editor unfocusable keeps focus from coming back to it until it is
                    // touched again.
                    mRichTitleEditText.setFocusable(false);
                }

            }
        }
        return super.onTouchEvent(event);
    }

    private void setCustomTitleText() {
        // Reads the template from the passed table, not the loaded one, so the title can be shown
        // before the cache result arrives.
        Table.ItemTitle itemTitle = mDeliverTable == null ? null : mDeliverTable.getItemTitle();
        if (itemTitle == null || TextUtils.isEmpty(itemTitle.getTemplate())) return;

        String template = itemTitle.getTemplate();
        LogUtil.d(TAG, "itemTitle =" + itemTitle);
        LogUtil.d(TAG, "template =" + template);
        // convertToList returns null when the template lacks either marker, which skips both loops
        // below.
        List<TitleString> titleStrings = convertToList(template);
        LogUtil.d(TAG, "titleStrings =" + titleStrings);

        if (titleStrings != null) {
            for (TitleString titleString : titleStrings) {
                if (titleString.isTag) {
                    for (SimpleField field : mTitleSupportFieldList) {
                        // Id 0 marks a system field, which is matched on its id string; other
                        // fields are matched on the numeric id parsed from the marker. An
                        // unmatched tag keeps its existing name.
                        if (field.getId() == 0) {
                            if (!TextUtils.isEmpty(titleString.idString) && titleString.idString.equals(field.getIdString())) {
                                titleString.name = field.getName();
                                break;
                            }
                        } else {
                            if (field.getId() == titleString.id) {
                                titleString.name = field.getName();
                                break;
                            }
                        }

                    }
                }
            }
        }

        if (!HBUtils.isEmpty(titleStrings)) {
            // Tags and plain text are appended in template order, rebuilding the editor contents
            // piece by piece.
            for (TitleString titleString : titleStrings) {
                if (titleString.isTag) {
                    mRichTitleEditText.setTitleTag(titleString.name);
                } else {
                    mRichTitleEditText.append(titleString.name);
                }
            }
        }

        if (mRichTitleEditText.getText() != null) {
            mCurrentItemTitle = mRichTitleEditText.getText().toString();
        }
    }

    //eg:[field]2721[/field]可分离
    private List<TitleString> convertToList(String template) {

        List<TitleString> titleStringList = null;
        // Worked example: "Total [field]12[/field] kg" splits on [field] into "Total " and
        // "12[/field] kg". The first piece has no closing marker and becomes text; the second
        // splits into tag 12 and the text " kg".
        if (template.contains("[field]") && template.contains("[/field]")) {
            String[] strings = template.split("\\[field\\]");
            titleStringList = new ArrayList<>();
            for (String s : strings) {
                if (s.contains("[/field]")) {
                    String[] split = s.split("\\[/field\\]");
                    String idString = split[0];
                    // Digit-only ids become numeric tags; anything else is kept as an id string
                    // for a system field.
                    boolean isNumber = idString.matches("[0-9]*");
                    // String.split drops trailing empty strings, so a piece like "12[/field]"
                    // yields one element. That is a tag at the end of the template, or directly
                    // before the next tag, with no text after it.
                    if (split.length < 2) {
                        if (isNumber) {
                            titleStringList.add(new TitleString(Long.parseLong(split[0]), true));
                        } else {
                            TitleString titlstring = new TitleString();
                            titlstring.setIdString(idString);
                            titlstring.isTag = true;
                            titleStringList.add(titlstring);
                        }
                    } else {
                        if (isNumber) {
                            titleStringList.add(new TitleString(Long.parseLong(split[0]), true));
                        } else {
                            TitleString titlestring = new TitleString();
                            titlestring.setIdString(idString);
                            titlestring.isTag = true;
                            titleStringList.add(titlestring);
                        }
                        if (!TextUtils.isEmpty(s)) titleStringList.add(new TitleString(split[1], false));
                    }
                } else {
                    // Text before the first tag. When the template starts with a tag, split
                    // produces an empty leading piece, which is skipped here.
                    if (!TextUtils.isEmpty(s)) titleStringList.add(new TitleString(s, false));
                }
            }
        }

        return titleStringList;
    }

    private void refreshView() {
        // in mItem == null status(use for layout), use tableName to replace itemTitle,
        String title = mItem == null ? mTable.getName() : mItem.getTitle();
        // Without an item, the preview shows a comment count of 0.
        int commentNumber = mItem == null ? 0 : mItem.getCommentNumber();

        List<Field> fieldList = new ArrayList<>();
        Map<Long, AbstractConfiguration> idConfigMap = new HashMap<>();
        int layoutSize = 0;
        for (CustomRichListSettingCardView settingCardView : mSettingCardViews) {
            Field field = settingCardView.getField();
            fieldList.add(field);

            // fields without values get sample values for the preview
            if (field.getPushables() == null || field.getPushables().size() == 0) {
                // Samples are added to the shared Field objects from mSupportFieldList, so they
                // stay on a field after its card changes. The emptiness check above keeps them
                // from being added twice. A category field gets its first option only when options
                // exist.
                if (field instanceof UserField) {
                    field.addValues(mCreateByField.getPushables());
                } else if (field instanceof NumberField) {
                    ArrayList<NumberValue> values = new ArrayList<>();
                    values.add(new NumberValue("2333"));
                    field.addValues(values);
                } else if (field instanceof DateField) {
                    field.addValues(mCreateOnField.getPushables());
                } else if (field instanceof CategoryField && !HBUtils.isEmpty(((CategoryField) field).getConfiguration().getOptions())) {
                    CategoryValue categoryValue = new CategoryValue(((CategoryField) field).getConfiguration().getOptions().get(0));
                    categoryValue.setName(categoryValue.getData().getName());
                    field.addValue(categoryValue);
                }
            }
            // Only fields with a non-zero id count toward the layout size and get their
            // configuration mapped. For example, two chosen fields and one empty card give
            // layoutSize 2.
            if (field.getFieldId() != 0) {
                layoutSize++;
                idConfigMap.put(field.getFieldId(), field.getConfiguration());
            }
        }

        //不管是自定义视图还是开始时具体的视图布局都在最后赋予正确的layoutSize
        for (Map.Entry<Long, AbstractConfiguration> entry : idConfigMap.entrySet()) {
            entry.getValue().setLayoutSize(layoutSize);
        }
        // Draws the preview with sample values first. The item branch below may replace them
        // before the second setFieldValue.
        preview.refreshView(fieldList);
        preview.setFieldValue(fieldList, idConfigMap);
        preview.setTitle(title, commentNumber);

        if (mItem != null) {
            //一条记录的字段中包含列表布局字段
            for (CustomRichListSettingCardView settingCardView : mSettingCardViews) {
                Field field = settingCardView.getField();
                // Field id 1 and the creation-time field keep their sample values and are not
                // copied from the item.
                if (field.getFieldId() == 1 || field.getFieldId() == CreateOnField.FIELD_ID) continue;
                List<Field> fields = mItem.getFields();
                for (Field fi : fields) {
                    if (fi.getFieldId() == field.getFieldId()) {
                        // Clears the samples before copying the item's values so the two do not
                        // mix.
                        field.getPushables().clear();
                        for (Pushable pushable : fi.getPushables()) {
                            field.addValue(pushable);
                        }
                    }
                }
            }
        }
        preview.setFieldValue(fieldList, idConfigMap);
    }

    private class MyOnClickListener implements View.OnClickListener {

        private int currentFieldPosition = 0;
        private final int mIdex;

        public MyOnClickListener(int index) {
            mIdex = index;
        }

        @Override
        public void onClick(final View v) {

            final CustomRichListSettingCardView settingCardView = (CustomRichListSettingCardView) v;

            // The card's current field decides which row starts checked.
            final Field field = settingCardView.getField();

            // Before the table loads there is nothing to pick from, so the click is ignored.
            if (mSupportFieldList == null) return;
            int size = mSupportFieldList.size();

            final String[] fieldName = new String[size];
            for (int i = 0; i < size; i++) {
                fieldName[i] = mSupportFieldList.get(i).getName();
            }

            // Rows are built from mSupportFieldList in the same order, so a clicked position
            // indexes straight back into it.
            List<SimpleField> mRichListItemSupportedList = new ArrayList<>(size);
            for (Field supportedField : mSupportFieldList) {
                mRichListItemSupportedList.add(new SimpleField(supportedField.getFieldId(), supportedField.getName(), supportedField.is_attach_field()));
            }
            final MaterialDialog dialog = new MaterialDialog(mContextSelf, MaterialDialog.Type.LIST);
            dialog.setTitle(getString(R.string.field_choice));
            final RichListDialogListAdapter mAdapter = new RichListDialogListAdapter(ItemListDisplaySettingActivity.this,getCheckedIndex(field));
            mAdapter.setData(mRichListItemSupportedList);
            mAdapter.setOnItemClickListener(new RichListDialogListAdapter.onItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Integer.MIN_VALUE from the adapter means no field was picked, and it clears
                    // the card.
                    if (position != Integer.MIN_VALUE) {
                        Field settingField = mSupportFieldList.get(position);
                        doEventLog(settingField);
                        settingCardView.setField(settingField);
                        //one field can be add only once
                        for (int i = 0; i < mSettingCardViews.length; i++) {
                            CustomRichListSettingCardView otherSettingCardView = mSettingCardViews[i];
                            // A field chosen here is removed from any other card that held it, and
                            // that card gets the empty field instead. For example, choosing field
                            // 12 for card 0 while card 2 shows 12 leaves card 2 empty.
                            if (otherSettingCardView != settingCardView && otherSettingCardView.getField().getFieldId() == settingField.getFieldId()) {
                                otherSettingCardView.setField(mEmptyField);
                            }
                        }

                    } else {
                        settingCardView.setField(mEmptyField);
                    }
                    currentFieldPosition = position;
                    // Every choice redraws the preview right away; nothing is saved until the
                    // toolbar action.
                    refreshView();
                    dialog.dismiss();
                }

                private void doEventLog(Field settingField) {
                    // Only fields of the number, category, user or date types log a usage event,
                    // checked in that order, with the loaded table's space and table ids.
                    if (settingField instanceof NumberField) {
                        EventLogAgent.insertEventLog("v4_layout_number_use", String.valueOf(mTable.getSpaceId()), String.valueOf(mTable.getTableId()));
                    } else if (settingField instanceof CategoryField) {
                        EventLogAgent.insertEventLog("v4_layout_category_use", String.valueOf(mTable.getSpaceId()), String.valueOf(mTable.getTableId()));
                    } else if (settingField instanceof UserField) {
                        EventLogAgent.insertEventLog("v4_layout_contact_use", String.valueOf(mTable.getSpaceId()), String.valueOf(mTable.getTableId()));
                    } else if (settingField instanceof DateField) {
                        EventLogAgent.insertEventLog("v4_layout_date_use", String.valueOf(mTable.getSpaceId()), String.valueOf(mTable.getTableId()));
                    }
                }
            });
            dialog.setCustomAdapter(mAdapter, getCheckedIndex(field), null);
            dialog.show();
        }

        /**
         * Linear search by field id. It returns Integer.MIN_VALUE, meaning no checked row, when
         * the card's field is not in the list.
         */
        private int getCheckedIndex(Field field) {
            int index = Integer.MIN_VALUE;
            for (int i = 0; i < mSupportFieldList.size(); i++) {
                if (field.getFieldId() == mSupportFieldList.get(i).getFieldId()) {
                    index = i;
                    break;
                }
            }
            return index;
        }
    }


    private void initToolbar() {
        Toolbar toolbar = getActionBarToolbar();
        setTitle(getString(R.string.menu_item_layout));
        toolbar.setNavigationIcon(R.drawable.ic_up);
        // Back navigation logs an event and leaves without saving or setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertEventLog("v4_item_list_action_title_edit_default");
                finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rich_list_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts only once the table has loaded. Other items, and the OK item before loading, fall
        // through to the superclass.
        if (item.getItemId() == R.id.action_ok && mTable != null) {
            //Update rich list layout
            DialogShow.showRoundProcessDialog(this, getResources().getString(R.string.dialog_message_updating));
            // Ids go out in card order with empty cards included, and initView later reads them
            // back in that same order from the first layout row.
            List<Long> fieldIdList = new ArrayList<>();
            for (CustomRichListSettingCardView settingCardView : mSettingCardViews) {
                if (settingCardView.getField() != null)
                    fieldIdList.add(settingCardView.getField().getFieldId());
            }

            // Both ids come from the loaded table, as the static one may be unset.
            EventLogAgent.insertEventLog("v4_layout_submit", String.valueOf(mTable.getSpaceId()), String.valueOf(mTable.getTableId()));

            // Stores the edited title text. The template sent to the server is built separately by
            // getItemTitle.
            mCurrentItemTitle = mRichTitleEditText.getText().toString();

            LogUtil.d(TAG, "onOptionsItemSelected: filedIdList = " + fieldIdList.toString());

            //table type decides which server api is used.
            if (mTableTypeCode < 2) {
                //operation: create/update layout
                Bratelin.tableLayoutHelper.updateTableLayout(mTable.getTableId(), fieldIdList, new NetDataLoaderCallback<TableLayout>() {
                    @Override
                    public void onLoadDataFinished(final TableLayout object) {
                        updateItemTitle(object);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        DialogShow.closeDialog();
                        if (e != null) {
                            show(e.getMessage());
                        }
                    }
                });
            }else{
                    //below is msg from bi server.

                Bratelin.biTableHelper.updateTableLayout(mTable.getTableId(), fieldIdList, new NetDataLoaderCallback<TableLayout>() {
                    @Override
                    public void onLoadDataFinished(final TableLayout object) {
                        updateItemTitle(object);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        DialogShow.closeDialog();
                        if (e != null) {
                            show(e.getMessage());
                        }
                    }
                });

            }

        }
        return super.onOptionsItemSelected(item);
    }

    private void updateItemTitle(final TableLayout object) {

        //table type decides which server api is used.
        if (mTableTypeCode < 2) {
            // Finishes only on the network result. The cache callback is left empty, so a cached
            // table does not close the screen early.
            Bratelin.tableHelper.updateItemTitle(mTable.getTableId(), getItemTitle(), new DataLoaderCallback<Table>() {
                @Override
                public void onLoadCacheFinished(Table table) {

                }

                @Override
                public void onLoadDataFinished(Table table) {
                    finishWithResult(object);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    DialogShow.closeDialog();
                    if (e != null) {
                        show(e.getMessage());
                    }
                }
            });
        }else{
             //below is msg from bi server.
            final SyncTable syncTable = new SyncTable();
            syncTable.setItemTitle(getItemTitle());
            syncTable.setSync(true);
            Bratelin.biTableHelper.updatePreferenceByTableId(mTable.getTableId(), syncTable, new NetDataLoaderCallback<SpaceTable>() {
                @Override
                public void onLoadDataFinished(SpaceTable table) {
                    finishWithResult(object);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    DialogShow.closeDialog();
                    if (e != null) {
                        show(e.getMessage());
                    }
                }
            });

        }

    }

    /**
     * Closes the progress dialog shown at save time and returns the layout from the first request
     * under "richListLayout".
     */
    private void finishWithResult(final TableLayout object) {
        DialogShow.closeDialog();
        Intent intent = new Intent();
        intent.putExtra("richListLayout", object);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        // The title picker exists only when a table was passed in. Each opening resets the checked
        // row to none.
        if (v == this.mTitleSelect) {
            if (mTitleMaterialDialog == null) return;
            mRichListDialogListAdapter.setCheckedItem(Integer.MIN_VALUE);
            mTitleMaterialDialog.show();
        }
    }

    /**
     * 获取当前标题栏
     *
     * @return Table.ItemTitle--eg:[field]2721[/field]可分离
     */
    public Table.ItemTitle getItemTitle() {
        // Builds the template back from the editor, the reverse of convertToList.
        Table.ItemTitle itemTitle = new Table.ItemTitle();
        itemTitle.setType("template");
        Editable editableText = mRichTitleEditText.getEditableText();
        LogUtil.d(TAG, "editableText.length= " + editableText.length());
        String editTexString;
        if (editableText.length() != 0) {
            // Each inserted tag is an image span. Its source is matched against
            // mTitleSupportFieldList through indexOf, so the match depends on SimpleField
            // equality.
            ImageSpan[] spans = editableText.getSpans(0, editableText.length(), ImageSpan.class);
            editTexString = editableText.toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(editableText);
            for (ImageSpan span : spans) {
                String source = span.getSource();
                LogUtil.d(TAG, "span.getDrawable()=" + span.getDrawable());
                int indexOf = mTitleSupportFieldList.indexOf(new SimpleField(source));
                // Spans with no matching field keep their underlying text. Example: "Weight "
                // followed by a tag for field 12 gives "Weight [field]12[/field]", while a system
                // field writes its id string between the markers.
                if (indexOf != -1) {
                    SimpleField simpleField = mTitleSupportFieldList.get(indexOf);
                    if (simpleField.getId() == 0) {
                        // Only the text covered by this span is swapped for its marker.
                        builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "[field]" + simpleField.getIdString() + "[/field]");
                    } else {
                        builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "[field]" + simpleField.getId() + "[/field]");
                    }
                }
            }
            editTexString = builder.toString();
            itemTitle.setTemplate(editTexString);
        } else {
            // An empty editor saves an empty template, which setCustomTitleText treats as no title
            // on the next load.
            itemTitle.setTemplate("");
        }
        Log.d(TAG, " [ Assembled Template String ] = " + itemTitle);
        return itemTitle;
    }


}
