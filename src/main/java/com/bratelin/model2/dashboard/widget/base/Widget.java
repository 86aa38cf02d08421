/*
 * Generic base for dashboard widget models, parameterised by a value type V and an option type O,
 * carrying identity, dashboard membership, status, layout and display fields. Subclasses override
 * getType to fix their kind. The nested Type enum maps each kind's string key to its model class,
 * option class and view class, so callers can go from a stored key to the classes to build.
 * Equality and hashing use only the widget id and runtime class, so such widgets are treated as
 * one in sets and maps. PushData carries just a widget id.
 */
package com.bratelin.model2.dashboard.widget.base;

import com.bratelin.dashboard.widgets.AppWidgetView;
import com.bratelin.dashboard.widgets.CalendarWidgetView;
import com.bratelin.dashboard.widgets.ChartWidgetView;
import com.bratelin.dashboard.widgets.FilterWidgetView;
import com.bratelin.dashboard.widgets.ItemInfoWidgetView;
import com.bratelin.dashboard.widgets.MultiShortcutWidgetView;
import com.bratelin.dashboard.widgets.MultiStatWidgetView;
import com.bratelin.dashboard.widgets.ProgressbarWidgetView;
import com.bratelin.dashboard.widgets.SingleShortcutWidgetView;
import com.bratelin.dashboard.widgets.SingleStatWidgetView;
import com.bratelin.dashboard.widgets.SubTotalWidgetView;
import com.bratelin.dashboard.widgets.TableListWidgetView;
import com.bratelin.dashboard.widgets.TitleListWidgetView;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.widget.AppWidget;
import com.bratelin.model2.dashboard.widget.CalendarWidget;
import com.bratelin.model2.dashboard.widget.ChartWidget;
import com.bratelin.model2.dashboard.widget.FilterWidget;
import com.bratelin.model2.dashboard.widget.ItemInfoWidget;
import com.bratelin.model2.dashboard.widget.MultiShortcutWidget;
import com.bratelin.model2.dashboard.widget.MultiStatWidget;
import com.bratelin.model2.dashboard.widget.ProgressbarWidget;
import com.bratelin.model2.dashboard.widget.SingleShortcutWidget;
import com.bratelin.model2.dashboard.widget.SingleStatWidget;
import com.bratelin.model2.dashboard.widget.SubTotalWidget;
import com.bratelin.model2.dashboard.widget.TableListWidget;
import com.bratelin.model2.dashboard.widget.TitleListWidget;
import com.bratelin.model2.dashboard.widget.UnDefineWidget;
import com.bratelin.model2.dashboard.widget.option.AppWidgetOption;
import com.bratelin.model2.dashboard.widget.option.CalendarWidgetOption;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.dashboard.widget.option.FilterWidgetOption;
import com.bratelin.model2.dashboard.widget.option.ItemInfoWidgetOption;
import com.bratelin.model2.dashboard.widget.option.ProgressbarWidgetOption;
import com.bratelin.model2.dashboard.widget.option.SingleShortcutWidgetOption;
import com.bratelin.model2.dashboard.widget.option.SubTotalWidgetOption;
import com.bratelin.model2.dashboard.widget.option.TableListWidgetOption;
import com.bratelin.model2.dashboard.widget.option.TitleListWidgetOption;
import com.bratelin.model2.dashboard.widget.option.WidgetOption;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Cloneable so the clone override can call Object.clone without it throwing.
 */
public abstract class Widget<V,O> implements Serializable, Cloneable {

    /**
     * Known status strings; setStatus accepts any string, not just these two.
     */
    public static final String STATUS_ENABLE = "enable";
    public static final String STATUS_EXCEPTION = "exception";

    /**
     * Read only through getType, which substitutes Undefined for null; every subclass here
     * overrides getType and so ignores this field.
     */
    private Type  type;
    private int widget_id;

    private int dashboard_id;

    private String name;

    private String status;

    private String message;

    private String code;

    /**
     * Stored as an int, not a boolean; this class gives its values no meaning.
     */
    private int is_display;

    /**
     * Element type O lets each subclass fix its option class.
     */
    private List<O> options;
    private Dashboard.Layout layout;

    /**
     * Defaults to false; ChartWidget overrides isSelfUpdate to return true, bypassing this field.
     */
    private boolean selfUpdate;

    private String description;

    private V values;

