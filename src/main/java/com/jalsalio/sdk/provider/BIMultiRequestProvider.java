/*
 * Builds batched API calls: each public method packs two or more sub-requests into one
 * MultiRequest and posts it to the fixed "v2/batch" path, parsed as a MultiResponse. Each
 * sub-request takes its URI from a filter supplied by another provider. It gets its headers from
 * getHeader, which records the sub-request's full URL under a caller-supplied id (requestId,
 * requestId + 1, and so on) in the static MultiRequestUrl map. getHeader also adds a cached ETag
 * when one exists and the filter asks for it. setup must run before any builder, because URL
 * building concatenates the stored scheme and authority.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.cache.MultiRequest;
import com.bratelin.cache.MultiResponse;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.Table;
import com.bratelin.tools.EtagSharedPreference;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.filter.BITableFilter;
import com.jalsalio.sdk.filter.FollowFilter;
import com.jalsalio.sdk.filter.StreamFilter;
import com.jalsalio.sdk.filter.UserFilter;
import com.jalsalio.sdk.internal.Utils;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;
import java.util.List;

/**
 * Holds only the scheme and authority given to setup; every builder creates fresh filters, a fresh
 * Path and a fresh MultiRequest per call.
 */
public class BIMultiRequestProvider extends VolleyProvider {
    private static final String TAG = BIMultiRequestProvider.class.getSimpleName() + " --- ";
    protected String scheme;
    protected String authority;
    /**
     * Static, so one map serves every instance: it maps each sub-request id to the full URL built
     * for it, and a reused id replaces the earlier entry, e.g. two batches both started with
     * requestId 7 leave only the later URL under 7.
     */
    public static HashMap<Long, String> MultiRequestUrl = new HashMap<>();

    public BIMultiRequestProvider() {
    }

    /**
     * Must be called before any builder: buildUrl calls scheme.concat(authority), so a null scheme
     * or authority throws NullPointerException inside getHeader.
     */
    public void setup(String scheme, String authority) {
        this.scheme = scheme;
        this.authority = authority;
    }

    //获取联系人列表和用户信息
    public Request<MultiResponse> getContact(long requestId) {
        MultiRequest multiRequest = new MultiRequest();
        BIMultiRequestProvider.Path path = new BIMultiRequestProvider.Path();
        UserFilter filter0 = new UserFilter();
        // The contact list and the user come from two UserFilter instances that differ only in
        // this with* call; both opt into ETags so a cached tag can be sent.
        filter0.withContact();
        filter0.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(filter0.getUri().toString());
        // The first sub-request is registered under requestId and the second under requestId + 1,
        // e.g. requestId 100 gives ids 100 and 101 in MultiRequestUrl.
        HashMap mapHeader_1 = this.getHeader(path, filter0, requestId);
        singleRequest1.setHeader(mapHeader_1);
        multiRequest.addRequest(singleRequest1);
        UserFilter filter1 = new UserFilter();
        filter1.withUser();
        filter1.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest2 = new MultiRequest.SingleRequest();
        singleRequest2.setMethod(Request.Method.GET);
        singleRequest2.setUri(filter1.getUri().toString());
        HashMap mapHeader_2 = this.getHeader(path, filter1, requestId + 1);
        singleRequest2.setHeader(mapHeader_2);
        multiRequest.addRequest(singleRequest2);
        // The whole batch goes as one POST to the Path URI, with the MultiRequest as body;
        // sub-request order here is the order in which they were added.
        return this.post(path, multiRequest, MultiResponse.class);
    }


