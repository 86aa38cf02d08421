package com.jalsalio.sdk.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model.Session;
import com.bratelin.model2.Space;
import com.jalsalio.sdk.Podio;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The calls of the helpers against a server on 127.0.0.1 that answers from a queue and keeps what
 * it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyClientTest {

    private HttpServer server;
    private final LinkedBlockingQueue<String[]> answers = new LinkedBlockingQueue<>();
    private final List<HttpExchange> requests = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            synchronized (requests) {
                requests.add(exchange);
                bodies.add(body.toString("UTF-8"));
            }
            String[] answer = answers.poll();
            for (int i = 2; i < answer.length; i += 2) {
                exchange.getResponseHeaders().add(answer[i], answer[i + 1]);
            }
            byte[] out = answer[1].getBytes("UTF-8");
            int code = Integer.parseInt(answer[0]);
            exchange.sendResponseHeaders(code, code == 304 ? -1 : out.length);
            if (code != 304) {
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
            exchange.close();
        });
        server.start();
        com.jalsalio.sdk.Session.set("token-1", "refresh-1", 0);
        Podio.setup(RuntimeEnvironment.getApplication(), "http", "127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        AppConstants.NEED_FORCE_UDDATE = false;
        AppConstants.FORCE_UPDATE_VOLLEY_ERROR = null;
    }

    private static <T> T await(Callable<T> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = done.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    private HttpExchange request(int index) {
        synchronized (requests) {
            return requests.get(index);
        }
    }

    @Test
    public void loginStoresTheTokensInTheSessionAndTheDatabase() throws Exception {
        answers.add(new String[]{"200", "{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":3600,\"token_type\":\"bearer\",\"user_id\":42}"});
        final boolean[] done = new boolean[1];
        Bratelin.sessionHelper.authenticateWithUser("ann", "pw", new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void data) {
                done[0] = true;
            }
        }, null);
        await(() -> done[0] ? true : null);

        assertEquals("POST", request(0).getRequestMethod());
        assertEquals("/v2/auth/token", request(0).getRequestURI().getPath());
        assertTrue(bodies.get(0).contains("\"grant_type\":\"password\"") && bodies.get(0).contains("\"username\":\"ann\""));
        assertEquals("a1", com.jalsalio.sdk.Session.accessToken());
        Session stored = await(() -> {
            List<Session> rows = DBManager.getInstance().getNewDaoSession().getSessionDao().loadAll();
            return rows.size() == 1 ? rows.get(0) : null;
        });
        assertEquals("a1", stored.getAccessToken());
        assertEquals("r1", stored.getRefreshToken());
        assertEquals("42", stored.getUserId());
        assertTrue(stored.getExpires() > System.currentTimeMillis() / 1000 + 3500);
    }

    @Test
    public void aReadSendsTokenFieldsAndETagAndANotModifiedAnswerLeavesTheCache() throws Exception {
        answers.add(new String[]{"200", "[{\"space_id\":3,\"name\":\"Sales\"}]", "ETag", "\"e1\""});
        answers.add(new String[]{"304", ""});
        final List<List<Space>> loaded = new ArrayList<>();
        final List<List<Space>> cached = new ArrayList<>();
        final List<HBException> errors = new ArrayList<>();
        Bratelin.spaceHelper.getJoined(new NetDataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadDataFinished(List<Space> data) {
                loaded.add(data);
            }
        }, null);
        await(() -> !loaded.isEmpty() && DBManager.getInstance().getNewDaoSession().getSpaceDao().count() == 1 ? true : null);
        assertEquals("Sales", loaded.get(0).get(0).getName());
        assertEquals("Bearer token-1", request(0).getRequestHeaders().getFirst("Authorization"));
        assertTrue(request(0).getRequestHeaders().getFirst("X-Bratelin-Return-Fields").startsWith("["));
        assertNull(request(0).getRequestHeaders().getFirst("If-None-Match"));

        Bratelin.spaceHelper.getJoined(new DataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> data) {
                cached.add(data);
            }

            @Override
            public void onLoadDataFinished(List<Space> data) {
                loaded.add(data);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                errors.add(e);
            }
        });
        await(() -> !cached.isEmpty() && errors.size() + loaded.size() == 2 ? true : null);
        assertEquals("\"e1\"", request(1).getRequestHeaders().getFirst("If-None-Match"));
        assertEquals("Sales", cached.get(0).get(0).getName());
        // not modified: no data and no error, whichever of cache and answer came first
        assertTrue(errors.isEmpty() ? loaded.get(1) == null : errors.get(0) == null);
    }

    @Test
    public void aServerErrorBecomesAnHBExceptionAndA426AsksForTheUpdate() throws Exception {
        answers.add(new String[]{"400", "{\"code\":30001,\"message\":\"no such space\"}", "X-Bratelin-Status", "30001"});
        answers.add(new String[]{"426", "{\"message\":\"update\"}"});
        final List<HBException> errors = new ArrayList<>();
        ErrorListener onError = new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                errors.add(e);
            }
        };
        Bratelin.spaceHelper.getSpace(3, null, onError);
        await(() -> errors.isEmpty() ? null : true);
        assertEquals(30001, errors.get(0).getErrorCode());

        Bratelin.spaceHelper.getSpace(3, null, onError);
        await(() -> errors.size() < 2 ? null : true);
        assertTrue(AppConstants.NEED_FORCE_UDDATE);
        assertEquals(426, AppConstants.FORCE_UPDATE_VOLLEY_ERROR.statusCode);
    }
}
