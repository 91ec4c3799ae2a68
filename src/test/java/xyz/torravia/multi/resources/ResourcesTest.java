/*
 * Tests the resource layer. ImmutableResourceCache keeps one copy per distinct content and
 * upgrades its retention, coalesces concurrent loads of the same source, and lets a load be
 * retried after it fails. SharedRecordRoutes maps a slot's record-store names to shared paths, and
 * Tier130InstallCoordinator gives up after its wait.
 */
package xyz.torravia.multi.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ResourcesTest {

    @Test
    public void cacheKeepsOneCopyPerContentAndUpgradesRetention() {
        ImmutableResourceCache cache = new ImmutableResourceCache();
        byte[] data = {1, 2, 3, 4, 5};
        // Interns bytes 1 to 3 of data, which are {2, 3, 4}. Changing data[1] afterwards leaves
        // the blob unchanged, which shows intern copies the range.
        ResourceBlob weak = cache.intern(data, 1, 3, Retention.WEAK);
        data[1] = 9;
        // The same content taken from another array and offset returns the very same blob, whose
        // retention is raised to PINNED.
        ResourceBlob pinned = cache.intern(new byte[] {0, 2, 3, 4}, 1, 3, Retention.PINNED);
        assertSame(weak, pinned);
        assertArrayEquals(new byte[] {2, 3, 4}, pinned.toByteArray());
        CacheStats stats = cache.stats();
        // There is one blob holding 3 retained bytes. Requests total 6 bytes, 3 from each of the
        // two interns.
        assertEquals(1, stats.blobs());
        assertEquals(3, stats.retainedBytes());
        assertEquals(6, stats.requestedBytes());

        weak = null;
        pinned = null;
        // System.gc is only a hint. The count holds either way because a pinned blob stays cached
        // even with no caller holding it.
        System.gc();
        // The pinned upgrade keeps the content although no caller holds it.
        assertEquals(1, cache.stats().blobs());
        try {
            // Offset 4 plus length 3 runs past the five-byte array, so an
            // IndexOutOfBoundsException is expected.
            cache.intern(data, 4, 3, Retention.SOFT);
            fail("range past the array");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void loadRunsOncePerSourceWhileOthersWaitAndRetriesAfterFailure() throws Exception {
        ImmutableResourceCache cache = new ImmutableResourceCache();
        Object scope = new Object();
        AtomicInteger calls = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // The loader blocks until release is counted down, so all three load calls overlap.
        ResourceLoader slow = () -> {
            calls.incrementAndGet();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return new byte[] {7, 7};
        };
        ExecutorService pool = Executors.newFixedThreadPool(3);
        try {
            Future<ResourceBlob> a = pool.submit(() -> cache.load(scope, "img", slow));
            Future<ResourceBlob> b = pool.submit(() -> cache.load(scope, "img", slow));
            Future<ResourceBlob> c = pool.submit(() -> cache.load(scope, "img", slow));
            // The pause gives the three tasks time to enter load before the release. Only one of
            // them runs the loader, and the others wait and receive the same blob.
            Thread.sleep(100);
            release.countDown();
            assertSame(a.get(), b.get());
            assertSame(a.get(), c.get());
        } finally {
            pool.shutdownNow();
        }
        assertEquals(1, calls.get());
        assertEquals(1, cache.stats().sourceLoads());

        AtomicInteger attempts = new AtomicInteger();
        // The first attempt throws. The failure is not cached, so the next load calls the loader
        // again and succeeds.
        ResourceLoader flaky = () -> {
            if (attempts.incrementAndGet() == 1) {
                throw new IOException("disk");
            }
            return new byte[] {1};
        };
        try {
            cache.load(scope, "flaky", flaky);
            fail("first load fails");
        } catch (IOException expected) {
            assertEquals("disk", expected.getMessage());
        }
        assertArrayEquals(new byte[] {1}, cache.load(scope, "flaky", flaky).toByteArray());
        assertEquals(2, attempts.get());
        try {
            // A loader that returns null bytes is reported as an IOException.
            cache.load(scope, "none", () -> null);
            fail("null bytes are an error");
        } catch (IOException expected) {
        }
    }

    @Test
    public void sharedRoutesMapSlotStoresToSharedFiles() {
        Path slotRoot = Paths.get("/lib", "slot-3", "rms");
        AtomicInteger server = new AtomicInteger(2);
        // The server number is read through the supplier each time route is called, so changing it
        // from 2 to 5 moves later routes.
        SharedRecordRoutes routes = SharedRecordRoutes.forSlotRoot(slotRoot, server::get);
        // The shared root sits beside the slot directory, under the same library dir.
        assertEquals(Paths.get("/lib", "shared"), routes.sharedRoot());
        // A name starting with nsocauto and followed by lowercase hex goes under
        // characters/<server>. nsocmapVersion and nsoct130r2_ names with a suffix go under
        // packs/<server>.
        assertEquals(Paths.get("/lib/shared/characters/2/nsocautodd0a1b2c3d"), routes.route("nsocautodd0a1b2c3d"));
        server.set(5);
        assertEquals(Paths.get("/lib/shared/packs/5/nsocmapVersion"), routes.route("nsocmapVersion"));
        assertEquals(Paths.get("/lib/shared/packs/5/nsoct130r2_x"), routes.route("nsoct130r2_x"));
        // Uppercase hex, an empty suffix after nsoct130r2_ and unrelated names have no route and
        // give null.
        assertNull(routes.route("nsocautodd0A1B2C3D"));
        assertNull(routes.route("nsoct130r2_"));
        assertNull(routes.route("other"));
        // A slot directory without a number, or a last directory other than rms, gives no router
        // at all.
        assertNull(SharedRecordRoutes.forSlotRoot(Paths.get("/lib", "slot-", "rms"), server::get));
        assertNull(SharedRecordRoutes.forSlotRoot(Paths.get("/lib", "slot-3", "data"), server::get));
    }

    @Test
    public void installLockGivesUpAfterItsWait() throws Exception {
        // The lock waits 50 ms. The main thread takes it here and holds it until the release
        // below.
        Tier130InstallCoordinator lock = new Tier130InstallCoordinator(50);
        assertTrue(lock.acquire());
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            long start = System.nanoTime();
            assertFalse(other.submit(lock::acquire).get());
            // The other thread's acquire fails only after waiting. The 40 ms bound leaves slack
            // for timer precision.
            assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(40));
            lock.release();
            // Once released, another thread can take the lock, and it releases it again so
            // shutdown finds it free.
            assertTrue(other.submit(() -> {
                boolean got = lock.acquire();
                lock.release();
                return got;
            }).get());
        } finally {
            other.shutdownNow();
        }
    }
}
