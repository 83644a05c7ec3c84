/*
 * Robolectric tests call the cloud API client built by PelsaniaApiUtils against a server started
 * for each test. They check revision numbers, paged lists, tombstones, like and join counts, user
 * info, email globs, missing items, and how errors become PelsaniaCloudException codes. setUp
 * starts the server and builds a client for a Google account registered through CloudStandIn,
 * other() builds clients for more users, and category() and event() make minimal model objects.
 * One test answers with a local HttpServer instead, to check that paging stops, and the last test
 * builds exceptions straight from response bodies, with no server.
 */
package com.pelsania.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.cloud.pelsania.model.EventAction;
import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.pelsania.model.UserInfo;
import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.services.utils.PelsaniaApiUtils;
import com.pelsania.testing.CloudStandIn;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.util.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudPelsaniaApiTest {
    private PelsaniaCloudServer mServer;
    private Context mContext;
    private PelsaniaApi mAnn;

    @Before
    public void setUp() throws Exception {
        mServer = CloudStandIn.start();
        mContext = RuntimeEnvironment.getApplication();
        mAnn = PelsaniaApiUtils.createCloudPelsaniaApi(mContext, CloudStandIn.googleAccount("ann@example.org"));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    static Category category(String id) {
        // Gives each category a name derived from its id, the type "category" and order 1.
        return new Category().setId(id).setName("Name of " + id).setType("category").setOrder(1L);
    }

    static PelsaniaEvent event(String title, String... categories) {
        // The start is one hour ahead (60 * 60 * 1000 = 3,600,000 ms). No end date is set, and the
        // description is derived from the title.
        long start = System.currentTimeMillis() + 60 * 60 * 1000;
        return new PelsaniaEvent().setTitle(title).setDescription("About " + title)
                .setStartDate(new DateTime(start)).setCategories(Arrays.asList(categories));
    }

    private PelsaniaApi other(String name) {
        return PelsaniaApiUtils.createCloudPelsaniaApi(mContext, CloudStandIn.googleAccount(name));
    }

    @Test
    public void insertedCategoriesAndEventsReadBack() throws Exception {
        Category inserted = mAnn.insertCategory(category("prs/music"));
        // The first write of an item is revision "1".
        assertEquals("1", inserted.getRevNum());
        assertEquals("Name of prs/music", mAnn.getCategory("prs/music").getName());

        PelsaniaEvent event = mAnn.insertEvent(event("Concert", "prs/music"));
        PelsaniaEvent read = mAnn.getEvent(event.getId());
        assertEquals("Concert", read.getTitle());
        assertEquals(event.getStartDate().getValue(), read.getStartDate().getValue());
        assertTrue("the server gives an end date", read.getEndDate() != null);
        // Asking by ids skips the unknown "404", so two ids return one event.
        assertEquals(1, mAnn.getEvents(Arrays.asList(event.getId(), "404")).size());
    }

    @Test
    public void listsPageByRevision() throws Exception {
        // The three inserts give a, b and c revisions 1, 2 and 3.
        for (String id : new String[]{"a", "b", "c"}) {
            mAnn.insertCategory(category(id));
        }
        // Lists return items newer than the given revision. From 1 with a limit of 1 that is only
        // b; without a limit it is b and c. From 3 there is nothing, and the list is null rather
        // than empty.
        List<Category> page = mAnn.getCategories(1L, 1);
        assertEquals(1, page.size());
        assertEquals("b", page.get(0).getId());
        assertEquals(2, mAnn.getCategories(1L).size());
        assertNull(mAnn.getCategories(3L));

        // The events get their own revisions 1 to 3. Once the user follows only "a", a page from 0
        // holds Followed 1 and Followed 2. lastRevNum is 3, the revision of Followed 2, even
        // though Elsewhere at 2 was left out.
        mAnn.insertEvent(event("Followed 1", "a"));
        mAnn.insertEvent(event("Elsewhere", "z"));
        mAnn.insertEvent(event("Followed 2", "a"));
        UserInfo info = mAnn.getUserInfo();
        mAnn.updateUserInfo(info.setCategories(Arrays.asList("a")));
        PelsaniaApi.PelsaniaList<PelsaniaEvent> events = mAnn.getEvents(0L, 5);
        assertEquals(2, events.list.size());
        assertEquals("Followed 2", events.list.get(1).getTitle());
        assertEquals(Long.valueOf(3), events.lastRevNum);
        assertTrue(mAnn.getEvents(3L, 5).list.isEmpty());
    }

    @Test
    public void anEmptyEventPageAtTheAskedRevisionEndsThePaging() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Counts requests. The handler always answers with no items and a next page token of 3,
        // and from the eleventh request on it answers 500, so a client that kept asking would
        // fail.
        final int[] asked = {0};
        server.createContext("/", exchange -> {
            byte[] body = "{\"items\":[],\"nextPageToken\":\"3\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Asked for the same page again and again, it gives up with an error.
            exchange.sendResponseHeaders(++asked[0] > 10 ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Sends the client to this local server. The finally block stops the server even when
            // an assertion fails.
            CloudStandIn.pointAt("http://127.0.0.1:" + server.getAddress().getPort());
            // Asked from revision 3 and given an empty page with token 3, the client must stop. It
            // returns an empty list with lastRevNum 3.
            PelsaniaApi.PelsaniaList<PelsaniaEvent> events = CloudStandIn.api("ann@example.org").getEvents(3L, 5);
            assertTrue(events.list.isEmpty());
            assertEquals(Long.valueOf(3), events.lastRevNum);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void updatesAndDeletesLeaveTombstonesInTheLists() throws Exception {
        // Insert, update and delete give a revisions 1, 2 and 3. Listing from 2 returns only the
        // tombstone, marked deleted at revision 3.
        Category category = mAnn.insertCategory(category("a"));
        Category updated = mAnn.updateCategory(category.setName("Renamed"));
        assertEquals("2", updated.getRevNum());
        mAnn.deleteCategory("a");
        List<Category> changes = mAnn.getCategories(2L);
        assertEquals(1, changes.size());
        assertEquals(Boolean.TRUE, changes.get(0).getDeleted());
        assertEquals("3", changes.get(0).getRevNum());

        // The event also goes through revisions 1 to 3. Reading it after the delete still returns
        // a tombstone with its last title.
        PelsaniaEvent event = mAnn.insertEvent(event("Show", "a"));
        mAnn.updateEvent(event.setTitle("Show, moved"));
        mAnn.deleteEvent(event.getId());
        PelsaniaEvent tombstone = mAnn.getEvent(event.getId());
        assertEquals(Boolean.TRUE, tombstone.getDeleted());
        assertEquals("Show, moved", tombstone.getTitle());
        assertEquals("3", tombstone.getRevNum());
    }

    @Test
    public void likesAndJoinsAreCountedOverAllUsers() throws Exception {
        String id = mAnn.insertEvent(event("Party", "a")).getId();
        PelsaniaApi bob = other("bob@example.org");
        // Four actions are put, so the action revision reaches 4. One user's like, join and
        // private like, plus another user's private like, give a like count of 2 and a join count
        // of 1.
        mAnn.putEventAction(new EventAction().setEventId(id).setType("like").setOn(true));
        mAnn.putEventAction(new EventAction().setEventId(id).setType("join").setOn(true));
        bob.putEventAction(new EventAction().setEventId(id).setType("prv_like").setOn(true));
        // A second like of the same user replaces the first.
        mAnn.putEventAction(new EventAction().setEventId(id).setType("prv_like").setOn(true));

        EventActiveInfo info = mAnn.getEventActiveInfo(id);
        assertEquals(Long.valueOf(2), info.getLikeCount());
        assertEquals(Long.valueOf(1), info.getJoinCount());
        assertEquals(Boolean.TRUE, info.getPrvLike());
        assertEquals(Boolean.TRUE, info.getJoin());
        // The other user never joined, so their join flag is null, not false.
        assertNull(bob.getEventActiveInfo(id).getJoin());

        // The first user's actions from 0 are the join and the private like, with the join first.
        PelsaniaApi.PelsaniaList<EventAction> actions = mAnn.getEventActions(0L);
        assertEquals(2, actions.list.size());
        assertEquals("join", actions.list.get(0).getType());
        assertEquals(Long.valueOf(4), actions.lastRevNum);
        // In the batch call an unknown id still gets an entry with a like count of 0. The single
        // call returns null for the same id.
        List<EventActiveInfo> all = bob.getEventActiveInfoAll(Arrays.asList(id, "404"));
        assertEquals("404", all.get(1).getEventId());
        assertEquals(Long.valueOf(0), all.get(1).getLikeCount());
    }

    @Test
    public void userInfoKeepsTheFollowedCategories() throws Exception {
        UserInfo info = mAnn.getUserInfo();
        assertEquals(info.getId(), mAnn.getUserInfo().getId());
        // An update raises the user's revision and keeps the followed categories in the given
        // order. Each account has its own user id.
        UserInfo updated = mAnn.updateUserInfo(info.setCategories(Arrays.asList("prs", "prs/music")));
        assertTrue(Long.parseLong(updated.getRevNum()) > Long.parseLong(info.getRevNum()));
        assertEquals(Arrays.asList("prs", "prs/music"), mAnn.getUserInfo().getCategories());
        assertFalse(info.getId().equals(other("bob@example.org").getUserInfo().getId()));
    }

    @Test
    public void emailsAreCheckedAgainstTheServersGlobs() throws Exception {
        // Email checks read the server's globs. With none set, the address is rejected.
        assertFalse(PelsaniaApiUtils.validateEmail(mContext, "ann@example.org"));
        mAnn.setEmailGlobs(Arrays.asList("*@example.org"));
        assertEquals(Arrays.asList("*@example.org"), mAnn.getEmailGlobs());
        assertTrue(PelsaniaApiUtils.validateEmail(mContext, "Ann@Example.org"));
        assertFalse(PelsaniaApiUtils.validateEmail(mContext, "ann@example.com"));
    }

    @Test
    public void aMissingItemReadsAsNull() throws Exception {
        // Missing items read back as null; the client does not throw.
        assertNull(mAnn.getEvent("404"));
        assertNull(mAnn.getCategory("nothing"));
        assertNull(mAnn.getEventActiveInfo("404"));
    }

    @Test
    public void anEventsPublicLinkIsOnThePublicRoot() {
        // The public link is the server's root URL followed by /public/event/ and the id.
        assertEquals(mServer.getRootUrl() + "/public/event/42", PelsaniaApiUtils.getEventPublicUrl(mContext, "42"));
    }

    /**
     * Lets a lambda or method reference throw the checked PelsaniaCloudException, which Runnable
     * cannot do.
     */
    private interface Call {
        void run() throws PelsaniaCloudException;
    }

    /**
     * Returns the code of the thrown exception. A call that does not throw fails the test, and the
     * return 0 after fail is never reached, because fail throws.
     */
    private static int code(Call call) {
        try {
            call.run();
        } catch (PelsaniaCloudException e) {
            return e.getCode();
        }
        fail("no error");
        return 0;
    }

    @Test
    public void serverErrorsMapToTheirCodes() throws Exception {
        mAnn.insertCategory(category("a"));
        // Holds a copy of the category from before the update below, so writing it back later is
        // out of date.
        final Category stale = mAnn.getCategory("a");
        mAnn.updateCategory(mAnn.getCategory("a").setName("New"));
        // Each failing call maps to its code: a second insert of the same id, the stale update,
        // the id "Not a tag", and a call from a client with no account.
        assertEquals(PelsaniaCloudException.ALREADY_EXISTS, code(() -> mAnn.insertCategory(category("a"))));
        assertEquals(PelsaniaCloudException.INVALID_STATE, code(() -> mAnn.updateCategory(stale)));
        assertEquals(PelsaniaCloudException.BAD_PARAM, code(() -> mAnn.insertCategory(category("Not a tag"))));
        final PelsaniaApi anonymous = PelsaniaApiUtils.createCloudPelsaniaApiNoAuth(mContext);
        assertEquals(PelsaniaCloudException.NOT_LOGGED_IN, code(anonymous::getUserInfo));
    }

    private static GoogleJsonResponseException response(String content) {
        // Builds a 500 response exception whose body is the given text, with null details.
        return new GoogleJsonResponseException(
                new HttpResponseException.Builder(500, "error", new HttpHeaders()).setContent(content), null);
    }

    @Test
    public void onlyTheCloudExceptionShapeGivesTheServersCode() {
        // The message field holds a JSON string. Only when its class is the cloud exception class
        // does the inner code 5 come out as ALREADY_EXISTS, with msg as the message.
        String cloud = "{\"code\":409,\"message\":\"{\\\"class\\\":\\\"com.pelsania.cloud.exception.CloudException\\\","
                + "\\\"code\\\":5,\\\"msg\\\":\\\"exists\\\"}\"}";
        PelsaniaCloudException e = PelsaniaCloudException.newException(response(cloud));
        assertEquals(PelsaniaCloudException.ALREADY_EXISTS, e.getCode());
        assertEquals("exists", e.getMessage());
        // Any other class, or a body that is not JSON, falls back to ANY_EXCEPTION. An auth
        // exception that the user can recover from gives NEED_PERMISSION, and a plain IOException
        // gives ANY_EXCEPTION.
        String other = "{\"code\":409,\"message\":\"{\\\"class\\\":\\\"java.lang.Exception\\\",\\\"code\\\":5}\"}";
        assertEquals(PelsaniaCloudException.ANY_EXCEPTION, PelsaniaCloudException.newException(response(other)).getCode());
        assertEquals(PelsaniaCloudException.ANY_EXCEPTION, PelsaniaCloudException.newException(response("not json")).getCode());
        assertEquals(PelsaniaCloudException.NEED_PERMISSION, PelsaniaCloudException.newException(
                new UserRecoverableAuthException("consent", null)).getCode());
        assertEquals(PelsaniaCloudException.ANY_EXCEPTION, PelsaniaCloudException.newException(new java.io.IOException("down")).getCode());
    }
}
