/*
 * Each test parses a literal server response into one model class and checks the fields screens
 * read: snake_case keys mapped to getters, nested objects and lists kept in order. Two tests also
 * build models with the stored-form constructor, where a nested object is held as JSON text. They
 * check that the getters hand back the same data either way.
 */
package com.bratelin.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.JsonParser;

import org.junit.Test;

/** The server's JSON as JsonParser turns it into the models the screens read. */
public class ModelJsonTest {

    @Test
    public void userKeepsItsIdAvatarLinkAndAccounts() {
        User user = JsonParser.fromJson("{\"user_id\":7,\"name\":\"Li\",\"avatar\":\"http://h/a.png\","
                + "\"user_accounts\":[{\"type\":\"wechat\",\"account\":\"wx1\"},{\"type\":\"phone\",\"account\":\"138\"}]}",
                User.class);
        assertEquals(7, user.getUserId());
        assertEquals("http://h/a.png", user.getAvatar());
        // Accounts keep server order, so the second entry, index 1, is the phone account.
        assertEquals("phone", user.getUserAccounts().get(1).getType());
    }

    @Test
    public void appReadsTheTableRecordWithAUserAsCreatorAndItsShare() {
        App app = JsonParser.fromJson("{\"table_id\":12,\"name\":\"Orders\","
                + "\"created_by\":{\"user_id\":3,\"name\":\"Wang\",\"email\":\"w@h\"},"
                + "\"app_share\":{\"form\":{\"open\":true,\"url\":\"http://h/f\"}}}", App.class);
        assertEquals(12, app.getTableId());
        // created_by is read as a full user object, so its email is available on the app.
        assertEquals("w@h", app.getCreatedBy().getEmail());
        assertTrue(app.getAppShare().getForm().isOpen());
    }

    @Test
    public void itemPageKeepsCountsAndItemsInOrder() {
        ItemResult result = JsonParser.fromJson("{\"total\":40,\"filtered\":2,"
                + "\"items\":[{\"item_id\":1,\"title\":\"A\"},{\"item_id\":2,\"title\":\"B\"}]}", ItemResult.class);
        // total 40 and filtered 2 stay separate counts; the items keep their order.
        assertEquals(2, result.getFiltered());
        assertEquals("B", result.getItems().get(1).getTitle());
    }

    @Test
    public void viewHandsItsFilterObjectOnAsTextAndFallsBackToTheStoredOne() {
        HBView view = JsonParser.fromJson("{\"view_id\":9,\"name\":\"Mine\",\"permission\":\"private\","
                + "\"filter\":{\"and\":[{\"field\":\"101\",\"query\":{\"in\":[\"x\"]}}]}}", HBView.class);
        assertEquals(9, view.getViewId());
        // The filter arrives as an object, yet getFilter yields text that must be parsed again as
        // Filter.And.
        Filter.And and = JsonParser.fromJson(view.getFilter(), Filter.And.class);
        assertEquals("101", and.getAnd().get(0).getField());

        HBView stored = new HBView(1L, 9, 4, "Mine", "private", 0, "{\"and\":[]}", 0);
        // The stored-form constructor takes the filter text and getFilter returns it unchanged. A
        // JSON null filter gives null.
        assertEquals("{\"and\":[]}", stored.getFilter());
        assertNull(JsonParser.fromJson("{\"view_id\":9,\"filter\":null}", HBView.class).getFilter());
    }

    @Test
    public void companyMemberReadsTheMemberObjectOrItsStoredText() {
        CompanyMember member = JsonParser.fromJson("{\"company_member_id\":5,"
                + "\"member\":{\"name\":\"Zhao\",\"role\":\"admin\"},\"department\":{\"company_department_id\":2,\"name\":\"Ops\"},"
                + "\"rights\":[\"delete\"]}", CompanyMember.class);
        assertEquals("admin", member.getMember().getRole());
        assertEquals("Ops", member.getDepartment().getName());
        assertTrue(member.getRights().contains("delete"));

        // The stored member is the JSON text of the parsed member, and getMember parses it back,
        // giving the name Zhao.
        CompanyMember stored = new CompanyMember(1L, 8, 2, JsonParser.toJson(member.getMember()));
        assertEquals("Zhao", stored.getMember().getName());
    }
}
