/*
 * Builds item requests on top of the inherited VolleyProvider get, post, put and delete calls.
 * Every public method creates its own ItemFilter, points it at an item, table or view through a
 * with-method, and may attach a ReturnField listing the response fields to request. It then passes
 * the filter, any body and the expected response class to one inherited call. No state is kept
 * between calls, so the methods can be used in any order. The list queries request "total" and
 * "filtered" at the top level and nest per-item fields under an "items" sub-field. Three methods
 * return the configured Filter unsent and leave sending it to the caller.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.Stats;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.ReturnField;
import com.jalsalio.sdk.filter.ItemFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ItemProvider performs remote requests to the Item API.
 */
public class ItemProvider extends VolleyProvider {

    /**
     * Builds the same filter getFullItem sends, with the item id and the full field selection from
     * getItemReturnField, but returns it without issuing a request.
     */
    public Filter getItemFilter(String itemId) {
        ItemFilter filter = new ItemFilter();
        filter.withItemId(itemId);
        filter.setFields(this.getItemReturnField());
        return filter;
    }

    /**
     * Fetches one item with the wide field selection. Compare get(String), which requests only
     * item_id, table_id and title.
     */
    public Request<Item> getFullItem(String itemId) {
        ItemFilter filter = new ItemFilter();
        filter.withItemId(itemId);
        filter.setFields(this.getItemReturnField());
        return get(filter, Item.class);
    }

    /**
     * Builds the single-item field selection: thirteen top-level fields, then a "created_by"
     * sub-field with six user fields, which in turn holds an "avatar" sub-field with a file id and
     * three link sizes. A new ReturnField is made on every call, so callers never share one.
     */
    private ReturnField getItemReturnField() {
        ReturnField returnField = new ReturnField();
        returnField.addField("item_id");
        returnField.addField("table_id");
        returnField.addField("created_on");
        returnField.addField("updated_on");
        returnField.addField("created_by_id");
        returnField.addField("title");
        returnField.addField("rights");
        returnField.addField("fields");
        returnField.addField("updated_number");
        returnField.addField("attachments");
        returnField.addField("followed");
        returnField.addField("lock_field_ids");
        returnField.addField("permission_field_ids");

        ReturnField.SubField createBySubField = new ReturnField.SubField("created_by");
        createBySubField.addField("user_id");
        createBySubField.addField("name");
        createBySubField.addField("phone");
        createBySubField.addField("email");
        createBySubField.addField("gender");
        createBySubField.addField("title");

        ReturnField.SubField avatarSubField = new ReturnField.SubField("avatar");
        avatarSubField.addField("file_id");
        avatarSubField.addField("small_link");
        avatarSubField.addField("medium_link");
        avatarSubField.addField("large_link");
        // Avatar is attached inside created_by, not at the top level, so the avatar fields are
        // requested for the creator's record.
        createBySubField.addSubField(avatarSubField);

        returnField.addSubField(createBySubField);

        return returnField;
    }

    /**
     * Creates an item in the table given by appId. The id goes to withTableId, the field values
     * travel as the POST body, and the reply is parsed as Item.
     */
    public Request<Item> createItem(long appId, Item.PushFieldData body) {
        ItemFilter filter = new ItemFilter();
        filter.withTableId(appId);
        return post(filter, body, Item.class);
    }

    /**
     * Lists a table's items as seen through one view by posting the caller's filter as the body.
     * The selection asks for the total and filtered counts plus fifteen per-item fields under
     * "items", and the reply is parsed as ItemResult.
     */
    public Request<ItemResult> getItemsByViewId(long tableId, long viewId, com.bratelin.model2.post.Filter postfilter) {
        ItemFilter itemFilter = new ItemFilter();
        itemFilter.withTableFilter(tableId, viewId);
        ReturnField returnField = new ReturnField();

        returnField.addField(("total"));
        returnField.addField("filtered");

        ReturnField.SubField items = new ReturnField.SubField("items");
        items.setIsList(true);

        items.addField("item_id");
        items.addField("table_id");
        items.addField("created_on");
        items.addField("created_by_id");
        items.addField("updated_by_id");
        items.addField("updated_on");
        items.addField("created_by");
        items.addField("title");
        items.addField("rights");

        items.addField("fields");
        items.addField("updated_number");
        items.addField("last_activity_on");
        items.addField("attachments");
        items.addField("comment_number");
        items.addField("permission_field_ids");

        returnField.addSubField(items);
        itemFilter.setFields(returnField);

        return post(itemFilter, postfilter, ItemResult.class);
    }