    //获取item page：item、关注者和动态
    public Request<MultiResponse> getItemPage(String itemId, int limit, long requestId) {
        MultiRequest multiRequest = new MultiRequest();
        BIMultiRequestProvider.Path path = new BIMultiRequestProvider.Path();
        // The item filter takes itemId as a string, while the follow and stream filters below
        // parse it with Integer.parseInt, so a non-numeric itemId throws NumberFormatException
        // after this first sub-request is already built.
        Filter filter0 = Podio.item.getItemFilter(itemId);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(filter0.getUri().toString());
        HashMap mapHeader_1 = this.getHeader(path, filter0, requestId);
        singleRequest1.setHeader(mapHeader_1);
        multiRequest.addRequest(singleRequest1);

        // The follow sub-request pages from offset 0 with the caller's limit, sent as a JSON
        // string body in a StringRequest rather than as a query.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("limit", String.valueOf(limit));
        paramsMap.put("offset", String.valueOf(0));
        FollowFilter filter1 = Podio.follow.getFilterByItem(Integer.parseInt(itemId));
        MultiRequest.StringRequest stringRequest2 = new MultiRequest.StringRequest();
        stringRequest2.setMethod(Request.Method.POST);
        stringRequest2.setUri(filter1.getUri().toString());
        HashMap mapHeader_2 = this.getHeader(path, filter1, requestId + 1);
        stringRequest2.setHeader(mapHeader_2);
        stringRequest2.setBody(JsonParser.toJson(paramsMap));
        multiRequest.addRequest(stringRequest2);

        // The stream filter gets the same limit and offset 0, so both lists start from their first
        // entry.
        StreamFilter filter2_2 = Podio.stream.getFilterByItem(Integer.parseInt(itemId), limit, 0);
        MultiRequest.SingleRequest singleRequest2 = new MultiRequest.SingleRequest();
        singleRequest2.setMethod(Request.Method.GET);
        singleRequest2.setUri(filter2_2.getUri().toString());
        // The three sub-requests take ids requestId, requestId + 1 and requestId + 2; none of them
        // opts into ETags.
        HashMap mapHeader_2_2 = this.getHeader(path, filter2_2, requestId + 2);
        singleRequest2.setHeader(mapHeader_2_2);
        multiRequest.addRequest(singleRequest2);
        return this.post(path, multiRequest, MultiResponse.class);
    }
    public Request<MultiResponse> getItemSubTables(long itemId, Table table,LayoutField field, long requestId) {
        MultiRequest multiRequest = new MultiRequest();
        BIMultiRequestProvider.Path path = new BIMultiRequestProvider.Path();
        // One POST sub-request per sub-field id; an empty list yields a batch with no
        // sub-requests, and ids run requestId + i, e.g. three sub-fields from 50 give 50, 51, 52.
        List<Long> subFieldIds = field.getConfig().getSubFieldIds();
        for (int i = 0; i < subFieldIds.size(); i++) {
            com.bratelin.model2.post.Filter storeFilter = new com.bratelin.model2.post.Filter();
            // The narrowing cast keeps only the low 32 bits, so an item id above Integer.MAX_VALUE
            // wraps to a different number.
            storeFilter.setMainItemId((int) itemId);
            storeFilter.setSubFieldId(subFieldIds.get(i).longValue());
            // Each sub-table query asks for at most 10 rows, a fixed value not taken from the
            // caller.
            storeFilter.setLimit(10);
            // Stays 0 if no layout field of the table matches the sub-field id, and the filter is
            // then built for table id 0.
            int tableId = 0;
            // 找到子表字段对应的table id
            for (int j = 0; j < table.getLayoutFields().size(); j++) {
                LayoutField f = table.getLayoutFields().get(j);
                // Compares ids as primitive longs and stops at the first matching layout field, so
                // a later duplicate id is ignored.
                if (Long.valueOf(f.getLayoutFieldId()).longValue() == subFieldIds.get(i).longValue()) {
                    tableId = f.getConfig().getTable_id();
                    break;
                }
            }
            BITableFilter biTableFilter =
                    Podio.biTableProvider.getFilterItemsBySubTable(tableId);
            MultiRequest.ObjectRequest objectRequest = new MultiRequest.ObjectRequest();
            objectRequest.setMethod(Request.Method.POST);
            HBDebug.v("jeff", "biTableProvider:" + biTableFilter.getUri().toString());
            objectRequest.setUri(biTableFilter.getUri().toString());
            HashMap mapHeader_1 = this.getHeader(path, biTableFilter, requestId+i);
            objectRequest.setHeader(mapHeader_1);
            objectRequest.setBody(storeFilter);
            multiRequest.addRequest(objectRequest);
        }
        return this.post(path, multiRequest, MultiResponse.class);
    }


