/*
 * Renders a dashboard widget that shows one record's title and one chosen content field. setWidget
 * reads the first option's title and content field IDs and matches them against the table's
 * fields. getLayoutId and onCreateWidgetView both branch on the matched content field's type, so
 * setWidget must run before the view is built. onBindWidgetData walks the item's fields and fills
 * the title and the content views: avatars, attachments, an image grid, a location map, rich HTML
 * or plain text. Each tappable child is stored in mFieldValues under a type-plus-index tag, which
 * one shared click listener reads to open the matching screen, while updateWidgetValue refetches
 * values and rebinds.
 */
package com.bratelin.dashboard.widgets;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.dashboard.widgets.helper.WidgetNavigatorHelper;
import com.bratelin.dashboard.widgets.helper.WidgetUtils;
import com.bratelin.model2.Item;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.ItemInfoWidgetOption;
import com.bratelin.model2.dashboard.widget.value.ItemInfoValue;
import com.bratelin.photopicker.ui.ViewLargerImageActivity;
import com.bratelin.ui.activity.AttachDetailActivity;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.bratelin.view.ExploreWebView;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.ImageField;
import com.jalsalio.sdk.domain.field.LocationField;
import com.jalsalio.sdk.domain.field.configuration.LocationConfiguration;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.FileValue;
import com.jalsalio.sdk.domain.field.value.ImageValue;
import com.jalsalio.sdk.domain.field.value.LocationValue;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Widget subclass whose mWidget, mActivity and isFullScreen come from AbstractWidget, and which
 * keeps its state between the setup, layout, bind and refresh calls below.
 */
public class ItemInfoWidgetView extends AbstractWidget {
    /**
     * Most avatars drawn when the widget is not full screen; in full screen every user value is
     * shown.
     */
    private static int MAX_USER = 40;
    /**
     * Most images drawn when the widget is not full screen; in full screen every image value is
     * shown.
     */
    private static int MAX_IMAGE = 20;
    private TextView mTitleTextView;
    private List<ItemInfoWidgetOption> mOption;
    /**
     * Field IDs from the first option, compared with String.valueOf of each field's numeric ID;
     * titleFieldId may also equal TITLE, which shows the item's own title.
     */
    private String titleFieldId;
    private String contentFieldId;
    private TextView mContentTextView;

    /**
     * Maps a view tag such as "user0", "file2" or "image5" to the value drawn in that view, so the
     * click listener can find it; entries are replaced by key on each bind.
     */
    protected HashMap<String, AbstractValue> mFieldValues = new HashMap<>();

    /**
     * Table fields matched from the option IDs; mContentField's type picks both the layout and the
     * bind branch, and stays null when nothing matches.
     */
    private Field mTitleField;
    private Field mContentField;
    /**
     * Set by addImageField and read by the click listener to build the whole gallery list.
     */
    private Field mImageField;
    /**
     * Tag prefixes for tappable children; the click listener tests them with startsWith, which
     * works because none is a prefix of another.
     */
    private static final String TYPE_USER = "user";
    private static final String TYPE_FILE = "file";
    private static final String TYPE_IMAGE = "image";

    private LinearLayout mUserAvatarLayout;
    private LinearLayout mFileLayout;
    private FlowLayout mImageLayout;

    /**
     * Text configuration type that selects the web view layout instead of a plain TextView.
     */
    private static final String TYPE_TEXT_RICH = "rich";

    private ExploreWebView mExWebView;

    private LinearLayout mLocationLayout;
    private TextView mLocationAddress;
    private FrameLayout mMapLayout;
    private MapView mMapView;
    /**
     * Special titleFieldId value meaning the item's own title is shown rather than a field value.
     */
    private static final String TITLE = "title";
    /**
     * Stays null until initMap runs; onCreateWidgetView resets it so a newly inflated MapView gets
     * its own setup.
     */
    private AMap mAMap;

