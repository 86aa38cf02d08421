/*
 * Runs a location-picker screen built on an AMap 2D map. The map's center comes either from
 * coordinates in the launching Intent or from a one-shot location fix. Each time the camera stops
 * moving, the new target is reverse-geocoded, and that in turn starts a nearby POI search. The
 * list shows the geocoded center as its first row, followed by 20-per-page POI results, with more
 * pages loaded on demand. Tapping a row moves the camera without re-geocoding; the search button
 * opens MapSearchActivity, whose result moves the camera. The complete button returns the selected
 * LocationInfo and the caller's callback string through setResult.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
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
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.DialogShow;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Every callback here (clicks, POI search results, load-more and list item taps) is routed to this
 * activity itself, so shared fields such as query, currentPage and the two boolean flags steer how
 * each asynchronous answer is handled.
 */
public class JSMapActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, OnLoadMoreListener, AdapterView.OnItemClickListener {

    /**
     * Request code that start() uses, so the caller's onActivityResult can recognise this screen's
     * result.
     */
    public static final int REQ_CODE_MAP = 25;
    private static final int REQ_CODE_MAP_SEARCH = 24;
    /**
     * The same key carries the returned LocationInfo out of this screen and is also read from
     * MapSearchActivity's result in onActivityResult.
     */
    public static final String EXTRA_KEY_LOCATION_INFO = "EXTRA_KEY_LOCATION_INFO";
    /**
     * Only start() writes these two extras; a missing extra reads back as 0, which onCreate treats
     * as "no position supplied".
     */
    private static final String EXTRA_KEY_LAT = "EXTRA_KEY_LAT";
    private static final String EXTRA_KEY_LNG = "EXTRA_KEY_LNG";
    /**
     * Opaque string that is copied from the launching Intent into the result Intent without being
     * read.
     */
    public static final String EXTRA_KEY_CALLBACK = "EXTRA_KEY_CALLBACK";

    private View myLocationButton;
    private View completeButton;
    private View searchButton;
    private ListView mListView;
    private LocationListAdapter mLocationListAdapter;

    /**
     * Starts empty and is filled by a location fix or by a reverse geocode; it scopes both the POI
     * query and the search activity.
     */
    private String mCurrentCityCode = "";

    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Zero-based page index for the POI query; it is reset to 0 for a fresh search and incremented
     * on each load-more.
     */
    private int currentPage;
    /**
     * Holds 0 for a first-page search and 1 for load-more; it is kept as a field because the page
     * results arrive asynchronously and are handled in showNoSearchResult and putResultInAdapter.
     */
    private int currentPageCommand = 0;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private FrameLayout mEmptyAreaFrameLayout;

    //Map相关
    private MapView mapView;
    private AMap aMap;
    private LatLng mCenterInScreenlatLng;
    /**
     * Target of the last successful geocode or location fix; loadMore reuses it as the search
     * center, so it must be set before load-more is enabled.
     */
    private LatLng mCurrentLatLng;
    private ImageView mMarkerImageView;
    private ObjectAnimator mJumpObjectAnimator1;
    private ObjectAnimator mJumpObjectAnimator2;
    /**
     * Distance of the marker jump, applied as translationY in pixels.
     */
    private static final float MARKER_JUMP_DISTANCE = 54.0f;
    private AnimatorSet animatorSet;
    /**
     * Set to 80% of the screen width in initMapView.
     */
    private int mMapViewHeight;
    private View mMapContainer;
    private View ll_listview_container;
    private int mListViewContainerHeight;   //listview可展示的高度

    /**
     * A single object that is updated in place by every successful geocode and inserted as row 0
     * of each first page.
     */
    private LocationInfo mCurrentLocationInfo = new LocationInfo(true);

    private AMapLocationClient mLocationClient = null;
    /**
     * Set true when the target comes from the Intent or from the my-location button;
     * onCameraChangeFinish consumes it once.
     */
    private boolean isLocationInfoAvailable = false;     //当前是否可以使用定位点刷新POI搜索列表
    private boolean scrollFlag = false;

