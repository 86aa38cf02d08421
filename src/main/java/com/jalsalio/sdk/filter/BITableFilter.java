/*
 * Builds table, item, space and permission request addresses on the v2/ base. Each method appends
 * a fixed run of path segments with an id and, for listings, adds query parameters. The scheme and
 * authority given to the constructor are stored and always replace those passed to buildUri, so
 * the host is fixed when the filter is made. Most methods call addLineSegment right after their
 * first segment; what that call adds is decided by the base Filter.
 */
package com.jalsalio.sdk.filter;

import android.net.Uri;

import com.jalsalio.sdk.Filter;

public class BITableFilter extends Filter {

    /**
     * Scheme used in place of the one passed to buildUri; only the constructor sets it.
     */
    protected String biScheme;
    /**
     * Authority used in place of the one passed to buildUri; only the constructor sets it.
     */
    protected String biAuthority;

    public BITableFilter(String bi_scheme, String bi_authority) {
        super("v2/");
        biScheme = bi_scheme;
        biAuthority = bi_authority;
    }

    /**
     * Offset and limit go in as query parameters after the path. For example, withSpaceId(3, 40,
     * 20) appends space id 3 and adds offset=40 and limit=20.
     */
    public BITableFilter withSpaceId(long space_id, int offset, int limit) {
        addPathSegment("tables");
        addLineSegment();
        addPathSegment("space");
        addPathSegment(Long.toString(space_id));
        addQueryParameter("offset", String.valueOf(offset));
        addQueryParameter("limit", String.valueOf(limit));
        return this;
    }

    public BITableFilter createTable(long space_id) {
        addPathSegment("table");
        addLineSegment();
        addPathSegment("space");
        addPathSegment(Long.toString(space_id));
        return this;
    }

    public BITableFilter withTableId(long table_id) {
        addPathSegment("table");
        addLineSegment();
        addPathSegment(Long.toString(table_id));
        return this;
    }

    /**
     * Unlike its neighbours it makes no addLineSegment call, so item, table, the id and find are
     * appended as plain segments.
     */
    public BITableFilter withTableIdFilter(long table_id) {
        addPathSegment("item");
        addPathSegment("table");
        addPathSegment(String.valueOf(table_id));
        addPathSegment("find");
        return this;
    }

    /**
     * Appends the same segments as withTableId and delete, with the app id in the table id
     * position.
     */
    public BITableFilter withDeleteAppId(long app_id) {
        addPathSegment("table");
        addLineSegment();
        addPathSegment(Long.toString(app_id));
        return this;
    }

    /**
     * The table id goes into the table_id query parameter rather than into the path.
     */
    public BITableFilter getAggTables(long table_id) {
        addPathSegment("tables");
        addLineSegment();
        addPathSegment("agg_related");
        addQueryParameter("table_id", String.valueOf(table_id));
        return this;
    }

    public BITableFilter getTableLayout(long table_id) {
        addPathSegment("mobile_table_layout");
        addLineSegment();
        addPathSegment("table");
        addPathSegment(String.valueOf(table_id));
        return this;
    }

    /**
     * Calls setNewUri with v2/table/ after the table segment and line segment are added, and only
     * then appends the id and update_preference.
     */
    public BITableFilter updateItemTitle(long table_id) {
        addPathSegment("table");
        addLineSegment();
        setNewUri("v2/table/");
        addPathSegment(String.valueOf(table_id));
        addPathSegment("update_preference");
        return this;
    }

    public BITableFilter withTableIdBySync(int table_id) {
        addPathSegment("table");
        addLineSegment();
        addPathSegment(String.valueOf(table_id));
        addPathSegment("sync_to");
        return this;
    }

    /**
     * Appends table, a line segment, the id and update_preference without any setNewUri call, and
     * takes an int table id.
     */
    public BITableFilter updatePreferenceByTableId(int table_id) {
        addPathSegment("table");
        addLineSegment();
        addPathSegment(String.valueOf(table_id));
        addPathSegment("update_preference");
        return this;
    }

    public BITableFilter withItemRange(long table_id) {
        addPathSegment("item");
        addLineSegment();
        addPathSegment("table");
        addPathSegment(String.valueOf(table_id));
        addPathSegment("get_range");
        return this;
    }

    public BITableFilter syncBySpaceId(long space_id) {
        addPathSegment("table");
        addLineSegment();
        addPathSegment("space");
        addPathSegment(Long.toString(space_id));
        addPathSegment("sync_from");
        return this;
    }

    /**
     * Takes a space id, not a table id, and ends the path with table_order.
     */
    public BITableFilter udpateTableOrder(long space_id) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(space_id));
        addPathSegment("table_order");
        return this;
    }

    /**
     * Here addLineSegment comes after the second segment, following both permissions and table,
     * before the id and authorize.
     */
    public BITableFilter updatePermission(long table_id) {
        addPathSegment("permissions");
        addPathSegment("table");
        addLineSegment();
        addPathSegment(Long.toString(table_id));
        addPathSegment("authorize");
        return this;
    }

    /**
     * Discards the scheme and authority passed in and builds with the pair stored by the
     * constructor.
     */
    @Override
    public Uri buildUri(String scheme, String authority) {
        return super.buildUri(biScheme, biAuthority);
    }

    /**
     * The item id string is appended unchanged, with no addLineSegment call.
     */
    public BITableFilter getItem(String itemId) {
        addPathSegment("item");
        addPathSegment(itemId);
        return this;
    }

    public BITableFilter withSyncStatus(int space_id) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(space_id));
        addPathSegment("sync_status");
        return this;
    }

    /**
     * Widens the int table id to long before converting it, which yields the same digits as
     * withTableId.
     */
    public BITableFilter delete(int table_id) {
        addPathSegment("table");
        addLineSegment();
        addPathSegment(Long.toString(table_id));
        return this;
    }


}
