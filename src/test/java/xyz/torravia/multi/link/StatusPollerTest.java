/*
 * Tests StatusPoller with a hand-driven scheduler. The poller fetches device account status at
 * start and then every PERIOD_MS, refuses a refresh inside its minimum gap or an active
 * retry-after, and runs nothing more after stop. Each listener call appends either a status or a
 * failure kind to results, in order. The poller's version goes up only for successful fetches.
 */
package xyz.torravia.multi.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import xyz.torravia.multi.link.stub.FleetWebServiceStandIn;

public class StatusPollerTest {
    /** Runs scheduled actions when the test moves its clock. */
    static final class ManualScheduler implements LinkScheduler {
        /**
         * The fake current time. It is also passed to DeviceAccountsClient as its clock.
         */
        long now = 1_000_000L;
        /**
         * Each entry holds its due time as a Long, the action, and a one-element cancel flag.
         */
        final List<Object[]> queue = new ArrayList<>();   // {dueMs, action, cancelled[]}

        @Override public long nowMs() { return now; }

        @Override public Handle schedule(long delayMs, Runnable action) {
            boolean[] cancelled = {false};
            queue.add(new Object[] {now + delayMs, action, cancelled});
            // Cancelling only sets the flag. The entry stays queued and is removed without running
            // once it comes due.
            return () -> cancelled[0] = true;
        }

        /**
         * Moves time forward, then keeps running due tasks until a full pass runs none. A task
         * that a running task schedules with delay 0 therefore runs in the same advance, while a
         * reschedule PERIOD_MS ahead stays queued.
         */
        void advance(long ms) {
            now += ms;
            for (boolean ran = true; ran; ) {
                ran = false;
                // Iterates over a copy because running actions can add to the queue.
                for (Object[] task : new ArrayList<>(queue)) {
                    if ((Long) task[0] > now) continue;
                    queue.remove(task);
                    if (!((boolean[]) task[2])[0]) ((Runnable) task[1]).run();
                    ran = true;
                }
            }
        }
    }

    FleetWebServiceStandIn server;
    final ManualScheduler scheduler = new ManualScheduler();
    final List<Object> results = new ArrayList<>();
    StatusPoller poller;

    @Before public void setUp() throws Exception {
        server = FleetWebServiceStandIn.start();
        server.addPlayer(101, "Hero", FleetLinkTest.TOKEN_101);
        System.setProperty(LinkEndpoint.API_BASE_PROPERTY, server.baseUrl());
        DeviceAccountsClient client = new DeviceAccountsClient(LinkEndpoint.production(),
                new UrlConnectionLinkHttp(), scheduler::nowMs);
        TokenSource tokens = () -> Collections.singletonList(new TokenSource.PlayerToken(101, FleetLinkTest.TOKEN_101));
        poller = new StatusPoller(client, tokens, scheduler, new StatusPoller.Listener() {
            @Override public void onStatus(DeviceAccountsStatus status) { results.add(status); }
            @Override public void onFailure(LinkException e) { results.add(e.kind()); }
        });
    }

    @After public void tearDown() {
        poller.stop();
        server.close();
        System.clearProperty(LinkEndpoint.API_BASE_PROPERTY);
    }

    @Test
    public void pollsOnStartThenOnItsTimer() {
        poller.start();
        // start only schedules the first poll, and advance(0) runs it.
        scheduler.advance(0);
        assertEquals(1, results.size());
        assertEquals(1L, poller.version());
        assertEquals(DeviceAccountStatus.Link.NONE, poller.latest().account(101).link());
        assertFalse(poller.refresh(StatusPoller.Reason.SCREEN_OPEN));     // inside the minimum gap
        scheduler.advance(StatusPoller.PERIOD_MS);
        assertEquals(2L, poller.version());
        // After stop, the periodic tick that is still queued adds no result.
        poller.stop();
        scheduler.advance(StatusPoller.PERIOD_MS);
        assertEquals(2, results.size());
    }

    @Test
    public void honoursRetryAfter() {
        poller.start();
        scheduler.advance(0);
        // The next request is refused with a 90 000 ms retry-after, and results records
        // RATE_LIMITED as its second entry.
        server.limitRequests(0, 90_000L);
        assertTrue(poller.refresh(StatusPoller.Reason.AFTER_LINK));
        scheduler.advance(0);
        assertEquals(LinkException.Kind.RATE_LIMITED, results.get(1));
        scheduler.advance(60_000L);
        // Only 60 000 of the 90 000 ms have passed, so the refresh is refused without a request.
        assertFalse(poller.refresh(StatusPoller.Reason.AFTER_LINK));
        server.limitRequests(-1, 0L);
        // The clock now reaches 90 000 ms and a refresh is allowed. The version becomes 2 because
        // the failed attempt did not count.
        scheduler.advance(30_000L);
        assertTrue(poller.refresh(StatusPoller.Reason.AFTER_LINK));
        scheduler.advance(0);
        assertEquals(2L, poller.version());
    }
}
