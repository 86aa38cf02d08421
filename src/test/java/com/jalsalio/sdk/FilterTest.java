/*
 * Checks the paths and URIs that the SDK's filter builders produce: getUri gives a relative path
 * with its query, and buildUri adds a scheme and host unless the filter was built with its own.
 */
package com.jalsalio.sdk;

import static org.junit.Assert.assertEquals;

import com.jalsalio.sdk.filter.BITableFilter;
import com.jalsalio.sdk.filter.ItemFilter;
import com.jalsalio.sdk.filter.NotificationGroupFilter;
import com.jalsalio.sdk.filter.SpaceFilter;
import com.jalsalio.sdk.filter.UserFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void segmentsLinesAndQueryMakeTheRelativePath() {
        assertEquals("v2/space/5/members", new SpaceFilter().withSpaceIdMember(5).getUri().toString());
        // The paper path ends with a slash, unlike the members path.
        assertEquals("v2/space/paper/1700/", new SpaceFilter().withPaper("1700").getUri().toString());
        // The keyword's space is percent-encoded as %20, not as a plus sign.
        assertEquals("v2/user/contact/?space_id=3&keyword=a%20b", new UserFilter().withContact(3, "a b").getUri().toString());
    }

    @Test
    public void theHostIsAddedAndAFilterWithItsOwnHostKeepsIt() {
        assertEquals("http://127.0.0.1:8/v2/item/9", new ItemFilter().withItemId("9").buildUri("http", "127.0.0.1:8").toString());
        assertEquals("https://bi.example/v2/table/7/update_preference",
                new BITableFilter("https", "bi.example").updateItemTitle(7).buildUri("http", "127.0.0.1:8").toString());
    }

    @Test
    public void unreadNotificationsSinceATimeInSecondsSendThatTimeAsItIs() {
        // The time goes into the query unchanged in seconds, followed by offset and limit.
        assertEquals("v1/notification_group/unread/?mts_updated_on=1700000123&offset=0&limit=20",
                new NotificationGroupFilter().getUnread(1700000123, 0, 20).getUri().toString());
    }
}
