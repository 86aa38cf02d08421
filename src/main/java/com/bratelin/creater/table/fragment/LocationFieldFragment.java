/*
 * Edits the settings of one location field in a table designer: how the location is entered,
 * whether its value is limited to a radius and around what, whether a map is shown, and the
 * description. buildView looks up the views and wires the listeners. It must run before
 * bindFieldData, which fills those views from the field's saved LocationConfiguration and replays
 * a click on the saved range option. The range option, the fixed location from onActivityResult
 * and the chosen other location field live in instance fields. The click handlers,
 * onFinishValidate and getFieldData all read these fields, and getFieldData writes a fresh
 * configuration built from them back onto the same field object.
 */
package com.bratelin.creater.table.fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.creater.table.view.LocationTypePickerPopupWindow;
import com.bratelin.creater.table.view.SelectLocationFieldBottomSheetDialog;
import com.bratelin.model2.LocationInfo;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.JSMapActivity;
import com.bratelin.view.SingleItemContainer;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.configuration.LocationConfiguration;

import java.util.HashMap;
import java.util.List;

/**
 * Relies on the base class for getField, getTable, validateText, isFillMust and the description
 * builder; the edited field is cast to LocationField throughout.
 */
public class LocationFieldFragment extends BaseFieldFragment {

    /**
     * Maps a range type ("none", "spec", "field") to its option row, so bindFieldData can replay a
     * click for the saved type. Each buildView overwrites the entries with the current views.
     */
    private final HashMap<String, View> limitLocationHashMap = new HashMap<>(3);

    /**
     * 定位字段的输入类型列表
     */
    public static final String[] LOCATION_INPUT_MODE_STRING_ARRAY = {"仅可获取当前位置", "可搜索指定位置"};
    /**
     * 输入类型对应的显示文字
     */
    private static final HashMap<String, String> LOCATION_TYPE_MAP = new HashMap<>(2);

    /**
     * Radius text; it is parsed as a double both in onFinishValidate and in getFieldData.
     */
    private EditText mLocationRangeEditText;

    static {
        // Keys are the mode values stored in the configuration; bindFieldData looks up the label
        // here, and the popup in onClick maps positions 0 and 1 back to the same two keys.
        LOCATION_TYPE_MAP.put("current", LOCATION_INPUT_MODE_STRING_ARRAY[0]);
        LOCATION_TYPE_MAP.put("spec", LOCATION_INPUT_MODE_STRING_ARRAY[1]);
    }

    private TextView mLocationTypeTextView;
    private TextView mPickLocationAddressTextView;
    private TextView mPickLocationPoiTextView;
    /**
     * Shows the name of the chosen other location field; it is made visible only while the "field"
     * option is active.
     */
    private TextView mLocationLimitFieldTextView;

    private EditText mDescriptionEditText;

    /**
     * Holds the picked address and POI plus a delete button; shown only when a fixed location with
     * an address exists and "field" is not active.
     */
    private View mLocationValueLayout;
    private View mLocationTypeView;
    /**
     * Contains the pick row and the radius box; hidden while "none" is selected.
     */
    private View mPickLocationLayout;
    private SingleItemContainer mPickLocationView;
    private SingleItemContainer mPickLocationRangeView;
    private SingleItemContainer mUnLimitView;
    private SingleItemContainer mLimitWithLocationView;
    private SingleItemContainer mLimitWithOtherView;

    private CommonIconTextView mLocationValueDeleteButton;

    private CommonIconTextView mUnLimitCheckView;
    private CommonIconTextView mLimitWithLocationCheckView;
    private CommonIconTextView mLimitWithOtherCheckView;

    /**
     * The other location field used as centre for "field"; only its id is saved, and the id stays
     * 0 until a field is chosen or restored.
     */
    private LocationField mSelectLocationField;
    private long mSelectLocationFieldId;

    private LocationLimitClickListener locationLimitClickListener;

