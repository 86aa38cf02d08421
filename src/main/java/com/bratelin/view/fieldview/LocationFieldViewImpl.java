/*
 * Shows the first value of a location field on the item screen as a place name and an address.
 * When the field's configuration enables it, a fixed map centred on that point with one marker is
 * shown too. show() builds the view once, and update() refills the same widgets through
 * updateLocation(). Both share initMap(), which creates the map only the first time, and
 * animateCamera(), which redraws the marker. Every click target, including the map itself, opens
 * MapActivity with the whole field.
 */
package com.bratelin.view.fieldview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bratelin.R;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.MapActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.configuration.LocationConfiguration;
import com.jalsalio.sdk.domain.field.value.LocationValue;

/**
 * 展示详情界面中的地理位置类型字段
 * 
 */
public class LocationFieldViewImpl extends AbstractFieldView implements AMap.OnMapScreenShotListener, AMap.OnMapClickListener {
    private LinearLayout mLocationBg;
    protected TextView mPoi;
    protected TextView mAddress;
    private View mMapLayout;
    private View mLine;
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Saved state handed to the map view's onCreate. It only takes effect if setBundle is called
     * before the map is first created.
     */
    private Bundle mBundle;
    private LocationConfiguration mLocationConfig;
    private String mValue;

    /**
     * The cast throws ClassCastException unless the field is a LocationField. The configuration is
     * read once here and decides, in both show and update, whether a map appears.
     */
    public LocationFieldViewImpl(ItemActivity context, LinearLayout mainLayout, Field field) {
        super(context, mainLayout, field);
        mLocationConfig = ((LocationField) field).getConfiguration();
    }

    @Override
    public Type getType() {
        return Type.location;
    }

    @Override
    public void show() {
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_location_show, null);
        mMainLayout.addView(mMainView);
        mLocationBg = (LinearLayout) mMainView.findViewById(R.id.location);
        mPoi = (TextView) mMainView.findViewById(R.id.location_poi);
        mAddress = (TextView) mMainView.findViewById(R.id.location_address);
        mMapLayout = (View) mMainView.findViewById(R.id.map_layout);
        mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
        mSeparatorLine = (View) mMainView.findViewById(R.id.line);
        // Only the value at index 0 is shown, and a field with no values hides the whole location
        // block.
        if (mField.valuesCount() != 0) {
            LocationValue location = (LocationValue) mField.getValue(0);
            mPoi.setText(location.getValue().getPoi());
            mAddress.setText(location.getValue().getAddress());
            mPoi.setOnClickListener(this);
            mAddress.setOnClickListener(this);
            mLocationBg.setOnClickListener(this);
            if (mLocationConfig.isShow_map()) {
                // The map separator line is looked up only when a map will be shown.
                mLine = mMainView.findViewById(R.id.map_seperator_line);
                initMap();
                mMapLayout.setVisibility(View.VISIBLE);
                mMapLayout.setOnClickListener(this);
                mLine.setVisibility(View.VISIBLE);
                animateCamera(location);
            }
        } else {
            mLocationBg.setVisibility(View.GONE);
        }

        setLeftTitle();
        setLastLine();
    }
    /**
     * Refills the widgets from mField after an update. Unlike show, it makes the location block
     * visible again, since an earlier empty value may have hidden it.
     */
    public void updateLocation() {

		if (mField.valuesCount() != 0) {

			LocationValue location = (LocationValue) mField.getValue(0);
			mLocationBg.setVisibility(View.VISIBLE);
			mPoi.setText(location.getValue().getPoi());
			mAddress.setText(location.getValue().getAddress());
			mPoi.setOnClickListener(this);
			mAddress.setOnClickListener(this);
			mLocationBg.setOnClickListener(this);
			if (mLocationConfig.isShow_map()) {
				mLine = mMainView.findViewById(R.id.map_seperator_line);
				// initMap returns at once when the map already exists, so repeated updates reuse
				// one MapView and its listeners.
				initMap();
				UiSettings uiSettings = mAMap.getUiSettings();
				uiSettings.setZoomControlsEnabled(false); // 控制是否显示缩放按钮
				mMapLayout.setVisibility(View.VISIBLE);
				mMapLayout.setOnClickListener(this);
				mLine.setVisibility(View.VISIBLE);
				animateCamera(location);
			}
		} else {
			mLocationBg.setVisibility(View.GONE);
		}

	}

    private void initMap() {
        // The null check makes this body run once per view instance, so the listeners and UI
        // settings set here persist across updates.
        if (mMapView == null) {
            mMapView = (MapView) mMainView.findViewById(R.id.map);
            mMapView.onCreate(mBundle);
            // The map is released when its view leaves the window, with the item screen or a rebuild.
            mMapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mMapView.onDestroy();
                }
            });
            mAMap = mMapView.getMap();
            mMapView.setOnClickListener(this);
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false); // 控制是否显示缩放按钮
            uiSettings.setMyLocationButtonEnabled(false);
            // 关闭地图的手势交互
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setCompassEnabled(false);
          
            uiSettings.setScaleControlsEnabled(false);

            mAMap.setOnCameraChangeListener(getOnCameraChangeListener());
            // With all gestures off the map cannot be panned or zoomed, and a tap arrives here in
            // onMapClick, which opens the full map screen.
            mAMap.setOnMapClickListener(this);

        }
    }

    private void animateCamera(LocationValue location) {

        // Clearing first keeps exactly one marker on the map when the location changes.
        mAMap.clear();
        // Latitude and longitude arrive as strings and are parsed with Double.valueOf, which
        // throws NumberFormatException for non-numeric text.
        mAMap.addMarker(new MarkerOptions()
                .position(
                        new LatLng(Double.valueOf(location.getValue().getCoordinate().getLat()), Double
                                .valueOf(location.getValue().getCoordinate().getLon())))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_marker))).draggable(false));
        // The camera moves to the marker's point with zoom 17, tilt 30 and bearing 0, in the order
        // CameraPosition takes them.
        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(location
                .getValue().getCoordinate().getLat()), Double.valueOf(location.getValue().getCoordinate().getLon())),
                17, 30, 0)));

    }

    @NonNull
    private AMap.OnCameraChangeListener getOnCameraChangeListener() {
        // Both callbacks are empty, so the registered listener reacts to no camera movement.
        return new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
            }
        };
    }

    /**
     * Required by the screenshot listener interface. Nothing in this class requests a screenshot,
     * and the bitmap is ignored.
     */
    @Override
    public void onMapScreenShot(final Bitmap bitmap) {
    }

    @Override
    public void update(Field field) {
        super.update(field);
        // updateLocation reads mField, so it runs after super.update(field).
        updateLocation();
    }
    
    @Override
    public void onClick(View v) {
        // Registered on the place name, address, location background, map layout and map view.
        // Each of them passes the whole field under the key "location".
        Intent intent = new Intent(mContext, MapActivity.class);
        intent.putExtra("location", mField);
        mContext.startActivity(intent);
    }
    

    /**
     * Must be called before show or update first creates the map, because initMap reads the bundle
     * only once.
     */
    public void setBundle(Bundle bundle) {
        mBundle = bundle;

    }

    @Override
    public void onMapClick(LatLng latLng) {
    	HBDebug.v("jeff", "onMapClick");
        // Same navigation as onClick, for taps that the map delivers as map clicks.
        Intent intent = new Intent(mContext, MapActivity.class);
        intent.putExtra("location", mField);
        mContext.startActivity(intent);
    }

}
