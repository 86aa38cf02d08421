/*
 * Builds single table-related API requests: syncing, layout, ordering, items and deletion. Each
 * method creates a new BITableFilter from the stored scheme and authority and points it at an
 * endpoint with one configuring call. Some methods attach a ReturnField list that limits the
 * fields in the response. Then the method hands the filter, an optional body and the response type
 * to the inherited get, post, put or delete. getFilterItemsBySubTable returns a configured filter
 * instead of a request; the batch provider uses it to build sub-table entries. setup must run
 * first so filters get a real scheme and authority.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model.ScreeningApp;
import com.bratelin.model2.BITablesResult;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableLayout;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.SyncTable;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.ReturnField;
import com.jalsalio.sdk.filter.BITableFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provider for the Table and its data;
 *
 */
public class BITableProvider extends VolleyProvider {

    protected String scheme;

    protected String authority;

    public BITableProvider() {
    }

    /**
     * Must run before any builder; each later call copies these two values into a new filter.
     */
    public void setup(String scheme, String authority) {
        this.scheme = scheme;
        this.authority = authority;
    }

    // sync table data by table id
    public Request<Void> syncTableByTableId(int id) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.withTableIdBySync(id);
        // Posts with a null body; only the filter's path identifies the table to sync.
        return post(filter, null, Void.class);
    }

    //停止table同步
    public Request<SpaceTable> stopSyncTableByTableId(int id) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.withTableIdBySync(id);
        // Uses the same sync path as syncTableByTableId; the only difference is a SyncTable body
        // with sync set to false.
        SyncTable syncTable = new SyncTable();
        syncTable.setSync(false);
        return post(filter, syncTable, SpaceTable.class);
    }

    //修改table同步设置
    public Request<SpaceTable> updatePerferenceByTableId(int id, SyncTable table) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.updatePreferenceByTableId(id);
        return post(filter, table, SpaceTable.class);
    }

    // sync table data by space id
    public Request<Void> syncTableBySpaceId(int id) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.syncBySpaceId(id);
        return post(filter, null, Void.class);
    }

    //获取table数量和同步异常数量
    public Request<BITablesResult> getTablesNumberBySpaceId(long spaceId) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        ReturnField fields = getTablesNumberReturnField();
        filter.setFields(fields);
        // Offset 0 and limit 1 keep the list minimal, while the return fields ask only for total
        // and sync_exception, so the response carries the counts.
        filter.withSpaceId(spaceId, 0, 1);
        return get(filter, BITablesResult.class);
    }

    //分页获取space下的table列表
    public Request<BITablesResult> getTablesBySpaceId(long spaceId, int offset, int limit) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        ReturnField fields = getSpaceAppReturnField();
        filter.setFields(fields);
        // Offset and limit are passed through unchecked, so paging bounds are up to the caller.
        filter.withSpaceId(spaceId, offset, limit);
        return get(filter, BITablesResult.class);
    }


    /**
     * 获取tableInfo
     */
    public Request<Table> getTableByTableId(long tableId) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        ReturnField fields = getTableReturnField();
        filter.setFields(fields);
        filter.withTableId(tableId);
        return get(filter, Table.class);
    }
    /**
     * aggtables
     */
    public Request<SpaceTable[]> getAggTables(long tableId) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        ReturnField fields = getSpaceAppReturnField();
        filter.setFields(fields);
        // Despite its getter name, this call configures the filter's path; the response is parsed
        // as an array of SpaceTable.
        filter.getAggTables(tableId);
        return get(filter, SpaceTable[].class);
    }



    //table总数和同步异常数的返回字段
    private ReturnField getTablesNumberReturnField() {
        ReturnField result = new ReturnField();
        result.addField("total");
        result.addField("sync_exception");
        return result;
    }

    /**
     * Shared by getTablesBySpaceId and getAggTables, so a field added or removed here changes both
     * responses.
     */
    private ReturnField getSpaceAppReturnField() {
        ReturnField result = new ReturnField();
        result.addField("table_id");
        result.addField("display_in_banner");
        result.addField("icon");
        result.addField("item_name");
        result.addField("name");
        result.addField("space_id");
        result.addField("type");
        result.addField("is_sync");
        result.addField("rely_status");
        result.addField("sync_status");
        result.addField("last_sync_on");
        return result;
    }

    /**
     * The full field set for a single table, including fields, layout_fields, permissions and sync
     * status; used only by getTableByTableId.
     */
    private ReturnField getTableReturnField() {
        ReturnField result = new ReturnField();
        result.addField("table_id");
        result.addField("space_id");
        result.addField("name");
        result.addField("item_name");
        result.addField("item_title");
        result.addField("created_by_id");
        result.addField("created_on");
        result.addField("display_in_banner");
        result.addField("icon");
        result.addField("allow_comment");
        result.addField("allow_upload_file");
        result.addField("default_view_id");
        result.addField("last_view_id");
        result.addField("display_filter_field_ids");
        result.addField("hidden_filter_field_ids");
        result.addField("search_field_ids");
        result.addField("field_layout");
        result.addField("created_by");
        result.addField("fields");
        result.addField("rights");
        result.addField("allow_order_system_fields");
        result.addField("allow_order_fields");
        result.addField("permissions");
        result.addField("app_permissions");
        result.addField("share");
        result.addField("layout_fields");
        result.addField("table_share");
        result.addField("list_layout");
        result.addField("lock");
        result.addField("is_locked");
        result.addField("default_app_id");
        result.addField("table_app_status");
        result.addField("application_alias");
        result.addField("type");
        result.addField("is_sync");
        result.addField("rely_status");
        result.addField("sync_status");
        result.addField("last_sync_on");
        return result;
    }

    /**
     * Posts the caller's filter object as the query body and limits the response to the total and
     * filtered counts plus an items list with the per-item fields below.
     */
    public Request<ItemResult> getFilterItems(int tableId, Filter filterJson) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.withTableIdFilter(tableId);
        ReturnField returnFields = new ReturnField();
        returnFields.addField("total");
        returnFields.addField("filtered");
        ReturnField.SubField items = new ReturnField.SubField("items");
        // Marks items as a list, so the listed per-item fields apply to each element rather than
        // to one object.
        items.setIsList(true);
        items.addField("item_id");
        items.addField("table_id");
        items.addField("created_on");
        items.addField("created_by_id");
        items.addField("updated_by_id");
        items.addField("updated_on");
        items.addField("created_by");
        items.addField("updated_by");
        items.addField("title");
        items.addField("rights");
        items.addField("fields");
        items.addField("updated_number");
        items.addField("last_activity_on");
        items.addField("attachments");
        items.addField("comment_number");
        returnFields.addSubField(items);
        filter.setFields(returnFields);
        return post(filter, filterJson, ItemResult.class);

    }

    /**
     * Returns the configured filter rather than a request, and requests only total and filtered
     * with no item rows; the caller supplies the body and sends it.
     */
    public BITableFilter getFilterItemsBySubTable(int tableId) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.withTableIdFilter(tableId);

        ReturnField returnFields = new ReturnField();
        returnFields.addField("total");
        returnFields.addField("filtered");
        filter.setFields(returnFields);
        return filter;

    }

    //获取tablelayout
    public Request<TableLayout> getTableLayout(int tableId) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.getTableLayout(tableId);
        return get(filter, TableLayout.class);

    }

    //排序table
    public Request<Void> updateAppOrder(int spaceId, HashMap<String, String> tableOrder) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.udpateTableOrder(spaceId);
        // The order map is wrapped under the single key "table_order", hence the initial capacity
        // of 1.
        HashMap<String,HashMap<String,String>> in = new HashMap<String,HashMap<String,String>>(1);
        in.put("table_order", tableOrder);
        return post(filter,in, Void.class);
    }

    //更新表格布局
    public Request<TableLayout> updateTableLayout(int tableId,List<Long> appLayout) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        // Reuses the layout path of getTableLayout but sends a PUT; the body nests appLayout
        // inside an outer list, giving "layout" as a list with a single row.
        filter.getTableLayout(tableId);
        List<List<Long>> in = new ArrayList<>();
        in.add(appLayout);
        Map<String,List<List<Long>>> body = new HashMap<String,List<List<Long>>>();
        body.put("layout",in);
        return put(filter,body, TableLayout.class);
    }

    //获取item
    public Request<Item> getItem(String itemid) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.getItem(itemid);
        ReturnField returnFields = getItemReturnField();
        filter.setFields(returnFields);
        return get(filter, Item.class);
    }

    /**
     * The avatar sub-field is attached to created_by, not to the top level, so avatar fields are
     * requested inside the creator object.
     */
    private ReturnField getItemReturnField() {
        ReturnField result = new ReturnField();

        result.addField("item_id");
        result.addField("table_id");
        result.addField("created_on");
        result.addField("updated_on");
        result.addField("created_by_id");
        result.addField("title");
        result.addField("rights");
        result.addField("fields");
        result.addField("updated_number");
        result.addField("attachments");
        result.addField("followed");

        ReturnField.SubField createBy = new ReturnField.SubField("created_by");
        createBy.addField("user_id");
        createBy.addField("name");
        createBy.addField("phone");
        createBy.addField("email");
        createBy.addField("gender");
        createBy.addField("title");

        ReturnField.SubField avatar = new ReturnField.SubField("avatar");
        avatar.addField("file_id");
        avatar.addField("small_link");
        avatar.addField("medium_link");
        avatar.addField("large_link");
        createBy.addSubField(avatar);


        result.addSubField(createBy);

        return result;
    }

    //获取item范围
    public Request<ScreeningApp> getItemRange(int tableId) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.withItemRange(tableId);
        // Posts with a null body; the table id in the path is the only input.
        return post(filter, null, ScreeningApp.class);
    }

    //请求同步状态
    public Request<Object> syncStatus(int tableId) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.withSyncStatus(tableId);
        // The response is parsed into a plain Object, so callers must inspect its structure
        // themselves.
        return get(filter, Object.class);
    }

    //删除同步表格
    public Request<Void> delete(int tableId) {
        BITableFilter filter = new BITableFilter(scheme, authority);
        filter.delete(tableId);
        // Resolves to the inherited delete(filter, type) overload, not back to this method,
        // because the argument types differ from delete(int).
        return delete(filter,Void.class);
    }
}