    /**
     * Returns Undefined when type is null, so callers of the base method never receive null.
     */
    public Type getType() {
        return type == null? Type.Undefined:type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getIs_display() {
        return is_display;
    }

    public void setIs_display(int is_display) {
        this.is_display = is_display;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show here.
     */
    public void setOptions(List<O> options) {
        this.options = options;
    }

    @Override
    public Object clone() {
        // Shallow copy through Object.clone: options, layout, values and other references are
        // shared with the copy, so changing a shared list in one is visible in the other.
        Widget o = null;
        try {
            o = (Widget) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public V getValues() {
        return values;
    }

    public void setValues(V values) {
        this.values = values;
    }

    public List<O> getOptions() {
        return options;
    }

    public int getWidget_id() {
        return widget_id;
    }

    public void setWidget_id(int widget_id) {
        this.widget_id = widget_id;
    }

    public int getDashboard_id() {
        return dashboard_id;
    }

    public void setDashboard_id(int dashboard_id) {
        this.dashboard_id = dashboard_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Dashboard.Layout getLayout() {
        return layout;
    }

    public void setLayout(Dashboard.Layout layout) {
        this.layout = layout;
    }

    public boolean isSelfUpdate() {
        return selfUpdate;
    }

    public void setSelfUpdate(boolean selfUpdate) {
        this.selfUpdate = selfUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Prints the raw type field, which stays null unless setType is called even though
        // subclasses report their own type; description is left out.
        return "Widget{" +
                "type=" + type +
                ", widget_id=" + widget_id +
                ", dashboard_id=" + dashboard_id +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", code='" + code + '\'' +
                ", is_display=" + is_display +
                ", options=" + options +
                ", layout=" + layout +
                ", selfUpdate=" + selfUpdate +
                ", values=" + values +
                '}';
    }

    /**
     * Holds only a widget id, with a setter but no getter.
     */
    public static class PushData implements Serializable {
        private int widget_id;

        public void setWidget_id(int widget_id) {
            this.widget_id = widget_id;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a ChartWidget and a FilterWidget with equal
        // ids are not equal.
        if (o == null || getClass() != o.getClass()) return false;

        Widget<?, ?> widget = (Widget<?, ?>) o;

        // Only widget_id is compared; name, values and options are ignored, and widgets of one
        // class whose id was never set all share 0 and count as equal.
        return widget_id == widget.widget_id;

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the id alone, so equal widgets share a hash.
        return widget_id;
    }

    /**
     * Each constant ties a lower-case key to the model class, option class and view class for one
     * widget kind.
     */
    public enum  Type {
        /**
         * 数据汇总
         */
        SINGLE_STAT("single_stat", SingleStatWidget.class, SingleShortcutWidgetOption.class, SingleStatWidgetView.class),
        MULTI_STATS("multi_stats", MultiStatWidget.class, SingleShortcutWidgetOption.class, MultiStatWidgetView.class),

        /**
         * 分类汇总
         */
        SUBTOTAL("subtotal", SubTotalWidget.class, SubTotalWidgetOption.class, SubTotalWidgetView.class),
        PROGRESS_BAR("progress_bar", ProgressbarWidget.class, ProgressbarWidgetOption.class, ProgressbarWidgetView.class),

        /**
         * 快捷入口
         */
        SINGLE_SHORTCUT("single_shortcut", SingleShortcutWidget.class, SingleShortcutWidgetOption.class, SingleShortcutWidgetView.class),
        MULTI_SHORTCUTS("multi_shortcuts", MultiShortcutWidget.class, SingleShortcutWidgetOption.class, MultiShortcutWidgetView.class),

        /**
         * 数据列表
         */
        TITLE_LIST("title_list", TitleListWidget.class, TitleListWidgetOption.class, TitleListWidgetView.class),
        TABLE_LIST("table_list", TableListWidget.class, TableListWidgetOption.class, TableListWidgetView.class),
        ITEM_INFO("item_info",ItemInfoWidget.class,ItemInfoWidgetOption.class,ItemInfoWidgetView.class),
        /**
         * 其它
         */
        CALENDAR("calendar", CalendarWidget.class, CalendarWidgetOption.class,CalendarWidgetView.class),
        APP("app", AppWidget.class, AppWidgetOption.class,AppWidgetView.class),
        CHART("chart", ChartWidget.class, ChartWidgetOption.class, ChartWidgetView.class),
        FITLER("filter", FilterWidget.class, FilterWidgetOption.class, FilterWidgetView.class),

        /**
         * Has no option or view class, so getWidgetOptionClass and getWidgetViewClz return null
         * for this constant.
         */
        Undefined("", UnDefineWidget.class, null, null);

        /**
         * Matched case-insensitively by keyOf.
         */
        public final String key;
        public final Class<? extends Widget> clz;
        public final Class<? extends WidgetOption> optionClz;
        public final Class<? extends AbstractWidget> widgetViewClz;


        public Class<? extends AbstractWidget> getWidgetViewClz() {
            return widgetViewClz;
        }


        /**
         * Stores the four values as given; nulls are accepted, as Undefined shows.
         */
        Type(String key, Class<? extends Widget> clz, Class<? extends WidgetOption> optionClz, Class<? extends AbstractWidget> widgetViewClz) {
            this.key = key;
            this.clz = clz;
            this.optionClz = optionClz;
            this.widgetViewClz =  widgetViewClz;
        }

        /**
         * Linear scan comparing keys with equalsIgnoreCase; for example "CHART" and "chart" both
         * return CHART. An unknown key returns null rather than Undefined, and a null key also
         * returns null because equalsIgnoreCase(null) is false.
         */
        public static Type keyOf(String key){
            for (Type value : values()) {
                if(value.key.equalsIgnoreCase(key)){
                    return value;
                }
            }
            return null;
        }

        public Class<? extends Widget> getWidgetClass() {
            return clz;
        }

        public Class<? extends WidgetOption> getWidgetOptionClass() {
            return optionClz;
        }
    }
}
