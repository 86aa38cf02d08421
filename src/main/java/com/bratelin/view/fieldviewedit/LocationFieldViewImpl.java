/*
 * Shows and edits one location field on an item edit screen, with a small AMap preview map and two
 * ways to enter a value: a single device location fix when the configured mode is "current", or a
 * separate map picker activity in any other mode. show() builds the layout from the field's first
 * value, and updateMapView() redraws it after each change (a fix, a clear, update(Field) or a
 * parent change). A configured range can limit the accepted point to a radius around a fixed spot,
 * or around the first value of a parent location field. Parent links are made through
 * setSubLocationListener, which registers this field with the listener; setParentLocation and
 * updateParentLocation then supply the parent field. Once setHasAttachedLoaction has been called,
 * each redraw also reports this field to the listener.
 */
package com.bratelin.view.fieldviewedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bratelin.R;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.bratelin.tools.TouchExpand;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.MapActivity;
import com.bratelin.ui.activity.MapLocationChoiceActivity;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.configuration.LocationConfiguration;
import com.jalsalio.sdk.domain.field.value.LocationValue;

/**
 * Registered as the click listener on several of its own views, so taps on the layout, texts, hint
 * and clear icon all go through onClick; taps on the map itself arrive in onMapClick.
 */
public class LocationFieldViewImpl extends AbstractFieldView implements
	AMap.OnMapScreenShotListener, AMap.OnMapClickListener {

	/**
	 * Tag put on the clear icon so onClick can tell it apart from the untagged views, which start
	 * entering a location instead.
	 */
	private static final String TAG_CLEAR = "clear";

	private MapView mMapView;
	private LinearLayout mContentLayout;
	private LinearLayout mLocationLayout;
	private View mLocationArea, mMapLayout;

	protected TextView mPoi;
	protected TextView mAddress;
	protected TextView mHintText;
	private CommonIconTextView mCommonIconTextView;
	private CommonIconTextView mHintIcon;
	private View mPreSetOtherField;
	private ProgressBar mLocationProgress;

	private String mValue;

	private boolean mHasRange;
	private LocationConfiguration mLocationConfig;
	private AMap mAMap;
	/**
	 * The marker now on the map; animateCamera removes it before adding a new one, so at most one
	 * marker is shown.
	 */
	private Marker mMarker;

	private View mLine;
	/**
	 * Saved state passed to MapView.onCreate; it only takes effect if set before initMap first
	 * runs.
	 */
	private Bundle mBundle;
	/**
	 * Field whose first value is the centre for a "field" range; while it is empty, input here is
	 * blocked and the hint asks for it first.
	 */
	private LocationField mParentField;
	private boolean mHasAttachedField = false;
	private ItemFieldCreator.SubLocationListener mSubLocationListener;

	// 定位
	private AMapLocationClient mLocationClient = null;

	// 定位信息
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		// Receives the single fix asked for by startLocation: error code 0 is a usable fix, any
		// other code shows the library's error text, and a null result shows a generic error.
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {

			HBDebug.v("jeff", "startLocation:6");
			if (aMapLocation != null) {
				HBDebug.v("jeff", "startLocation:7");
				if (aMapLocation.getErrorCode() == 0) {

					LatLng point = new LatLng(aMapLocation.getLatitude(),
						aMapLocation.getLongitude());
					HBDebug.v("jeff", "startLocation:8");
					// Only a fix inside the range replaces the stored value; when it is outside,
					// checkRange has already shown a toast and the old value is kept.
					boolean result = checkRange(point);
					HBDebug.v("jeff", "startLocation:9");
					if (result) {
						HBDebug.v("jeff", "startLocation:10");
						LocationValue value = new LocationValue();
						LocationValue.Coordinate coordinate = new LocationValue.Coordinate();
						coordinate.setLat(aMapLocation.getLatitude());
						coordinate.setLon(aMapLocation.getLongitude());
						LocationValue.Location location = new LocationValue.Location();
						location.setCoordinate(coordinate);
						location.setPoi(aMapLocation.getPoiName());
						location.setAddress(aMapLocation.getAddress());
						value.setValue(location);
						// Clearing before adding keeps exactly one value, the one that getValue
						// and show read at index 0.
						mField.clearValues();
						mField.addValue(value);
						mHasChanged = true;
						updateMapView();
					}

				}
				else {
					//定位失败
					Log.e("AmapError",
						"location Error, ErrCode:"
							+ aMapLocation.getErrorCode()
							+ ", errInfo:"
							+ aMapLocation.getErrorInfo());
					ToastUtil.showToast(mContext, aMapLocation.getErrorInfo(),
						Toast.LENGTH_LONG);
				}
			}
			else {
				ToastUtil.showToast(mContext,
					mContext.getString(R.string.error_location),
					Toast.LENGTH_LONG);
			}
			// Runs for every outcome, so the progress bar is always swapped back for the icon,
			// which lets onClick start a new fix.
			mHintIcon.setVisibility(View.VISIBLE);
			mLocationProgress.setVisibility(View.GONE);
		}
	};

	/**
	 * The field must be a LocationField, because the cast fails on any other Field.
	 */
	public LocationFieldViewImpl(ItemEditActivity context,
								 LinearLayout rootLayout, Field field, int itemId) {
		super(context, rootLayout, field, itemId);
		LocationField locationField = (LocationField) field;
		mLocationConfig = locationField.getConfiguration();
	}

	@Override
	public AbstractFieldView.Type getType() {
		return AbstractFieldView.Type.location;
	}

	@Override
	public Object getValue() {
		// Returns the inner Location of the first value, or null when the field has no values.
		return mField.valuesCount() > 0 ? ((LocationValue) mField
			.getValue(0)).getValue() : null;
	}

	@Override
	public String getRangeTitle() {
		return null;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
			R.layout.field_location_edit, null);
		mMainLayout.addView(mMainView);
		findTitleAndAlertView();

		mContentLayout = (LinearLayout) mMainView
			.findViewById(R.id.content_layout);

		mLocationLayout = (LinearLayout) mMainView.findViewById(R.id.location);
		mLocationArea = mMainView.findViewById(R.id.location_area);
		mPoi = (TextView) mMainView.findViewById(R.id.location_poi);
		mAddress = (TextView) mMainView.findViewById(R.id.location_address);
		mPreSetOtherField = mMainView.findViewById(R.id.hint_other_field);
		mHintText = (TextView) mMainView.findViewById(R.id.hint_text);
		mCommonIconTextView = (CommonIconTextView) mMainView
			.findViewById(R.id.clear);
		mHintIcon = (CommonIconTextView) mMainView.findViewById(R.id.hint_icon);
		mLocationProgress = (ProgressBar) mMainView.findViewById(R.id.location_progress);
		mCommonIconTextView.setOnClickListener(this);
		mCommonIconTextView.setTag(TAG_CLEAR);
		View clearLayout = (View) mCommonIconTextView.getParent();
		TouchExpand.expandTouchArea(clearLayout, mCommonIconTextView);

		mMapLayout = mMainView.findViewById(R.id.map_layout);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		// With a stored value, the POI and address are shown and, if the configuration asks for
		// it, the map too; without one, only a hint row matching the mode is shown.
		if (mField.valuesCount() != 0) {
			LocationValue value = (LocationValue) mField.getValue(0);
			mPoi.setText(value.getValue().getPoi());
			mAddress.setText(value.getValue().getAddress());
			if (isEditable()) {
				mLocationLayout.setOnClickListener(this);
				mPoi.setOnClickListener(this);
				mAddress.setOnClickListener(this);
			}
			if (mLocationConfig.isShow_map()) {
				mLine = mMainView.findViewById(R.id.map_seperator_line);
				initMap();
				mMapLayout.setVisibility(View.VISIBLE);
				mMapLayout.setOnClickListener(isEditable() ? this : null);
				mLine.setVisibility(View.VISIBLE);
				// initMap has to run first, since it sets mAMap, which animateCamera uses.
				animateCamera(value);
			}
		}
		else {
			if (mLocationConfig.getMode().equals("current")) {
				mPreSetOtherField.setVisibility(View.VISIBLE);
				mHintText.setText(mContext
					.getString(R.string.item_location_current_address));
				mHintIcon.setIcon("&#xe948");
				mPreSetOtherField.setOnClickListener(this);
			}
			else {
				mPreSetOtherField.setVisibility(View.VISIBLE);
				mHintText.setText(mContext
					.getString(R.string.item_location_choice_address));
				mHintIcon.setIcon("&#xe925");
				mPreSetOtherField.setOnClickListener(this);
			}
			mLocationArea.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mField.getDescription())) {
			mExplain.setText(mField.getDescription());
		}
		else {
			mExplain.setVisibility(View.GONE);
		}

		// A read-only field with no value and no default shows no location area at all.
		if (!isEditable() && mField.valuesCount() == 0 && !mHasDefaultSetting) {
			mLocationArea.setVisibility(View.GONE);
		}
		setLeftTitle();
		setLastLine();
		setFieldAlert();
	}

	/**
	 * Creates the map only once; later calls do nothing because mMapView is already set.
	 */
	private void initMap() {
		if (mMapView == null) {
			mMapView = (MapView) mMainView.findViewById(R.id.map);
			mMapView.onCreate(mBundle);
			// The map is released when its view leaves the window, with the edit screen.
			mMapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					// Destroys the map when its view is detached, so a map that is shown again is
					// not recreated by initMap.
					mMapView.onDestroy();
				}
			});
			mAMap = mMapView.getMap();
			UiSettings uiSettings = mAMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			// With all gestures and controls off, the map is a fixed preview, and a tap goes to
			// onMapClick.
			uiSettings.setAllGesturesEnabled(false);
			uiSettings.setCompassEnabled(false);
			uiSettings.setScaleControlsEnabled(false);
			// Each time the camera stops moving, a screenshot is requested; onMapScreenShot then
			// receives it and ignores it.
			mAMap.setOnCameraChangeListener(getOnCameraChangeListener());
			mAMap.setOnMapClickListener(this);
		}
	}

	/**
	 * Redraws from the field's current values; it is called after a fix, a clear, update(Field),
	 * and parent changes.
	 */
	public void updateMapView() {

		// Dependents are notified before the redraw, even when the value has just been cleared.
		if (mHasAttachedField) {
			mSubLocationListener.updateSubLocation(mField.getFieldId(),
				(LocationField) mField);
		}

		if (mField.valuesCount() == 0) {
			mLocationArea.setVisibility(View.GONE);
			mMapLayout.setVisibility(View.GONE);
			mPreSetOtherField.setVisibility(View.VISIBLE);
			// When the parent is empty, the hint names the parent field; this branch sets no click
			// listener, so any listener set earlier stays.
			if (mParentField != null && mParentField.valuesCount() == 0) {
				mHintText.setText(mContext
					.getString(R.string.item_location_choice)
					+ mParentField.getName());
				mHintIcon.setIcon("&#xe925");
			}
			else {
				if (mLocationConfig.getMode().equals("current")) {
					mPreSetOtherField.setOnClickListener(this);
					mHintText.setText(mContext
						.getString(R.string.item_location_current_address));
					mHintIcon.setIcon("&#xe948");
				}
				else {
					mPreSetOtherField.setOnClickListener(this);
					mHintText.setText(mContext
						.getString(R.string.item_location_choice_address));
					mHintIcon.setIcon("&#xe925");
				}
			}
		}
		else {
			mPreSetOtherField.setVisibility(View.GONE);
			mLocationArea.setVisibility(View.VISIBLE);
			LocationValue value = (LocationValue) mField.getValue(0);
			mPoi.setText(value.getValue().getPoi());
			mAddress.setText(value.getValue().getAddress());
			if (isEditable()) {
				mLocationLayout.setOnClickListener(this);
				mPoi.setOnClickListener(this);
				mAddress.setOnClickListener(this);
			}
			if (mLocationConfig.isShow_map()) {
				mLine = mMainView.findViewById(R.id.map_seperator_line);
				initMap();
				mMapLayout.setVisibility(View.VISIBLE);
				// The map area is clickable only when the field is editable; with a null listener,
				// taps do nothing.
				mMapLayout.setOnClickListener(isEditable() ? this : null);
				mLine.setVisibility(View.VISIBLE);
				if (isEditable()) {
					mMapLayout.setOnClickListener(this);
					mMapView.setOnClickListener(this);
				}
				animateCamera(value);
			}
		}

	}

	/**
	 * Moves to the stored point, for example with zoom 17, a 30 degree tilt and bearing 0, after
	 * replacing the marker with one drawn from the ic_marker bitmap.
	 */
	private void animateCamera(LocationValue value) {
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = mAMap.addMarker(new MarkerOptions()
			.position(
				new LatLng(Double.valueOf(value.getValue().getCoordinate()
					.getLat()), Double.valueOf(value.getValue()
					.getCoordinate().getLon())))
			.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(mContext.getResources(),
					R.drawable.ic_marker))).draggable(false));
		mAMap.animateCamera(CameraUpdateFactory
			.newCameraPosition(new CameraPosition(new LatLng(Double
				.valueOf(value.getValue().getCoordinate().getLat()),
				Double.valueOf(value.getValue().getCoordinate().getLon())),
				17, 30, 0)));
	}

	@NonNull
	private AMap.OnCameraChangeListener getOnCameraChangeListener() {
		return new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				mAMap.getMapScreenShot(LocationFieldViewImpl.this);
			}
		};
	}

	@Override
	public void update(Field field) {
		super.update(field);
		// Marks the field as changed and redraws after the base class has taken in the new field.
		mHasChanged = true;
		updateMapView();
	}

	@Override
	public void onClick(View v) {
		// Untagged views, such as the layouts, texts and hint row, start input; only a tag
		// starting with TAG_CLEAR clears the value.
		String tag = (String) v.getTag();
		if (tag == null) {
			if (mParentField != null && mParentField.valuesCount() == 0) {
				ToastUtil.showToast(
					mContext,
					mContext.getString(R.string.please_select_at_frist)
						+ mParentField.getName(), Toast.LENGTH_LONG);
			}
			else if (mLocationConfig.getMode().equals("current")) {
				// While the progress bar is visible a fix is already running, so repeated taps are
				// ignored until the listener hides it again.
				if (mLocationProgress.getVisibility() != View.VISIBLE) {
					mHintIcon.setVisibility(View.GONE);
					mLocationProgress.setVisibility(View.VISIBLE);
					startLocation();
				}
			}
			else {
				// Opens the picker for a result; the parent field is passed only when it holds a
				// value.
				Intent intent = new Intent(mContext,
					MapLocationChoiceActivity.class);
				intent.putExtra("EXTRA_LOCATION", mField);
				if (mParentField != null && mParentField.valuesCount() > 0) {
					intent.putExtra("EXTRA_PARENT_LOCATION", mParentField);
				}
				mContext.startActivityForResult(intent,
					ItemEditActivity.ITEM_FIELD_UPDATE_REQUEST);
			}
		}
		else if (tag.startsWith(TAG_CLEAR)) {
			// Clearing marks the field as changed, and the redraw falls back to the hint row.
			mField.clearValues();
			mHasChanged = true;
			updateMapView();
		}
	}

	/**
	 * The client is created once and then reused, while the options are rebuilt on every call:
	 * high accuracy, a 2000 ms interval, and a single fix delivered to mLocationListener.
	 */
	private void startLocation() {

		HBDebug.v("jeff", "startLocation:1");
		initMap();
		HBDebug.v("jeff", "startLocation:2");
		//初始化定位
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(mContext);
			//设置定位回调监听
			mLocationClient.setLocationListener(mLocationListener);
		}
		//初始化AMapLocationClientOption对象
		HBDebug.v("jeff", "startLocation:3");
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setInterval(2000);
		locationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(locationOption);
		HBDebug.v("jeff", "startLocation:4");
		mLocationClient.startLocation();
		HBDebug.v("jeff", "startLocation:5");
	}

	/**
	 * Returns true when there is no range, when the type is "none", when the radius is 0, when a
	 * "spec" range has no location, or for any other type; otherwise it compares the straight-line
	 * distance in metres with the radius, so with a radius of 500, a distance of 480 passes and
	 * 620 fails.
	 */
	private boolean checkRange(LatLng point) {
		LocationConfiguration.LocationRange locationRange = mLocationConfig.getRange();
		HBDebug.v("jeff", "checkRange:" + JsonParser.toJson(locationRange));
		if (locationRange == null) {
			return true;
		}
		String type = locationRange.getType();
		if (type.equals("none")) {
			return true;
		}
		else if (type.equals("spec")) {
			LocationConfiguration.Location location = locationRange.getLocation();
			double radius = locationRange.getRadius();
			if (location != null && radius != 0) {
				com.amap.api.maps2d.model.LatLng poiTarget = new com.amap.api.maps2d.model.LatLng(
					location.getCoordinate().getLat(), location.getCoordinate()
					.getLon());
				float distance = AMapUtils
					.calculateLineDistance(point, poiTarget);
				HBDebug.v("jeff", "checkRange:" + distance + " radius:"
					+ radius);
				if (distance > radius) {
					// The toast names the target POI and the radius in metres.
					String message = "请在" + location.getPoi() + "的"
						+ locationRange.getRadius() + "米范围内输入";
					ToastUtil.showToast(mContext, message, Toast.LENGTH_LONG);
					return false;
				}
			}
		}
		else if (type.equals("field")) {
			double radius = locationRange.getRadius();
			// Reads the parent's first value directly; onClick only starts a fix when the parent
			// is null or holds a value.
			LocationValue parentPoint = mParentField.getValue(0);
			com.amap.api.maps2d.model.LatLng target = new com.amap.api.maps2d.model.LatLng(
				parentPoint.getValue().getCoordinate().getLat(), parentPoint
				.getValue().getCoordinate().getLon());
			if (radius != 0) {
				float distance = AMapUtils.calculateLineDistance(point, target);
				HBDebug.v("jeff", "checkRange:" + distance + " radius:"
					+ radius);
				if (distance > radius) {
					String message = "请在"
						+ mParentField.getValue(0).getValue().getPoi() + "的"
						+ locationRange.getRadius() + "米范围内输入";
					ToastUtil.showToast(mContext, message, Toast.LENGTH_LONG);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Screenshots requested after camera moves arrive here and are not used.
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap) {

	}

	/**
	 * From this point on, every updateMapView call reports this field to mSubLocationListener.
	 */
	public void setHasAttachedLoaction() {
		mHasAttachedField = true;
		HBDebug.v("jeff", "setHasAttachedLoaction");
	}

	/**
	 * Redraws only when the parent is empty, so the hint naming the parent appears; a value of
	 * this field that is already shown is kept.
	 */
	public void setParentLocation(LocationField locationField) {
		mParentField = locationField;
		if (mParentField.valuesCount() == 0) {
			updateMapView();
		}
	}

	/**
	 * Any change of parent drops this field's own value and redraws, without setting mHasChanged.
	 */
	public void updateParentLocation(LocationField locationField) {
		mParentField = locationField;
		mField.clearValues();
		updateMapView();
	}

	public void setBundle(Bundle savedInstanceState) {
		this.mBundle = savedInstanceState;
	}

	/**
	 * For a "field" range, registers this field as dependent on the field named by
	 * range.getField_id().
	 */
	public void setSubLocationListener(ItemFieldCreator.SubLocationListener mSubLocationListener) {
		this.mSubLocationListener = mSubLocationListener;
		LocationConfiguration.LocationRange range = mLocationConfig.getRange();
		if (range != null && range.getType().equals("field")) {
			mSubLocationListener.registerParentLocation(mField.getFieldId(),
				range.getField_id());
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// In "current" mode a tap only opens MapActivity to view the field, with no result; in
		// other modes it opens the picker for a result, as onClick does.
		if (mLocationConfig.getMode().equals("current")) {
			Intent intent = new Intent(mContext, MapActivity.class);
			intent.putExtra("location", mField);
			mContext.startActivity(intent);

		}
		else {
			Intent intent = new Intent(mContext,
				MapLocationChoiceActivity.class);
			intent.putExtra("EXTRA_LOCATION", mField);
			if (mParentField != null && mParentField.valuesCount() > 0) {
				intent.putExtra("EXTRA_PARENT_LOCATION", mParentField);
			}
			mContext.startActivityForResult(intent,
				ItemEditActivity.ITEM_FIELD_UPDATE_REQUEST);
		}

	}
}