    private SwitchCompat mShowMapSwitchCompat;

    /**
     * Current range option, one of "none", "spec" or "field"; set only by
     * LocationLimitClickListener and read by validation, saving and the pick row.
     */
    private String mCurrentSelectLocationInputType = "none";
    /**
     * Saved as the configuration mode, "current" or "spec"; changed by the type popup or restored
     * by bindFieldData.
     */
    private String currentLocationInputMode = "current";

    /**
     * Treats the three range rows as a single choice: marks the clicked row, records its type and
     * shows or hides the rows that type needs.
     */
    class LocationLimitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            updateCheckView(viewId);
            switch (viewId) {
                case R.id.single_container_unlimit_location:
                    mCurrentSelectLocationInputType = "none";
                    showLocationRangeView(false);
                    break;
                case R.id.single_container_limit_with_location:
                    // For "spec" the pick row opens the map; showPickLocationFieldView(false)
                    // brings back the address block only if mCurrentLocation already has an
                    // address.
                    mPickLocationView.setTitle(R.string.title_location_limit);
                    mCurrentSelectLocationInputType = "spec";
                    showLocationRangeView(true);
                    showPickLocationFieldView(false);
                    break;
                case R.id.single_container_limit_with_other:
                    // For "field" the same pick row opens the field chooser instead, so its title
                    // changes and the fixed address block is hidden.
                    mPickLocationView.setTitle(R.string.title_location_field);
                    mCurrentSelectLocationInputType = "field";
                    showLocationRangeView(true);
                    showPickLocationFieldView(true);
                    break;
                default:
                    break;
            }
        }

        /**
         * INVISIBLE rather than GONE keeps each row's check slot in the layout, so rows do not
         * shift when the mark moves.
         */
        private void updateCheckView(int id) {
            for (int i = 0; i < mLimitLocationSingleChoiceView.size(); i++) {
                if (mLimitLocationSingleChoiceView.keyAt(i) == id) {
                    mLimitLocationSingleChoiceView.valueAt(i).setVisibility(View.VISIBLE);
                } else {
                    mLimitLocationSingleChoiceView.valueAt(i).setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Check icon of each range row, keyed by the row's view id; updateCheckView walks it so that
     * only the clicked row's icon is visible.
     */
    private final SparseArray<View> mLimitLocationSingleChoiceView = new SparseArray<>(3);

    /**
     * Fixed centre for "spec". Starts empty, may be replaced by the saved location (which can be
     * null) in bindFieldData, and is filled by onActivityResult.
     */
    private LocationConfiguration.Location mCurrentLocation = new LocationConfiguration.Location();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_table_field_location;
    }

    @Override
    protected Field.Type getType() {
        return Field.Type.location;
    }

    /**
     * "none" always passes. "spec" needs a picked address and "field" needs a chosen field; both
     * also need a radius of at least 10. For example, "9.5" is rejected and "10" is accepted. Text
     * that is not a number is rejected.
     */
    @Override
    public boolean onFinishValidate() {
        if (mCurrentSelectLocationInputType != "none") {
            if (mCurrentSelectLocationInputType == "spec") {     //定位字段限定检查
                if (mCurrentLocation == null || !validateText(mCurrentLocation.getAddress())) {
                    Toast.makeText(getActivity(), R.string.tip_location_limit_address_empty_validate, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (mCurrentSelectLocationInputType == "field") {
                if (mSelectLocationField == null) {
                    Toast.makeText(getActivity(), R.string.tip_location_limit_field_empty_validate, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // The radius check is shared by "spec" and "field" and runs after their own check
            // passes.
            String text = mLocationRangeEditText.getText().toString();
            if (validateText(text)) {      //定位字段范围检查
                double radius;
                try {
                    radius = Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.tip_location_range_validate, Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (radius < 10) {
                    Toast.makeText(getActivity(), R.string.tip_location_range_validate, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(getActivity(), R.string.tip_location_range_empty_validate, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void buildView(View rootView) {
        LogUtil.d(TAG, "buildView: ");
        mLocationValueDeleteButton = (CommonIconTextView) rootView.findViewById(R.id.common_tv_action_delete);
        mLocationValueDeleteButton.setOnClickListener(getDeleteLocationValueViewClickListener());

        mLocationTypeTextView = (TextView) rootView.findViewById(R.id.tv_location_type);
        mLocationTypeView = rootView.findViewById(R.id.app_container_location_type);
        mLocationTypeView.setOnClickListener(this);

        mPickLocationAddressTextView = (TextView) rootView.findViewById(R.id.tv_location_address);
        mPickLocationPoiTextView = (TextView) rootView.findViewById(R.id.tv_location_poi);

        mLocationLimitFieldTextView = (TextView) rootView.findViewById(R.id.tv_pick_location_field);
        mLocationValueLayout = rootView.findViewById(R.id.ll_pick_location_value);
        mPickLocationLayout = rootView.findViewById(R.id.ll_pick_location);

        mShowMapSwitchCompat = (SwitchCompat) rootView.findViewById(R.id.switch_show_map);

        // The description box comes from the base class builder, not from rootView.
        mDescriptionEditText = (EditText) builder.buildDescriptionView();
        mLocationRangeEditText = (EditText) rootView.findViewById(R.id.et_location_range);

        mPickLocationView = (SingleItemContainer) rootView.findViewById(R.id.single_container_pick_location);
        mPickLocationRangeView = (SingleItemContainer) rootView.findViewById(R.id.single_container_pick_range);
        mPickLocationView.setOnClickListener(this);
        mPickLocationRangeView.setOnClickListener(this);

        mUnLimitView = (SingleItemContainer) rootView.findViewById(R.id.single_container_unlimit_location);
        mLimitWithLocationView = (SingleItemContainer) rootView.findViewById(R.id.single_container_limit_with_location);
        mLimitWithOtherView = (SingleItemContainer) rootView.findViewById(R.id.single_container_limit_with_other);
        // The "field" option is disabled and drawn at half opacity when the table has no other
        // location field to point at.
        mLimitWithOtherView.setEnabled(hasLimitLocationField());
        mLimitWithOtherView.setAlpha(hasLimitLocationField() ? 1.0f : 0.5f);

        limitLocationHashMap.put("none", mUnLimitView);
        limitLocationHashMap.put("spec", mLimitWithLocationView);
        limitLocationHashMap.put("field", mLimitWithOtherView);

        mUnLimitCheckView = (CommonIconTextView) rootView.findViewById(R.id.tv_check_unlimit);
        mLimitWithLocationCheckView = (CommonIconTextView) rootView.findViewById(R.id.tv_check_limit_with_location);
        mLimitWithOtherCheckView = (CommonIconTextView) rootView.findViewById(R.id.tv_check_limit_with_other_location);
        // Without another location field, this check view shows a text label instead of a mark.
        if (!hasLimitLocationField()) {
            mLimitWithOtherCheckView.setText("暂无");
        }

        // Cleared first so that a rebuilt view does not keep icons from an older layout; the three
        // ids are then added fresh.
        mLimitLocationSingleChoiceView.clear();
        mLimitLocationSingleChoiceView.append(R.id.single_container_unlimit_location, mUnLimitCheckView);
        mLimitLocationSingleChoiceView.append(R.id.single_container_limit_with_location, mLimitWithLocationCheckView);
        mLimitLocationSingleChoiceView.append(R.id.single_container_limit_with_other, mLimitWithOtherCheckView);

        // One listener instance serves all three rows and tells them apart by view id.
        locationLimitClickListener = new LocationLimitClickListener();

        mUnLimitView.setOnClickListener(locationLimitClickListener);
        mLimitWithLocationView.setOnClickListener(locationLimitClickListener);
        mLimitWithOtherView.setOnClickListener(locationLimitClickListener);

    }

    /**
     * Removing the picked location hides its block and empties address, POI and coordinate in
     * place; with "spec" active, onFinishValidate then rejects the field until a new location is
     * picked.
     */
    private View.OnClickListener getDeleteLocationValueViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocationValueLayout.setVisibility(View.GONE);
                clearLimitLocationValue();
            }
        };
    }

    private void clearLimitLocationValue() {
        mCurrentLocation.setAddress(null);
        mCurrentLocation.setPoi(null);
        mCurrentLocation.setCoordinate(null);
    }

    private void showLocationRangeView(boolean b) {
        mPickLocationLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * With true, shows the chosen field's name instead of the fixed address. With false, the
     * address block appears only if a non-empty address is already held, e.g. after switching from
     * "field" back to "spec".
     */
    private void showPickLocationFieldView(boolean isPickLocationFieldViewShown) {
        if (isPickLocationFieldViewShown) {
            mLocationValueLayout.setVisibility(View.GONE);
            mLocationLimitFieldTextView.setVisibility(View.VISIBLE);
        } else {
            if (mCurrentLocation != null && validateText(mCurrentLocation.getAddress())) {
                mLocationValueLayout.setVisibility(View.VISIBLE);
            } else {
                mLocationValueLayout.setVisibility(View.GONE);
            }

            mLocationLimitFieldTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public Field getFieldData() {
        // Edits the object returned by getField in place and returns that same object.
        LocationField locationField = (LocationField) getField();
        locationField.setType(getType());
        locationField.setDescription(mDescriptionEditText.getText().toString());

        // A new configuration replaces any previous one, so only what the views and fields hold
        // now is saved.
        LocationConfiguration locationConfig = new LocationConfiguration();
        locationConfig.setMode(currentLocationInputMode);
        locationConfig.setShow_map(mShowMapSwitchCompat.isChecked());

        LocationConfiguration.LocationRange locationRange = new LocationConfiguration.LocationRange();
        // For "none" the range carries only its type; no radius, location or field id is set.
        locationRange.setType(mCurrentSelectLocationInputType);
        if (mCurrentSelectLocationInputType.equals("spec")) {
            // An empty radius becomes 0; otherwise text "50" gives 50.0. Double.parseDouble throws
            // NumberFormatException on text that is not a number, and onFinishValidate rejects
            // such text.
            if (validateText(mLocationRangeEditText.getText().toString())) {
                locationRange.setRadius(Double.parseDouble(mLocationRangeEditText.getText().toString()));
            } else {
                locationRange.setRadius(0);
            }
            locationRange.setLocation(mCurrentLocation);
        } else if (mCurrentSelectLocationInputType.equals("field")) {
            if (validateText(mLocationRangeEditText.getText().toString())) {
                locationRange.setRadius(Double.parseDouble(mLocationRangeEditText.getText().toString()));
            } else {
                locationRange.setRadius(0);
            }
            // For "field" the centre is copied from the chosen field's own fixed location, found
            // by id in getRelatedLocation.
            locationRange.setField_id(mSelectLocationFieldId);
            locationRange.setLocation(getRelatedLocation());
        }

        locationConfig.setRange(locationRange);

        locationField.setConfig(locationConfig);
        locationField.setRequired(isFillMust());
        return locationField;
    }

    @Nullable
    private LocationConfiguration.Location getRelatedLocation() {
        if (getTable() != null) {
            List<Field> tableFields = getTable().getFields();
            for (Field tableField : tableFields) {
                if (mSelectLocationFieldId == tableField.getFieldId()) {
                    if(((LocationField) tableField).getConfig() == null){
                        continue;
                    }
                    if(((LocationField) tableField).getConfig().getRange() == null){
                        continue;
                    }
                    return ((LocationField) tableField).getConfig().getRange().getLocation();
                }
            }
        }
        return null;
    }

    @Override
    public void bindFieldData() {
        LocationField locationField = (LocationField) getField();
        if (objectNotNull(locationField)) {

            if (objectNotNull(locationField.getConfig())) {
                LocationConfiguration config = locationField.getConfig();
                if (validateText(config.getMode())) {
                    // An unknown saved mode is still stored in currentLocationInputMode but finds
                    // no label in the map.
                    mLocationTypeTextView.setText(LOCATION_TYPE_MAP.get(config.getMode()));
                    currentLocationInputMode = config.getMode();
                } else {
                    mLocationTypeTextView.setText(LOCATION_TYPE_MAP.get(currentLocationInputMode));
                }

                LocationConfiguration.LocationRange range = config.getRange();
                if (range != null && validateText(range.getType())) {
                    // The radius is shown as a double, e.g. a saved 50 appears as "50.0".
                    mLocationRangeEditText.setText(String.valueOf(range.getRadius()));
                    // Set before the click below so that the "spec" branch of
                    // showPickLocationFieldView can already see the saved address.
                    mCurrentLocation = range.getLocation();
                    LogUtil.d(TAG, "bindFieldData: 初始化当前位置=" + mCurrentLocation);
                    // Replaying the click runs LocationLimitClickListener, which sets
                    // mCurrentSelectLocationInputType and the check marks; the branches below read
                    // that value.
                    limitLocationHashMap.get(range.getType()).performClick();
                    if ("spec".equals(mCurrentSelectLocationInputType)) {
                        if (objectNotNull(range.getLocation()) && validateText(range.getLocation().getAddress())) {
                            mLocationValueLayout.setVisibility(View.VISIBLE);
                            setFixedLocationValue(mCurrentLocation.getAddress(), mCurrentLocation.getPoi());
                        } else {
                            mLocationValueLayout.setVisibility(View.GONE);
                        }
                    } else if ("field".equals(mCurrentSelectLocationInputType)) {
                        // A field id of 0 means no other field was chosen, so no field is looked
                        // up.
                        if (range.getField_id() != 0 && getTable() != null) {
                            List<Field> tableFields = getTable().getFields();
                            // Each table field with the saved id updates the label and the
                            // selection; if none matches, the label and selection stay as they
                            // were.
                            for (Field tableField : tableFields) {
                                if (range.getField_id() == tableField.getFieldId()) {
                                    mLocationLimitFieldTextView.setVisibility(View.VISIBLE);
                                    mLocationLimitFieldTextView.setText(tableField.getName());
                                    mSelectLocationField = (LocationField) tableField;
                                    mSelectLocationFieldId = mSelectLocationField.getFieldId();
                                }
                            }
                        }
                    }
                } else {
                    mUnLimitView.performClick();
                }
                // The map switch is restored only when a config exists; otherwise it keeps its
                // layout state.
                mShowMapSwitchCompat.setChecked(config.isShow_map());
            } else {
                mUnLimitView.performClick();
            }
        } else {
            mUnLimitView.performClick();
        }

        // An empty saved description leaves the box as built.
        if (objectNotNull(locationField) && validateText(locationField.getDescription())) {
            mDescriptionEditText.setText(locationField.getDescription());
            moveEditTextCursorToEnd(mDescriptionEditText);
        }
        if (objectNotNull(locationField)) {
            // Copies isFillMust onto the field, as getFieldData also does.
            locationField.setRequired(isFillMust());
        }
    }

    /**
     * An empty address or POI leaves the previous text in its view.
     */
    private void setFixedLocationValue(String address, String poi) {
        if (validateText(address)) {
            mPickLocationAddressTextView.setText(address);
        }
        if (validateText(poi)) {
            mPickLocationPoiTextView.setText(poi);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with request code 25 and non-null data is handled; the picked LocationInfo
        // arrives under the extra key EXTRA_KEY_LOCATION_INFO.
        if (requestCode == 25 && data != null) {
            LocationInfo info = (LocationInfo) data.getSerializableExtra("EXTRA_KEY_LOCATION_INFO");
            if (info != null) {
                LogUtil.d(TAG, "onActivityResult: " + info);
                mLocationValueLayout.setVisibility(View.VISIBLE);
                // mCurrentLocation can be null after bindFieldData restored a range without a
                // location, so a new one is created before it is filled.
                if (mCurrentLocation == null) {
                    mCurrentLocation = new LocationConfiguration.Location();
                }
                // The detailed address becomes the address, the getAddress value becomes the POI,
                // and latitude and longitude form the coordinate.
                mCurrentLocation.setAddress(info.getAddressDetail());
                mCurrentLocation.setPoi(info.getAddress());
                mCurrentLocation.setCoordinate(new LocationConfiguration.Location.CoordinateBean(info.getLatitude(), info.getLongitude()));
                setFixedLocationValue(mCurrentLocation.getAddress(), mCurrentLocation.getPoi());
            }
        }
    }

    /**
     * Decides whether the "field" range option can be offered; a missing table or an empty field
     * list gives false.
     */
    public boolean hasLimitLocationField() {
        if (getTable() != null) {
            List<Field> fieldList = getTable().getFields();
            if (HBUtils.isEmpty(fieldList)) {
                return false;
            }
            // A table with exactly two fields returns true only when a location field other than
            // this one is among them.
            if (fieldList.size() == 2) {
                for (Field field : fieldList) {
                    if (field instanceof LocationField && (getField() == null || field.getFieldId() != getField().getFieldId())) {
                        return true;
                    }
                }
                return false;
            }
            if (fieldList.size() == 1) {
                return false;
            }
            // at least two location fields are needed to limit by another one
            int hitCount = 0;
            // For three or more fields this count can include this fragment's own field; e.g.
            // fields [text, location, location] return true on reaching the second location field.
            for (Field field : fieldList) {
                if (field instanceof LocationField) {
                    if (hitCount > 0) {
                        return true;
                    }
                    hitCount++;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.app_container_location_type:
                final LocationTypePickerPopupWindow typePopupWindow = new LocationTypePickerPopupWindow(getActivity(), LOCATION_INPUT_MODE_STRING_ARRAY);
                typePopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mLocationTypeTextView.setText(LOCATION_INPUT_MODE_STRING_ARRAY[position]);
                        // Position 0 maps to "current" and any other position to "spec", matching
                        // the order of LOCATION_INPUT_MODE_STRING_ARRAY.
                        if (position == 0) {
                            currentLocationInputMode = "current";
                        } else {
                            currentLocationInputMode = "spec";
                        }
                    }
                });
                typePopupWindow.show(mLocationTypeTextView);
                break;
            case R.id.single_container_pick_location:
                if (("spec" == mCurrentSelectLocationInputType)) {        //启动定位界面
                    JSMapActivity.start(getContext(), 0, 0);
                } else if ("field" == mCurrentSelectLocationInputType) {
                    SelectLocationFieldBottomSheetDialog dialog = new SelectLocationFieldBottomSheetDialog(getActivity());
                    // The chooser gets all table fields, this field's id and the current choice;
                    // its callback updates the selection that getFieldData saves and
                    // onFinishValidate requires.
                    dialog.setData(getTable().getFields(), getField().getFieldId());
                    dialog.setCurrentSelectField(mSelectLocationField);
                    dialog.setOnLocationFieldSelectListener(new SelectLocationFieldBottomSheetDialog.OnLocationFieldSelectListener() {
                        @Override
                        public void onLocationFieldSelect(LocationField locationField) {
                            mSelectLocationField = locationField;
                            mSelectLocationFieldId = locationField.getFieldId();
                            mLocationLimitFieldTextView.setText(locationField.getName());
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
