/*
 * Lets the user pick a place on an AMap 2D map and writes it back into a LocationField returned as
 * the activity result. On startup the camera either moves to the coordinates already stored in the
 * incoming field or waits for a one-shot device location fix. When the camera settles, a reverse
 * geocode fills mCurrentLocationInfo and starts a paged POI search around that point, and the
 * results fill the list below the map. Tapping a row moves the camera there and sets
 * needPOIAddressInfo so that settle skips the geocode. Each camera move and each search result
 * re-checks the configured allowed radius, and Confirm is refused while the point is outside it.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.bratelin.R;
import com.bratelin.adapter.LocationListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.model2.LocationInfo;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.DialogShow;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.configuration.LocationConfiguration;
import com.jalsalio.sdk.domain.field.value.LocationValue;

import java.util.ArrayList;
import java.util.List;

public class MapLocationChoiceActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, OnLoadMoreListener, AdapterView.OnItemClickListener {

    // 定位代码
    private AMapLocationClient mLocationClient = null;
    /**
     * City code from the latest location fix or reverse geocode. It scopes POI searches and is
     * handed to the search screen; it stays empty until one of those callbacks has run.
     */
    private String mCurrentCityCode = "";
    private MapView mapView;
    private AMap aMap;
    private Marker mMarker;
    private View completeButton;
    private View searchButton;
    private View ll_listview_container;
    private FrameLayout mEmptyAreaFrameLayout;
    private ImageView mMarkerImageView;
    private View mMapContainer;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private ListView mListView;
    /**
     * Result of the last checkRange call. It is true when the checked point lies farther than the
     * configured radius, and onCompleteButtonClick refuses to finish while it is set.
     */
    private boolean mInvalidRadus = false;
    /**
     * Set before a camera move that should force a reverse geocode, either from startup
     * coordinates or from the my-location button. onCameraChangeFinish clears it after one use.
     */
    private boolean isLocationInfoAvailable = false;
    private TextView invalidAlertView;
    private LatLng mCenterInScreenlatLng;
    /**
     * Centre of the current POI search. onPoiSearched range-checks this point, and loadMore reuses
     * it for later pages.
     */
    private LatLng mCurrentLatLng;
    private boolean scrollFlag = false;
    /**
     * Zero-based page number of the last POI query. A fresh search resets it to 0 and each
     * load-more adds one.
     */
    private int currentPage;
    /**
     * 0 for a fresh search and 1 for load-more. putResultInAdapter reads it to choose between
     * replacing the list and appending to it.
     */
    private int currentPageCommand = 0;
    /**
     * Address of the current map centre, taken from the reverse geocode. It is offered as the
     * first list row when it differs from the first POI.
     */
    private LocationInfo mCurrentLocationInfo = new LocationInfo(true);
    private LocationListAdapter mLocationListAdapter;
    private View myLocationButton;

    /**
     * Field received through EXTRA_LOCATION. Confirm edits it in place and sends it back, and
     * checkRange reads its range configuration.
     */
    private LocationField mField;
    /**
     * Field received through EXTRA_PARENT_LOCATION. Its first value is the circle centre when the
     * range type is "field".
     */
    private LocationField mParentField;
    /**
     * Stays 0 when the incoming field has no value. Only when both mIntentLat and mIntentLng are
     * non-zero does onCreate start from them instead of the device location.
     */
    private double mIntentLat;
    private double mIntentLng;
    /**
     * Vertical pin offset used by startAnim, in the pixels that translationY works with.
     */
    private static final float MARKER_JUMP_DISTANCE = 54;
    private ObjectAnimator mJumpObjectAnimator1;
    private ObjectAnimator mJumpObjectAnimator2;
    private AnimatorSet animatorSet;
    /**
     * Set by a list tap so the next camera settle only bounces the pin and skips the reverse
     * geocode. Skipping it keeps the list and the tapped selection from being replaced.
     */
    private boolean needPOIAddressInfo = false;
    public static final String EXTRA_LOCATION = "EXTRA_LOCATION";
    public static final String EXTRA_PARENT_LOCATION = "EXTRA_PARENT_LOCATION";
    private static final int REQ_CODE_MAP_SEARCH = 24;
    /**
     * True while the map and the list are shifted up by a third of the map height through
     * mapViewMoveUp.
     */
    private boolean isMapViewScaled = false;
    /**
     * Map height in pixels, fixed in initMapView at 80% of the screen width. The list height and
     * the shift distance are both derived from it.
     */
    private int mMapViewHeight;
    private int mListViewContainerHeight;
    public static final int REQ_CODE_MAP = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init calls run in this order for a reason. initView binds mEmptyAreaFrameLayout,
        // which initMapView then resizes. initMapView creates mapView, which initAMap reads.
        // parseIntent must run before the start-point choice below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_map_choice);
        initToolBarWithTitle(R.string.title_activity_map_choice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        parseIntent();
        initView();
        initMapView(savedInstanceState);
        initAMap();
        initListView();


        // The loading dialog is closed later by the location listener or by the reverse-geocode
        // callback.
        DialogShow.showRoundProcessDialog(this, "正在加载...");
        // For example, a stored value of 30.2, 120.1 sends the camera there, and the settle then
        // geocodes that point. A coordinate of exactly 0 falls through to a device location fix.
        if (mIntentLat != 0 && mIntentLng != 0) {
            isLocationInfoAvailable = true;
            animateCamera(new LatLng(mIntentLat, mIntentLng));
        } else {
            isLocationInfoAvailable = false;
            startLocation();
        }

    }

    private void parseIntent() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            mField = (LocationField) intent.getSerializableExtra(EXTRA_LOCATION);
            mParentField = (LocationField) intent.getSerializableExtra(EXTRA_PARENT_LOCATION);
            // Only the first value of the field is used as the start point.
            if (mField.valuesCount() >0) {
                LocationValue value = mField.getValue(0);
                mIntentLat = Double.valueOf(value.getValue().getCoordinate().getLat());
                mIntentLng = Double.valueOf(value.getValue().getCoordinate().getLon());
            }
        }
    }

    private void initMapView(Bundle savedInstanceState) {
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive savedInstanceState in onCreate before getMap is called in
        // initAMap.
        mapView.onCreate(savedInstanceState);
        mMapContainer = findViewById(R.id.rl_map_container);

        //设置mapView的height将其调至屏幕宽度的80%。
        mMapViewHeight = (int) (HBUtils.getScreenWidth(this) * 0.8);
        setMapViewHeight(mMapViewHeight);
        // The placeholder takes the map's height so that the list container laid out below it
        // starts under the map.
        mEmptyAreaFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMapViewHeight));


    }






    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View heights are only known after layout, so the list height is recomputed whenever the
        // window gains or loses focus, not in onCreate.
        setListViewHeight();
    }

    private void setListViewHeight() {
        int toolbarHeight = getActionBarToolbar().getHeight();
        int statusBarHeight = HBUtils.getStatusbarHeight(this);
        // The list is made one third of a map height taller than the space left below the map, so
        // it still reaches the bottom once mapViewMoveUp lifts it. For example, a 1920 px screen
        // minus a 168 px toolbar, a 72 px status bar and an 864 px map, plus 288, gives 1104 px.
        mListViewContainerHeight = HBUtils.getScreenHeight(this) - toolbarHeight - statusBarHeight - mMapViewHeight + mMapViewHeight / 3;
        mListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mListViewContainerHeight));
    }

    private void setMapViewHeight(int mapViewHeight) {
        // This cast requires the map container's parent to be a RelativeLayout; any other parent
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapContainer.getLayoutParams();
        layoutParams.height = mapViewHeight;
        mMapContainer.setLayoutParams(layoutParams);
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mapViewHeight));
    }

    public void mapViewMoveUp() {
        // Both views move by the same integer third of the map height over 100 ms, for example
        // -288 px for an 864 px map. Only translation changes, so the layout itself is not redone.
        ObjectAnimator animatorMapView = ObjectAnimator.ofFloat(mMapContainer, "translationY", 0, -mMapViewHeight / 3);
        ObjectAnimator animatorListView = ObjectAnimator.ofFloat(ll_listview_container, "translationY", 0, -(mMapViewHeight / 3));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.play(animatorMapView).with(animatorListView);
        animatorSet.start();

    }

    public void mapViewMoveDown() {
        // Exact reverse of mapViewMoveUp, returning both views from minus a third of the map
        // height back to 0.
        ObjectAnimator animatorMapView = ObjectAnimator.ofFloat(mMapContainer, "translationY", -mMapViewHeight / 3, 0);
        ObjectAnimator animatorListView = ObjectAnimator.ofFloat(ll_listview_container, "translationY", -(mMapViewHeight / 3), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.play(animatorMapView).with(animatorListView);
        animatorSet.start();
    }

    /**
     * Must run before initMapView, which sets layout params on mEmptyAreaFrameLayout bound here.
     */
    private void initView() {
        myLocationButton = bindView(R.id.mylocation);
        myLocationButton.setOnClickListener(this);
        ll_listview_container = bindView(R.id.ll_listview_container);
        mEmptyAreaFrameLayout = (FrameLayout) bindView(R.id.fl_empty_area);

        mMarkerImageView = (ImageView) bindView(R.id.iv_map_marker);
        completeButton = bindView(R.id.complete_button);
        searchButton = bindView(R.id.imageBtn_search);
        invalidAlertView = (TextView) bindView(R.id.invalid_radius);
        completeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

    }

    private void initListView() {
        mListView = (ListView) bindView(R.id.listview);
        mListView.setOnItemClickListener(this);
        mLocationListAdapter = new LocationListAdapter(this);
        mListView.setAdapter(mLocationListAdapter);

        // The listener returns false so the ListView still scrolls and handles clicks. It only
        // watches vertical drags to decide when to shift the map.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A negative difference means the finger moved down. With the list at its
                        // top and the map lifted, that lowers the map again.
                        if (downY - event.getY() < 0) {
                            if (isMapViewScaled && mListView.getFirstVisiblePosition() == 0 && Math.abs(downY - event.getY()) > 50) {
                                mapViewMoveDown();
                                isMapViewScaled = false;
                            }
                        } else {
                            // A finger moving up by more than 50 px while the first row is visible
                            // lifts the map. For example, a press at y=400 dragged to y=340 gives
                            // 60 and triggers mapViewMoveUp.
                            if (mListView.getFirstVisiblePosition() == 0 && Math.abs(downY - event.getY()) > 50) {
                                mapViewMoveUp();
                                isMapViewScaled = true;
                            }
                        }
                        break;

                }
                return false;
            }
        });

        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.test_list_view_frame);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {


            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }


        });
        // The load-more footer calls loadMore, which requests the next page of the current search.
        ptrClassicFrameLayout.setOnLoadMoreListener(this);
    }

    private void toSearchActivity() {
        Intent intent = new Intent(this, MapSearchActivity.class);
        // Passes the current city code, which is empty if no location fix or geocode has run yet.
        intent.putExtra("EXTRA_KEY_CITY_CODE", mCurrentCityCode);
        startActivityForResult(intent, REQ_CODE_MAP_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_MAP_SEARCH && resultCode == RESULT_OK) {
            // A picked search result only moves the camera. The settle that follows does the
            // reverse geocode and the POI search for that point.
            LocationInfo info = (LocationInfo) data.getSerializableExtra("EXTRA_KEY_LOCATION_INFO");
            LogUtil.d(TAG, "onActivityResult: " + JsonParser.toJson(info));
            if (info != null) {
                animateCamera( new LatLng(info.getLatitude(), info.getLongitude()));
            }
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        if (aMap == null) {
            // 获取地图控件引用
            aMap = mapView.getMap();
        }
        // Every finished camera move goes through this listener, which drives the
        // geocode-then-search chain.
        aMap.setOnCameraChangeListener(getOnCameraChangeListener());
        UiSettings uiSettings = aMap.getUiSettings();
        // The built-in zoom controls and my-location button are turned off; myLocationButton in
        // the layout calls startLocation instead.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        mCenterInScreenlatLng = aMap.getProjection().fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
    }

    @NonNull
    private AMap.OnCameraChangeListener getOnCameraChangeListener() {
        return new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // When a location-driven move settles, the pin bounces and the target is reverse
                // geocoded, and the flag is cleared so later moves are not treated the same way.
                if (isLocationInfoAvailable) {
                    startAnim();
                    startGeocodeSearch(cameraPosition.target);
                    isLocationInfoAvailable = false;
                }
                // A settle caused by a list tap only bounces the pin, which keeps the tapped row
                // selected. Any other settle reverse geocodes the new centre.
                if (needPOIAddressInfo) {
                    startAnim();
                    needPOIAddressInfo = false;
                } else {
                    startGeocodeSearch(cameraPosition.target);
                }
            }
        };
    }

    private void startGeocodeSearch(LatLng target) {
        LogUtil.d(TAG, "startGeocodeSearch: target= " + JsonParser.toJson(target));
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        // Looks up the address within 200 m of the target, with coordinates given in AMap's own
        // system.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(target.latitude, target.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                LogUtil.d(TAG, "onRegeocodeSearched: rCode= " + rCode);
                if (result != null && result.getRegeocodeAddress() != null) {
                    LogUtil.d(TAG, "onRegeocodeSearched: reuslt = " + result.getRegeocodeAddress());
                    LogUtil.d(TAG, "onRegeocodeSearched: getFormatAddress = " + result.getRegeocodeAddress().getFormatAddress());
                }
                // The loading dialog closes on every callback, whether it succeeded or failed.
                DialogShow.closeDialog();
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        List<PoiItem> pois = regeocodeAddress.getPois();
                        // With no nearby POIs, nothing is updated and no list search starts, so
                        // the previous list stays.
                        if (!HBUtils.isEmpty(pois)) {
                            // The nearest POI's title becomes the short address, while the
                            // coordinates come from the query point, which is the camera target
                            // itself and not the POI.
                            PoiItem poi = regeocodeAddress.getPois().get(0);
                            mCurrentLocationInfo.setAddress(poi.getTitle());
                            mCurrentLocationInfo.setAddressDetail(regeocodeAddress.getFormatAddress());
                            mCurrentLocationInfo.setLatitude(query.getPoint().getLatitude());
                            mCurrentLocationInfo.setLongitude(query.getPoint().getLongitude());
                            mCurrentCityCode = regeocodeAddress.getCityCode();
                            mCurrentLatLng = target;
                            // Command 0 starts a fresh first page around the geocoded point.
                            doSearchQuery(0, mCurrentCityCode, target);
                        }
                    } else {
                        show(R.string.tips_message_cannot_located);
                    }
                } else {
                    show(R.string.tips_message_cannot_located);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // The call is asynchronous, and the result arrives in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void startAnim() {
        // The pin moves down by MARKER_JUMP_DISTANCE and back, taking 200 ms in all.
        mJumpObjectAnimator1 = ObjectAnimator.ofFloat(mMarkerImageView, "translationY", 0, MARKER_JUMP_DISTANCE);
        mJumpObjectAnimator2 = ObjectAnimator.ofFloat(mMarkerImageView, "translationY", MARKER_JUMP_DISTANCE, 0);
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        // after() makes mJumpObjectAnimator1 run first and mJumpObjectAnimator2 second, each for
        // 100 ms.
        animatorSet.play(mJumpObjectAnimator2).after(mJumpObjectAnimator1);
        animatorSet.start();
    }

    private void checkRange(LatLng mSearchLatLng) {
        // The flag is reset first, so a missing range or a zero radius leaves the point valid.
        mInvalidRadus = false;
        LocationConfiguration mLocationConfiguration = mField.getConfiguration();
        LocationConfiguration.LocationRange range = mLocationConfiguration.getRange();

        HBDebug.v("dev", "checkRange:" + JsonParser.toJson(range));
        if (range != null) {
            String rangeType = range.getType();
            // Only the range types "spec" and "field" set a limit; "none" or any other value
            // leaves the point valid.
            if (!rangeType.equals("none")) {
                if (rangeType.equals("spec")) {
                    LocationConfiguration.Location location = range.getLocation();
                    double radius = range.getRadius();
                    // A missing centre or a radius of 0 means no limit for "spec".
                    if (location != null && radius != 0) {
                        LatLng latLng = new LatLng(location.getCoordinate().getLat(), location.getCoordinate().getLon());
                        // Straight-line distance in metres. For example, a radius of 500 and a
                        // distance of 620 mark the point invalid, while 480 keeps it valid.
                        float distance = AMapUtils.calculateLineDistance(mSearchLatLng, latLng);
                        HBDebug.v("dev", "checkRange:" + distance + " radius:" + radius);
                        if (distance > radius) {
                            mInvalidRadus = true;
                        }
                    }
                } else if (rangeType.equals("field")) {
                    double radius = range.getRadius();

                    // For "field", the circle is centred on the parent field's first stored value.
                    LocationValue parentValue = mParentField.getValue(0);
                    LatLng latLng = new LatLng(parentValue.getValue().getCoordinate().getLat(), parentValue.getValue().getCoordinate().getLon());
                    if (radius != 0) {
                        float dis = AMapUtils.calculateLineDistance(mSearchLatLng, latLng);
                        HBDebug.v("dev", "checkRange:" + dis + " radius:" + radius);
                        if (dis > radius) {
                            mInvalidRadus = true;
                        }
                    }
                }

            }
        }

        // Shows or hides the red notice to match the new result.
        if (!mInvalidRadus) {
            hideInvalidRadusView();
        } else {
            showInvalidRadusView();
        }

    }

    private void showInvalidRadusView() {
        invalidAlertView.setVisibility(View.VISIBLE);
        LocationConfiguration mLocationConfiguration = mField.getConfiguration();
        LocationConfiguration.LocationRange range = mLocationConfiguration.getRange();


        // The notice names the parent POI when the parent has a value, and otherwise the
        // configured "spec" location, together with the radius in metres.
        if (mParentField != null && mParentField.valuesCount() > 0){
            invalidAlertView.setText("请在" + mParentField.getValue(0).getValue().getPoi() + "的" + range.getRadius() + "米范围内输入");
        } else {
            LocationConfiguration.Location location = range.getLocation();
            invalidAlertView.setText("请在" + location.getPoi() + "的" + range.getRadius() + "米范围内输入");
        }
    }

    private void hideInvalidRadusView() {
        invalidAlertView.setVisibility(View.GONE);
    }


    private void doSearchQuery(int command, String cityCode, LatLng latLng) {
        LogUtil.d(TAG, "doSearchQuery: ");
        // Command 0 shows the loading view and restarts at page 0, while any other command
        // advances one page. For example, a fresh search followed by two load-mores asks for page
        // 2.
        currentPageCommand = command;
        if (command == 0) {
            showLoadingView();
            currentPage = 0;
        } else {
            currentPage++;
        }

        // POI category names joined by "|" restrict the search to these types.
        String searchType = "汽车服务|汽车销售|汽车维修|摩托车服务|" +
                "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|" +
                "住宿服务|风景名胜|商务住宅|政府机构及社会团体|" +
                "科教文化服务|交通设施服务|金融保险服务|道路附属设施|" +
                "地名地址信息|公共设施";

        // The empty keyword means results come from the category list and the bound alone. The new
        // query replaces the field, which onPoiSearched compares against.
        query = new PoiSearch.Query("", searchType, cityCode);
        // The page size of 20 matches the full-page checks in putResultInAdapter.
        query.setPageSize(20);
        query.setPageNum(currentPage);
        query.setCityLimit(true);
        poiSearch = new PoiSearch(this, query);
        // Limits results to a 3000 m circle around the given point.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 3000));
        poiSearch.setOnPoiSearchListener(this);
        // Asynchronous; results come back through onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // The empty or loading view is hidden before the outcome is known, and a failure sets the
        // empty view again below.
        setHidenEmptyView();
        HBDebug.v("dev", "onPoiSearched");
        // The range check uses the search centre, so the alert matches the point that was
        // geocoded.
        checkRange(mCurrentLatLng);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {
                // Results for an older query are dropped because each search replaces the query
                // field. A mismatch leaves the list untouched.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键词相关的城市信息
                    List<LocationInfo> mResult = new ArrayList<>();

                    int i = 0;
                    for (PoiItem poiItem : poiItems) {
                        //输出
                        HBDebug.v("dev", "poiItem" + i + ":" + JsonParser.toJson(poiItem));
                        i++;
                        // Builds city plus district, adds the province in front unless the text
                        // already starts with it, and adds the snippet at the end unless it
                        // already ends with it. For example, province P, city C, district D and
                        // snippet S give "PCDS", while a city name that already begins with P is
                        // not given P twice.
                        String addressInfo = poiItem.getCityName() + poiItem.getAdName();
                        if (!addressInfo.startsWith(poiItem.getProvinceName()))
                            addressInfo = poiItem.getProvinceName() + addressInfo;
                        if (!addressInfo.endsWith(poiItem.getSnippet()))
                            addressInfo = addressInfo + poiItem.getSnippet();
                        mResult.add(new LocationInfo(poiItem.getTitle(), addressInfo, poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                    }
                    if (!HBUtils.isEmpty(mResult))
                        putResultInAdapter(mResult);
                    else {
                        setEmptyView(R.string.empty_map_search_result);
                    }
                }

            } else {
                setEmptyView(R.string.empty_map_search_result);
            }
        } else {
            setEmptyView(R.string.empty_map_search_result);
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void loadMore() {
        doSearchQuery(1, mCurrentCityCode, mCurrentLatLng);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    private void putResultInAdapter(List<LocationInfo> mResult) {
        // On a fresh page the geocoded centre is put first when its address differs from the first
        // POI's title. maxLen then grows to 21, so a full page is still recognised.
        if (currentPageCommand == 0) {
            int maxLen = 20;

                if (!mCurrentLocationInfo.getAddress().equals(mResult.get(0).getAddress())) {
                    mResult.add(0, mCurrentLocationInfo);
                    maxLen++;
                }
            // For example, 20 POIs plus the centre make 21 rows and load-more stays on, while 14
            // POIs plus the centre make 15 and turn it off.
            mLocationListAdapter.setData(mResult);
            // Row 0 is selected so that Confirm picks the centre or the nearest POI by default.
            mLocationListAdapter.setSelected(0);
            ptrClassicFrameLayout.refreshComplete();
            if (mResult.size() == maxLen) {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
            } else {
                ptrClassicFrameLayout.setLoadMoreEnable(false);
            }
        } else {
            mLocationListAdapter.appendData(mResult);
            // Only a full page of 20 suggests more results remain, so a shorter page ends
            // load-more.
            if (mResult.size() == 20) {
                ptrClassicFrameLayout.loadMoreComplete(true);
            } else {
                ptrClassicFrameLayout.loadMoreComplete(false);
            }
        }

    }

    private void startLocation() {
        LogUtil.d(TAG, "startLocation: ");
        // Any earlier client is destroyed so that only one listener receives fixes.
        if (mLocationClient != null)
            mLocationClient.onDestroy();
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        // A single fix is requested; the listener then moves the camera, which leads to the
        // geocode and the search.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }

    /**
     * 定位监听
     * 定位是个耗时操作，代码运行时间不确定
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation aMapLocation) {
            DialogShow.closeDialog();
            if (aMapLocation != null) {
                LogUtil.d(TAG, "onLocationChanged: aMaplocation =" + aMapLocation.toStr());
                // The city code is taken even when the fix reports an error.
                mCurrentCityCode = aMapLocation.getCityCode();
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // The previous marker is removed so that only one my-location marker is ever
                    // shown.
                    if (mMarker != null)
                        mMarker.remove();
                    mMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_mylocation)))
                            .draggable(false));
                    mCurrentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // animateCamera also range-checks the fix, and the settle that follows
                    // geocodes the spot.
                    animateCamera(mCurrentLatLng);
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
        if (mLocationClient != null){
            mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
            mapView.onDestroy();
        }
        if (mLocationClient != null) {
            //销毁定位，所有资源会被释放。
            // 非按键退出，只是该Activity退到后台，尽量不要调用销毁定位
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            toSearchActivity();
        } else if (v == completeButton) {
            onCompleteButtonClick();

        } else if (v == myLocationButton) {
            DialogShow.showRoundProcessDialog(this, "正在定位...");
            // The flag makes the settle after this fix force a reverse geocode and a new list.
            isLocationInfoAvailable = true;
            startLocation();
        }
    }

    private void onCompleteButtonClick() {
        // A point outside the allowed radius blocks Confirm with a long toast.
        if (mInvalidRadus) {
            ToastUtil.showToast(this, getString(R.string.alert_invalid_address), Toast.LENGTH_LONG);
            return;
        }
        if (mLocationListAdapter == null ) {
            ToastUtil.showToast(this, getString(R.string.alert_loading_location), Toast.LENGTH_LONG);
            return ;
        }
        // The selected row is null until a search has filled the list.
        LocationInfo locationInfo = mLocationListAdapter.getSelectedItem();
        if (locationInfo == null){
            ToastUtil.showToast(this, getString(R.string.alert_loading_location), Toast.LENGTH_LONG);
            return;
        }
        LocationValue value = new LocationValue();
        LocationValue.Coordinate coordinate = new LocationValue.Coordinate();
        coordinate.setLat(locationInfo.getLatitude());
        coordinate.setLon(locationInfo.getLongitude());
        LocationValue.Location location = new LocationValue.Location();
        location.setCoordinate(coordinate);
        // The short name goes into poi and the full address into address, matching what the list
        // showed.
        location.setPoi(locationInfo.getAddress());
        location.setAddress(locationInfo.getAddressDetail());
        value.setValue(location);
        // Clearing first leaves the field with exactly one value, the chosen point.
        mField.clearValues();
        mField.addValue(value);
        Intent intent = new Intent();
        // The caller reads the updated field from the "fieldUpdate" extra.
        intent.putExtra("fieldUpdate", mField);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //不要再次获取经纬度
        needPOIAddressInfo = true;
        LocationInfo item = mLocationListAdapter.getItem(position);
        // Moving the camera to the row leads to a settle that, because of the flag set above, only
        // bounces the pin.
        animateCamera(new LatLng(item.getLatitude(), item.getLongitude()));
        mLocationListAdapter.setSelected(position);
    }

    private void animateCamera(LatLng latLng) {
        LogUtil.d(TAG, "animateCamera: " + JsonParser.toJson(latLng));
        // Fixed zoom 17, tilt 30° and bearing 0 on every move.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17f, 30f, 0f)));
        // The range is checked against the target at once, before the camera animation finishes.
        checkRange(latLng);
    }


}
