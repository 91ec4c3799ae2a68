/*
 * Deduplicates immutable byte payloads process-wide. intern hashes a byte range into a content key
 * and returns the blob already held for it, or else stores a private copy. load runs a caller's
 * loader once per scope and name until it fails, and interns the result pinned. Content slots hold
 * blobs strongly, softly or weakly. Cleared soft and weak slots are queued and removed by drain,
 * which runs at the start of every intern and stats call, while byte and request totals sit in
 * adders that stats sums without locking.
 */
package xyz.torravia.multi.resources;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.LongAdder;

/**
 * Process-wide cache of immutable byte payloads, deduplicated by {@link ContentKey}.
 *
 * <p>Content slots are pinned, soft or weak according to the requested {@link Retention}. Payloads
 * loaded through {@link #load} are loaded once per scope and name and are always pinned.
 */
public final class ImmutableResourceCache {

    private static final ImmutableResourceCache SHARED = new ImmutableResourceCache();

    /**
     * A slot whose blob has been collected may linger here until drain or a later intern of the
     * same content removes it.
     */
    private final ConcurrentHashMap<ContentKey, Slot> byContent = new ConcurrentHashMap<>();
    /**
     * A completed task stays, so later loads reuse its blob without calling the loader; a failed
     * task is removed, so the next call retries.
     */
    private final ConcurrentHashMap<SourceKey, FutureTask<ResourceBlob>> bySource = new ConcurrentHashMap<>();
    /**
     * Receives soft and weak slots once their blob is collected; pinned slots are never registered
     * here.
     */
    private final ReferenceQueue<ResourceBlob> collected = new ReferenceQueue<>();
    /**
     * Sum of the content lengths currently in slots: added when a new slot is installed,
     * subtracted when one is removed.
     */
    private final LongAdder retained = new LongAdder();
    private final LongAdder requestedBytes = new LongAdder();
    private final LongAdder requests = new LongAdder();
    private final LongAdder sourceLoads = new LongAdder();

    public static ImmutableResourceCache shared() {
        return SHARED;
    }

    public ResourceBlob intern(byte[] bytes, int offset, int length, Retention retention) {
        Objects.requireNonNull(bytes, "data");
        Objects.requireNonNull(retention, "retention");
        // Written as offset > bytes.length - length so the check cannot overflow; offset 5 with
        // length 10 on 12 bytes fails because 5 > 2.
        if (offset < 0 || length < 0 || offset > bytes.length - length) {
            throw new IndexOutOfBoundsException("offset=" + offset + " length=" + length + " size=" + bytes.length);
        }
        return internCounting(bytes, offset, length, retention, true);
    }

