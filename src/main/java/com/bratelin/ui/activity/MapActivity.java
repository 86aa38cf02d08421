/*
 * Shows the first location in the LocationField passed with the launching intent as a marker on an
 * AMap 2D map, and lets the user hand navigation to that point over to an installed map app.
 * onCreate sets up the MapView and its listeners, then setData adds the marker, animates the
 * camera to it and opens the marker's info window. The camera listener sets mMapLoaded once a
 * camera move finishes, and until then the info window's navigator button only shows a loading
 * toast. After that, getAppInfoByPak finds which packages in mapApps are installed, the bottom
 * dialog lists them, and onMapSelect builds the navigation intent for the chosen one.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.dialog.ChoiceMapBottomDialog;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.value.LocationValue;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, ChoiceMapBottomDialog.OnMapChoseListener {

    private AMap mAMap;
    private MapView mMapView;

    /**
     * The info window view is inflated on the first getInfoWindow call, and every later call
     * returns this same view.
     */
    private View mInfoWindow = null;
    private LocationField mField;

    public static final String EXTRA_LOCATION = "location";
    /**
     * This is the single marker added by animateCamera. It is kept so its info window can be
     * opened right after it is added.
     */
    private Marker mMaker;

    private ChoiceMapBottomDialog mChoiceMapBottomDialog;
    /**
     * These are the package names of the map apps that navigation can be handed to. onMapSelect
     * dispatches on each package's index here, so reordering this array changes which intent each
     * app receives.
     */
    public static String[] mapApps = {"com.baidu.BaiduMap",
            "com.autonavi.minimap",
            "com.google.android.apps.maps"};

    /**
     * The camera listener sets this when a camera move finishes, and navigator refuses to open the
     * app chooser until then.
     */
    private boolean mMapLoaded = false;

    private void sogouMap() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_map);
        initToolBarWithTitle(R.string.item_map);
        // initView must run before setData, because setData adds a marker to mAMap, which initView
        // obtains from the MapView.
        initView(savedInstanceState);
        setData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to receive each of the activity's lifecycle callbacks so it can resume,
        // pause, save state and release the map.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    protected void initView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map);
        // The saved state is handed to MapView.onCreate before getMap is used.
        mMapView.onCreate(savedInstanceState);

        mAMap = mMapView.getMap();
        UiSettings settings = mAMap.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setAllGesturesEnabled(true);
        settings.setMyLocationButtonEnabled(false);

        mAMap.setInfoWindowAdapter(this);
        mAMap.setOnInfoWindowClickListener(this);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnCameraChangeListener(getOnCameraChangeListener());
    }

    private void setData() {
        // The intent must carry a LocationField under EXTRA_LOCATION, and only its value at index
        // 0 is shown.
        mField = (LocationField) getIntent().getSerializableExtra(EXTRA_LOCATION);
        LocationValue value = mField.getValue(0);
        animateCamera(value);
    }

    private void animateCamera(LocationValue value) {

        // The marker title is the POI name and the snippet is the address, which getInfoWindow
        // puts into the address text.
        mMaker = mAMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(value.getValue().getCoordinate().getLat()),
                        Double.valueOf(value.getValue().getCoordinate().getLon())))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker)))
                .title(value.getValue().getPoi())
                .snippet(value.getValue().getAddress())
                .draggable(false));

        // The camera position uses zoom 17, tilt 30 degrees and bearing 0. When this animation
        // finishes, the camera listener sets mMapLoaded.
        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(value.getValue().getCoordinate().getLat(),
                        value.getValue().getCoordinate().getLon()),
                17, 30, 0)));

        // Opening the info window right away shows the navigator button without waiting for a
        // marker tap.
        mMaker.showInfoWindow();
    }


    @Override
    public View getInfoWindow(final Marker marker) {
        // The view is built only once. Its address text comes from the marker passed on this first
        // call, and later calls return the same view unchanged.
        if (mInfoWindow == null) {
            mInfoWindow = LayoutInflater.from(this)
                    .inflate(R.layout.field_location_info_window, null);
            TextView navigator = (TextView) mInfoWindow.findViewById(R.id.navigator);
            TextView address = (TextView) mInfoWindow.findViewById(R.id.address);
            address.setText(marker.getSnippet());
            navigator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigator();
                }
            });
        }
        return mInfoWindow;
    }

    private void navigator() {
        if (mMapLoaded) {
            ArrayList<MapInfo> mapInfos = getAppInfoByPak();
            // An empty list means none of the packages in mapApps is installed, so a toast asks
            // the user to install one.
            if (mapInfos.isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.please_install_map_app), Toast.LENGTH_LONG);
            } else {
                // The dialog is created lazily and reused. Each call refreshes it with the apps
                // installed at that moment.
                if (mChoiceMapBottomDialog == null) {
                    mChoiceMapBottomDialog = new ChoiceMapBottomDialog(this);
                    mChoiceMapBottomDialog.setOnMapChoseListener(this);
                }
                mChoiceMapBottomDialog.setData(mapInfos);
                mChoiceMapBottomDialog.show();
            }
        } else {
            ToastUtil.showToast(this, getString(R.string.alert_loading_location), Toast.LENGTH_LONG);
        }
    }


    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves the display to the custom view from getInfoWindow.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        navigator();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map's default marker-click handling run.
        return false;
    }

    /**
     * This is the row model for the chooser dialog and holds the label, icon and package name of
     * one installed map app.
     */
    public class MapInfo {
        private Drawable appIcon;
        private String appName;
        private String packageName;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public Drawable getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(Drawable appIcon) {
            this.appIcon = appIcon;
        }
    }

    /**
     * Every installed package is checked against each entry of mapApps, so results come in the
     * order of the installed-package list, not the order of mapApps.
     */
    public ArrayList<MapInfo> getAppInfoByPak() {
        ArrayList<MapInfo> mapInfos = new ArrayList<>();
        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            for (int i = 0; i < mapApps.length; i++) {
                String packageName = mapApps[i];
                if (packageName.equals(packageInfo.packageName)) {
                    MapInfo tmpInfo = new MapInfo();
                    tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
                    tmpInfo.setPackageName(packageInfo.packageName);
                    tmpInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(pm));
                    mapInfos.add(tmpInfo);
                }
            }
        }
        return mapInfos;
    }

    @Override
    public void onMapSelect(MapInfo mapInfo) {
        // Each branch compares against a fixed index of mapApps, and a package not in the array
        // starts nothing.
        if(mapInfo.getPackageName().equals(mapApps[0])){
            baiduMap();
        }else if(mapInfo.getPackageName().equals(mapApps[1])){
            gaodeMap();
        }else if(mapInfo.getPackageName().equals(mapApps[2])){
            googleMap();
        }
    }


    private void baiduMap() {
        try {
            LocationValue value = mField.getValue(0);
            StringBuffer addressIntent = new StringBuffer();
            // The URI carries the destination as lat,lng with a fixed name, driving mode, and an
            // optional region and source, followed by an Intent fragment naming the scheme and
            // package. Intent.getIntent parses this string into the Intent that is started.
            addressIntent.append("intent://map/direction?");
            addressIntent.append("destination=latlng:");
            addressIntent.append(value.getValue().getCoordinate().getLat());
            addressIntent.append(",");
            addressIntent.append(value.getValue().getCoordinate().getLon());
            addressIntent.append("|name:我的目的地");
            addressIntent.append("&mode=driving");
            if (value.getValue().getCityname() != null) {
                addressIntent.append("&region=" + value.getValue().getCityname());
            }
            if (value.getValue().getAddress() != null) {
                addressIntent.append("&src=" + value.getValue().getAddress());
            }
            addressIntent.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            // If parsing throws URISyntaxException, it is caught below and no activity is started.
            Intent intent = Intent.getIntent(addressIntent.toString());
            startActivity(intent);
        } catch (URISyntaxException e) {
        }
    }

    private void gaodeMap() {
        LocationValue value = mField.getValue(0);
        StringBuffer addressIntent = new StringBuffer();
        // The URI carries lat and lon, an optional sourceApplication set to this app's label, a
        // fixed name, driving mode, an optional poiname taken from the address, and the fixed dev
        // and style parameters.
        addressIntent.append("androidamap://navi?");
        addressIntent.append("lat=");
        addressIntent.append(value.getValue().getCoordinate().getLat());
        addressIntent.append("&lon=");
        addressIntent.append(value.getValue().getCoordinate().getLon());
        if (getApplicationName() != null) {
            addressIntent.append("&sourceApplication=" + getApplicationName());
        }
        addressIntent.append("&name=我的目的地");
        addressIntent.append("&mode=driving");
        if (value.getValue().getAddress() != null) {
            addressIntent.append("&poiname=" + value.getValue().getAddress());
        }
        addressIntent.append("&dev=1&style=2");

        Uri uri = Uri.parse(addressIntent.toString());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is limited to the package at mapApps[1], so only that app can handle it.
        it.setPackage("com.autonavi.minimap");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    /**
     * Reads this app's own label through the application context's package manager.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    private void tencentMap() {
    }

    @NonNull
    private AMap.OnCameraChangeListener getOnCameraChangeListener() {
        return new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // navigation is only offered once the map has finished moving to the marker
                mMapLoaded = true;
            }

        };
    }

    /**
     * The navigation URI has the form q=lat,lon, and the intent is limited to the package at
     * mapApps[2].
     */
    private void googleMap() {
        LocationValue value = mField.getValue(0);
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + value.getValue().getCoordinate().getLat() + ","
                + value.getValue().getCoordinate().getLon());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mapIntent);
    }
}