    //请求table和items
    public Request<MultiResponse> getTableAndItems(int tableId, com.bratelin.model2.post.Filter filter2, long requestId) {
        MultiRequest multiRequest = new MultiRequest();
        BIMultiRequestProvider.Path path = new BIMultiRequestProvider.Path();
        // Table metadata is fetched by GET under requestId; the items follow by POST under
        // requestId + 1.
        Filter filter = Podio.tableProvider.getTableFilter(tableId, true);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(filter.getUri().toString());
        HashMap mapHeader_1 = this.getHeader(path, filter, requestId);
        singleRequest1.setHeader(mapHeader_1);
        multiRequest.addRequest(singleRequest1);

        Filter itemfilter = Podio.item.getItemsFilter(tableId);
        MultiRequest.ObjectRequest objectRequest = new MultiRequest.ObjectRequest();
        objectRequest.setMethod(Request.Method.POST);
        objectRequest.setUri(itemfilter.getUri().toString());
        HashMap mapHeader_2 = this.getHeader(path, itemfilter, requestId + 1);
        objectRequest.setHeader(mapHeader_2);
        // The caller's filter object is sent unchanged as the item query body; neither sub-request
        // opts into ETags.
        objectRequest.setBody(filter2);
        multiRequest.addRequest(objectRequest);
        return this.post(path, multiRequest, MultiResponse.class);
    }


    //获取space的table列表、成员和动态
    public Request<MultiResponse> getSpaceData(int spaceId, long requestId) {
        MultiRequest multiRequest = new MultiRequest();
        BIMultiRequestProvider.Path path = new BIMultiRequestProvider.Path();
        Filter applistfilter = Podio.tableProvider.getFilterBy(spaceId);
        // setNeedEtag must precede getHeader, because getHeader reads isNeedEtag when it decides
        // whether to add If-None-Match; all three sub-requests here opt in.
        applistfilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(applistfilter.getUri().toString());
        HashMap mapHeader_1 = this.getHeader(path, applistfilter, requestId);
        singleRequest1.setHeader(mapHeader_1);
        multiRequest.addRequest(singleRequest1);

        Filter memberfilter = Podio.spaceMember.getFilterBy(spaceId);
        memberfilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest2 = new MultiRequest.SingleRequest();
        singleRequest2.setMethod(Request.Method.GET);
        singleRequest2.setUri(memberfilter.getUri().toString());
        HashMap mapHeader_2 = this.getHeader(path, memberfilter, requestId + 1);
        singleRequest2.setHeader(mapHeader_2);
        multiRequest.addRequest(singleRequest2);

        Filter filter = Podio.stream.getFilterBySpace(spaceId);
        filter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest3 = new MultiRequest.SingleRequest();
        singleRequest3.setMethod(Request.Method.GET);
        singleRequest3.setUri(filter.getUri().toString());
        // The table list, members and stream take ids requestId, requestId + 1 and requestId + 2,
        // in that order.
        HashMap mapHeader_3 = this.getHeader(path, filter, requestId + 2);
        singleRequest3.setHeader(mapHeader_3);
        multiRequest.addRequest(singleRequest3);

        return this.post(path, multiRequest, MultiResponse.class);
    }


    //获取space和company列表
    public Request<MultiResponse> getSpaceAndCompany(long requestId) {
        MultiRequest multiRequest = new MultiRequest();
        BIMultiRequestProvider.Path path = new BIMultiRequestProvider.Path();

        Filter filter0 = Podio.company.getCompanyListFilter();
        // Both the company and the space list opt into ETags, under ids requestId and requestId +
        // 1.
        filter0.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(filter0.getUri().toString());
        HashMap mapHeader_1 = this.getHeader(path, filter0, requestId);
        singleRequest1.setHeader(mapHeader_1);
        multiRequest.addRequest(singleRequest1);

        Filter spacefilter = Podio.space.getSpaceFilter();
        spacefilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest2 = new MultiRequest.SingleRequest();
        singleRequest2.setMethod(Request.Method.GET);
        singleRequest2.setUri(spacefilter.getUri().toString());
        HashMap mapHeader_2 = this.getHeader(path, spacefilter, requestId + 1);
        singleRequest2.setHeader(mapHeader_2);
        multiRequest.addRequest(singleRequest2);

        return this.post(path, multiRequest, MultiResponse.class);
    }