    public ResourceBlob load(Object scope, String name, ResourceLoader loader) throws IOException {
        Objects.requireNonNull(scope, "scope");
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(loader, "loader");

        SourceKey key = new SourceKey(scope, name);
        FutureTask<ResourceBlob> task = bySource.get(key);
        if (task == null) {
            Callable<ResourceBlob> work = () -> {
                sourceLoads.increment();
                byte[] loaded = loader.load();
                if (loaded == null) {
                    throw new IOException("resource loader returned no bytes for " + name);
                }
                return internCounting(loaded, 0, loaded.length, Retention.PINNED, false);
            };
            FutureTask<ResourceBlob> installed = new FutureTask<>(work);
            // putIfAbsent settles races: only the thread whose task got installed runs it, and the
            // others wait on that task.
            FutureTask<ResourceBlob> existing = bySource.putIfAbsent(key, installed);
            if (existing == null) {
                task = installed;
                // The loader runs on the calling thread; concurrent callers for the same key block
                // in get until it finishes.
                task.run();
            } else {
                task = existing;
            }
        }

        ResourceBlob blob;
        try {
            blob = task.get();
        } catch (ExecutionException failure) {
            // Removes only this task, not one a later caller may already have installed, so the
            // next load calls the loader again.
            bySource.remove(key, task);
            Throwable cause = failure.getCause();
            if (cause instanceof IOException) {
                // Rewrapped so the stack trace shows this caller, with the loader's exception kept
                // as the cause.
                throw new IOException(cause.getMessage(), cause);
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IOException(cause);
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag before reporting the wait as an I/O failure.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted waiting for " + name);
        }

        // Every load call counts as one request, including those served by an earlier task; the
        // task itself interns with counting off, so the first call is not counted twice.
        countRequest(blob);
        return blob;
    }

    public CacheStats stats() {
        // Draining first keeps already collected slots out of the blob count and retained bytes.
        drain();
        return new CacheStats(byContent.size(), retained.sum(), requestedBytes.sum(),
                requests.sum(), sourceLoads.sum());
    }

    private ResourceBlob internCounting(byte[] bytes, int offset, int length, Retention retention,
            boolean countRequestBytes) {
        drain();
        ContentKey key = ContentKey.of(bytes, offset, length);
        // Loops until it returns a live blob, retrying after it clears a dead slot or loses an
        // insertion race.
        while (true) {
            Slot current = byContent.get(key);
            if (current != null) {
                ResourceBlob existing = current.get();
                if (existing != null) {
                    // Upgrades a soft or weak slot when pinned retention is asked for; replace
                    // fails if the slot has changed, and that lost race is ignored. The old
                    // reference may still be queued later, but removeSlot then finds a different
                    // slot and leaves the total alone.
                    if (retention == Retention.PINNED && !current.pinned()) {
                        byContent.replace(key, current, new PinnedSlot(existing));
                    }
                    if (countRequestBytes) {
                        countRequest(existing);
                    }
                    return existing;
                }
                // The blob was collected but its slot not yet drained; removing it lets the next
                // pass insert fresh content.
                removeSlot(current);
                continue;
            }

            // Copies the range, so later writes to the caller's array cannot alter the cached
            // content.
            byte[] copied = new byte[length];
            System.arraycopy(bytes, offset, copied, 0, length);
            ResourceBlob blob = new ResourceBlob(copied, key);
            Slot created = newSlot(blob, retention);
            // If another thread inserted first, the loop returns that thread's blob and this copy
            // is dropped.
            Slot raced = byContent.putIfAbsent(key, created);
            if (raced != null) {
                continue;
            }
            // Added only for the slot actually installed, matching the single subtraction in
            // removeSlot.
            retained.add(length);
            if (countRequestBytes) {
                countRequest(blob);
            }
            return blob;
        }
    }

    private Slot newSlot(ResourceBlob blob, Retention retention) {
        switch (retention) {
            case PINNED:
                return new PinnedSlot(blob);
            case SOFT:
                return new SoftSlot(blob, collected);
            // Any retention other than pinned or soft gets a weak slot.
            default:
                return new WeakSlot(blob, collected);
        }
    }

    private void countRequest(ResourceBlob blob) {
        requests.increment();
        requestedBytes.add(blob.length());
    }

    private void drain() {
        Reference<? extends ResourceBlob> reference;
        while ((reference = collected.poll()) != null) {
            // Only SoftSlot and WeakSlot are registered with this queue, so each polled reference
            // is a Slot.
            removeSlot((Slot) reference);
        }
    }

    private void removeSlot(Slot slot) {
        // The conditional remove leaves a replacement slot for the same key in place and subtracts
        // bytes once per slot.
        if (byContent.remove(slot.key(), slot)) {
            retained.add(-slot.key().length());
        }
    }

    /**
     * Common view over the three holding strengths; get returns null once a soft or weak blob has
     * been collected.
     */
    public interface Slot {

        ResourceBlob get();

        boolean pinned();

        ContentKey key();
    }

    public static final class WeakSlot extends WeakReference<ResourceBlob> implements Slot {

        private final ContentKey key;

        public WeakSlot(ResourceBlob blob, ReferenceQueue<ResourceBlob> queue) {
            super(blob, queue);
            // The key is kept apart from the referent because it is still needed to remove the
            // slot after the blob is cleared.
            key = blob.key();
        }

        @Override
        public boolean pinned() {
            return false;
        }

        @Override
        public ContentKey key() {
            return key;
        }
    }

    public static final class SoftSlot extends SoftReference<ResourceBlob> implements Slot {

        private final ContentKey key;

        public SoftSlot(ResourceBlob blob, ReferenceQueue<ResourceBlob> queue) {
            super(blob, queue);
            key = blob.key();
        }

        @Override
        public boolean pinned() {
            return false;
        }

        @Override
        public ContentKey key() {
            return key;
        }
    }

    public static final class PinnedSlot implements Slot {

        private final ResourceBlob blob;

        public PinnedSlot(ResourceBlob blob) {
            this.blob = blob;
        }

        @Override
        public ResourceBlob get() {
            return blob;
        }

        @Override
        public boolean pinned() {
            return true;
        }

        @Override
        public ContentKey key() {
            return blob.key();
        }
    }

    /**
     * Key for load that compares the scope by identity and the name by value, so two equal but
     * distinct scope objects load separately.
     */
    public static final class SourceKey {

        private final Object scope;
        private final String name;

        public SourceKey(Object aScope, String aName) {
            scope = aScope;
            name = aName;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof SourceKey)) {
                return false;
            }
            SourceKey that = (SourceKey) other;
            return scope == that.scope && name.equals(that.name);
        }

        @Override
        public int hashCode() {
            // Uses the identity hash to stay consistent with the == comparison in equals.
            return System.identityHashCode(scope) * 31 + name.hashCode();
        }
    }
}
