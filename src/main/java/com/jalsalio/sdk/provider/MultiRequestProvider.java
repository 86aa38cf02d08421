/*
 * Builds batched API calls: each public method turns several filters into sub-requests and posts
 * them together as one MultiRequest to the v2/batch path through the inherited post. Every
 * sub-request gets its headers from getHeader. getHeader also records the sub-request's full URL
 * under an id in the shared static MultiRequestUrl map. It adds an If-None-Match header when a
 * stored ETag exists and the filter asks for one. Ids run request_id, request_id+1 and so on, in
 * the order the sub-requests are added. setup must be called before any batch method, because
 * getHeader builds URLs from scheme and authority.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.cache.MultiRequest;
import com.bratelin.cache.MultiResponse;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.Table;
import com.bratelin.tools.EtagSharedPreference;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.filter.FollowFilter;
import com.jalsalio.sdk.filter.StreamFilter;
import com.jalsalio.sdk.filter.UserFilter;
import com.jalsalio.sdk.internal.Utils;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;
import java.util.List;

public class MultiRequestProvider extends VolleyProvider {
    private static final String TAG = MultiRequestProvider.class.getSimpleName() + " --- ";
    /**
     * Shared by all instances and not cleared in this class. Each getHeader call puts request id
     * to full URL, so a reused id replaces the earlier URL. For example, a batch started at 100
     * with three sub-requests writes keys 100, 101 and 102, and a later batch started at 101 would
     * overwrite two of them.
     */
    public static HashMap<Long, String> MultiRequestUrl = new HashMap<>();
    /**
     * buildUrl joins scheme, authority and the filter URI with nothing in between. Both fields
     * stay null until setup is called.
     */
    protected String scheme;
    protected String authority;

    public void setup(String scheme,String authority){
        this.scheme=scheme;
        this.authority=authority;
    }

    /**
     * Batches two GET sub-requests, the contact list and the user list, both flagged for ETag,
     * under ids request_id and request_id+1.
     */
    public Request<MultiResponse> getContact(long request_id) {//获取团队通讯录和项目成员
        MultiRequest multiRequest = new MultiRequest();
        // Path only supplies the batch endpoint; the URI of each sub-request comes from its own
        // filter.
        Path path = new Path();
        // 添加contact请求
        UserFilter contactFilter = new UserFilter().withContact();
        // The flag must be set before getHeader runs, because getHeader reads isNeedEtag while
        // building this sub-request's headers.
        contactFilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest = new MultiRequest.SingleRequest();
        singleRequest.setMethod(Request.Method.GET);
        singleRequest.setUri(contactFilter.getUri().toString());
        HashMap<String, String> headers = getHeader(path, contactFilter, request_id);
        singleRequest.setHeader(headers);
        multiRequest.addRequest(singleRequest);

        // 添加user请求
        UserFilter userFilter = new UserFilter().withUser();
        userFilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest2 = new MultiRequest.SingleRequest();
        singleRequest2.setMethod(Request.Method.GET);
        singleRequest2.setUri(userFilter.getUri().toString());
        HashMap<String, String> headers2 = getHeader(path, userFilter, request_id+1);
        singleRequest2.setHeader(headers2);
        multiRequest.addRequest(singleRequest2);

        // All sub-requests go out in a single POST to v2/batch, and the result is typed as
        // MultiResponse.
        return post(path, multiRequest, MultiResponse.class);
    }

    /**
     * 批量请求item_base/item_follow/stream/
     *
     * @param item_id        item id
     * @param limit          返回的关注者和动态的条数
     * @param request_id     在批量请求中标记该请求的id
     * @return 服务器返回的数据
     */
    public Request<MultiResponse> getItemPage(String item_id, int limit, long request_id) {
        MultiRequest multiRequest = new MultiRequest();
        Path path = new Path();
        // 添加item_base请求
        Filter itemFilter = Podio.item.getItemFilter(item_id);
        MultiRequest.SingleRequest singleRequest = new MultiRequest.SingleRequest();
        singleRequest.setMethod(Request.Method.GET);
        singleRequest.setUri(itemFilter.getUri().toString());
        HashMap<String, String> headers = getHeader(path, itemFilter, request_id);
        singleRequest.setHeader(headers);
        multiRequest.addRequest(singleRequest);

        // 添加follow请求
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(0));

        // Integer.parseInt throws NumberFormatException when item_id is not a decimal int. By then
        // the item sub-request is already built, but nothing has been sent. The follow and stream
        // filters take an int id, while getItemFilter takes the string.
        FollowFilter followFilter = Podio.follow.getFilterByItem(Integer.parseInt(item_id));//创建一个filter(uri,Method)
        // The follow query is a POST whose body is the params map turned into a JSON string.
        // Because the map is String to String, limit 20 goes out as "20" and offset as "0".
        MultiRequest.StringRequest extraRequest = new MultiRequest.StringRequest();
        extraRequest.setMethod(Request.Method.POST);
        extraRequest.setUri(followFilter.getUri().toString());
        HashMap<String, String> headers3 = getHeader(path, followFilter, request_id+1);
        extraRequest.setHeader(headers3);
        extraRequest.setBody(JsonParser.toJson(params));
        multiRequest.addRequest(extraRequest);

        // 添加分页流请求
        StreamFilter streamFilter = Podio.stream.getFilterByItem(Integer.parseInt(item_id), limit, 0);
        MultiRequest.SingleRequest extraRequest1 = new MultiRequest.SingleRequest();
        extraRequest1.setMethod(Request.Method.GET);
        extraRequest1.setUri(streamFilter.getUri().toString());
        HashMap<String, String> headers2 = getHeader(path, streamFilter, request_id+2);
        extraRequest1.setHeader(headers2);
        multiRequest.addRequest(extraRequest1);

        return post(path, multiRequest, MultiResponse.class);
    }

    /**
     * Builds one POST sub-request for each sub field id in the layout field's config, each asking
     * for up to 10 rows linked to itemId. Ids are request_id+i in list order. An empty sub field
     * list still posts a batch, with no sub-requests in it.
     */
    public Request<MultiResponse> getItemSubTables(long itemId, Table table, LayoutField layoutField, long request_id) {
        MultiRequest multiRequest = new MultiRequest();
        Path path = new Path();
        List<Long> subTableField=layoutField.getConfig().getSubFieldIds();
        for (int i = 0; i < subTableField.size(); i++) {
            com.bratelin.model2.post.Filter filter = new com.bratelin.model2.post.Filter();
            filter.setMainItemId((int)itemId);
            filter.setSubFieldId(subTableField.get(i));
            filter.setLimit(10);

            // Found by scanning the table's layout fields for the one whose id equals this sub
            // field id and taking its configured table id. If none matches, subTableId stays 0 and
            // the sub-table filter is built for table 0.
            int subTableId = 0;
            for (int j = 0; j < table.getLayoutFields().size(); j++) {
                // Comparing a Long with a long unboxes it, so this is a numeric comparison, not a
                // reference comparison.
                if (Long.valueOf(table.getLayoutFields().get(j).getLayoutFieldId()) == subTableField.get(i).longValue()) {
                    subTableId = table.getLayoutFields().get(j).getConfig().getTable_id();
                    break;
                }
            }

            // 子表
            Filter filterItemsBySubTable = Podio.item.getFilterItemsBySubTable(subTableId, filter);//获取子表的filter
            MultiRequest.ObjectRequest extraRequest = new MultiRequest.ObjectRequest();
            extraRequest.setMethod(Request.Method.POST);
            extraRequest.setUri(filterItemsBySubTable.getUri().toString());
            HashMap<String,String> header=getHeader(path,filterItemsBySubTable,request_id+i);
            extraRequest.setHeader(header);
            // The same post filter object is used above to build the URI and here as the body.
            // Each pass of the loop makes a new one, so sub-requests never share a body.
            extraRequest.setBody(filter);

            multiRequest.addRequest(extraRequest);
        }

        return post(path,multiRequest,MultiResponse.class);
    }

    /**
     * Batches a GET of the table definition (id request_id) and a POST listing the table's items
     * (id request_id+1). The item POST sends the caller's filter as its body, unchanged. Neither
     * sub-request asks for an ETag.
     */
    public Request<MultiResponse> getTableAndItems(int tableId, com.bratelin.model2.post.Filter filter, long request_id){
        MultiRequest multiRequest = new MultiRequest();
        Path path = new Path();
        // 添加table_base请求
        Filter tableFilter=Podio.tableProvider.getTableFilter(tableId,true);
        MultiRequest.SingleRequest singleRequest=new MultiRequest.SingleRequest();
        singleRequest.setMethod(Request.Method.GET);
        singleRequest.setUri(tableFilter.getUri().toString());
        HashMap<String,String> tableheader=getHeader(path,tableFilter,request_id);
        singleRequest.setHeader(tableheader);
        multiRequest.addRequest(singleRequest);

        // 添加items请求
        Filter itemFilter=Podio.item.getItemsFilter(tableId);
        MultiRequest.ObjectRequest extraRequest=new MultiRequest.ObjectRequest();
        extraRequest.setMethod(Request.Method.POST);
        extraRequest.setUri(itemFilter.getUri().toString());
        HashMap<String,String> itemHeader=getHeader(path,itemFilter,request_id+1);
        extraRequest.setHeader(itemHeader);
        extraRequest.setBody(filter);
        multiRequest.addRequest(extraRequest);

        return post(path,multiRequest,MultiResponse.class);
    }

    /**
     * @param spaceId     团队id
     * @param request_id  保证请求中请求的唯一性
     * @return 服务器返回的数据
     */
    public Request<MultiResponse> getSpaceData(int spaceId, long request_id) {
        MultiRequest multiRequest = new MultiRequest();
        Path path = new Path();
        // 添加table_base请求
        Filter tableFilter = Podio.tableProvider.getFilterBy(spaceId);
        // All three sub-requests opt into ETag: the space's tables, its members and its stream,
        // under request_id, +1 and +2.
        tableFilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest = new MultiRequest.SingleRequest();
        singleRequest.setMethod(Request.Method.GET);
        singleRequest.setUri(tableFilter.getUri().toString());
        HashMap<String, String> headers = getHeader(path, tableFilter, request_id);
        singleRequest.setHeader(headers);
        multiRequest.addRequest(singleRequest);

        // 添加space_member请求
        Filter spaceMemberFilter = Podio.spaceMember.getFilterBy(spaceId);
        spaceMemberFilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(spaceMemberFilter.getUri().toString());
        HashMap<String, String> headers2 = getHeader(path, spaceMemberFilter, request_id+1);
        singleRequest1.setHeader(headers2);
        multiRequest.addRequest(singleRequest1);

        // 添加stream请求
        Filter streamFilter = Podio.stream.getFilterBySpace(spaceId);
        streamFilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest2 = new MultiRequest.SingleRequest();
        singleRequest2.setMethod(Request.Method.GET);
        singleRequest2.setUri(streamFilter.getUri().toString());
        HashMap<String, String> headers3 = getHeader(path, streamFilter, request_id+2);
        singleRequest2.setHeader(headers3);
        multiRequest.addRequest(singleRequest2);

        return post(path, multiRequest, MultiResponse.class);
    }

    /**
     * Batches the company list and the space list, both GETs with ETag enabled, under request_id
     * and request_id+1.
     */
    public Request<MultiResponse> getSpaceAndCompany(long request_id) {
        MultiRequest multiRequest = new MultiRequest();
        Path path = new Path();
        // 添加company_base请求
        Filter companyFilter = Podio.company.getCompanyListFilter();
        companyFilter.setNeedEtag(true);
        MultiRequest.SingleRequest singleRequest = new MultiRequest.SingleRequest();
        singleRequest.setMethod(Request.Method.GET);
        singleRequest.setUri(companyFilter.getUri().toString());
        HashMap<String, String> headers = getHeader(path, companyFilter, request_id);
        singleRequest.setHeader(headers);
        multiRequest.addRequest(singleRequest);

        // 添加space_base请求
        Filter spaceFilter = Podio.space.getSpaceFilter();
        spaceFilter.setNeedEtag(true);

        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(spaceFilter.getUri().toString());
        HashMap<String, String> headers2 = getHeader(path, spaceFilter, request_id+1);
        singleRequest1.setHeader(headers2);
        multiRequest.addRequest(singleRequest1);

        return post(path, multiRequest, MultiResponse.class);
    }

    /**
     * Batches the department list (GET, request_id) and the first page of company members (POST,
     * request_id+1). Neither sub-request uses an ETag.
     */
    public Request<MultiResponse> getHomeDemartmentPage(int company_id, long request_id){
        MultiRequest multiRequest = new MultiRequest();
        Path path = new Path();
        // 添加company_department请求
        Filter departmentFilter = Podio.company.getCompanyDepartmentFilter(company_id);
        MultiRequest.SingleRequest singleRequest = new MultiRequest.SingleRequest();
        singleRequest.setMethod(Request.Method.GET);
        singleRequest.setUri(departmentFilter.getUri().toString());
        HashMap<String, String> headers = getHeader(path, departmentFilter, request_id);
        singleRequest.setHeader(headers);
        multiRequest.addRequest(singleRequest);

        // 添加company_member请求
        CompanyMember.PushCompanyMember filter = new CompanyMember.PushCompanyMember();
        filter.setLimit(20);
        filter.setOffset(0);
        filter.setCompany_department_expand(false);
        Filter memberFilter = Podio.company.getCompanyMemberFilter(company_id);
        MultiRequest.ObjectRequest singleRequest1 = new MultiRequest.ObjectRequest();
        singleRequest1.setMethod(Request.Method.POST);
        singleRequest1.setBody(filter);
        singleRequest1.setUri(memberFilter.getUri().toString());
        HashMap<String, String> headers2 = getHeader(path, memberFilter, request_id+1);
        singleRequest1.setHeader(headers2);
        multiRequest.addRequest(singleRequest1);

        return post(path, multiRequest, MultiResponse.class);
    }

    /**
     * Batches the navigation and dashboard GETs for the same refType and refId, under request_id
     * and request_id+1, without ETag.
     */
    public Request<MultiResponse> getNaviagtorAndDashboard(String refType, String refId, long request_id){
        MultiRequest multiRequest = new MultiRequest();
        Path path = new Path();
        // 添加navigation_base请求
        Filter navigationFilter = Podio.navigationProvider.getNavigatorFilter(refType, refId);
        MultiRequest.SingleRequest singleRequest = new MultiRequest.SingleRequest();
        singleRequest.setMethod(Request.Method.GET);
        singleRequest.setUri(navigationFilter.getUri().toString());
        HashMap<String, String> headers = getHeader(path, navigationFilter, request_id);
        singleRequest.setHeader(headers);
        multiRequest.addRequest(singleRequest);

        // 添加dashboard请求
        Filter dashboardFilter = Podio.dashboardProvider.requestDashboardsFilter(refType, refId);
        MultiRequest.SingleRequest singleRequest1 = new MultiRequest.SingleRequest();
        singleRequest1.setMethod(Request.Method.GET);
        singleRequest1.setUri(dashboardFilter.getUri().toString());
        HashMap<String, String> headers2 = getHeader(path, dashboardFilter, request_id+1);
        singleRequest1.setHeader(headers2);
        multiRequest.addRequest(singleRequest1);

        return post(path, multiRequest, MultiResponse.class);
    }

    /**
     * Builds the headers for one sub-request. As a side effect, it stores the sub-request's full
     * URL under request_id in MultiRequestUrl, whether or not an ETag is used.
     */
    private HashMap<String, String> getHeader(Path path, Filter filter, long request_id) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        if (Utils.notEmpty(filter.getFields())) {//判断返回字段fields是否为空
            //如果不为空，则将其放入头部
            headers.put("X-Bratelin-Return-Fields", filter.getFields());
        }
        // The ETag store is keyed by the full URL, so the same URI under a different scheme or
        // authority finds no stored ETag.
        String url=buildUrl(filter);
        MultiRequestUrl.put(request_id,url);
        String etag=EtagSharedPreference.getInstance().getString(url);
        // Both conditions are needed. A stored ETag is ignored for filters without needEtag, and a
        // filter with needEtag but no stored ETag is sent as a plain request. Under HTTP,
        // If-None-Match lets the server answer 304 Not Modified while the resource still has that
        // ETag.
        if (Utils.notEmpty(etag)&&filter.isNeedEtag()){
            headers.put("If-None-Match",etag);
        }
        return headers;//自定义Http头，并添加到HashMap中
    }

    /**
     * This is plain concatenation: scheme S, authority A and URI U give S+A+U. If scheme or
     * authority is null, String.concat throws NullPointerException.
     */
    private String buildUrl(Filter filter){
        return scheme
                .concat(authority)
                .concat(filter.getUri().toString());
    }

    /**
     * A fixed endpoint filter for the batch POST, created anew for each batch.
     */
    static class Path extends Filter {
        Path() {
            super("v2/batch");
        }
    }

}
