/*
 * Base for fragments that edit one table field, where subclasses supply the layout, the field
 * type, their own views and how data moves between the views and the Field. The host must call
 * setField, setTable, setMode and setIsNewField before the activity is created, because
 * onActivityCreated reads them. onActivityCreated then builds the shared type row and required
 * switch, calls the subclass buildView, and finally binds data (the required flag, then
 * bindFieldData). Tapping the type row opens a bottom-sheet picker. The chosen type is only passed
 * on to the OnFieldTypeChangeListener; this fragment never changes its own type.
 */
package com.bratelin.creater.table.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.creater.table.OnBackValidateListener;
import com.bratelin.creater.table.view.FieldPickerBottomSheetDialog;
import com.bratelin.creater.table.view.TableFieldFieldViewBuilder;
import com.bratelin.model2.Table;
import com.jalsalio.sdk.domain.field.Field;

public abstract class BaseFieldFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        OnBackValidateListener {

    /**
     * Runtime simple name of the concrete subclass, so subclass log lines carry their own class
     * name.
     */
    protected String TAG = getClass().getSimpleName();

    private static final String EXTRA_KEY_FIELD = "EXTRA_KEY_FIELD";

    private Field field;

    private Table table;

    private boolean isNewField;

    private View buildFieldTypeContainerView;

    private Table.Mode mCurrentMode;

    private FieldPickerBottomSheetDialog mFieldPickerBottomSheetDialog;

    private OnFieldTypeChangeListener onFieldTypeChangeListener;

    protected TableFieldFieldViewBuilder builder;

    protected TextView mFieldTypeTextView;

    protected SwitchCompat mFillMustSwitch;

    public Table getTable() {
        return table;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creating the picker on attach means it already exists when the view's type row becomes
        // clickable.
        initFieldPickerDialog(context);
    }

    public boolean validateText(String text) {
        return !TextUtils.isEmpty(text);
    }

    public boolean objectNotNull(Object obj) {
        return obj != null;
    }

    protected boolean isFillMust() {
        // Returns false until buildAppFieldCommonView has looked up the switch.
        return mFillMustSwitch != null ? mFillMustSwitch.isChecked() : false;
    }

    protected void setFillMust() {
        // Copies the stored required flag into the switch; it does nothing if no field was set or
        // the switch is missing.
        if (getField() != null && mFillMustSwitch != null) {
            mFillMustSwitch.setChecked(getField().isRequired());
        }
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getTypeName() {
        // A subclass returning a null type yields an empty label instead of a
        // NullPointerException.
        return getType() != null ? getType().getDescription() : "";
    }

    protected abstract int getLayoutId();

    public abstract void buildView(View view);

    protected abstract Field.Type getType();

    /**
     * Should return the edited Field with the current view values written into it.
     */
    public abstract Field getFieldData();

    public abstract void bindFieldData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The common views must come first, because they create `builder`, which subclass
        // buildView implementations use. Data is bound only after both steps, so every view exists
        // by then.
        buildAppFieldCommonView(getView());
        buildView(getView());
        setData();
    }

    private void setData() {
        setFillMust();
        bindFieldData();
    }

    /**
     * The builder wraps the fragment's root view; getView() and the passed view are the same
     * object here.
     */
    private void buildAppFieldCommonView(View view) {
        builder = new TableFieldFieldViewBuilder(getView());
        buildFieldTypeContainerView = builder.buildFieldTypeContainerView();
        buildFieldTypeContainerView.setOnClickListener(this);

        // The type row is visible for a new field, and for an existing field in CREATE mode. It is
        // hidden in UPDATE mode so the type cannot be changed. When isNewField is false,
        // mCurrentMode must be set, because switching on a null enum throws.
        if (!isNewField) {
            switch (mCurrentMode) {
                case CREATE:
                    buildFieldTypeContainerView.setVisibility(View.VISIBLE);
                    break;
                case UPDATE:
                    buildFieldTypeContainerView.setVisibility(View.GONE);
                    break;
            }
        } else {
            buildFieldTypeContainerView.setVisibility(View.VISIBLE);
        }

        mFieldTypeTextView = (TextView) builder.buildFieldTypeView();
        mFieldTypeTextView.setText(getTypeName());

        mFillMustSwitch = (SwitchCompat) builder.buildFillMustView();
    }

    private void initFieldPickerDialog(Context context) {
        mFieldPickerBottomSheetDialog = new FieldPickerBottomSheetDialog(context);
        // The listener only forwards the chosen type; swapping fragments is left to the host.
        mFieldPickerBottomSheetDialog.setOnTableFieldSelectListener(getFieldPickerListener());
    }

    private FieldPickerBottomSheetDialog.OnTableFieldSelectListener getFieldPickerListener() {
        return new FieldPickerBottomSheetDialog.OnTableFieldSelectListener() {
            @Override
            public void onTableFieldSelect(Field.Type fieldType) {
                // With no listener registered, a selection in the picker is ignored.
                if (onFieldTypeChangeListener != null) {
                    onFieldTypeChangeListener.OnFieldTypeChange(fieldType);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        // Only the type container opens the picker. It is preset to the current type so the
        // existing choice shows as checked.
        switch (v.getId()) {
            case R.id.app_container_field_type:
                if (mFieldPickerBottomSheetDialog != null) {
                    mFieldPickerBottomSheetDialog.setCheckedItem(getType());
                    mFieldPickerBottomSheetDialog.show();
                }
                break;
            default:
                break;
        }
    }

    public void setOnFieldTypeChangeListener(OnFieldTypeChangeListener onFieldTypeChangeListener) {
        this.onFieldTypeChangeListener = onFieldTypeChangeListener;
    }

    public interface OnFieldTypeChangeListener {
        void OnFieldTypeChange(Field.Type type);
    }

    protected void moveEditTextCursorToEnd(EditText et) {
        if (et != null && et.getEditableText() != null) {
            et.setSelection(et.getEditableText().length());
        }
    }

    @Override
    public boolean onFinishValidate() {
        return true;
    }

    /**
     * This and the setters below are final so subclasses cannot skip storing state that
     * buildAppFieldCommonView depends on.
     */
    public final void setMode(Table.Mode currentMode) {
        this.mCurrentMode = currentMode;
    }

    public final void setIsNewField(boolean isNewField) {
        this.isNewField = isNewField;
    }

    public final void setTable(Table table) {
        this.table = table;
    }
}
