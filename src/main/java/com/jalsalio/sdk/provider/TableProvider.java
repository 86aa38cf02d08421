/*
 * Builds requests for app (table) endpoints. Each method sets up a fresh TableFilter with a target
 * id and, where needed, a ReturnField naming the response fields to ask for. It then hands the
 * filter, an optional body and the response class to the inherited get, put, post or delete. Two
 * private builders hold the field lists: a full one for a single app and a shorter one for the
 * apps of a space. Methods that return a Filter instead of a Request hand back the configured
 * filter unsent.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.Permission;
import com.bratelin.model2.PermissionParams;
import com.bratelin.model2.PermissionResult;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableShare;
import com.bratelin.model2.post.Filter2;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.ReturnField;
import com.jalsalio.sdk.filter.TableFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * For communication with App-related API endpoints
 *
 */
public class TableProvider extends VolleyProvider {

    /**
     * Provide TableId, Get App Request
     *
     * @param tableId - App id
     * @return - Request to read the App
     */


    public Request<Table> getByTableId(long tableId) {
        // Defaults needEtag to true, so a plain read always asks the filter for ETag handling.
        return getByTableId(tableId, true);
    }

    /**
     * Provide TableId, Get App Request
     *
     * @param tableId - App id
     * @return - Request to read the App
     */

    public Request<Table> getByTableId(long tableId, boolean needEtag) {
        TableFilter filter = new TableFilter().withTableId(tableId);
        // The flag is forwarded as given; only this overload and getTableFilter let a caller pass
        // false.
        filter.setNeedEtag(needEtag);
        // Asks for the full field list from getTableReturnField, so the Table carries permissions,
        // layout, share and sync fields.
        ReturnField returnField = getTableReturnField();
        filter.setFields(returnField);
        return get(filter, Table.class);
    }

    /**
     * Configures exactly what getByTableId(long, boolean) configures but returns the filter
     * unsent, so the two must be kept in step.
     */
    public Filter getTableFilter(long tableId,boolean needEtag) {
        TableFilter filter = new TableFilter().withTableId(tableId);
        filter.setNeedEtag(needEtag);
        ReturnField returnField = getTableReturnField();
        filter.setFields(returnField);
        return filter;
    }

    public Request<Table> getPermissions(long appId) {
        TableFilter filter = new TableFilter().withTableId(appId);
        // Only the two permission fields are requested here, not the full list used by
        // getByTableId.
        ReturnField returnField = new ReturnField();
        returnField.addField("permissions");
        returnField.addField("app_permissions");
        filter.setFields(returnField);
        return get(filter, Table.class);
    }

    public Request<PermissionResult> updateTablePermission(long appId,PermissionParams permission) {
        // Uses the dedicated permission route from updatePermission and sends the params object
        // itself as the body; the reply is parsed as PermissionResult.
        TableFilter filter = new TableFilter().updatePermission(appId);
        return put(filter,permission,PermissionResult.class);
    }

    public Request<Table> updateAppPermission(long appId,Permission permission) {
        TableFilter filter = new TableFilter().withTableId(appId);
        ReturnField returnField = new ReturnField();
        returnField.addField("app_permissions");
        filter.setFields(returnField);
        // Wraps the single Permission in a new Table as its only app permission, so the PUT body
        // carries the table id, the space id and a one-element list.
        Table table = new Table();
        // The cast keeps only the low 32 bits, so appId must fit in an int; 2147483648 would
        // become -2147483648.
        table.setTableId((int)appId);
        // The space id comes from the permission object, not from any lookup, so it must be set by
        // the caller.
        table.setSpaceId(permission.getSpaceId());
        ArrayList<Permission> permissions = new ArrayList<>();
        permissions.add(permission);
        table.setApp_permissions(permissions);
        return put(filter, table, Table.class);
    }

    public Request<Table> updateItemTitle(long appId, Table.ItemTitle itemTitle) {
        TableFilter filter = new TableFilter().updateItemTitle(appId);
        ReturnField returnField = new ReturnField();
        returnField.addField("item_title");
        filter.setFields(returnField);
        // The body is a one-key map, item_title to the given value, posted to the item-title
        // route; the reply is limited to that field.
        HashMap<String,Table.ItemTitle> item_title = new HashMap<>();
        item_title.put("item_title",itemTitle);
        return post(filter, item_title, Table.class);
    }

    public Request<Table> updateAppShare(long tableId, Table.TableSharePost tableShare) {
        TableFilter filter = new TableFilter().updateShare(tableId);
        ReturnField returnField = new ReturnField();
        returnField.addField("table_share");
        filter.setFields(returnField);
        return post(filter, tableShare, Table.class);
    }

    /**
     * Same route and returned field as the TableSharePost overload; only the body type differs,
     * and the compiler picks the overload from the argument's static type.
     */
    public Request<Table> updateAppShare(long tableId, Table.TableSharePartPost tableShare) {
        TableFilter filter = new TableFilter().updateShare(tableId);
        ReturnField returnField = new ReturnField();
        returnField.addField("table_share");
        filter.setFields(returnField);
        return post(filter, tableShare, Table.class);
    }

    public Request<Table> createTable(Table table) {
        // The route is built from the table's own space id, so getSpaceId must already hold the
        // target space before calling.
        TableFilter filter = new TableFilter().createTable(table.getSpaceId());
        return post(filter, table, Table.class);
    }

    public Request<Table> updateApp(Table table) {
        // Targets the id stored in the table and sends the whole Table as the PUT body.
        TableFilter filter = new TableFilter().withTableId(table.getTableId());
        return put(filter, table, Table.class);
    }

