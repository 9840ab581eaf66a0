/*
 * Runs the SDK's public calls against a DorberenApiServer that is started on a free port before
 * each test and stopped after it. Each test then checks two things: the (status, data) pairs the
 * shared callback collected in answers, and the JSON bodies the server kept for each path. System
 * properties point the SDK's API and web urls at that server. offline() swaps the API url for a
 * host that can't resolve, so requests fail. Request results reach the callback only on idle(), so
 * most tests make their calls, idle once, then assert.
 */
package com.dorberen.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.DorberenApiServer;

/** The SDK's jobs through its public surface, against the API stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class DorberenServiceTest {

    /**
     * The server files each body under the request's X-Api-Key, and received() looks bodies up
     * under this value, so the SDK's requests for this app must carry it as that key.
     */
    private static final String APP_ID = "test-app";
    /**
     * Prefix of the keys in a statement's context extensions; the tests append groupCode, deviceId
     * and sessionId to it.
     */
    private static final String EXTENSION = "http://www.dorberen.com/context/extension/";

    private DorberenApiServer server;
    private String apiUrl;
    private Context context;
    /**
     * Holds one [status, data] pair per callback call, in arrival order; tests read it by index,
     * so every clear() restarts those indexes at 0.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final ZZCallback callback = (status, data) -> answers.add(new Object[] { status, data });

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; "Ada" is the name the server gives for any
        // token it issued, and "AB1" is its only valid group code.
        server = new DorberenApiServer(0, "Ada", "AB1");
        apiUrl = "http://localhost:" + server.getPort() + "/";
        // The SDK reads these urls per request, which is why offline() and setting apiUrl back
        // take effect in the middle of a test.
        System.setProperty("dorberen.api.url", apiUrl);
        System.setProperty("dorberen.web.url", apiUrl + "web/");
        // Each task runs when it is executed; its result waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Clears answers after getInstance so that nothing it reported shifts the indexes a test
     * reads.
     */
    private DorberenService service() {
        DorberenService service = DorberenFactory.getInstance(context, APP_ID, callback);
        answers.clear();
        return service;
    }

    /**
     * Hosts under .invalid never resolve, so each request fails before it reaches the server,
     * while the server keeps running for later requests.
     */
    private void offline() {
        System.setProperty("dorberen.api.url", "http://offline.invalid:" + server.getPort() + "/");
    }

    /**
     * Runs the main looper's queue, which is where finished tasks deliver their results to
     * callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(String json) {
        // Gson reads every JSON number into a raw Map as a Double, which is why the expected
        // numbers below are written 1200.0, 2.0 and 3.0.
        return new Gson().fromJson(json, Map.class);
    }

    private Map<String, Object> received(String path, int index) {
        // Takes the index-th body posted to path under APP_ID; if fewer bodies were kept, the
        // server's empty default list makes get throw IndexOutOfBoundsException.
        return parse(server.received(APP_ID, path).get(index));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate, so map("id", "x") gives {id=x}; an odd count throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void oneServicePerContextAndABadAppIdIsReported() {
        DorberenService service = service();
        // The same context and app id give the very same object, and a valid id reports nothing.
        assertSame(service, DorberenFactory.getInstance(context, APP_ID, callback));
        assertTrue(answers.isEmpty());

        // The empty id and the placeholder report errors through the callback, two in all, rather
        // than throwing.
        DorberenFactory.getInstance(context, "", callback);
        DorberenFactory.getInstance(context, "YOUR API KEY", callback);
        assertEquals(2, answers.size());
        for (Object[] answer : answers)
            assertEquals(Dorberen.STATUS_ERROR, answer[0]);
        // Constructing Dorberen directly with a null app id does throw.
        assertThrows(NullPointerException.class, () -> new Dorberen(context, null, null));
    }

    @Test
    public void sessionAndCustomEventsArePosted() {
        DorberenService service = service();
        HashMap<String, String> meta = new HashMap<>();
        meta.put("level", "2");
        service.start(callback);
        service.logEvent("LEVEL_UP", meta, callback);
        service.stop(callback);
        idle();

        // There is one answer per call, and the server kept the events in call order, so index i
        // pairs with actions[i].
        assertEquals(3, answers.size());
        String[] actions = { "START", "LEVEL_UP", "END" };
        for (int i = 0; i < actions.length; i++) {
            Map<String, Object> event = received("statements/events", i);
            assertEquals(actions[i], event.get("action"));
            assertEquals("ANDROID", event.get("platform"));
            assertEquals(APP_ID, event.get("appId"));
        }
        // meta arrives as a JSON object whose value stays the string "2".
        assertEquals(map("level", "2"), received("statements/events", 1).get("meta"));
    }

    @Test
    public void aUserIsSavedAndIsCurrentAfterARestart() {
        ZZUser user = service().getUser("u1");
        user.setName("Ada");
        user.save(callback);
        idle();

        assertEquals(Dorberen.STATUS_OK, answers.get(0)[0]);
        // The profile body holds only uuid and name.
        assertEquals(map("uuid", "u1", "name", "Ada"), received("profiles", 0));
        // A new Dorberen, not the factory's instance, still finds u1, so saving kept the current
        // user beyond the first instance.
        assertEquals("u1", new Dorberen(context, APP_ID, null).getCurrentUser().getUuid());
    }

    @Test
    public void activityStartStopAndCancelPostTheirVerbs() {
        ZZUser user = service().getUser("u1");
        user.setName("Ada");
        ZZActivity activity = user.createActivity("quiz");
        activity.setGroupCode("AB1");
        activity.setCount(3);
        activity.start(callback);
        activity.stop(callback);
        activity.cancel(callback);
        idle();

        // start, stop and cancel each post one statement, and the server keeps them in call order.
        assertEquals(3, answers.size());
        String[] verbs = { ZZActivity.START_VERB, ZZActivity.COMPLETE_VERB, ZZActivity.CANCEL_VERB };
        for (int i = 0; i < verbs.length; i++) {
            Map<String, Object> statement = received("statements", i);
            assertEquals(map("id", verbs[i]), statement.get("verb"));
            assertEquals(map("uuid", "u1", "name", "Ada"), statement.get("actor"));
            // The statement id is the activity's uuid, the same in all three statements.
            assertEquals(activity.getUuid(), statement.get("id"));
            // count was set as the int 3 and is sent as the string "3"; groupCode goes to the
            // context extensions, not the definition.
            assertEquals(map("definition", map("type", "quiz", "count", "3")), statement.get("object"));
            Map<?, ?> extensions = (Map<?, ?>) ((Map<?, ?>) statement.get("context")).get("extensions");
            assertEquals("AB1", extensions.get(EXTENSION + "groupCode"));
            // The SDK supplies deviceId and sessionId itself, so only their presence is checked.
            assertNotNull(extensions.get(EXTENSION + "deviceId"));
            assertNotNull(extensions.get(EXTENSION + "sessionId"));
        }
    }

    @Test
    public void anActionIsSavedAsAStartStatementOnItsActivity() {
        ZZActivity activity = service().getUser("u1").createActivity("quiz");
        activity.createAction("question").correct(true).score(0.5f).duration(1200L).attempts(2)
                .proficiency(3).response("B").save(callback);
        idle();

        assertEquals(Dorberen.STATUS_OK, answers.get(0)[0]);
        Map<String, Object> statement = received("statements", 0);
        assertEquals(map("id", ZZActivity.START_VERB), statement.get("verb"));
        // No count was set, so the definition holds only the type.
        assertEquals(map("definition", map("type", "quiz")), statement.get("object"));
        // As parse() reads numbers, 1200L comes back as 1200.0 and attempts 2 as 2.0. proficiency
        // sits under state, and the action has no verb of its own, only the statement's START.
        assertEquals(map("definition", map("type", "question"), "correct", true, "score", 0.5,
                "duration", 1200.0, "attempts", 2.0, "response", "B", "state", map("proficiency", 3.0)),
                ((List<?>) statement.get("actions")).get(0));
    }

    @Test
    public void aNullOrEmptyVerbDefaultsToStart() {
        // DorberenAPI.sendMessage takes a Dorberen, hence the cast.
        Dorberen dorberen = (Dorberen) service();
        ZZActivity activity = dorberen.getUser("u1").createActivity("quiz");
        // The action is sent with null and the activity with an empty verb; both statements must
        // carry START.
        DorberenAPI.sendMessage(dorberen, activity.createAction("question"), null);
        DorberenAPI.sendMessage(dorberen, activity, "", null);
        idle();

        for (int i = 0; i < 2; i++)
            assertEquals(map("id", ZZActivity.START_VERB), received("statements", i).get("verb"));
        // Statement 0 is the action's, so its actions list holds the question's definition.
        assertEquals(map("type", "question"), ((Map<?, ?>) ((List<?>) received("statements", 0).get("actions")).get(0)).get("definition"));
    }

    @Test
    public void offlineRequestsAreKeptAndSentFirstOldestFirstUntilReset() {
        DorberenService service = service();
        // From here every request fails to connect until apiUrl is set back.
        offline();
        // A null callback is accepted, and the START event is kept just like the saves.
        service.start(null);
        for (String name : new String[] { "first", "second" }) {
            ZZUser user = service.getUser(name);
            user.setName(name);
            user.save(callback);
        }
        idle();
        // Each failed save still answers its callback with STATUS_ERROR, and nothing reached the
        // server.
        assertEquals(2, answers.size());
        for (Object[] answer : answers)
            assertEquals(Dorberen.STATUS_ERROR, answer[0]);
        assertTrue(server.received(APP_ID, "profiles").isEmpty());
        answers.clear();

        System.setProperty("dorberen.api.url", apiUrl);
        // The first request that gets through sends the kept ones ahead of itself, oldest first:
        // the START event, then first and second, and only then third.
        service.getUser("third").save(callback);
        idle();
        // The kept requests already answered with errors, so only third's callback answers now.
        assertEquals(1, answers.size());
        assertEquals("START", received("statements/events", 0).get("action"));
        List<String> profiles = server.received(APP_ID, "profiles");
        assertEquals(3, profiles.size());
        for (int i = 0; i < 3; i++)
            assertEquals(new String[] { "first", "second", "third" }[i], parse(profiles.get(i)).get("uuid"));

        offline();
        service.getUser("dropped").save(callback);
        idle();
        // dropped was kept while offline; reset() discards it, so it never arrives.
        service.reset();
        System.setProperty("dorberen.api.url", apiUrl);
        service.getUser("fourth").save(callback);
        idle();
        // Three profiles from before plus fourth, which lands at index 3.
        assertEquals(4, server.received(APP_ID, "profiles").size());
        assertEquals("fourth", received("profiles", 3).get("uuid"));
    }

    @Test
    public void classCodesPassTheCheckDigitThenTheServer() {
        DorberenService service = service();
        // The last digit is the sum of the other characters' codes mod 10: "AB" gives 131, so 1.
        for (String code : new String[] { "AB3", "A", null, "ABC" })
            service.validateClassCode(code, callback);
        // All four are answered before idle(), so they fail without reaching the server; for AB3
        // the check digit would have to be 1.
        assertEquals(4, answers.size());
        for (Object[] answer : answers) {
            assertEquals(Dorberen.STATUS_ERROR, answer[0]);
            assertEquals("Invalid Class Code", answer[1]);
        }
        answers.clear();

        service.validateClassCode("AB1", callback);
        // AC2 passes the check, since 65 + 67 = 132 gives 2, so only the server can reject it, and
        // it does so with its unknown group message.
        service.validateClassCode("AC2", callback);
        idle();
        assertEquals(Dorberen.STATUS_OK, answers.get(0)[0]);
        assertEquals("AB1", answers.get(0)[1]);
        assertEquals(Dorberen.STATUS_ERROR, answers.get(1)[0]);
        assertEquals("unknown group AC2", answers.get(1)[1]);

        service.setClassCode("AB1");
        assertEquals("AB1", service.getClassCode());

        // A code that passes the check still fails when the server can't be reached; it is not
        // accepted locally.
        offline();
        service.validateClassCode("AB1", callback);
        idle();
        assertEquals(Dorberen.STATUS_ERROR, answers.get(2)[0]);
    }

    @Test
    public void signInGetsATokenAndItsStudent() {
        DorberenService service = service();
        service.dorberenLogin(callback);
        idle();
        assertEquals(Dorberen.STATUS_OK, answers.get(0)[0]);
        // dorberenLogin answers with the token id, and the service keeps the same id for
        // getTokenId.
        assertEquals(service.getTokenId(), answers.get(0)[1]);
        // The body of the token request carries the app id.
        assertEquals(APP_ID, received("profiles/tokens", 0).get("appId"));

        service.getToken(callback);
        idle();
        // getToken hands back a ZZToken built from the server's answer: the name Ada, the first
        // group code AB1 under attributes, and a fresh uuid.
        ZZToken token = (ZZToken) answers.get(1)[1];
        assertEquals("Ada", token.getName());
        assertEquals("AB1", token.getAttributes().get("groupCode"));
        assertNotNull(token.getUuid());

        offline();
        service.dorberenLogin(callback);
        service.getToken(callback);
        idle();
        // When offline, both sign-in steps answer STATUS_ERROR.
        assertEquals(Dorberen.STATUS_ERROR, answers.get(2)[0]);
        assertEquals(Dorberen.STATUS_ERROR, answers.get(3)[0]);
    }

    @Test
    public void theLoginViewSelectsTheSignedInUserOnItsRedirect() {
        DorberenService service = service();
        // Only the token is needed here, so no callback is passed.
        service.dorberenLogin(null);
        idle();
        WebView view = service.initWebView(context, callback);
        // The view opens the login page under the web url, with the token and student=true.
        assertEquals(apiUrl + "web/account/applogin?token=" + service.getTokenId() + "&student=true",
                shadowOf(view).getLastLoadedUrl());

        WebViewClient client = view.getWebViewClient();
        // The client handles a page under the web url itself: it returns true and loads the page
        // in the same view.
        assertTrue(client.shouldOverrideUrlLoading(view, apiUrl + "web/help"));
        assertEquals(apiUrl + "web/help", shadowOf(view).getLastLoadedUrl());
        // The login redirect returns false and starts signing in with its token; the result
        // arrives on idle().
        assertFalse(client.shouldOverrideUrlLoading(view, "dorberen://login?token=" + service.getTokenId()));
        idle();

        // Signing in answers with the ZZUser, makes it the current user, takes the token's
        // groupCode as the class code, and posts the user to profiles.
        assertEquals(Dorberen.STATUS_OK, answers.get(0)[0]);
        ZZUser user = (ZZUser) answers.get(0)[1];
        assertEquals("Ada", user.getName());
        assertEquals(user.getUuid(), ((Dorberen) service).getCurrentUser().getUuid());
        assertEquals("AB1", service.getClassCode());
        assertEquals(map("uuid", user.getUuid(), "name", "Ada"), received("profiles", 0));

        // Both the service's token id and the redirect's token are now "unknown", which the server
        // never issued, so signing in fails.
        service.setTokenId("unknown");
        client.shouldOverrideUrlLoading(view, "dorberen://login?token=unknown");
        idle();
        assertEquals(Dorberen.STATUS_ERROR, answers.get(1)[0]);
    }

    @Test
    public void initWithTokenSignsInFromTheIntent() {
        DorberenService service = service();
        service.dorberenLogin(null);
        idle();
        // The intent's data is the same login redirect that the web view handles.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dorberen://login?token=" + service.getTokenId()));

        DorberenService signedIn = DorberenFactory.initWithToken(new ContextWrapper(context), APP_ID, intent, callback);
        idle();
        // The service built from the intent takes its token id from the intent's data.
        assertEquals(service.getTokenId(), signedIn.getTokenId());
        // The one callback serves both the factory and the sign-in, so the sign-in's result is the
        // last answer.
        Object[] last = answers.get(answers.size() - 1);
        assertEquals(Dorberen.STATUS_OK, last[0]);
        assertEquals("Ada", ((ZZUser) last[1]).getName());
        // The class code comes from the token's groupCode, as in the web view flow.
        assertEquals("AB1", signedIn.getClassCode());

        intent.setData(Uri.parse("dorberen://login?token=unknown"));
        DorberenFactory.initWithToken(new ContextWrapper(context), APP_ID, intent, callback);
        idle();
        // An unknown token in the intent ends in an error.
        assertEquals(Dorberen.STATUS_ERROR, answers.get(answers.size() - 1)[0]);
    }
}