    /**
     * Both coordinates must be non-zero for the Intent position to be used.
     */
    private double mIntentLat = 0;
    private double mIntentLng = 0;
    private String mCallBackStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initToolBarWithTitle(R.string.title_activity_map, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // parseIntent runs before the branch below reads the coordinates; initView must run before
        // initMapView, because initMapView resizes mEmptyAreaFrameLayout, which initView binds.
        parseIntent();
        initView();

        initMapView(savedInstanceState);

        initAMap();

        initListView();

        // This dialog is closed by either onRegeocodeSearched or onLocationChanged, whichever
        // answers first.
        DialogShow.showRoundProcessDialog(this, "正在加载...");
        // A position where either coordinate is exactly 0 falls through to a location fix instead.
        if (mIntentLat != 0 && mIntentLng != 0) {
            isLocationInfoAvailable = true;
            animateCamera(new LatLng(mIntentLat, mIntentLng));
        } else {
            isLocationInfoAvailable = false;
            // The fix's camera move leads to a geocode through the non-flagged path of
            // onCameraChangeFinish.
            startLocation();
        }

    }

    private void parseIntent() {
        // Missing extras yield 0 for the coordinates and null for the callback string.
        if (getIntent() != null) {
            Intent intent = getIntent();
            mIntentLat = intent.getDoubleExtra(EXTRA_KEY_LAT, 0);
            mIntentLng = intent.getDoubleExtra(EXTRA_KEY_LNG, 0);
            mCallBackStr = intent.getStringExtra(EXTRA_KEY_CALLBACK);

            LogUtil.d(TAG, "parseIntent: mIntentLat=" + mIntentLat);
            LogUtil.d(TAG, "parseIntent: mIntentLng=" + mIntentLng);
        }
    }