    /**
     * 处理地图点击事件
     */
    private AMap.OnMapClickListener onMapClickListener = new AMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latLng) {
            // Any tap on the map opens the full item, because initMap turns off all map gestures;
            // the widget registers with WidgetDataChange before the item page starts.
            ItemInfoValue itemInfoValue = (ItemInfoValue) mWidget.getValues();
            if (itemInfoValue != null) {
                WidgetDataChange.getInstance().addObserver(ItemInfoWidgetView.this);
                ItemActivity.start(mActivity, itemInfoValue.getItem().getTableId(), itemInfoValue.getItem().getItemId());
            }
        }
    };

    @Override
    public IWidget setWidget(Widget widget) {
        // The base call must come first, because initData reads mWidget; returning this allows
        // chained calls.
        super.setWidget(widget);
        initData();
        return this;
    }

    /**
     * Leaves the field IDs or fields unset when there are no options or no values, so getLayoutId
     * then falls back to the plain text layout.
     */
    private void initData() {
        mOption = mWidget.getOptions();
        if (mOption == null || mOption.size() == 0) {
            return;
        }
        // Only the first option is read; any further options are ignored.
        ItemInfoWidgetOption option = mOption.get(0);
        // Get the title and the content field IDs
        titleFieldId = option.getTitle_field_id();
        contentFieldId = option.getContent_field_id();

        // Get the actual field objects
        ItemInfoValue value = (ItemInfoValue) mWidget.getValues();
        if (value == null) {
            return;
        }
        // Matches against the table's field definitions rather than the item's values; a field
        // whose ID equals both IDs becomes both title and content.
        List<Field> fields = value.getTable().getFields();
        final int size = fields.size();
        for (int i = 0; i < size; i++) {
            Field field = fields.get(i);
            if (titleFieldId.equals(String.valueOf(field.getFieldId()))) {
                mTitleField = field;
            }
            if (contentFieldId.equals(String.valueOf(field.getFieldId()))) {
                mContentField = field;
            }
        }
    }

    @Override
    public int getLayoutId() {
        // With no content field the plain text layout is used, in its full-screen form when the
        // widget fills the screen.
        if (mContentField == null) {
            if (isFullScreen()) {
                return R.layout.widget_item_info_full_layout;
            }
            return R.layout.widget_item_info_layout;
        }
        Field.Type type = mContentField.getType();
        if (type == Field.Type.user) {
            return R.layout.widget_item_info_user_layout;
        } else if (type == Field.Type.file) {
            return R.layout.widget_item_info_file_layout;
        } else if (type == Field.Type.image) {
            return R.layout.widget_item_info_image_layout;
        } else if (type == Field.Type.location) {
            return R.layout.widget_item_info_location_layout;
        } else if (type == Field.Type.text) {
            // Text fields carry a TextConfiguration whose type separates rich HTML text from plain
            // text.
            TextConfiguration textConfiguration = (TextConfiguration) mContentField.getConfiguration();
            String textType = textConfiguration.getType();
            if (textType.equals(TYPE_TEXT_RICH)) {
                if (isFullScreen()) {
                    return R.layout.widget_item_info_richtext_full_layout;
                }
                return R.layout.widget_item_info_richtext_layout;
            } else {// plain text
                if (isFullScreen()) {
                    return R.layout.widget_item_info_full_layout;
                }
                return R.layout.widget_item_info_layout;
            }
        } else {
            // Any other field type is shown as text, using WidgetUtils.getFieldValue at bind time.
            if (isFullScreen()) {
                return R.layout.widget_item_info_full_layout;
            }
            return R.layout.widget_item_info_layout;
        }

    }

    @Override
    protected void onCreateWidgetView(View view) {
        // Each branch looks up only the views that getLayoutId put in the matching layout, so the
        // two methods must branch the same way.
        setSeeDetail();
        mTitleTextView = (TextView) view.findViewById(R.id.tv_item_info_title);
        mTitleTextView.setOnClickListener(onWidgetClick);
        if (mContentField == null) {
            mContentTextView = (TextView) view.findViewById(R.id.tv_item_info_content);
        } else {
            Field.Type type = mContentField.getType();
            if (type == Field.Type.user) {
                mUserAvatarLayout = (LinearLayout) view.findViewById(R.id.user_avatar);
            } else if (type == Field.Type.file) {
                mFileLayout = (LinearLayout) view.findViewById(R.id.file_layout);
            } else if (type == Field.Type.image) {
                mImageLayout = (FlowLayout) view.findViewById(R.id.image_layout);
            } else if (type == Field.Type.location) {
                mLocationLayout = (LinearLayout) view.findViewById(R.id.location);
                mLocationAddress = (TextView) view.findViewById(R.id.location_address);

                mMapLayout = (FrameLayout) view.findViewById(R.id.map_layout);
                mMapView = (MapView) view.findViewById(R.id.map);
                // Cleared so addLocationField calls initMap again for this freshly inflated
                // MapView.
                mAMap = null;
            } else if (type == Field.Type.text) {
                TextConfiguration textConfiguration = (TextConfiguration) mContentField.getConfiguration();
                String textType = textConfiguration.getType();
                if (textType.equals(TYPE_TEXT_RICH)) {
                    mExWebView = (ExploreWebView) view.findViewById(R.id.ex_webview);
                    // Rich content uses a 14 default font size, and taps on it open the item
                    // through the shared listener.
                    mExWebView.getSettings().setDefaultFontSize(14);
                    mExWebView.setOnClickListener(onWidgetClick);

                } else {// plain text
                    mContentTextView = (TextView) view.findViewById(R.id.tv_item_info_content);
                    mContentTextView.setOnClickListener(onWidgetClick);
                }

            } else {
                mContentTextView = (TextView) view.findViewById(R.id.tv_item_info_content);
                mContentTextView.setOnClickListener(onWidgetClick);

            }
        }
    }

    @Override
    protected void onBindWidgetData() {

        // With no value or no item, the views keep their inflated state.
        ItemInfoValue itemInfoValue = (ItemInfoValue) mWidget.getValues();
        if (itemInfoValue == null) {
            return;
        }
        if (itemInfoValue.getItem() == null) {
            return;
        }
        Item item = itemInfoValue.getItem();
        List<Field> fields = item.getFields();
        // Title visibility is set first from the TITLE case; a later matching title field in the
        // loop can still override it.
        if (TITLE.equals(titleFieldId)) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(item.getTitle());
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }
        // Walks the item's field values, not the table's fields, so a field missing from the item
        // leaves its view untouched.
        for (Field field : fields) {
            if (String.valueOf(field.getFieldId()).equals(titleFieldId)) {
                onBindTitleData(field);
            }

            if (String.valueOf(field.getFieldId()).equals(contentFieldId)) {
                onBindContentData(field);
            }
        }
    }

    /**
     * 标题字段
     * 
     * @param valueField
     */
    private void onBindTitleData(Field valueField) {
        // A null display value hides the title; any other value, empty text included, is shown.
        String title = WidgetUtils.getFieldValue(mActivity, valueField);
        if (title == null) {
            mTitleTextView.setVisibility(View.GONE);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
            String value = WidgetUtils.getFieldValue(mActivity, valueField);
            mTitleTextView.setText(value);
        }
    }

    /**
     * 内容字段
     * 
     * @param valueField
     */
    private void onBindContentData(Field valueField) {
        // The branch follows the table field's type, so it reaches the same views
        // onCreateWidgetView found, while the values come from the item's field.
        Field.Type type = mContentField.getType();
        if (type == Field.Type.user) {
            addAvatarField(valueField);
        } else if (type == Field.Type.file) {
            addFileField(valueField);
        } else if (type == Field.Type.image) {
            addImageField(valueField);
        } else if (type == Field.Type.location) {
            addLocationField(valueField);
        } else if (type == Field.Type.text) {
            String content = WidgetUtils.getFieldValue(mActivity, valueField);
            TextConfiguration textConfiguration = (TextConfiguration) mContentField.getConfiguration();
            String textType = textConfiguration.getType();
            if (textType.equals(TYPE_TEXT_RICH)) {
                if (content == null) {
                    mExWebView.setVisibility(View.GONE);
                } else {
                    mExWebView.setVisibility(View.VISIBLE);
                    // Loads the HTML string with no base URL as text/html in UTF-8.
                    mExWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                }
            } else {// plain text
                if (content == null) {
                    mContentTextView.setVisibility(View.GONE);
                } else {
                    mContentTextView.setVisibility(View.VISIBLE);
                    mContentTextView.setText(content);
                }

            }

        } else {
            String content = WidgetUtils.getFieldValue(mActivity, valueField);
            if (content == null) {
                mContentTextView.setVisibility(View.GONE);
            } else {
                mContentTextView.setVisibility(View.VISIBLE);
                mContentTextView.setText(content);

            }
        }
    }

    /**
     * 默认只显示四十个成员 If one item or dashboard is full screen we will display all
     * members
     */
    private void addAvatarField(Field field) {
        // Shows at most MAX_USER avatars unless full screen: with 55 users, 40 are drawn normally
        // and all 55 in full screen.
        int count = field.valuesCount();
        if (count == 0) {
            mUserAvatarLayout.setVisibility(View.GONE);
        } else {
            mUserAvatarLayout.setVisibility(View.VISIBLE);
            int index = 0;

            int showCount = MAX_USER;
            if (isFullScreen()) {
                showCount = count;
            }

            // Used as the right margin in setMargins(left, top, right, bottom) to space the
            // avatars apart.
            int avatarMarginLeft = (int) mActivity.getResources().getDimension(R.dimen.widget_category_space);

            // Clearing first keeps a rebind from adding a second set of avatars.
            mUserAvatarLayout.removeAllViews();
            while (index < count && index < showCount) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.widget_item_info_user_avatar, null);
                SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
                UserValue userValue = (UserValue) field.getValue(index);
                if (!TextUtils.isEmpty(userValue.getAvatar())) {
                    avatarView.setImageURI(Uri.parse(userValue.getAvatar()));
                }

                // Avatar and name share the tag, such as "user0" or "user1", so a tap on either
                // opens the same user.
                String key = TYPE_USER + index;
                avatarView.setTag(key);
                mFieldValues.put(key, userValue);
                avatarView.setOnClickListener(onWidgetClick);

                TextView textView = (TextView) view.findViewById(R.id.name);
                textView.setText(userValue.getName());
                textView.setTag(key);
                textView.setOnClickListener(onWidgetClick);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, avatarMarginLeft, 0);
                mUserAvatarLayout.addView(view, params);

                index++;
            }

        }
    }

    /**
     * 附件
     * 
     * @param field
     */
    private void addFileField(Field field) {
        // Lists every attachment with no cap, one TextView per file, tagged "file" plus its index.
        int count = field.valuesCount();
        if (count == 0) {
            mFileLayout.setVisibility(View.GONE);
        } else {
            mFileLayout.setVisibility(View.VISIBLE);
            int index = 0;
            int fileTopMargin = (int) mActivity.getResources().getDimension(R.dimen.avatar_space_show);
            mFileLayout.removeAllViews();
            while (index < count) {
                FileValue fileValue = (FileValue) field.getValue(index);
                TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.widget_item_attachment, null);
                textView.setText(fileValue.getName());
                textView.setOnClickListener(onWidgetClick);
                String key = TYPE_FILE + index;
                textView.setTag(key);
                mFieldValues.put(key, fileValue);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only the last row has no bottom margin: with 3 files, rows 0 and 1 get
                // fileTopMargin and row 2 gets none.
                if (index == count - 1) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(0, 0, 0, fileTopMargin);
                }
                mFileLayout.addView(textView, params);

                index++;
            }

        }
    }

    /**
     * 默认只显示20张图片 If the item or the widget is full screen we will display the
     * entire images
     * 
     * @param field
     */
    private void addImageField(Field field) {
        // Draws square thumbnails, capped at MAX_IMAGE unless full screen, and remembers the field
        // for the gallery click.
        int count = field.valuesCount();
        if (count == 0) {
            mImageLayout.setVisibility(View.GONE);
        } else {
            mImageLayout.setVisibility(View.VISIBLE);
            int index = 0;
            int showCount = MAX_IMAGE;
            if (isFullScreen()) {
                showCount = count;
            }
            mImageField = field;
            int imageSize = mActivity.getResources().getDimensionPixelSize(R.dimen.dashboard_widget_item_image);
            int imageMargin = (int) mActivity.getResources().getDimension(R.dimen.widget_category_space);

            mImageLayout.removeAllViews();
            while (index < count && index < showCount) {
                SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(mActivity).inflate(R.layout.field_image_single_show, null);
                ImageValue imageValue = (ImageValue) field.getValue(index);

                String key = TYPE_IMAGE + index;
                view.setTag(key);
                view.setOnClickListener(onWidgetClick);
                mFieldValues.put(key, imageValue);

                // Prefers the medium link, then the source link; if both are empty the view keeps
                // its layout default.
                if (!TextUtils.isEmpty(imageValue.getLink().getMedium())) {
                    view.setImageURI(Uri.parse(imageValue.getLink().getMedium()));
                } else if (!TextUtils.isEmpty(imageValue.getLink().getSource())) {
                    view.setImageURI(Uri.parse(imageValue.getLink().getSource()));
                }

                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(imageSize, imageSize);
                // Adds top and right margins so the thumbnails are spaced in the flow grid.
                params.setMargins(0, imageMargin, imageMargin, 0);
                mImageLayout.addView(view, params);
                index++;
            }
        }
    }

    /**
     * 位置字段
     * 
     * @param field
     */
    private void addLocationField(Field field) {
        // Shows only the first location value; the map part appears only when the field
        // configuration enables it.
        int count = field.valuesCount();
        if (count == 0) {
            mLocationLayout.setVisibility(View.GONE);
        } else {
            LocationField locationField = (LocationField) mContentField;
            LocationConfiguration configuration = locationField.getConfiguration();
            LocationValue locationValue = (LocationValue) field.getValue(0);
            mLocationAddress.setText(locationValue.getValue().getAddress());
            mLocationAddress.setOnClickListener(onWidgetClick);
            mLocationLayout.setOnClickListener(onWidgetClick);
            if (configuration.isShow_map()) {
                // initMap runs once per inflated MapView, since mAMap stays set until
                // onCreateWidgetView resets it.
                if (mAMap == null) {
                    initMap();
                }
                mMapLayout.setVisibility(View.VISIBLE);
                mMapLayout.setOnClickListener(onWidgetClick);
                animateCamera(locationValue);
            }

        }
    }

    private void initMap() {
        // The MapView's onCreate gets the bundle held by WidgetNavigatorHelper, and must run
        // before getMap returns a usable map.
        mMapView.onCreate(WidgetNavigatorHelper.getInstance().getBundle());
        mAMap = mMapView.getMap();
        mMapView.setOnClickListener(this);

        UiSettings uiSettings = mAMap.getUiSettings();

        uiSettings.setZoomControlsEnabled(false);// 隐藏缩放控制器
        uiSettings.setMyLocationButtonEnabled(false);// 隐藏默认的定位按钮
        // With every gesture off the map is a still preview, and a tap reaches onMapClickListener
        // instead of moving the map.
        uiSettings.setAllGesturesEnabled(false);// 禁止所有手势动作
        uiSettings.setCompassEnabled(false);
        uiSettings.setScaleControlsEnabled(false);

        mAMap.setOnMapClickListener(onMapClickListener);

    }

    /**
     * Marks the location on the map and moves the camera to it
     * 
     * @param locationValue
     */
    private void animateCamera(LocationValue locationValue) {
        // Clearing removes the marker from an earlier bind, so exactly one marker remains.
        mAMap.clear();
        // The coordinate's latitude and longitude are turned into doubles with Double.valueOf, and
        // the marker uses the ic_marker drawable and cannot be dragged.
        mAMap.addMarker(new MarkerOptions().position(
                new LatLng(Double.valueOf(locationValue.getValue().getCoordinate().getLat()),
                        Double.valueOf(locationValue.getValue().getCoordinate().getLon())))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_marker))).draggable(false));

        // CameraPosition takes target, zoom, tilt and bearing: here zoom 17, tilt 30 and bearing 0
        // on the same coordinate.
        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(locationValue.getValue().getCoordinate()
                .getLat()), Double.valueOf(locationValue.getValue().getCoordinate().getLon())), 17, 30, 0)));

    }

    @Override
    public Widget.Type getType() {
        return Widget.Type.ITEM_INFO;
    }

    @Override
    public WidgetConfig getWidgetConfig() {
        // This widget shows both its header and its footer.
        return new WidgetConfig.Builder().setFooterVisible(true).setHeaderVisible(true).build();
    }

    private View.OnClickListener onWidgetClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views with no tag (title, plain text, web view, location rows, map layout) open the
            // item; tagged views are sent to a branch by their prefix.
            String tag = (String) v.getTag();
            if (tag == null) {

                ItemInfoValue itemInfoValue = (ItemInfoValue) mWidget.getValues();
                if (itemInfoValue != null) {
                    WidgetDataChange.getInstance().addObserver(ItemInfoWidgetView.this);
                    ItemActivity.start(mActivity, itemInfoValue.getItem().getTableId(), itemInfoValue.getItem().getItemId());
                }
            } else if (tag.startsWith(TYPE_USER)) {
                // 进入用户详情页面
                UserValue userValue = (UserValue) mFieldValues.get(tag);
                userDetail(userValue);
            } else if (tag.startsWith(TYPE_FILE)) {
                FileValue fileValue = (FileValue) mFieldValues.get(tag);
                Intent intent = new Intent(mActivity, AttachDetailActivity.class);
                intent.putExtra("fileValue", fileValue);
                // Passes the attachment value under "fileValue" and starts the detail screen with
                // request code 100.
                mActivity.startActivityForResult(intent, 100);
            } else if (tag.startsWith(TYPE_IMAGE)) {
                // Builds the gallery from every image's large link, not just the drawn thumbnails,
                // so the start index matches the full list.
                if (mImageField.valuesCount() > 0 && mImageField instanceof ImageField) {
                    ArrayList<ImageValue> datalist = (ArrayList<ImageValue>) mImageField.getPushables();
                    ArrayList<String> images = new ArrayList<>();
                    for (ImageValue value : datalist) {
                        images.add(value.getLink().getLarge());
                    }
                    // "image" has 5 characters, so substring(5) of a tag like "image3" gives 3,
                    // the gallery's start position.
                    ViewLargerImageActivity.startForGallery(mActivity, images, 2, Integer.parseInt(tag.substring(5)), false);
                }
            }

        }
    };

    /**
     * The default space setting is parsed as an int, and the user ID is cast to int, for the
     * UserWrapper passed to the detail screen.
     */
    private void userDetail(UserValue userValue) {
        String mSpaceId = App.getInstance().getSettings().DEDAULT_SPACE.getValue();
        Intent intent = new Intent();
        intent.putExtra("userWrapper",
                new UserDetailActivity.UserWrapper(Integer.parseInt(mSpaceId), (int) userValue.getUserId(), userValue.getName(), userValue.getAvatar()));
        intent.setClass(mActivity, UserDetailActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    public void onSeeAllViewClick(View v) {
        // The see-all action registers with WidgetDataChange and opens the same item page as an
        // untagged tap.
        ItemInfoValue itemInfoValue = (ItemInfoValue) mWidget.getValues();
        if (itemInfoValue != null) {
            WidgetDataChange.getInstance().addObserver(ItemInfoWidgetView.this);
            ItemActivity.start(mActivity, itemInfoValue.getItem().getTableId(), itemInfoValue.getItem().getItemId());
        }
    }

    @Override
    public void updateWidgetValue() {
        // Only the network result is applied: the cached result and errors are both ignored.
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), 0, null, new DataLoaderCallback<Widget>() {

            @Override
            public void onLoadCacheFinished(Widget data) {
                // do nothing
            }

            @Override
            public void onLoadDataFinished(Widget object) {
                if (object != null) {
                    // A null result keeps the old values, but the widget still rebinds below.
                    mWidget.setValues(object.getValues());
                }
                udpateValue();
            }

        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                // do nothing

            }

        });
    }

    /**
     * Matches the title and content fields again against the refreshed table, then rebinds; the
     * option IDs, layout and views from the earlier setup are reused as they are.
     */
    private void udpateValue() {
        // Get the actual field objects
        ItemInfoValue value = (ItemInfoValue) mWidget.getValues();
        if (value != null) {
            List<Field> fields = value.getTable().getFields();
            final int size = fields.size();
            for (int i = 0; i < size; i++) {
                Field field = fields.get(i);
                if (titleFieldId.equals(String.valueOf(field.getFieldId()))) {
                    mTitleField = field;
                }
                if (contentFieldId.equals(String.valueOf(field.getFieldId()))) {
                    mContentField = field;
                }
            }

        }
        onBindWidgetData();
    }
}