    public Request<Void> updateTable(int tableId, boolean status) {
        TableFilter filter = new TableFilter().withTableId(tableId);
        HashMap<String, Object> data = new HashMap<>();
        // Maps true to "enable" and false to "disable" under table_app_status.
        data.put("table_app_status",status?"enable":"disable");
        return put(filter, data, Void.class);
    }

    /**
     * Overload chosen by the second argument's type: updateTable(7, true) sets the status above,
     * updateTable(7, 3) sets default_app_id to 3.
     */
    public Request<Void> updateTable(int tableId, int app_Id) {
        TableFilter filter = new TableFilter().withTableId(tableId);
        HashMap<String, Object> data = new HashMap<>();
        data.put("default_app_id",app_Id);
        return put(filter, data, Void.class);
    }

    public Request<Void> delete(long tableId) {
        // This overload takes a long, so the call resolves to the inherited delete(Filter) and
        // does not recurse.
        return delete(new TableFilter().withDeleteAppId(tableId));
    }

    public Request<com.bratelin.model2.post.Filter.And> filterParse(int appId,Filter2 body) {
        // Posts the Filter2 body to the parse route; the reply type is the model's Filter.And, not
        // the SDK Filter interface.
        TableFilter filter = new TableFilter().withTableIdByFilterParse(appId);
        return post(filter, body, com.bratelin.model2.post.Filter.And.class);
    }

    /**
     * Provide Space id, Get App Filter
     *
     * @return - Filter to read the Apps by Space id
     */
    public Filter getFilterBy(int spaceId) {
        TableFilter filter = new TableFilter();
        ReturnField returnField = getSpaceAppReturnField();
        // Marks the result as a list so it is read as an array; getTableAppBySpaceId builds the
        // same filter and sends it.
        returnField.setResultIsList(true);
        filter.setFields(returnField);
        filter.withSpaceIdEnd(spaceId);
        return filter;
    }

    /**
     * Provide Table id, limit and offset, Get Table Share Request
     *
     * @return - Request to read the shares of the Table
     */
    public Request<TableShare[]> getTableShareList(long tableId, int limit, int offset) {
        TableFilter filter = new TableFilter();
        // limit and offset page the share list; limit 20 with offset 40 skips the first 40 shares.
        filter.withTableShares(tableId, limit, offset);
        return get(filter, TableShare[].class);
    }


    /**
     * Unlike getPermissions(long), this int overload sets no field list and sends nothing;
     * getPermissions(5) with an int argument resolves here.
     */
    public Filter getPermissions(int appId) {
        TableFilter filter = new TableFilter();
        filter.withTableId(appId);
        return filter;
    }

    /**
     * Provide Space id, Get App Request
     *
     * @return - Request to read the Apps by Space id
     */
    public Request<SpaceTable[]> getTableAppBySpaceId(long spaceId) {
        TableFilter filter = new TableFilter();
        // The list field set is the short one, so each SpaceTable carries only summary and sync
        // fields.
        ReturnField returnField = getSpaceAppReturnField();
        returnField.setResultIsList(true);
        filter.setFields(returnField);
        filter.withSpaceIdEnd(spaceId);
        return get(filter, SpaceTable[].class);
    }

    /**
     * Shared by getByTableId and getTableFilter; a field added here is requested by both.
     */
    private ReturnField getTableReturnField() {
        ReturnField returnField = new ReturnField();
        returnField.addField("table_id");
        returnField.addField("space_id");
        returnField.addField("name");
        returnField.addField("item_name");
        returnField.addField("item_title");
        returnField.addField("created_by_id");
        returnField.addField("created_on");
        returnField.addField("display_in_banner");
        returnField.addField("icon");
        returnField.addField("allow_comment");
        returnField.addField("allow_upload_file");
        returnField.addField("default_view_id");
        returnField.addField("last_view_id");
        returnField.addField("display_filter_field_ids");
        returnField.addField("hidden_filter_field_ids");
        returnField.addField("search_field_ids");
        returnField.addField("field_layout");
        returnField.addField("created_by");
        returnField.addField("fields");
        returnField.addField("rights");
        returnField.addField("allow_order_system_fields");
        returnField.addField("allow_order_fields");
        returnField.addField("permissions");
        returnField.addField("app_permissions");
        returnField.addField("share");
        returnField.addField("layout_fields");
        returnField.addField("table_share");
        returnField.addField("list_layout");
        returnField.addField("lock");
        returnField.addField("is_locked");
        returnField.addField("default_app_id");
        returnField.addField("table_app_status");
        returnField.addField("application_alias");
        returnField.addField("type");

        returnField.addField("is_sync");
        returnField.addField("rely_status");
        returnField.addField("sync_status");
        returnField.addField("last_sync_on");
        return returnField;
    }

    /**
     * Shared by getFilterBy and getTableAppBySpaceId; callers set the list flag themselves after
     * taking it.
     */
    private ReturnField getSpaceAppReturnField() {
        ReturnField returnField = new ReturnField();
        returnField.addField("table_id");
        returnField.addField("display_in_banner");
        returnField.addField("icon");
        returnField.addField("is_new");
        returnField.addField("item_name");
        returnField.addField("name");
        returnField.addField("space_id");
        returnField.addField("rights");
        returnField.addField("is_locked");
        returnField.addField("type");

        returnField.addField("is_sync");
        returnField.addField("rely_status");
        returnField.addField("sync_status");
        returnField.addField("last_sync_on");
        return returnField;
    }
}
