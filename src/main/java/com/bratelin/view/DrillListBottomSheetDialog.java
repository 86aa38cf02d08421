/*
 * A bottom sheet that lists drill-down choices for a dashboard widget in one of three modes: free,
 * path, or default when the drill type is empty. OnBindData either reuses the drill list it
 * already holds or loads it for widgetId through Bratelin.dashboardHelper, and putResultInAdapter
 * then filters that list into the adapter that getAdapter picked. The extFormat string steers
 * which format-derived options are appended; it is set by setExtFormat, setTargetOption,
 * setExcludedFieldEndIndex and item clicks. mExcludedFieldIdList collects the free-drill fields
 * already chosen so that later rounds hide them. Clicking an item dismisses the sheet and passes
 * the item to OnDrillItemClickListener.
 */
package com.bratelin.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.dashboard.widget.drill.ExtFormat;
import com.bratelin.model2.dashboard.widget.drill.ExtFormatFactory;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DrillListBottomSheetDialog extends AbstractListBottomSheetDialog {

    /**
     * Drills for the widget, kept between binds; once it is non-empty, OnBindData skips the
     * network load.
     */
    private ArrayList<Drill> mDrillList = null;
    private String mDrillType;
    private SparseArray<ArrayList<Drill>> mDrillSparseArray = new SparseArray<>();
    private int widgetId;
    /**
     * Path-type subset of mDrillList, rebuilt on every path bind by getFilteringPathDrillList.
     */
    private ArrayList<Drill> mPathDrillList = null;
    private CommonAdapter mAdapter;
    private Widget mCurrentWidget;
    /**
     * Name of an ExtFormat as resolved by ExtFormat.nameOf; when empty, no format-derived options
     * are added.
     */
    private String extFormat;
    OnDrillItemClickListener onDrillItemClickListener;
    /**
     * Depth of the current drill. At 0 the root path drills are recomputed and, if no widget is
     * set, offered.
     */
    private int mCurrentDrillIndex;
    private int mLastDrillIndex;
    /**
     * Path drills whose source widget is also their root widget, meaning drills that start a path.
     */
    private ArrayList<Drill> mPathRootDrillList = new ArrayList<>();
    private HashMap<Integer, Drill> mDrillMap = new HashMap<>();

    private static final String TAG = "DrillListBottomSheetDialog";

    private Drill.FreeConfig mLastFreeConfig;
    /**
     * FreeConfigs picked so far, in click order; contains() on it relies on FreeConfig equality.
     * setExcludedFieldEndIndex cuts it back when the user returns to a higher level.
     */
    private List<Drill.FreeConfig> mExcludedFieldIdList = new LinkedList<>();
    private ChartWidgetOption mOption;
    /**
     * Field id of the first group entry in the widget option's chart JSON; stays 0 until
     * setWidgetOption parses one.
     */
    private long mExcludeFieldId = 0;

    public DrillListBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter is built only once, so the drill type must be set before the first call;
        // changing the type later keeps the old adapter. An empty type or "free" gives the free
        // adapter, "path" gives the path adapter, and any other value leaves it null.
        if (mAdapter == null) {
            if ("free".equals(mDrillType) || TextUtils.isEmpty(mDrillType)) {
                mAdapter = new FreeDrillListAdapter(getContext());
            } else if ("path".equals(mDrillType)) {
                mAdapter = new PathDrillListAdapter(getContext());
            }
        }
        return mAdapter;
    }

    @Override
    protected String getTitle() {
        return "free".equals(mDrillType) ? "自由钻取"
                : "path".equals(mDrillType) ? "路径钻取" : "默认钻取";
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // For a screen 2000 px tall the sheet height becomes 960 px; this assumes the view already
        // has layout params after super.setContentView.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // 高度设置为屏幕的0.48
        lp.height = (int) (HBUtils.getScreenHeight(view.getContext()) * 0.48);
        view.setLayoutParams(lp);
    }

    @Override
    protected void onCreateView(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The sheet closes before the listener runs, so the listener can open the next level at
        // once.
        dismiss();
        if ("free".equals(mDrillType)) {
            // Free items are FreeConfig objects. extFormat is replaced only when the item carries
            // a format, so an unformatted pick keeps the previous format.
            Drill.FreeConfig item = (Drill.FreeConfig) mAdapter.getItem(position);
            LogUtil.d(TAG, "onItemClick: item =" + item.toString());
            if (!TextUtils.isEmpty(item.getExt_format())) {
                extFormat = item.getExt_format();
            }
            LogUtil.d(TAG, "onItemClick: extFormat = " + extFormat);

            mLastFreeConfig = item;
            // Remembered so that the same field is filtered out of the next free list; each click
            // appends, even a repeated pick.
            mExcludedFieldIdList.add(item);

            if (onDrillItemClickListener != null) {
                onDrillItemClickListener.onFreeDrillItemClick(item);
            }
        } else if ("path".equals(mDrillType)) {
            // Path items are whole Drill objects, and their ExtFormat enum is stored by its name.
            Drill item = (Drill) mAdapter.getItem(position);
            if (item.getExtFormat() != null) {
                extFormat = item.getExtFormat().name;
            }

            if (onDrillItemClickListener != null) {
                onDrillItemClickListener.onPathDrillItemClick(item);
            }

        } else {
            // Default mode treats items as FreeConfig, like free mode, and records them as
            // excluded, but leaves mLastFreeConfig unchanged.
            Drill.FreeConfig item = (Drill.FreeConfig) mAdapter.getItem(position);
            if (!TextUtils.isEmpty(item.getExt_format())) {
                extFormat = item.getExt_format();
            }

            mExcludedFieldIdList.add(item);

            if (onDrillItemClickListener != null) {
                onDrillItemClickListener.onFreeDrillItemClick(item);
            }
        }
    }

    @Override
    protected void OnBindData() {
        // The loading state shows first; the branches below replace it with the list or with a
        // message.
        showLoadingView();
        if (!HBUtils.isEmpty(mDrillList)) {
            hideEmptyView();
            showListView();
            putResultInAdapter();
        } else {

            // Asynchronous load. Only onLoadDataFinished fills the list; cached results are
            // ignored.
            Bratelin.dashboardHelper.listDrills(widgetId, new DataLoaderCallback<Drill[]>() {
                @Override
                public void onLoadCacheFinished(Drill[] object) {

                }

                @Override
                public void onLoadDataFinished(Drill[] drills) {
                    hideEmptyView();
                    showListView();
                    // A null result shows the unavailable message. An empty array still reaches
                    // putResultInAdapter, which handles emptiness for each mode.
                    if (drills == null) {
                        setEmptyView(getContext().getString(R.string.drill_data_unavailable));
                    } else {
                        mDrillList = new ArrayList<>(Arrays.asList(drills));
                        LogUtil.d(TAG, "onLoadDataFinished: mDrillList= " + mDrillList);
                        putResultInAdapter();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException exception) {
                    // On failure the list is hidden and the exception message is shown in its
                    // place.
                    hideListView();
                    setEmptyView(exception.getMessage());
                }
            });
        }

    }

    /**
     * Turns mDrillList into the rows for the current mode, shows either the list or the
     * unavailable message, and records the drill index as the last one bound.
     */
    private void putResultInAdapter() {
        if ("free".equals(mDrillType)) {
            // 自由钻取

            Drill firstDrill = null;
            // With no drills at all, the free mode shows the unavailable message and still records
            // the index before it returns early.
            if (mDrillList.size() > 0) {
                firstDrill = mDrillList.get(0);
            } else {
                hideListView();
                setEmptyView(getContext().getString(R.string.drill_data_unavailable));
                mLastDrillIndex = mCurrentDrillIndex;
                return;
            }
            // Free mode reads options only from the first drill's config. It expects that config
            // to be a FreeConfigList.
            Drill.FreeConfigList config = (Drill.FreeConfigList) firstDrill.getConfig();
            Drill.FreeConfigList configListFiltered = new Drill.FreeConfigList();

            List<Drill.FreeConfig> formatDrillList = new ArrayList<>();
            // Only date and location formats add sibling format options from ExtFormatFactory; any
            // other format leaves formatDrillList empty.
            if (!TextUtils.isEmpty(extFormat)) {
                ExtFormat extFormat = ExtFormat.nameOf(this.extFormat);
                if (extFormat.type.equals("date") || extFormat.type.equals("location")) {
                    formatDrillList = ExtFormatFactory.getFormatFreeConfigList(extFormat);
                }
            }

            for (Drill.FreeConfig freeConfig : config) {
                // From here extFormat is the string field again, since the enum local is scoped to
                // the block above. With no format, every field that is not yet excluded is kept.
                if (TextUtils.isEmpty(extFormat)) {
                    if (!mExcludedFieldIdList.contains(freeConfig)) {
                        configListFiltered.add(freeConfig);
                    }
                    continue;
                }

                // With a format set, a date field is kept only when its ext_format matches a
                // format option. If two options share that format, the field is added twice.
                if (freeConfig.getField_type().equals("date")) {
                    if (!HBUtils.isEmpty(formatDrillList)) {
                        for (Drill.FreeConfig f : formatDrillList) {
                            if (f.getExt_format().equals(freeConfig.getExt_format())) {
                                configListFiltered.add(freeConfig);
                            }
                        }
                    }
                    continue;
                }

                // A non-date field is kept when it was not picked before and does not already use
                // the current format.
                if (!mExcludedFieldIdList.contains(freeConfig) && !extFormat.equals(freeConfig.getExt_format())) {
                    configListFiltered.add(freeConfig);
                }
            }

            // Format options are placed after the config fields, so they appear at the bottom of
            // the list.
            if (formatDrillList != null) {
                configListFiltered.addAll(formatDrillList);
            }

            if (HBUtils.isEmpty(configListFiltered)) {
                hideListView();
                setEmptyView(getContext().getString(R.string.drill_data_unavailable));
            } else {
                hideEmptyView();
                showListView();
                mAdapter.setData(configListFiltered);
            }


        } else if ("path".equals(mDrillType)) {
            // 路径钻取
            getFilteringPathDrillList();

            // initPathRootDrillList acts only at index 0, so deeper levels reuse the roots
            // computed at the top.
            initPathRootDrillList();

            ArrayList<Drill> defaultDrillList = new ArrayList<>();

            LogUtil.d(TAG, "mCurrentDrillIndex = " + mCurrentDrillIndex);
            LogUtil.d(TAG, "mLastDrillIndex = " + mLastDrillIndex);

            // At the top level with no current widget, the root drills are offered. Otherwise the
            // drills shown are those whose source is the current widget, e.g. widget 12 shows
            // every path drill with source_widget_id 12.
            if (mCurrentWidget == null && mCurrentDrillIndex == 0) {
                defaultDrillList.addAll(mPathRootDrillList);
            } else {
                int targetWidgetId = mCurrentWidget.getWidget_id();
                for (Drill d : mPathDrillList) {
                    if (d.getSource_widget_id() == targetWidgetId) {
                        defaultDrillList.add(d);
                    }
                }
            }

            // Unlike free mode, any non-empty format appends its drill list here, whatever its
            // type.
            if (!TextUtils.isEmpty(extFormat)) {
                ExtFormat extFormat = ExtFormat.nameOf(this.extFormat);
                List<Drill> formatDrillList = ExtFormatFactory.getFormatDrillList(extFormat);
                defaultDrillList.addAll(formatDrillList);
            }

            if (HBUtils.isEmpty(defaultDrillList)) {
                hideListView();
                setEmptyView(getContext().getString(R.string.drill_data_unavailable));
            } else {
                hideEmptyView();
                showListView();
                mAdapter.setData(defaultDrillList);
            }

        } else if (TextUtils.isEmpty(mDrillType)) {
            // 默认钻取
            ArrayList<Drill.FreeConfig> defaultDrillList = new ArrayList<>();

            // Default mode offers only format-derived options, so without extFormat the list stays
            // empty and the unavailable message shows.
            if (!TextUtils.isEmpty(extFormat)) {
                ExtFormat extFormat = ExtFormat.nameOf(this.extFormat);
                List<Drill.FreeConfig> formatFreeConfigList = ExtFormatFactory.getFormatFreeConfigList(extFormat);
                defaultDrillList.addAll(formatFreeConfigList);
            }

            if (HBUtils.isEmpty(defaultDrillList)) {
                hideListView();
                setEmptyView(getContext().getString(R.string.drill_data_unavailable));
            } else {
                hideEmptyView();
                showListView();
                mAdapter.setData(defaultDrillList);
            }
        }
        // Recorded after every bind, so mLastDrillIndex always equals the index of the last
        // completed bind.
        mLastDrillIndex = mCurrentDrillIndex;
    }

    /**
     * Keeps only drills whose type is "path"; getType must not return null.
     */
    private void getFilteringPathDrillList() {
        mPathDrillList = new ArrayList<>();
        for (Drill d : mDrillList) {
            if (d.getType().equals("path")) {
                mPathDrillList.add(d);
            }
        }
    }

    private void initPathRootDrillList() {
        // Runs only at the top level. Non-root drills are stored in mDrillMap by drill id; the map
        // is never cleared, so a later id overwrites an earlier entry.
        if (mCurrentDrillIndex == 0) {
            mPathRootDrillList.clear();
            for (int i = 0; i < mPathDrillList.size(); i++) {
                Drill d = mPathDrillList.get(i);
                if (d.getSource_widget_id() == d.getRoot_widget_id()) {
                    mPathRootDrillList.add(d);
                } else {
                    mDrillMap.put(d.getDrill_id(), d);
                }
            }
        }
    }

    public void setExtFormat(String extFormat) {
        this.extFormat = extFormat;
    }

    public interface OnDrillItemClickListener {
        void onFreeDrillItemClick(Drill.FreeConfig item);

        void onPathDrillItemClick(Drill drill);
    }

    /**
     * 0 means the top drill level; see initPathRootDrillList and putResultInAdapter.
     */
    public void setDrillIndex(int currentDrillIndex) {
        this.mCurrentDrillIndex = currentDrillIndex;
    }

    public void setDrillType(String mDrillType) {
        this.mDrillType = mDrillType;
        LogUtil.d(TAG, "setDrillType: mDrillType = " + mDrillType);
    }

    /**
     * Serialises the chart option to JSON and reads field_id from the entry under the first key
     * that names() returns inside "group". On a JSON error the stack trace is printed and the
     * previous id is kept.
     */
    public void setWidgetOption(ChartWidgetOption option) {

        mOption = option;
        if (mOption != null) {
            Object chart = mOption.getChart();
            String chartJson = JsonParser.toJson(chart);
            try {
                JSONObject groupJsonObject = new JSONObject(chartJson).getJSONObject("group");
                String groupKey = groupJsonObject.names().getString(0);
                mExcludeFieldId = groupJsonObject.getJSONObject(groupKey).getInt("field_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Derives extFormat from the target widget's chart option according to its chart type. Chart
     * types that no case handles leave extFormat unchanged, while a null option or a JSON error
     * clears it.
     */
    public void setTargetOption(ChartWidgetOption chartWidgetOption) {
        if (chartWidgetOption != null) {
            String chartType = chartWidgetOption.getChart_type();
            ChartWidgetOption.Type type = ChartWidgetOption.Type.keyOf(chartType);
            JSONObject jsonObject = null;
            try {
                Object chart = chartWidgetOption.getChart();
                String json = JsonParser.toJson(chart);

                jsonObject = new JSONObject(json);
                switch (type) {
                    case TABLE:
                        // For a table, the ext_format values of both column and row group fields
                        // are collected into one set, so duplicates collapse.
                        Set<String> extFormatSet = new HashSet<>();
                        //行分组 和 列分组 字段
                        if (jsonObject.has("col_group_field")) {
                            JSONObject col_group_field = jsonObject.getJSONObject("col_group_field");
                            Iterator<String> keys = col_group_field.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject keyJSONObject = col_group_field.getJSONObject(key);
                                if (keyJSONObject.has("ext_format")) {
                                    String ext_format = keyJSONObject.getString("ext_format");
                                    extFormatSet.add(ext_format);

                                }
                            }
                        }

                        if (jsonObject.has("row_group_field")) {
                            JSONObject row_group_field = jsonObject.getJSONObject("row_group_field");
                            Iterator<String> keys = row_group_field.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject keyJSONObject = row_group_field.getJSONObject(key);
                                if (keyJSONObject.has("ext_format")) {
                                    String ext_format = keyJSONObject.getString("ext_format");
                                    extFormatSet.add(ext_format);

                                }
                            }
                        }
                        LogUtil.d(TAG, "setTargetOption: extFormatSet =" + extFormatSet.toString());

                        // The order of the matches follows ExtFormat.values(), not the JSON. If
                        // the set holds two known formats, the loop below keeps the one declared
                        // later in ExtFormat; with no match extFormat stays as it was.
                        ExtFormat[] values = ExtFormat.values();
                        LinkedList<ExtFormat> extFormatList = new LinkedList<>();
                        for (ExtFormat value : values) {
                            if (extFormatSet.contains(value.name)) {
                                extFormatList.add(value);
                            }
                        }

                        LogUtil.d(TAG, "setTargetOption: extFormatList = " + extFormatList.toString());

                        // 取列表中最后一个格式
                        for (ExtFormat format : extFormatList) {
                            extFormat = format.name;
                        }


                        break;
                    case PIE:
                        // For a pie chart, the format comes from the first group entry only;
                        // without a group or an ext_format it is cleared.
                        if (jsonObject.has("group")) {
                            JSONObject groupJSONObject = jsonObject.getJSONObject("group");
                            String key = groupJSONObject.names().getString(0);
                            JSONObject resultJSONObject = groupJSONObject.getJSONObject(key);
                            if (resultJSONObject.has("ext_format")) {
                                String extFormat = resultJSONObject.getString("ext_format");
                                this.extFormat = extFormat;
                            } else {
                                this.extFormat = "";
                            }
                        } else {
                            this.extFormat = "";
                        }
                        break;
                    case MAP:
                        // A map with no drill type and a format set clears a city format, keeps
                        // any other format, and skips map_position.
                        if (mDrillType == null && !TextUtils.isEmpty(extFormat)) {
                            if (ExtFormat.CITY.name.equals(this.extFormat)) {
                                this.extFormat = "";
                            }
                            break;
                        }

                        if (jsonObject.has("map_position")) {
                            JSONObject mapPositionJSONObject = jsonObject.getJSONObject("map_position");
                            Iterator<String> keys = mapPositionJSONObject.keys();
                            Set<String> formatSet = new HashSet<>();
                            while (keys.hasNext()) {
                                JSONObject childJSONObject = mapPositionJSONObject.getJSONObject(keys.next());
                                if (childJSONObject.has("ext_format")) {
                                    String extFormat = childJSONObject.getString("ext_format");
                                    formatSet.add(extFormat);
                                }
                            }

                            // With map_position present, an empty format becomes the province
                            // format and a city format is cleared; without map_position extFormat
                            // is left unchanged.
                            if (TextUtils.isEmpty(extFormat)) {
                                this.extFormat = ExtFormat.PROVINCE.name;
                            } else {
                                if (ExtFormat.CITY.name.equals(this.extFormat)) {
                                    this.extFormat = "";
                                }
                            }
                        }

                        break;

                }
            } catch (JSONException e) {
                this.extFormat = "";
            }
        } else {
            this.extFormat = "";
        }

        LogUtil.d(TAG, "setTargetOption: extFormat = " + extFormat);

    }

    public void setCurrentWidget(Widget chartWidget) {
        this.mCurrentWidget = chartWidget;
        // The widget must not be null, because its id is read right away for the log.
        LogUtil.d(TAG, "setCurrentWidget: mCurrentWidget = " + mCurrentWidget.getWidget_id());
    }

    /**
     * Shows each path drill by its name, and expects the drill's config to be a PathConfig.
     */
    public static class PathDrillListAdapter extends CommonAdapter<Drill> {
        public PathDrillListAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public void convertView(ViewHolder helper, Drill item, int position) {
            helper.setText(android.R.id.text1, ((Drill.PathConfig) item.getConfig()).getName());
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.adapter_item_drill;
        }
    }

    /**
     * Shows a free field by name alone, or with the display value of its format added.
     */
    public static class FreeDrillListAdapter extends CommonAdapter<Drill.FreeConfig> {
        public FreeDrillListAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public void convertView(ViewHolder helper, Drill.FreeConfig item, int position) {
            // Fields without a format, or with field_id 0, show just their name. Otherwise all
            // three type branches build the same drilled_by_with_args text from the field name and
            // the format's display value.
            if (TextUtils.isEmpty(item.getExt_format())) {
                helper.setText(android.R.id.text1, item.getField_name());
            } else {
                if (item.getField_id() == 0) {
                    helper.setText(android.R.id.text1, item.getField_name());
                } else {
                    String ext_format = item.getExt_format();
                    ExtFormat extFormat = ExtFormat.nameOf(ext_format);
                    if ("date".equals(item.getField_type())) {
                        helper.setText(android.R.id.text1, getResources().getString(R.string.drilled_by_with_args, item.getField_name(), extFormat.value));
                    } else if ("location".equals(item.getField_type())) {
                        helper.setText(android.R.id.text1, getResources().getString(R.string.drilled_by_with_args, item.getField_name(), extFormat.value));
                    } else {
                        helper.setText(android.R.id.text1, getResources().getString(R.string.drilled_by_with_args, item.getField_name(), extFormat.value));
                    }
                }
            }
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.adapter_item_drill;
        }
    }

    /**
     * Moves the free-drill history back to a level. With 0, all exclusions are cleared and the
     * format is worked out again from the current widget's first option, which must be a
     * ChartWidgetOption. Otherwise the first endIndex picks are kept and the format is taken from
     * the last kept pick: for picks [A, B, C] and endIndex 2, [A, B] remain and B's format applies
     * if B has one.
     */
    public void setExcludedFieldEndIndex(int endIndex) {
        LogUtil.d(TAG, "setExcludedFieldEndIndex: endIndex = " + endIndex);
        if (endIndex == 0) {
            mExcludedFieldIdList.clear();
            setTargetOption((ChartWidgetOption) mCurrentWidget.getOptions().get(0));
        } else {
            Drill.FreeConfig freeConfig = mExcludedFieldIdList.get(endIndex - 1);
            if (!TextUtils.isEmpty(freeConfig.getExt_format())) {
                setExtFormat(freeConfig.getExt_format());
            }
            // subList returns a view of the previous list, so later additions are written through
            // that view.
            mExcludedFieldIdList = mExcludedFieldIdList.subList(0, endIndex);
        }
        LogUtil.d(TAG, "setExcludedFieldEndIndex: mExcludedFieldIdList =" + mExcludedFieldIdList.toString());
        LogUtil.d(TAG, "setExcludedFieldEndIndex: extformat = " + extFormat);
    }

    public void setOnDrillItemClickListener(OnDrillItemClickListener onDrillItemClickListener) {
        this.onDrillItemClickListener = onDrillItemClickListener;
    }

}