    private void initMapView(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its lifecycle forwarded: onCreate here, and onResume, onPause,
        // onSaveInstanceState and onDestroy further below.
        mapView.onCreate(savedInstanceState);// 必须要写

        //地图高度为屏幕宽度的80%
        mMapContainer = findViewById(R.id.rl_map_container);
        // For example, a 1080 px wide screen gives a map height of 864 px.
        mMapViewHeight = (int) (HBUtils.getScreenWidth(this) * 0.8);
        setMapViewHeight(mMapViewHeight);
        //空白占位区域与地图等高
        mEmptyAreaFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, mMapViewHeight
        ));



    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The toolbar has a real height only after layout, so the list height is computed here
        // rather than in onCreate; it is recomputed on every focus change.
        setListViewHeight();

    }

    /**
     * 设置listview 高度
     */
    private void setListViewHeight() {
        final int actionBarHeight = getActionBarToolbar().getHeight();
        final int statusBarHeight = HBUtils.getStatusbarHeight(this);
        // This is the space below the map once the map is shifted up by a third. For example, with
        // a 1920 screen, a 168 toolbar, a 72 status bar and an 864 map: 1920-168-72+288-864 = 1104
        // px.
        mListViewContainerHeight = HBUtils.getScreenHeight(this) - actionBarHeight - statusBarHeight + mMapViewHeight / 3 - mMapViewHeight;
        mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, mListViewContainerHeight));
    }

    private void setMapViewHeight(int mapViewHeight) {
        // The cast requires the container to carry RelativeLayout parameters; any other parent
        // type would throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapContainer.getLayoutParams();
        layoutParams.height = mapViewHeight;
        mMapContainer.setLayoutParams(layoutParams);
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, mapViewHeight));
    }

    /**
     * True while the map and list are shifted up by a third of the map height; only the list's
     * touch listener toggles it.
     */
    private boolean isMapViewScaled = false;

    public void mapViewMoveUp() {
        // The integer division truncates, so an 864 px map moves up 288 px; the map and list
        // containers move together over 100 ms.
        ObjectAnimator animatorMapView = ObjectAnimator.ofFloat(mMapContainer, "translationY", 0, -mMapViewHeight / 3);
        ObjectAnimator animatorListView = ObjectAnimator.ofFloat(ll_listview_container, "translationY", 0, -(mMapViewHeight / 3));
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.play(animatorMapView).with(animatorListView);
        set.start();
    }

    public void mapViewMoveDown() {
        // Exact reverse of mapViewMoveUp, returning both containers to translation 0.
        ObjectAnimator animatorMapView = ObjectAnimator.ofFloat(mMapContainer, "translationY", -mMapViewHeight / 3, 0);
        ObjectAnimator animatorListView = ObjectAnimator.ofFloat(ll_listview_container, "translationY", -(mMapViewHeight / 3), 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.play(animatorMapView).with(animatorListView);
        set.start();
    }

    private void initView() {
        myLocationButton = bindView(R.id.mylocation);
        myLocationButton.setOnClickListener(this);

        ll_listview_container = bindView(R.id.ll_listview_container);
        mEmptyAreaFrameLayout = (FrameLayout) bindView(R.id.fl_empty_area);

        mMarkerImageView = (ImageView) bindView(R.id.iv_map_marker);
        completeButton = bindView(R.id.complete_button);
        searchButton = bindView(R.id.imageBtn_search);
        completeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void initListView() {
        mListView = (ListView) bindView(R.id.listview);
        mListView.setOnItemClickListener(this);
        mLocationListAdapter = new LocationListAdapter(this);
        mListView.setAdapter(mLocationListAdapter);
        // Compares each move position with the ACTION_DOWN position. Returning false leaves normal
        // scrolling and item clicks to the ListView.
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
                        // A finger moving down the screen (Y growing) restores the map, but only
                        // when it is shifted, the list is at its first row and the drag exceeds 50
                        // px.
                        if (downY - event.getY() < 0) {
                            if (isMapViewScaled) {
                                if (mListView.getFirstVisiblePosition() == 0 && Math.abs(downY - event.getY()) > 50.0f) {
                                    mapViewMoveDown();
                                    isMapViewScaled = false;
                                }
                            }
                        } else {
                            // A finger moving up shifts the map up once, under the same first-row
                            // and 50 px conditions.
                            if (!isMapViewScaled && mListView.getFirstVisiblePosition() == 0 && Math.abs(downY - event.getY()) > 50.0f) {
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
        // checkCanDoRefresh always answers false, so pull-to-refresh never starts and only the
        // load-more side of this layout is used.
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(this);
    }

    private void toSearchActivity() {
        Intent mapSearchIntent = new Intent(this, MapSearchActivity.class);
        // Passes the current city code so the search can be scoped; the picked place comes back
        // through onActivityResult.
        mapSearchIntent.putExtra("EXTRA_KEY_CITY_CODE", mCurrentCityCode);
        startActivityForResult(mapSearchIntent, REQ_CODE_MAP_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_MAP_SEARCH && resultCode == Activity.RESULT_OK) {
            LocationInfo result = (LocationInfo) data.getSerializableExtra(JSMapActivity.EXTRA_KEY_LOCATION_INFO);
            LogUtil.d(TAG, "onActivityResult: " + JsonParser.toJson(result));
            // Moving the camera ends in onCameraChangeFinish, which geocodes the new center and
            // rebuilds the list from page 0.
            if (result != null) {
                animateCamera(new LatLng(result.getLatitude(), result.getLongitude()));
            }
        }
    }

    private void initAMap() {
        // Fetches the map only once, so repeated calls keep the same AMap instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnCameraChangeListener(getOnCameraChangeListener());


        UiSettings uiSettings = aMap.getUiSettings();
        // The built-in location button is turned off; the layout's myLocationButton drives
        // startLocation instead.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);

        Projection projection = aMap.getProjection();
        mCenterInScreenlatLng = projection.fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
    }

    @NonNull
    private AMap.OnCameraChangeListener getOnCameraChangeListener() {
        return new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Runs after every camera animation or drag. The flagged branch jumps the marker
                // and geocodes once, then clears the flag.
                if (isLocationInfoAvailable) {
                    startAnim();
                    startGeocodeSearch(cameraPosition.target);
                    isLocationInfoAvailable = false;
                }
                // A camera move caused by a list tap only jumps the marker, which keeps the list
                // and its selection intact; any other move geocodes the new target.
                if (needPOIAddressInfo) {
                    startAnim();
                    needPOIAddressInfo = false;
                } else {
                    startGeocodeSearch(cameraPosition.target);
                }
            }
        };
    }

    /**
     * Reverse-geocodes the target within a 200 m radius, asynchronously. Only a successful answer
     * that includes at least one POI updates mCurrentLocationInfo and starts a page-0 POI search.
     * A successful answer with no POIs just closes the dialog and leaves the list unchanged.
     */
    private void startGeocodeSearch(final LatLng target) {
        LogUtil.d(TAG, "startGeocodeSearch: target= " + JsonParser.toJson(target));
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        final RegeocodeQuery query = new RegeocodeQuery(
                new LatLonPoint(target.latitude, target.longitude),
                200, // 范围，单位：米
                GeocodeSearch.AMAP
        );
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The result may be null, so the logging below guards each dereference.
                RegeocodeAddress address = result != null ? result.getRegeocodeAddress() : null;
                LogUtil.d(TAG, "onRegeocodeSearched: rCode= " + rCode);
                LogUtil.d(TAG, "onRegeocodeSearched: reuslt = " + address);
                LogUtil.d(TAG, "onRegeocodeSearched: getFormatAddress = " + (address != null ? address.getFormatAddress() : null));

                // The dialog is closed on every outcome, whether success or failure.
                DialogShow.closeDialog();
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        List<PoiItem> poiItems = regeocodeAddress.getPois();
                        if (!HBUtils.isEmpty(poiItems)) {
                            // The nearest POI's title becomes the display name, while the
                            // coordinates come from the query point, so row 0 marks the exact map
                            // center.
                            PoiItem title = regeocodeAddress.getPois().get(0);
                            mCurrentLocationInfo.setAddress(title.getTitle());
                            mCurrentLocationInfo.setAddressDetail(regeocodeAddress.getFormatAddress());
                            mCurrentLocationInfo.setLatitude(query.getPoint().getLatitude());
                            mCurrentLocationInfo.setLongitude(query.getPoint().getLongitude());
                            // Updating the city code here scopes later load-more pages and the
                            // search activity to the area now shown.
                            mCurrentCityCode = regeocodeAddress.getCityCode();
                            mCurrentLatLng = target;
                            //周边搜索的结果不包含当前位置，putResultInAdapter()中会把mCurrentLocationInfo插入为第一条数据
                            doSearchQuery(0, mCurrentCityCode, target);
                        }
                    } else {
                        JSMapActivity.this.show(R.string.tips_message_cannot_located);
                    }
                } else {
                    JSMapActivity.this.show(R.string.tips_message_cannot_located);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });

        geocoderSearch.getFromLocationAsyn(query);
    }

    private void startAnim() {
        mJumpObjectAnimator1 = ObjectAnimator.ofFloat(mMarkerImageView, "translationY", 0, MARKER_JUMP_DISTANCE);
        mJumpObjectAnimator2 = ObjectAnimator.ofFloat(mMarkerImageView, "translationY", MARKER_JUMP_DISTANCE, 0);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        // after() makes mJumpObjectAnimator1 run first, then mJumpObjectAnimator2. Each takes 100
        // ms.
        animatorSet.play(mJumpObjectAnimator2).after(mJumpObjectAnimator1);
        animatorSet.start();

    }

    /**
     * With cmd 0, this shows the loading view and restarts at page 0; with any other value it asks
     * for the next page. For example, the first loadMore after a fresh search requests page 1. The
     * keyword and type are empty, so only the city and the 3000 m bound limit the results.
     */
    private void doSearchQuery(int cmd, String cityCode, LatLng latLng) {
        LogUtil.d(TAG, "doSearchQuery: ");
        currentPageCommand = cmd;
        if (cmd == 0) {
            showLoadingView();
            currentPage = 0;
        } else {
            currentPage++;
        }
        query = new PoiSearch.Query("", "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询的页码

        query.setCityLimit(true);

        // A new PoiSearch and query are built on each call; replacing the query field lets
        // onPoiSearched drop responses to older requests by comparing them with equals.
        poiSearch = new PoiSearch(this, query);

        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 3000));//设置周边搜索的中心点以及区域
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        //适配EmptyView
        setHidenEmptyView();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {
                // A response whose query differs from the current one is ignored without touching
                // the list or the load-more footer.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    List<LocationInfo> mResult = new ArrayList<>();

                    for (PoiItem poiItem : poiItems) {
                        // The address line joins city, district and snippet with no separator.
                        String addressInfo = poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
                        mResult.add(new LocationInfo(poiItem.getTitle(), addressInfo, poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                    }

                    // A page with no POIs is treated the same as a failed search.
                    if (!HBUtils.isEmpty(mResult)) {
                        putResultInAdapter(mResult);
                    } else {
                        showNoSearchResult();
                    }
                }
            } else {
                showNoSearchResult();
            }
        } else {
            showNoSearchResult();
        }
    }

    private void showNoSearchResult() {
        // On a first page this shows the empty-result view; on a later page it ends load-more with
        // false, meaning there is nothing more to fetch.
        if (currentPageCommand == 0) {
            setEmptyView(R.string.empty_map_search_result);
        } else {
            ptrClassicFrameLayout.loadMoreComplete(false);
        }
    }

    @Override
    public void loadMore() {
        // Reuses the city code and center from the last geocode; cmd 1 increments currentPage
        // inside doSearchQuery.
        doSearchQuery(1, mCurrentCityCode, mCurrentLatLng);
    }

    @Override
    public void onBackPressed() {
        // Cancels explicitly before finishing, so the caller never receives a stale OK result.
        setResult(Activity.RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    private void putResultInAdapter(List<LocationInfo> mResult) {
        // A first page replaces the adapter data, with the geocoded center inserted at index 0 and
        // selected.
        if (currentPageCommand == 0) {
            mResult.add(0, mCurrentLocationInfo);
            mLocationListAdapter.setData(mResult);
            mLocationListAdapter.setSelected(0);

            ptrClassicFrameLayout.refreshComplete();
            // The size check excludes the inserted center row. For example, 20 POIs plus the
            // center give 21 rows, which enables load-more; 13 POIs give 14 rows, which disables
            // it.
            if (mResult.size() - 1 == 20) {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
            } else {
                ptrClassicFrameLayout.setLoadMoreEnable(false);
            }
        } else {
            mLocationListAdapter.appendData(mResult);
            // A later page signals more data only when it came back full, meaning exactly 20
            // items.
            if (mResult.size() == 20) {
                ptrClassicFrameLayout.loadMoreComplete(true);
            } else {
                ptrClassicFrameLayout.loadMoreComplete(false);
            }
        }
    }

    //APP定位
    private void startLocation() {
        LogUtil.d(TAG, "startLocation: ");
        //初始化定位
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        // 设置为高精度定位模式
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置间隔时间
        mLocationOption.setInterval(2000L);
        // One-shot mode, so each startLocation call is expected to deliver a single fix.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);

        mLocationClient.startLocation();
    }

    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            DialogShow.closeDialog();
            LogUtil.d(TAG, "onLocationChanged: aMaplocation =" + (aMapLocation != null ? aMapLocation.toStr() : null));
            if (null != aMapLocation) {
                mCurrentCityCode = aMapLocation.getCityCode();
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // On success this drops a non-draggable my-location icon at the fix and moves
                    // the camera there. The move then triggers the geocode and the list refresh.
                    aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mylocation)))
                            .draggable(false));
                    mCurrentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    animateCamera(mCurrentLatLng);
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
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
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates are stopped while the screen is paused; the map itself is paused
        // through mapView.onPause.
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The location client is released together with the map.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view identity against the three views bound in initView.
        if (v == searchButton) {
            toSearchActivity();
        } else if (v == completeButton) {
            onCompleteButtonClick();
        } else if (v == myLocationButton) {
            // The dialog check keeps repeated taps from starting overlapping fixes. The flag makes
            // the resulting camera move geocode the new position even if a list tap had set
            // needPOIAddressInfo.
            if (!DialogShow.isShowing()) {
                DialogShow.showRoundProcessDialog(this, "正在定位...");
                isLocationInfoAvailable = true;
                startLocation();
            }
        }
    }

    private void onCompleteButtonClick() {
        // Returns whichever row the adapter marks as selected: row 0 after each fresh list, or the
        // row the user tapped.
        LocationInfo result = mLocationListAdapter.getSelectedItem();
        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_LOCATION_INFO, result);
        data.putExtra(EXTRA_KEY_CALLBACK, mCallBackStr);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * onCameraChangeFinish clears this flag after it skips the geocode once.
     */
    private boolean needPOIAddressInfo = false;      //从Listview点击某个Item移动地图后为true，此时不再重新逆地理编码


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The flag is set before the camera starts moving, so the finish callback sees it.
        needPOIAddressInfo = true;
        LocationInfo locationInfo = mLocationListAdapter.getItem(position);
        animateCamera(new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude()));
        // The selection updates immediately, without waiting for the camera to arrive.
        mLocationListAdapter.setSelected(position);
    }

    private void animateCamera(LatLng latLng) {
        LogUtil.d(TAG, "animateCamera: " + JsonParser.toJson(latLng));
        // Every programmatic move uses zoom 17, tilt 30 and bearing 0.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17f, 30f, 0)));
    }


    /**
     * The context is cast to Activity, so passing any other Context type throws
     * ClassCastException. The result arrives in that activity's onActivityResult under
     * REQ_CODE_MAP.
     */
    public static void start(Context context, double lat, double lng, String callback) {
        Intent starter = new Intent(context, JSMapActivity.class);
        starter.putExtra(EXTRA_KEY_LAT, lat);
        starter.putExtra(EXTRA_KEY_LNG, lng);
        starter.putExtra(EXTRA_KEY_CALLBACK, callback);
        ((Activity) context).startActivityForResult(starter, REQ_CODE_MAP);
    }

    public static void start(Context context, double lat, double lng) {
        // Uses an empty callback string, which is returned unchanged with the result.
        start(context, lat, lng, "");
    }
}
