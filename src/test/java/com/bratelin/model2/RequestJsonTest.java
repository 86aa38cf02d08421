/*
 * Checks the JSON the app writes or hands on, asserting the key names the receiving side reads. It
 * covers login results carried into Session, the event-log upload body, and an item query filter.
 * Session is static state, and each Session.set in the first test replaces what the previous one
 * set.
 */
package com.bratelin.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratelin.model2.post.EventLogsData;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Session;

import java.util.ArrayList;

import org.junit.Test;

/** What the app sends back or hands on as JSON keeps the names the other side reads. */
public class RequestJsonTest {

    @Test
    public void loginResultsCarryTheTokensIntoTheSession() {
        LoginCallBackResult login = JsonParser.fromJson("{\"access_token\":\"A\",\"refresh_token\":\"R\","
                + "\"token_type\":\"bearer\",\"expires_in\":3600,\"user_id\":8}", LoginCallBackResult.class);
        // LoginCallBackResult is written back to JSON text for Session.set; the tokens and user_id
        // 8 are read from that text.
        Session.set(JsonParser.toJson(login));
        assertEquals("A", Session.accessToken());
        assertEquals(8, Session.userId());

        // A MobileInitResult is handed to Session.set as an object, and its user id is taken from
        // the nested user, 9.
        Session.set(JsonParser.fromJson("{\"access_token\":\"T\",\"expires_in\":60,\"user\":{\"user_id\":9,\"name\":\"Trial\"}}",
                MobileInitResult.class));
        assertEquals("T", Session.accessToken());
        assertEquals(9, Session.userId());
    }

    @Test
    public void storedEventLogsUploadTheirDataAsAnObject() {
        ArrayList<EventLog> logs = new ArrayList<>();
        // The log's data is held as a string, but the upload body must carry it as a nested object
        // rather than a quoted string.
        logs.add(new EventLog("v4_item_create_click", "{\"space_id\":\"3\"}", "2020-01-02 03:04:05"));
        EventLogsData body = new EventLogsData();
        body.setUuid("device");
        body.setData(logs);
        String json = JsonParser.toJson(body);
        assertTrue(json, json.contains("\"data\":[{\"code\":\"v4_item_create_click\",\"data\":{\"space_id\":\"3\"}"));
    }

    @Test
    public void itemQueryAndMapDrillUseTheServersKeys() {
        Filter filter = new Filter(new Filter.And());
        filter.getWhere().addAnd(new Filter.FilterItem("7", new Filter.Query("Beijing")));
        Filter.FilterSort sort = new Filter.FilterSort();
        sort.setField("created_on");
        sort.setSort("desc");
        ArrayList<Filter.FilterSort> order = new ArrayList<>();
        order.add(sort);
        filter.setOrder_by(order);
        filter.setSearch(new Filter.Search(new String[]{"k"}));
        String json = JsonParser.toJson(filter);
        // Query("Beijing") is written under the eq key, inside where.and.
        assertTrue(json, json.contains("\"where\":{\"and\":[{\"field\":\"7\",\"query\":{\"eq\":\"Beijing\"}}]}"));
        assertTrue(json, json.contains("\"order_by\":[{\"field\":\"created_on\",\"sort\":\"desc\"}]"));
        assertTrue(json, json.contains("\"search\":{\"keywords\":[\"k\"]}"));
    }
}
