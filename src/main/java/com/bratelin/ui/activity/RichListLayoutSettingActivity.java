/*
 * Lets the user pick which fields appear in up to three slots of a list card and edit an item
 * title template, with a live preview of the card. onCreate reads the intent extras, binds the
 * views, builds the title picker and fills the title editor from the passed app, and asks for the
 * app by id. Only the callback's cache result is handled: it fills the supported field list,
 * places the saved layout into the cards and refreshes the preview. The OK menu action chains
 * three steps: save the layout, then save the title template, then finish with the saved layout as
 * the result. The cards, mSupportFieldList and mTitleSupportFieldList are shared between the
 * dialogs, the preview and the save path.
 */
package com.bratelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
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
import com.bratelin.model.appvalue.field.AppValueDefaultField;
import com.bratelin.model2.App;
import com.bratelin.model2.AppLayout;
import com.bratelin.model2.Item;
import com.bratelin.model2.TitleString;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.CustomEditTextView;
import com.bratelin.view.CustomRichListItemCardView;
import com.bratelin.view.CustomRichListSettingCardView;
import com.bratelin.view.DialogShow;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.htmltextview.CommonIconTextView;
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
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds two copies of the app: mApp, loaded by id and used for the layout, and mDeliverApp, taken
 * from the intent and used for the title options, the title template and event logging.
 */
