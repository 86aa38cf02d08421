/*
 * Edits a category (choice) field. Its options sit in a drag-sortable list, with a radio group for
 * single or multiple choice, a color switch and a description box. bindFieldData fills the views
 * from the field's configuration, or from three sample options when there is none. getFieldData
 * writes everything back into the same CategoryField held by the base class. The adapter holds the
 * option list, which the list view, the name and color dialogs, the default-value builder and
 * getFieldData all read or change. New options get the next id after the largest present, and
 * colors taken in turn from the shared color list when it is loaded.
 */
package com.bratelin.creater.table.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.creater.table.adapter.CategoryColorPickerDialogListAdapter;
import com.bratelin.creater.table.adapter.CategorySortListAdapter;
import com.bratelin.model2.CategoryColorConfig;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.MaterialDialog;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.CategoryConfiguration;
import com.jalsalio.sdk.domain.field.value.CategoryDefaultValue;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class CategoryFieldFragment extends BaseFieldFragment implements CompoundButton.OnCheckedChangeListener,
        CategorySortListAdapter.OnDeleteItemClickListener, CategorySortListAdapter.OnCategoryListItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the option list that the list, the dialogs and getFieldData all share; reordering and
     * edits here go straight into the saved configuration.
     */
    private CategorySortListAdapter mAdapter;

    private CategoryColorPickerDialogListAdapter mColorAdapter;

    private DragSortListView mDragSortListView;
    private View mFooter;

    private View.OnTouchListener mController;
    private SwitchCompat mColorSwitch;

    private EditText mDescriptionEditText;

    private MaterialDialog deleteDialog;

    private boolean isEditModeOpen;
    private RadioGroup mRadioGroup;

    /**
     * Follows the radio group and is mapped to the configuration type string by getConfigType.
     */
    private int currentChoiceMode = ListView.CHOICE_MODE_SINGLE;

    private MaterialDialog mCategoryNameDialog;

    private MaterialDialog mColorPickerDialog;
    private String serialColor;

    @Override
    public void buildView(View view) {
        // initDSLV looks views up through getView(), which works because buildView runs from
        // onActivityCreated.
        initDSLV();

        mDescriptionEditText = (EditText) builder.buildDescriptionView();
        mRadioGroup = (RadioGroup) builder.buildRadioButtonView();
        mRadioGroup.setOnCheckedChangeListener(this);


        mColorSwitch = (SwitchCompat) builder.buildColorfulSwitchView();
        mColorSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * The footer row appends a new option and hides the soft keyboard.
     */
    private View.OnClickListener onAddItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAdapter.appendData(generateOneSimpleData());
            KeyBoardUtils.hideKeyBoard(getActivity());
        }
    };
    /**
     * Fallback color aliases. generateSampleData indexes this by position, so it can create at
     * most three options.
     */
    private static final String[] PRIVATE_COLOR_ID_ARRAYS = {"h", "e", "o"};

    /**
     * Drags start on touch-down on the drag handle; the click-remove id is configured on the same
     * controller.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        return controller;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the color list if it is absent; getSerialColor and the color dialog cope with
        // it still being null.
        if (Config.categoryColorList == null) {
            HBUtils.requestConfigData();
        }
        // Created once here and reused by showCategoryNameSetDialog, so name clicks must not
        // arrive before this point.
        mCategoryNameDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.EDIT_INPUT);
    }

    private List<CategoryValue.Data> generateSampleData(int count) {
        List<CategoryValue.Data> list = new ArrayList<>();
        // Ids start at 1: a count of 3 gives ids 1, 2, 3 with fallback colors at indexes 0, 1, 2.
        for (int i = 1; i <= count; i++) {
            CategoryValue.Data data = new CategoryValue.Data(i);
            data.setColor(PRIVATE_COLOR_ID_ARRAYS[i - 1]);
            data.setStatus("active");
            list.add(data);
        }
        return list;
    }

    private CategoryValue.Data generateOneSimpleData() {
        // An empty list gives id 0; otherwise the new id is the largest id plus one. For example,
        // ids 1, 2, 5 give 6. Ids freed by deletion are not reused.
        int lastPos = 0;


        List<CategoryValue.Data> data = mAdapter.getData();
        if (!HBUtils.isEmpty(data)) {
            CategoryValue.Data maxCategoryValue = Collections.max(data, new Comparator<CategoryValue.Data>() {
                @Override
                public int compare(CategoryValue.Data o1, CategoryValue.Data o2) {
                    return o1.getId() > o2.getId() ? 1 : -1;
                }
            });
            lastPos = (int) (maxCategoryValue.getId() + 1);
        }

        CategoryValue.Data categoryValue = new CategoryValue.Data(lastPos);
        categoryValue.setColor(getSerialColor());
        categoryValue.setStatus("active");
        LogUtil.d(TAG, "generateOneSimpleData: " + categoryValue.toString());
        return categoryValue;
    }


    private void initDSLV() {
        mAdapter = new CategorySortListAdapter(getActivity());
        mAdapter.setOnDeleteItemClickListener(this);
        mAdapter.setOnCategoryListItemClickListener(this);

        mFooter = getActivity().getLayoutInflater().inflate(R.layout.footer_create_table, null);
        //footer 的点击监听放在外层
        mFooter.setOnClickListener(onAddItemClickListener);

        mDragSortListView = (DragSortListView) getView().findViewById(R.id.mDragSortListView);
        mDragSortListView.addFooterView(mFooter);
        mDragSortListView.setAdapter(mAdapter);
        mController = buildController(mDragSortListView);
        mDragSortListView.setOnItemClickListener(this);
        mDragSortListView.setOnTouchListener(mController);
        // Dragging starts disabled, but setEditMode(true) below turns it on, so edit mode is on by
        // default.
        mDragSortListView.setDragEnabled(false);
        mDragSortListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Moves the item by removing it and reinserting it at the target index; dropping
                // it where it started changes nothing.
                if (from != to) {
                    CategoryValue.Data item = (CategoryValue.Data) mAdapter.getItem(from);
                    mAdapter.remove(item);
                    mAdapter.insert(item, to);
                }
            }
        });
        setEditMode(true);
    }

    /**
     * Keeps the list's drag state and the adapter's edit display in step.
     */
    public void setEditMode(boolean isEditModeOpen) {
        this.isEditModeOpen = isEditModeOpen;
        mDragSortListView.setDragEnabled(isEditModeOpen);
        mAdapter.setEditMode(isEditModeOpen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_table_field_category;
    }

    @Override
    protected Field.Type getType() {
        return Field.Type.category;
    }

    @Override
    public Field getFieldData() {
        // Mutates and returns the same object held by the base class, so setField must have been
        // given a CategoryField.
        CategoryField categoryField = (CategoryField) getField();
        categoryField.setType(getType());
        categoryField.setRequired(isFillMust());
        categoryField.setDescription(mDescriptionEditText.getText().toString());
        // The default is computed from the adapter's selection flags before the options are
        // attached to the configuration.
        categoryField.setDefaultSetting(getDefaultSetting());

        CategoryConfiguration config = new CategoryConfiguration();
        config.setDisplayMode("list");
        config.setType(getConfigType());
        config.setColorful(isColorSwitchOpen());

        List<CategoryValue.Data> options = mAdapter.getData();
        config.setOptions(options);
        categoryField.setConfig(config);

        return categoryField;
    }

    @Override
    public void bindFieldData() {
        CategoryField categoryField = (CategoryField) getField();
        // An empty stored description leaves the box untouched.
        if (validateText(categoryField.getDescription())) {
            mDescriptionEditText.setText(categoryField.getDescription());
            moveEditTextCursorToEnd(mDescriptionEditText);
        }

        // Without a configuration, single choice is the default. The radio listener then clears
        // the selection state before the stored options are loaded below.
        if (objectNotNull(categoryField.getConfig())) {
            setRadioGroupData(categoryField);
        } else {
            mRadioGroup.check(R.id.radio_btn_single);
        }

        if (objectNotNull(categoryField.getConfig()) && objectNotNull(categoryField.getConfig().getOptions())) {
            mAdapter.setData(categoryField.getConfig().getOptions());
        } else {
            mAdapter.setData(generateSampleData(3));
        }


        if (objectNotNull(categoryField.getConfig())) {
            // setChecked also runs onCheckedChanged, which pushes the color setting into the
            // adapter.
            mColorSwitch.setChecked(categoryField.getConfig().isColorful());
        }

    }

    private void setRadioGroupData(CategoryField categoryField) {
        String type = categoryField.getConfig().getType();
        // Any type other than the SINGLE name, including null, selects multiple choice.
        if (CategoryConfiguration.Type.SINGLE.name.equals(type)) {
            mRadioGroup.check(R.id.radio_btn_single);
        } else {
            mRadioGroup.check(R.id.radio_btn_multiple);
        }
    }

    @Override
    public void onDeleteItemClick(final CategoryValue.Data app) {
        // Removes the option at once, without asking for confirmation.
        mAdapter.remove(app);
    }

    private void showDeleteItemDialog(final CategoryValue.Data app) {
        // The dialog is built once, but its positive button is rebound on each call so it removes
        // the option passed in this time.
        if (deleteDialog == null) {
            deleteDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
            deleteDialog.setTitle("删除项");
        }
        deleteDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                mAdapter.remove(app);
            }
        });

        deleteDialog.setMessage("确定要删除\"" + app.getName() + "\"这一项么？");
        deleteDialog.show();
    }

    @Override
    public void onCategoryNameClick(final int position, final CategoryValue.Data app) {
        showCategoryNameSetDialog(app, position);
    }

    private void showCategoryNameSetDialog(final CategoryValue.Data app, final int position) {
        mCategoryNameDialog.setTitle("字段名");
        mCategoryNameDialog.setEditText(app.getName());
        // The row position is captured here; on confirm, the dialog's input replaces that row's
        // name.
        mCategoryNameDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                mAdapter.setCategoryName(position, mCategoryNameDialog.getInput());
            }
        });

        mCategoryNameDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyBoardUtils.hideKeyBoard(getActivity());
            }
        });

        mCategoryNameDialog.show();
    }


    @Override
    public void onColorViewClick(final int position, CategoryValue.Data app) {
        showColorPickDialog(position, app);
    }

    private void showColorPickDialog(final int selectedPosition, CategoryValue.Data app) {
        // Built once; its adapter data is refreshed on every opening, so a color list that loads
        // later still appears.
        if (mColorPickerDialog == null) {
            mColorPickerDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.GRID);
            mColorPickerDialog.setNoTitle();
            mColorAdapter = new CategoryColorPickerDialogListAdapter(getActivity());
        }
        if (Config.categoryColorList != null) {
            mColorAdapter.setData(Config.categoryColorList);
        }
        // Four columns; tapping a color stores its alias on the option at selectedPosition.
        mColorPickerDialog.setGridViewAdapter(mColorAdapter, 4, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setColor(((CategoryColorConfig.CategoryColor) mColorAdapter.getItem(position)).getAlias(), selectedPosition);
            }
        });

        mColorPickerDialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id keeps the previous mode. Selections are cleared so defaults chosen under
        // the other mode do not carry over.
        switch (checkedId) {
            case R.id.radio_btn_single:
                currentChoiceMode = ListView.CHOICE_MODE_SINGLE;
                break;
            case R.id.radio_btn_multiple:
                currentChoiceMode = ListView.CHOICE_MODE_MULTIPLE;
                break;
        }
        mAdapter.setChoiceMode(currentChoiceMode);
        mAdapter.clearSelectedState();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mAdapter.setColorOpen(isChecked);
    }

    private boolean isColorSwitchOpen() {
        return mColorSwitch.isChecked();
    }

    public String getConfigType() {
        // Maps the list choice mode to the configuration type name; any other mode counts as
        // SINGLE.
        return currentChoiceMode == ListView.CHOICE_MODE_SINGLE ? CategoryConfiguration.Type.SINGLE.name :
                currentChoiceMode == ListView.CHOICE_MODE_MULTIPLE ? CategoryConfiguration.Type.MULTIPLE.name :
                        CategoryConfiguration.Type.SINGLE.name;
    }

    /**
     * Default values are the 1-based positions of the selected options in the current list order,
     * not their ids. For example, the second and fourth options selected gives ["2", "4"].
     */
    public CategoryDefaultValue getDefaultSetting() {
        CategoryDefaultValue cdv = new CategoryDefaultValue();
        List<String> defaultSettingList = new ArrayList<>();
        List<CategoryValue.Data> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            CategoryValue.Data optionData = data.get(i);
            if (optionData.isSelected()) {
                defaultSettingList.add(String.valueOf(i + 1));
            }
        }
        cdv.setValue(defaultSettingList);
        return cdv;
    }

    @Override
    public boolean onFinishValidate() {
        return true;
    }

    /**
     * Position in the shared color list; it persists across added options so colors rotate.
     */
    int serialIndex = 0;

    public String getSerialColor() {
        String s;
        // Without a list, the first fallback alias is always used. Otherwise the index wraps to 0
        // once it passes the end: with four colors it goes 0, 1, 2, 3, 0.
        if (Config.categoryColorList == null) {
            s = PRIVATE_COLOR_ID_ARRAYS[0];
        } else {
            if (Config.categoryColorList.size() - 1 < serialIndex) {
                serialIndex = 0;
            }
            s = Config.categoryColorList.get(serialIndex).getAlias();
            serialIndex++;
        }
        return s;
    }
}
