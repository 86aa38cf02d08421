/*
 * Before each test a new user is registered under a clock-derived phone and signed in through the
 * session helper. Every helper error goes into the shared errors list instead of being thrown, so
 * tests assert on that list. The tests check where the sign-in tokens are stored, and how a second
 * read of joined spaces is served from cache or network. They also check that server errors become
 * HBException codes, that the older HBHttpClient path delivers answers, and that a stored
 * notification group keeps its receiver.
 */
package com.jalsalio.sdk.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bratelin.Host;
import com.bratelin.Web;
import com.bratelin.base.BaseAPI;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model.Session;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.model2.Space;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import bratelin.api.network.APIDataListener;
import bratelin.api.network.HBHttpClient;
import bratelin.api.network.HBHttpResult;
import bratelin.api.network.RequestMethod;

/** The helpers' calls through the SDK against the stand-in server: sign-in, a cached read, a server error. */
@RunWith(RobolectricTestRunner.class)
public class VolleyClientTest {

    /**
     * Filled by onError and by the older client's listener; the not-modified case below expects a
     * null entry here.
     */
    private final List<HBException> errors = new ArrayList<>();
    private final ErrorListener onError = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException e) {
            errors.add(e);
        }
    };
    private long userId;
    private String phone;

    @Before
    public void signIn() {
        // nanoTime % 10000 appends up to four digits, so the phone changes from run to run and is
        // shorter than eleven digits when the remainder is below 1000.
        phone = "1390000" + (System.nanoTime() % 10000);
        userId = ApiServer.get().register(phone, "pw-1", "Ann");
        final boolean[] done = new boolean[1];
        Bratelin.sessionHelper.authenticateWithUser(phone, "pw-1", new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void data) {
                done[0] = true;
            }
        }, onError);
        // Stops on success or on the first error, so a failed sign-in shows up in the tests'
        // checks on errors.
        Host.await("the sign-in", () -> done[0] || !errors.isEmpty());
    }

    @Test
    public void signingInStoresTheServersTokensInTheSessionAndTheDatabase() {
        assertTrue(errors.isEmpty());
        // The server maps the access token held by the SDK's Session back to the registered user.
        assertEquals(userId, ApiServer.get().userOf(com.jalsalio.sdk.Session.accessToken()));
        Session[] stored = new Session[1];
        // Polls until exactly one session row is in the database.
        Host.await("the stored session", () -> {
            List<Session> rows = DBManager.getInstance().getNewDaoSession().getSessionDao().loadAll();
            return (stored[0] = rows.size() == 1 ? rows.get(0) : null) != null;
        });
        assertEquals(com.jalsalio.sdk.Session.accessToken(), stored[0].getAccessToken());
        assertEquals(String.valueOf(userId), stored[0].getUserId());
        // Expires is compared with the current time in seconds, so it must be stored as epoch
        // seconds.
        assertTrue(stored[0].getExpires() > System.currentTimeMillis() / 1000);
    }

    @Test
    public void aReadIsCachedAndANotModifiedAnswerGivesTheListLastStored() {
        final List<List<Space>> loaded = new ArrayList<>();
        final List<List<Space>> cached = new ArrayList<>();
        final boolean[] created = new boolean[1];
        Bratelin.spaceHelper.create("Sales", new NetDataLoaderCallback<Space>() {
            @Override
            public void onLoadDataFinished(Space data) {
                created[0] = true;
            }
        }, onError);
        Host.await("the new space", () -> created[0]);
        DataLoaderCallback<List<Space>> joined = new DataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> data) {
                cached.add(data);
            }

            @Override
            public void onLoadDataFinished(List<Space> data) {
                loaded.add(data);
            }
        };
        Bratelin.spaceHelper.getJoined(joined, onError);
        // Waits for both the network answer and the spaces being written to the database, so the
        // second read has stored data to serve.
        Host.await("the joined spaces", () -> loaded.size() == 1
                && DBManager.getInstance().getNewDaoSession().getSpaceDao().count() > 0);
        assertTrue(names(loaded.get(0)).contains("Sales"));

        final int cachedBefore = cached.size();
        Bratelin.spaceHelper.getJoined(joined, onError);
        // Each later answer is a second loaded list or an error entry, so the wait ends once the
        // two add up to 2.
        Host.await("the answer", () -> errors.size() + loaded.size() == 2);
        // not modified: the list last stored, given once: by the cache, or by the answer when the cache has not shown it yet
        boolean fromCache = cached.size() > cachedBefore;
        // In the cache case the not-modified answer comes back as a null error entry rather than a
        // second load.
        assertTrue(fromCache ? loaded.size() == 1 && errors.get(0) == null && names(cached.get(cachedBefore)).contains("Sales")
                : errors.isEmpty() && names(loaded.get(1)).contains("Sales"));
    }

    @Test
    public void aServerErrorBecomesAnHBExceptionWithTheServersCode() {
        // There is no data callback, and the space id was never created, so only the error
        // listener hears back.
        Bratelin.spaceHelper.getSpace(987654, null, onError);
        Host.await("the error", () -> !errors.isEmpty());
        // Only a nonzero code and a message are required, not particular values.
        assertTrue(errors.get(0).getErrorCode() != 0);
        assertTrue(errors.get(0).getMessage() != null);
    }

    /** Runs a GET of the operation through the older client; its answers go to results, its failures to errors. */
    private void getThroughTheOlderClient(String operation, final List<HBHttpResult> results) {
        BaseAPI api = new BaseAPI(new APIDataListener() {
            @Override
            public void onResult(HBHttpResult result) {
                results.add(result);
            }

            @Override
            public void onFailed(HBException e) {
                errors.add(e);
            }
        });
        api.setMethodName(RequestMethod.GET);
        api.setOperation(operation);
        HBHttpClient client = new HBHttpClient(api);
        client.setUrl(ApiServer.get().url);
        // The tests read the lists right after this call with no wait, so run must finish the
        // request before returning.
        client.run();
    }

    @Test
    public void theOlderClientHandsASuccessfulAnswerToTheCallsListener() {
        List<HBHttpResult> results = new ArrayList<>();
        getThroughTheOlderClient("/v2/spaces/joined", results);
        assertEquals(1, results.size());
        // The body must be a JSON array; passing it as the message prints it when the check fails.
        assertTrue(results.get(0).getContentString(), results.get(0).getContentString().startsWith("["));
    }

    @Test
    public void theOlderClientHandsAnErrorAnswerToTheCallsListener() {
        getThroughTheOlderClient("/v2/space/987654", new ArrayList<HBHttpResult>());
        assertEquals(1, errors.size());
        // An unknown space gives the server's 404 as the error code.
        assertEquals(404, errors.get(0).getErrorCode());
    }

    @Test
    public void aStoredNotificationGroupKeepsItsReceiver() {
        ApiServer.get().register("13900005901", "secret", "Lee");
        Web lee = new Web("13900005901", "secret");
        // A second user creates a space and invites the signed-in user's phone, which gives the
        // signed-in user a notification group.
        lee.call("POST", "v2/space/" + lee.id("v2/space", "{'name':'Sales'}", "space_id") + "/member/invite", "{'account':'" + phone + "'}");
        // Both data callbacks are empty; only the database write is awaited.
        Bratelin.notificationHellper.getNotificationGroups("", "", 0, 20, new DataLoaderCallback<List<NotificationGroup>>() {
            @Override
            public void onLoadCacheFinished(List<NotificationGroup> data) {
            }

            @Override
            public void onLoadDataFinished(List<NotificationGroup> data) {
            }
        }, onError);
        Host.await("the stored group", () -> DBManager.getInstance().getNewDaoSession().getNotificationGroupDao().count() == 1);
        // Clearing the DAO session empties its identity cache, so loadAll reads the row back from
        // the database and the receiver must have been stored, not just kept in memory.
        DBManager.getInstance().getNewDaoSession().clear();
        NotificationGroup stored = DBManager.getInstance().getNewDaoSession().getNotificationGroupDao().loadAll().get(0);
        assertNotNull(stored.getReceiver());
        assertEquals(userId, stored.getReceiver().getUserId());
    }

    private static List<String> names(List<Space> spaces) {
        List<String> names = new ArrayList<>();
        for (Space s : spaces) {
            names.add(s.getName());
        }
        return names;
    }
}