    //公司首页
    public Request<MultiResponse> getHomeDemartmentPage(int companyId, long requestId) {
        MultiRequest multiRequest = new MultiRequest();
        BIMultiRequestProvider.Path path = new BIMultiRequestProvider.Path();
        // The department and member sub-requests do not opt into ETags, so no cached tag is sent
        // for them.
        Filter filter0 = Podio.company.getCompanyDepartmentFilter(companyId);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(filter0.getUri().toString());
        HashMap mapHeader_1 = this.getHeader(path, filter0, requestId);
        singleRequest1.setHeader(mapHeader_1);
        multiRequest.addRequest(singleRequest1);


        // Members are paged from offset 0 with a fixed limit of 20, and department expansion is
        // turned off in the POST body.
        CompanyMember.PushCompanyMember companyMember = new CompanyMember.PushCompanyMember();
        companyMember.setLimit(20);
        companyMember.setOffset(0);
        companyMember.setCompany_department_expand(false);
        Filter filter1 = Podio.company.getCompanyMemberFilter(companyId);
        MultiRequest.ObjectRequest objectRequest = new MultiRequest.ObjectRequest();
        objectRequest.setMethod(Request.Method.POST);
        objectRequest.setBody(companyMember);
        objectRequest.setUri(filter1.getUri().toString());
        HashMap mapHeader_2 = this.getHeader(path, filter1, requestId + 1);
        objectRequest.setHeader(mapHeader_2);
        multiRequest.addRequest(objectRequest);

        return this.post(path, multiRequest, MultiResponse.class);
    }

    //获取NAV和DashBoard数据
    public Request<MultiResponse> getNaviagtorAndDashboard(String type,String id,long requestId) {
        MultiRequest multiRequest = new MultiRequest();
        BIMultiRequestProvider.Path path = new BIMultiRequestProvider.Path();
        // Both filters are keyed by the same type and id; the navigator gets requestId and the
        // dashboards requestId + 1, with no ETags.
        Filter filter0 = Podio.navigationProvider.getNavigatorFilter(type,id);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(filter0.getUri().toString());
        HashMap mapHeader_1 = this.getHeader(path, filter0, requestId);
        singleRequest1.setHeader(mapHeader_1);
        multiRequest.addRequest(singleRequest1);

        Filter filter1 = Podio.dashboardProvider.requestDashboardsFilter(type,id);
        MultiRequest.SingleRequest singleRequest2 = new MultiRequest.SingleRequest();
        singleRequest2.setMethod(Request.Method.GET);
        singleRequest2.setUri(filter1.getUri().toString());
        HashMap mapHeader_2 = this.getHeader(path, filter1, requestId+1);
        singleRequest2.setHeader(mapHeader_2);
        multiRequest.addRequest(singleRequest2);
        return this.post(path, multiRequest, MultiResponse.class);
    }


    /**
     * Fixed batch endpoint; its URI serves only as the target of each batch POST and never appears
     * as a sub-request.
     */
    static class Path extends Filter {
        Path() {
            super("v2/batch");
        }
    }

    /**
     * Builds one sub-request's headers. It registers the sub-request's full URL under requestId,
     * then adds If-None-Match only when a stored tag exists for that URL and the filter opted in.
     */
    private HashMap<String, String> getHeader(Filter batchfilter,
                                              Filter filter, long requestId) {
        HashMap<String, String> headMap = new HashMap<String, String>();

        headMap.put("Content-Type", "application/json; charset=UTF-8");

        // The return-fields header is set only when the filter carries a non-empty field list.
        if (Utils.notEmpty(filter.getFields())) {
            headMap.put("X-Bratelin-Return-Fields", filter.getFields());
        }
        String uriPath = buildUrl(filter);
        // The URL is recorded before the ETag check, so every sub-request is registered whether or
        // not a tag is sent.
        MultiRequestUrl.put(requestId, uriPath);
        String etag = EtagSharedPreference.getInstance().getString(uriPath);
        // Both conditions are needed: a stored tag with isNeedEtag false is not sent, and an
        // opted-in filter with no stored tag sends no If-None-Match.
        if (Utils.notEmpty(etag) && filter.isNeedEtag()) {
            headMap.put("If-None-Match", etag);
            HBDebug.v("jeff", "etag added:" + etag + " " + uriPath);
        }else {
            HBDebug.v("jeff", "etag not added:" + etag + " " + uriPath);
        }
        return headMap;
    }

    private String buildUrl(Filter filter) {
        // Plain concatenation of scheme, authority and filter URI with no separator added, so any
        // separator must already be part of those strings.
        return scheme.concat(authority).concat(filter.getUri().toString());
    }
}