    /**
     * Light single-item fetch limited to three fields. The return statement calls the inherited
     * two-argument get(filter, Class), not this one-argument overload, so there is no recursion.
     */
    public Request<Item> get(String itemId) {
        ItemFilter filter = new ItemFilter();
        filter.withItemId(itemId);

        ReturnField returnField = new ReturnField();
        returnField.addField("item_id");
        returnField.addField("table_id");
        returnField.addField("title");
        filter.setFields(returnField);

        return get(filter, Item.class);
    }

    /**
     * Deletes one item by id through the inherited two-argument delete. Passing Void.class gives
     * the caller a Request<Void>, with no payload type to read.
     */
    public Request<Void> delete(String item_id) {
        ItemFilter filter = new ItemFilter();
        filter.withItemId(item_id);
        return this.delete(filter, Void.class);
    }

    //批量删除
    public Request<Void> bulkDelete(long table_id, List<Integer> itemIdList) {
        ItemFilter filter = new ItemFilter();
        // The table is set through withTargetTableId, unlike the other methods, which use
        // withTableId or withTableFilter.
        filter.withTargetTableId(table_id);

        // The ids are wrapped in a one-key map, so the body is keyed "item_ids". For example,
        // table 7 with ids [3, 5] posts the map {"item_ids" → [3, 5]}; an empty list is sent as it
        // is.
        Map<String, List<Integer>> idList = new HashMap<String, List<Integer>>();
        idList.put("item_ids", itemIdList);
        return post(filter, idList, Void.class);
    }

    /**
     * Updates an item's field values with PUT and parses the changed Item.
     */
    public Request<Item> updateItemFieldValue(String item_id, Item.PushFieldData body) {
        ItemFilter filter = new ItemFilter();
        filter.withItemUpdateValue(item_id);
        // This is the only request in this class that turns on setNeedJsonNulls; every other
        // method leaves it unset.
        filter.setNeedJsonNulls(true);
        return put(filter, body, Item.class);
    }

    /**
     * Posts a search body to the item's related-data target and parses the reply as an array of
     * relationship values, one entry per element of the response.
     */
    public Request<com.bratelin.model.appvalue.value.AppValueRelationshipValue[]> getItemRelateFieldValue(String item_id, com.bratelin.model2.post.SearchField body){
        ItemFilter filter = new ItemFilter();
        filter.withItemRelatedData(item_id);
        return post(filter, body, com.bratelin.model.appvalue.value.AppValueRelationshipValue[].class);
    }

    /**
     * Same as getItemsByViewId but without a view id, and the per-item selection also includes
     * "updated_by", giving sixteen fields.
     */
    public Request<ItemResult> getFilterItems(long tableId, com.bratelin.model2.post.Filter postfilter) {
        ItemFilter itemFilter = new ItemFilter();
        itemFilter.withTableFilter(tableId);
        ReturnField returnField = new ReturnField();

        returnField.addField(("total"));
        returnField.addField("filtered");

        ReturnField.SubField items = new ReturnField.SubField("items");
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
        items.addField("permission_field_ids");

        returnField.addSubField(items);
        itemFilter.setFields(returnField);

        return post(itemFilter, postfilter, ItemResult.class);
    }