public class RichListLayoutSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RichListLayoutSettingActivity.class.getSimpleName() + " --- ";
    public static final String PARAM_KEY_APP_ID = "appId";
    public static final String PARAM_KEY_ITEM = "item";
    public static final String PARAM_KEY_APP = "app";

    private App mApp;
    /**
     * Three fixed slots; the index of each card is the index passed to its MyOnClickListener and
     * the order in which field ids are saved.
     */
    private CustomRichListSettingCardView[] mSettingCardViews = new CustomRichListSettingCardView[3];
    private CustomRichListItemCardView preview;
    private List<Field> mSupportFieldList;
    private EmptyField mEmptyField;
    private CreateByField mCreateByField;
    private CreateOnField mCreateOnField;
    private CustomEditTextView mRichTitleEditText;
    private CommonIconTextView mTitleSelect;
    private MaterialDialog mTitleMaterialDialog;

    private LinearLayout mRichTitleLinearLayout;
    private RichListDialogListAdapter mRichListDialogListAdapter;
    private List<SimpleField> mTitleSupportFieldList;
    private Context mContextSelf;
    /**
     * Window position of the title area, recorded once after the first layout and read by
     * onTouchEvent.
     */
    private float targetX;
    private float targetY;
    private float targetWidth;
    private float targetHeight;
    /**
     * May be null when the intent carries no app; then no title dialog is built and no title
     * template is loaded.
     */
    private App mDeliverApp;
    /**
     * Set to the editor's text after the template is loaded, and again when OK is pressed.
     */
    private String mCurrentItemTitle = null;
    private Item mItem;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_list_layout_setting);
        // Shared placeholder put into any card that has no field chosen.
        mEmptyField = EmptyField.getmInstance();
        mTitleSupportFieldList = new ArrayList<SimpleField>();
        // Synthetic creator and creation-time fields; their values are filled from mApp once it
        // loads and are reused as sample values in the preview.
        mCreateByField = new CreateByField();
        mCreateOnField = new CreateOnField();
        mContextSelf = RichListLayoutSettingActivity.this;
        // Order matters: the intent extras must be read before the title dialog and the title text
        // use mDeliverApp, the views must exist before the load callback calls setApp on the
        // cards, and the title dialog must fill mTitleSupportFieldList before setCustomTitleText
        // looks names up in it.
        initToolbar();
        initIntentData();
        findViews();
        initData();
        initTitleSelectDialog();
        setCustomTitleText();
    }

    /**
     * Reads the item and the app passed in the intent.
     */
    private void initIntentData() {
        if (getIntent() != null) {
            // The item is optional; without it refreshView shows the app name and a comment count
            // of 0.
            mItem = (Item) getIntent().getSerializableExtra(PARAM_KEY_ITEM);
            mDeliverApp = (App) getIntent().getSerializableExtra(PARAM_KEY_APP);
        }
    }

    private void initData() {
        // Falls back to 0 when the intent has no app id.
        int appId = getIntent().getIntExtra(PARAM_KEY_APP_ID, 0);
        Bratelin.appHelper.asyncQueryAppBy(appId, new CacheDataLoaderCallback<App>() {

            @Override
            public void onLoadCacheFinished( App object ) {
                // On a null result nothing changes: the cards keep the empty field and
                // mSupportFieldList stays null, so card taps do nothing.
                if (object != null) {
                    mApp = object;
                    mCreateByField.setUserValue(mApp.getCreatedBy());
                    mCreateOnField.setCreateOn(mApp.getCreatedOn());

                    for (CustomRichListSettingCardView mSettingCardView : mSettingCardViews) {
                        mSettingCardView.setApp(mApp);
                    }
                    // getSupportField must run first because initView matches saved layout ids
                    // against mSupportFieldList.
                    getSupportField();
                    initView();
                }
            }
        });
    }

    private void initTitleSelectDialog() {
        if (mDeliverApp != null) {
            // Built only when an app was passed; otherwise mTitleMaterialDialog stays null and
            // taps on the title selector are ignored.
            mTitleMaterialDialog = new MaterialDialog(RichListLayoutSettingActivity.this, MaterialDialog.Type.LIST);
            mTitleMaterialDialog.setTitle(getString(R.string.item_select_title));
            mRichListDialogListAdapter = new RichListDialogListAdapter(RichListLayoutSettingActivity.this, 0);
            List<Field> fields = mDeliverApp.getFields();
            for (Field field : fields) {
                // Only number, date, category and text fields can be used in the title; each is
                // copied as a SimpleField with its numeric id.
                if (field instanceof NumberField || field instanceof DateField || field instanceof CategoryField
                        || field instanceof TextField || field instanceof DateField) {
                    mTitleSupportFieldList
                            .add(new SimpleField(field.getFieldId(), field.getName(), field.is_attach_field()));
                }
            }

            // Built-in entries are appended after the app's fields and carry a string id;
            // elsewhere the code treats a numeric id of 0 as meaning the entry is keyed by its
            // string id.
            AppValueDefaultField.Type[] values = AppValueDefaultField.Type.values();
            for (AppValueDefaultField.Type value : values) {
                SimpleField sf = new SimpleField();
                sf.setIdString(value.getId());
                sf.setName(value.getName());
                mTitleSupportFieldList.add(sf);
            }

            List<String> mTitleList = new ArrayList<String>();
            if (!HBUtils.isEmpty(mTitleSupportFieldList)) {
                for (SimpleField field : mTitleSupportFieldList) {
                    mTitleList.add(field.getName());
                }
                CharSequence[] mTitleItems = new CharSequence[mTitleList.size()];
                mTitleList.toArray(mTitleItems);
                mRichListDialogListAdapter.setData(mTitleSupportFieldList);
                // Integer.MIN_VALUE is the "nothing checked" value, the same value getCheckedIndex
                // returns when no field matches.
                mRichListDialogListAdapter.setCheckedItem(Integer.MIN_VALUE);

                mRichListDialogListAdapter.setOnItemClickListener(new RichListDialogListAdapter.onItemClickListener() {

                    @Override
                    public void onItemClick( View v, int position ) {
                        // Inserts a tag showing the field name; getItemTitle later maps the tag
                        // back to this entry to write its [field] placeholder.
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

    /**
     * The position of a field in this list is the position shown in each card's picker dialog,
     * because MyOnClickListener builds its adapter data from the list in the same order. The
     * creator and creation-time fields always come last.
     */
    private void getSupportField() {
        mSupportFieldList = new ArrayList<Field>();
        for (Field field : mApp.getFields()) {
            if (field instanceof NumberField || field instanceof CategoryField || field instanceof UserField
                    || field instanceof TextField || field instanceof DateField
                    || field instanceof CalculationField) {
                mSupportFieldList.add(field);
            }
        }
        mSupportFieldList.add(mCreateByField);
        mSupportFieldList.add(mCreateOnField);
    }

    private void initView() {
        if (mApp != null) {
            LogUtil.d(TAG, "mSupportFieldList.size = " + mSupportFieldList.size());
            if (!HBUtils.isEmpty(mApp.getLayout())) {
                // Only the first layout entry is read, as the list of field ids for the slots.
                List<Long> idsList = (List<Long>) mApp.getLayout().get(0);
                if (HBUtils.isEmpty(idsList)) {
                    return;
                }
                int j = 0;
                for (int i = 0; i < idsList.size(); i++) {
                    // An id of 0 marks an empty slot and is skipped without using up a card.
                    // Example: ids [5, 0, 9] put field 5 in card 0 and field 9 in card 1, and card
                    // 2 keeps the empty field.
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
                // With no saved layout the cards default to creator and creation time; card 2
                // stays empty.
                mSettingCardViews[0].setField(mCreateByField);
                mSettingCardViews[1].setField(mCreateOnField);
            }
            refreshView();
        }
    }

    private void findViews() {
        mRichTitleLinearLayout = (LinearLayout) findViewById(R.id.ll_edit_title_view);
        // Measures the title area once, after the first layout pass, then removes itself so later
        // layouts do not overwrite the values.
        mRichTitleLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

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

        mSettingCardViews[0] = (CustomRichListSettingCardView) findViewById(R.id.setting0);
        mSettingCardViews[1] = (CustomRichListSettingCardView) findViewById(R.id.setting1);
        mSettingCardViews[2] = (CustomRichListSettingCardView) findViewById(R.id.setting2);


        // Each card starts empty until the app loads and initView fills it.
        for (int i = 0; i < mSettingCardViews.length; i++) {
            mSettingCardViews[i].setOnClickListener(new MyOnClickListener(i));
            mSettingCardViews[i].setField(mEmptyField);
        }

        preview = (CustomRichListItemCardView) findViewById(R.id.preview);

        mRichTitleEditText = (CustomEditTextView) findViewById(R.id.tv_rich_title);


        mRichTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                mRichTitleLinearLayout.setBackgroundDrawable(getResources().getDrawable(
                        hasFocus ? R.drawable.bg_rectangle_blue_frame_with_stroke
                                : R.drawable.bg_rectangle_gray_frame_with_stroke));
            }
        });
        // Turns focusability back on, since onTouchEvent turns it off; returning false lets the
        // edit text still handle the touch itself.
        mRichTitleEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                mRichTitleEditText.setFocusable(true);
                mRichTitleEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
    }


    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // Only touches not consumed by a child view reach here, and only while some view has focus
        // and is attached to a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            float x = event.getX();
            float y = event.getY();
            // Touching outside the title area hides the keyboard and drops the focus
            if (!(x > targetX && x < targetX + mRichTitleLinearLayout.getWidth() && y > targetY
                    && y < targetY + mRichTitleLinearLayout.getHeight())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mRichTitleEditText.clearFocus();
                mRichTitleEditText.setFocusable(false);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rebuilds the editor contents from the passed app's title template: the template is split
     * into plain text and field tags, each tag gets the name of its matching title option, then
     * the pieces are added to the editor in template order.
     */
    private void setCustomTitleText() {
        if (mDeliverApp == null) {
            return;
        }
        App.ItemTitle itemTitle = mDeliverApp.getItemTitle();
        if (itemTitle != null && !TextUtils.isEmpty(itemTitle.getTemplate())) {
            String template = itemTitle.getTemplate();
            LogUtil.d(TAG, "itemTitle =" + itemTitle);
            LogUtil.d(TAG, "template =" + template);
            List<TitleString> titleStrings = convertToList(template);
            LogUtil.d(TAG, "titleStrings =" + titleStrings);
            if (titleStrings != null) {
                for (TitleString titleString : titleStrings) {
                    if (titleString.isTag) {
                        for (SimpleField field : mTitleSupportFieldList) {
                            // Options with numeric id 0 are matched by string id; all others by
                            // numeric id. A tag with no match keeps whatever name convertToList
                            // gave it.
                            if(field.getId() == 0) {
                                if (TextUtils.isEmpty(titleString.idString))
                                    continue;
                                if (titleString.idString.equals(field.getIdString())) {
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
                for (TitleString titleString : titleStrings) {
                    if (titleString.isTag) {
                        // Tags become tag spans through setTitleTag, and plain text is appended
                        // after them, so the order of the template is kept.
                        mRichTitleEditText.setTitleTag(titleString.name);
                    } else {
                        mRichTitleEditText.append(titleString.name);
                    }
                }
            }

            if(mRichTitleEditText.getText() != null){
                mCurrentItemTitle = mRichTitleEditText.getText().toString();
            }
        }
    }

    /**
     * Returns null unless the template has both an opening and a closing marker. Example: "Order
     * [field]12[/field] by [field]x[/field]" splits on the opening marker into "Order ",
     * "12[/field] by " and "x[/field]". That gives the text "Order ", a tag with id 12, the text "
     * by ", and a tag with string id "x". The last piece has only one part because String.split
     * drops trailing empty strings.
     */
    private List<TitleString> convertToList( String template ) {
        List<TitleString> mTitleStringList = null;
        if (template.contains("[field]") && template.contains("[/field]")) {
            String[] templateArray = template.split("\\[field\\]");
            mTitleStringList = new ArrayList<TitleString>();
            for (String s : templateArray) {
                if (s.contains("[/field]")) {
                    String[] split = s.split("\\[/field\\]");
                    String idString = split[0];
                    // A piece made only of digits becomes a numeric id; anything else is kept as a
                    // string id.
                    boolean isNumber = idString.matches("[0-9]*");

                    // One part means the piece ends at the closing marker and has no text after
                    // it.
                    if (split.length < 2) {
                        if(isNumber) {
                            mTitleStringList.add(new TitleString(Long.parseLong(split[0]), true));
                        } else {
                            TitleString titlstring = new TitleString();
                            titlstring.isTag = true;
                            titlstring.setIdString(idString);
                            mTitleStringList.add(titlstring);
                        }
                    } else {
                        if(isNumber) {
                            mTitleStringList.add(new TitleString(Long.parseLong(split[0]), true));
                        } else {
                            TitleString titlestring = new TitleString();
                            titlestring.setIdString(idString);
                            titlestring.isTag = true;
                            mTitleStringList.add(titlestring);
                        }
                        if (!TextUtils.isEmpty(s)) {
                            mTitleStringList.add(new TitleString(split[1], false));
                        }
                    }
                } else {
                    // Text before the first marker, or between markers that have no closing
                    // marker, is kept as plain text.
                    if (!TextUtils.isEmpty(s)) {
                        mTitleStringList.add(new TitleString(s, false));
                    }
                }
            }
        }
        return mTitleStringList;
    }

    /**
     * Builds the preview from the three cards. Empty fields get sample values, and then, if an
     * item was passed, the item's own values are put in their place.
     */
    private void refreshView() {
        String title;
        // Without an item the preview title is the app name and the comment count is 0.
        if (mItem == null) {
            title = mApp.getName();
        } else {
            title = mItem.getTitle();
        }
        int commentNumber;
        if (mItem == null) {
            commentNumber = 0;
        } else {
            commentNumber = mItem.getCommentNumber();
        }
        List<Field> fieldList = new ArrayList<Field>();
        Map<Long, AbstractConfiguration> idConfigMap = new HashMap<Long, AbstractConfiguration>();
        int count = 0;
        for (CustomRichListSettingCardView settingCardView : mSettingCardViews) {
            Field field = settingCardView.getField();
            fieldList.add(field);
            // Empty fields get sample values for the preview
            if (field.getPushables() == null || field.getPushables().size() == 0) {
                if (field instanceof UserField) {
                    field.addValues(mCreateByField.getPushables());
                } else if (field instanceof NumberField) {
                    ArrayList<NumberValue> values = new ArrayList<NumberValue>();
                    values.add(new NumberValue("2333"));
                    field.addValues(values);
                } else if (field instanceof DateField) {
                    field.addValues(mCreateOnField.getPushables());
                } else if (field instanceof CategoryField) {
                    // A category sample uses the first configured option, with its name copied
                    // from the option data.
                    CategoryValue categoryValue = new CategoryValue(
                            (CategoryValue.Data) ((CategoryField) field).getConfiguration().getOptions().get(0));
                    categoryValue.setName(categoryValue.getData().getName());
                    field.addValue(categoryValue);
                }
            }
            // Only cards whose field id is not 0 are counted, and their configurations are keyed
            // by id. Example: two cards set and one empty gives count 2, and each of the two
            // configurations gets layout size 2.
            if (field.getFieldId() != 0) {
                count++;
                idConfigMap.put(field.getFieldId(), field.getConfiguration());
            }
        }
        for (Map.Entry<Long, AbstractConfiguration> entry : idConfigMap.entrySet()) {
            entry.getValue().setLayoutSize(count);
        }
        // The preview is given the sample values first, then set again below after any item values
        // have been copied in.
        preview.refreshView(fieldList);
        preview.setFieldValue(fieldList, idConfigMap);
        preview.setTitle(title, commentNumber);
        if (mItem != null) {
            for (CustomRichListSettingCardView settingCardView : mSettingCardViews) {
                Field field = settingCardView.getField();
                // Fields with id 1 or the creation-time id keep their sample values and are not
                // replaced from the item.
                if (field.getFieldId() == 1 || field.getFieldId() == CreateOnField.FIELD_ID) {
                    continue;
                }
                List<Field> itemFieldList = mItem.getFields();
                for (Field itemField : itemFieldList) {
                    if (itemField.getFieldId() == field.getFieldId()) {
                        // Old values are cleared so the item's values replace the samples instead
                        // of adding to them.
                        field.getPushables().clear();
                        for (Pushable pushable : itemField.getPushables()) {
                            field.addValue(pushable);
                        }
                    }
                }
            }
        }
        preview.setFieldValue(fieldList, idConfigMap);

    }

    private void initToolbar() {
        final Toolbar toolbar = getActionBarToolbar();
        setTitle(getString(R.string.menu_item_layout));
        toolbar.setNavigationIcon(R.drawable.ic_up);
        // Back navigation logs an event and finishes without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                onMobEvent("v4_item_list_action_title_edit_default");
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate(R.menu.menu_rich_list_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        int id = item.getItemId();

        // Does nothing until mApp has loaded. The progress dialog opened here is closed either by
        // an error listener or by finishWithResult.
        if (id == R.id.action_ok && mApp != null) {
            DialogShow.showRoundProcessDialog(this, getResources().getString(R.string.dialog_message_updating));
            List<Long> fieldIdList = new ArrayList<Long>();

            // Ids are collected in card order, so each slot's position is kept in the saved
            // layout.
            for (CustomRichListSettingCardView settingCardView : mSettingCardViews) {
                if (settingCardView.getField() != null)
                    fieldIdList.add(settingCardView.getField().getFieldId());
            }
            if (mDeliverApp != null) {
                EventLogAgent.insertEventLog("v4_layout_submit", String.valueOf(mDeliverApp.getSpaceId()), String.valueOf(mApp.getAppId()));
            }
            // Update the layout first, then the item title
            mCurrentItemTitle = mRichTitleEditText.getText().toString();
            // A layout error stops the chain, so the title is not saved and the screen stays open.
            Bratelin.appLayoutHelper.updateAppLayout(mApp.getAppId(), fieldIdList,
                    new NetDataLoaderCallback<AppLayout>() {
                        @Override
                        public void onLoadDataFinished( final AppLayout object ) {
                            updateItemTitle(object);
                        }

                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured( HBException result ) {
                            DialogShow.closeDialog();
                            if (result != null) {
                                show(result.getMessage());
                            }
                        }
                    });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the item title template, then finishes with the given layout.
     */
    private void updateItemTitle( final AppLayout object ) {
        // Sends the template built by getItemTitle; the cached result is ignored, and only the
        // network result finishes the screen.
        Bratelin.appHelper.updateItemTitle(mApp.getAppId(), getItemTitle(), new DataLoaderCallback<App>() {

            @Override
            public void onLoadCacheFinished( App object ) {
            }

            @Override
            public void onLoadDataFinished( App app ) {
                // The layout from the earlier step is passed on here, not the app returned by this
                // call.
                finishWithResult(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured( HBException e ) {
                DialogShow.closeDialog();
                if (e != null) {
                    show(e.getMessage());
                }
            }
        });
    }

    /**
     * Closes the progress dialog and finishes with the layout as result.
     */
    private void finishWithResult( final AppLayout object ) {
        DialogShow.closeDialog();
        Intent intent = new Intent();
        // The caller reads the saved layout under the key "richListLayout".
        intent.putExtra("richListLayout", object);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Click handler for one setting card: opens a picker of the supported fields and puts the
     * chosen one into that card, keeping each field in at most one card.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private final int mIdex;

        private int currentFieldPosition = 0;

        public MyOnClickListener( int index ) {
            mIdex = index;
        }

        @Override
        public void onClick(final View v) {
            final CustomRichListSettingCardView settingCardView = (CustomRichListSettingCardView) v;
            final Field field = settingCardView.getField();
            // Returns early while the app has not loaded.
            if (mSupportFieldList == null) {
                return;
            }
            int size = mSupportFieldList.size();
            String[] fieldName = new String[size];
            for (int i = 0; i < size; i++) {
                fieldName[i] = mSupportFieldList.get(i).getName();
            }
            // Built in the same order as mSupportFieldList, so a dialog position can index
            // mSupportFieldList directly.
            List<SimpleField> mRichListItemSupportedList = new ArrayList<SimpleField>(size);
            for(Field field1 : mSupportFieldList){
                mRichListItemSupportedList.add(new SimpleField(field1.getFieldId(), field1.getName(), field1.is_attach_field()));
            }
            final MaterialDialog dialog = new MaterialDialog(mContextSelf, MaterialDialog.Type.LIST);
            dialog.setTitle(getString(R.string.field_choice));

            // The picker opens with the card's current field checked, or nothing checked when the
            // field is not in the list.
            RichListDialogListAdapter mAdapter = new RichListDialogListAdapter(RichListLayoutSettingActivity.this, getCheckedIndex(field));
            mAdapter.setData(mRichListItemSupportedList);
            mAdapter.setOnItemClickListener(new RichListDialogListAdapter.onItemClickListener() {

                @Override
                public void onItemClick( View v, int position ) {
                    // Integer.MIN_VALUE, the "nothing checked" value, clears the card to the empty
                    // field.
                    if (position != Integer.MIN_VALUE) {
                        Field settingField = mSupportFieldList.get(position);
                        settingCardView.setField(settingField);
                        doEventLog(settingField);
                        if (settingField.getFieldId() != 0) {
                            // A field may only appear in one card
                            for (int i = 0; i < mSettingCardViews.length; i++) {
                                if (i != mIdex) {
                                    CustomRichListSettingCardView otherSettingCardView = mSettingCardViews[i];
                                    if (otherSettingCardView.getField().getFieldId() == settingField.getFieldId()) {
                                        otherSettingCardView.setField(mEmptyField);
                                    }
                                }
                            }
                        }
                    } else {
                        settingCardView.setField(mEmptyField);
                    }
                    currentFieldPosition = position;
                    // The preview is rebuilt after every choice so it shows the new slot contents
                    // at once.
                    refreshView();
                    dialog.dismiss();
                }

                // Logs which kind of field was chosen, using the passed app's space id; other
                // field kinds and a missing passed app log nothing.
                private void doEventLog( Field settingField ) {
                    if (mDeliverApp == null) {
                        return;
                    }
                    if (settingField instanceof NumberField) {
                        EventLogAgent.insertEventLog("v4_layout_number_use", String.valueOf(mDeliverApp.getSpaceId()), String.valueOf(mApp.getAppId()));
                    } else if (settingField instanceof CategoryField) {
                        EventLogAgent.insertEventLog("v4_layout_category_use", String.valueOf(mDeliverApp.getSpaceId()), String.valueOf(mApp.getAppId()));
                    } else if (settingField instanceof UserField) {
                        EventLogAgent.insertEventLog("v4_layout_contact_use", String.valueOf(mDeliverApp.getSpaceId()), String.valueOf(mApp.getAppId()));
                    } else if (settingField instanceof DateField) {
                        EventLogAgent.insertEventLog("v4_layout_date_use", String.valueOf(mDeliverApp.getSpaceId()), String.valueOf(mApp.getAppId()));
                    }
                }
            });
            dialog.setCustomAdapter(mAdapter, getCheckedIndex(field), null);
            dialog.show();
        }

        /**
         * Matches by field id, returning the first position found, or Integer.MIN_VALUE when no
         * field matches.
         */
        private int getCheckedIndex( Field field ) {
            for (int i = 0; i < mSupportFieldList.size(); i++) {
                if (field.getFieldId() == mSupportFieldList.get(i).getFieldId()) {
                    return i;
                }
            }
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public void onClick( View v ) {
        if (v == mTitleSelect) {
            if (mTitleMaterialDialog != null) {
                // Clears the previous check each time, so the title picker always opens with
                // nothing checked.
                mRichListDialogListAdapter.setCheckedItem(Integer.MIN_VALUE);
                mTitleMaterialDialog.show();
            }
        }
    }

    /**
     * Turns the editor contents into a template string: each tag span whose source matches a title
     * option is replaced by "[field]id[/field]", using the string id when the option's numeric id
     * is 0 and the numeric id otherwise. This is the reverse of convertToList.
     */
    public App.ItemTitle getItemTitle() {
        App.ItemTitle itemTitle = new App.ItemTitle();
        itemTitle.setType("template");
        final Editable editableText = mRichTitleEditText.getEditableText();
        LogUtil.d(TAG, "editableText.length= " + editableText.length());
        if (editableText.length() != 0) {
            ImageSpan[] spans = editableText.getSpans(0, editableText.length(), ImageSpan.class);
            // Handled from the last tag to the first, so earlier positions stay valid
            Arrays.sort(spans, new Comparator<ImageSpan>() {

                @Override
                public int compare( ImageSpan a, ImageSpan b ) {
                    return editableText.getSpanStart(b) - editableText.getSpanStart(a);
                }
            });

            // Replace each tag's text with its [field]...[/field] placeholder
            String editTexString = editableText.toString();
            for (ImageSpan span : spans) {
                String source = span.getSource();
                LogUtil.d(TAG, "span.getDrawable()=" + span.getDrawable());

                // The option is found through indexOf with a SimpleField built from the span's
                // source, so the match depends on SimpleField.equals; spans with no match keep
                // their displayed text.
                int index = mTitleSupportFieldList.indexOf(new SimpleField(source));
                if (index != -1) {
                    SimpleField simpleField = mTitleSupportFieldList.get(index);
                    // Offsets come from the editable, which is never changed here. Only the string
                    // copy is rewritten, from the end toward the start. Example: with tags at 2 to
                    // 4 and at 7 to 9, rewriting 7 to 9 first leaves 2 to 4 still pointing at the
                    // right characters.
                    int start = editableText.getSpanStart(span);
                    int end = editableText.getSpanEnd(span);
                    if(simpleField.getId() == 0) {
                        editTexString = editTexString.substring(0, start) + "[field]" + simpleField.getIdString() + "[/field]" + editTexString.substring(end);
                    } else {
                        editTexString = editTexString.substring(0, start) + "[field]" + simpleField.getId() + "[/field]" + editTexString.substring(end);
                    }
                }
            }

            itemTitle.setTemplate(editTexString);
        } else {
            // An empty editor saves an empty template; the type is always "template".
            itemTitle.setTemplate("");
        }
        Log.d(TAG, " [ Assembled Template String ] = " + itemTitle);
        return itemTitle;
    }
}