    /**
     * Builds the table filter with the counts and the item list selection, and returns it for the
     * caller to send.
     */
    public Filter getItemsFilter(long tableId) {
        ItemFilter itemFilter = new ItemFilter();
        itemFilter.withTableFilter(tableId);
        ReturnField returnField = new ReturnField();

        returnField.addField(("total"));
        returnField.addField("filtered");

        ReturnField.SubField items = new ReturnField.SubField("items");
        items.setIsList(true);

        items.addField("item_id");
        items.addField("table_id");
        items.addField("created_on");
        items.addField("created_by");
        items.addField("updated_by");
        items.addField("updated_on");
        items.addField("title");
        items.addField("rights");

        items.addField("fields");
        items.addField("created_by");
        items.addField("updated_number");
        items.addField("last_activity_on");
        items.addField("attachments");
        items.addField("comment_number");
        items.addField("permission_field_ids");
        returnField.addSubField(items);
        itemFilter.setFields(returnField);

        return itemFilter;
    }

    /**
     * Builds a table filter that requests only the "total" and "filtered" counts, with no items,
     * and returns it unsent.
     */
    public Filter getFilterItemsBySubTable(long tableId, com.bratelin.model2.post.Filter postfilter) {
        ItemFilter itemFilter = new ItemFilter();
        itemFilter.withTableFilter(tableId);
        ReturnField returnField = new ReturnField();
        returnField.addField("total");
        returnField.addField("filtered");
        itemFilter.setFields(returnField);
        return itemFilter;
    }

    /**
     * Requests the same fifteen per-item fields as getItemsByViewId. It differs in accepting any
     * Object as the POST body and in parsing the reply as SearchItem instead of ItemResult.
     */
    public Request<com.bratelin.model2.SearchItem> getTableFilter(long tableId,long viewId,Object body){
        ItemFilter filter = new ItemFilter().withTableFilter(tableId, viewId);
        ReturnField returnField = new ReturnField();

        returnField.addField(("total"));
        returnField.addField("filtered");

        ReturnField.SubField items = new ReturnField.SubField("items");
        items.setIsList(true);

        items.addField("item_id");
        items.addField("table_id");
        items.addField("created_on");
        items.addField("created_by_id");
        items.addField("updated_by_id");
        items.addField("updated_on");
        items.addField("title");
        items.addField("rights");

        items.addField("fields");
        items.addField("created_by");
        items.addField("updated_number");
        items.addField("last_activity_on");
        items.addField("attachments");
        items.addField("comment_number");
        items.addField("permission_field_ids");

        returnField.addSubField(items);
        filter.setFields(returnField);
        return post(filter,body,com.bratelin.model2.SearchItem.class);
    }

    /**
     * Overload without a view id. It uses the single-argument withTableFilter, and its field
     * selection matches the view-based version above.
     */
    public Request<com.bratelin.model2.SearchItem> getTableFilter(long tableId,Object body){
        ItemFilter filter = new ItemFilter().withTableFilter(tableId);
        ReturnField returnField = new ReturnField();

        returnField.addField(("total"));
        returnField.addField("filtered");

        ReturnField.SubField items = new ReturnField.SubField("items");
        items.setIsList(true);

        items.addField("item_id");
        items.addField("table_id");
        items.addField("created_on");
        items.addField("created_by_id");
        items.addField("updated_by_id");
        items.addField("updated_on");
        items.addField("title");
        items.addField("rights");

        items.addField("fields");
        items.addField("created_by");
        items.addField("updated_number");
        items.addField("last_activity_on");
        items.addField("attachments");
        items.addField("comment_number");
        items.addField("permission_field_ids");

        returnField.addSubField(items);
        filter.setFields(returnField);
        return post(filter,body,com.bratelin.model2.SearchItem.class);
    }

    /**
     * The item-range request carries no body, so null is posted; the reply is parsed as
     * ScreeningApp.
     */
    public Request<com.bratelin.model.ScreeningApp> getItemRange(long tableId){
        ItemFilter filter = new ItemFilter().withItemRange(tableId);
        return post(filter,null,com.bratelin.model.ScreeningApp.class);
    }

    /**
     * Posts the caller's stats body as it is and parses the reply as an array of StatsResult.
     */
    public Request<Stats.StatsResult[]> getTableStats(long tableId,Object body){
        ItemFilter filter = new ItemFilter().withTableStats(tableId);
        return post(filter,body, Stats.StatsResult[].class);
    }
}
