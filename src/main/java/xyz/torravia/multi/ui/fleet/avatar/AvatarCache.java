/*
 * Turns an account id into a 48x48 region of a shared atlas texture, filled from pixels stored on
 * disk and from live captures taken through the hero's game slot. The first query creates an entry
 * and queues a disk load on one background thread. Each query may post a throttled capture whose
 * result is normalized, versioned and queued for saving. Entries, the map and slot bookkeeping are
 * guarded by lock, and upload copies a raster into the atlas only when its version is newer than
 * the one drawn.
 */
package xyz.torravia.multi.ui.fleet.avatar;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;
import java.util.function.LongSupplier;

import xyz.torravia.multi.fleet.FleetSlots;
import xyz.torravia.multi.ui.fleet.model.AvatarSource;

/**
 * Avatar cache.  Each queried hero gets at most one live capture per second,
 * one 48x48 region in a fixed 6x6 atlas of 36 slots, and its 48x48 pixels are
 * persisted on disk.
 */
public final class AvatarCache implements AvatarSource, AutoCloseable
{
	public static final int AVATAR_SIZE = 48;
	public static final int ATLAS_CAPACITY = 36;
	private static final int ATLAS_COLUMNS = 6;
	private static final long CAPTURE_INTERVAL_MS = 1_000L;

	/** Snapshot of an entry's pixels together with their version. */
	public static final class Raster
	{
		private final int[] pixels;
		private final long version;

		private Raster(final int[] pixels, final long version)
		{
			this.pixels = pixels;
			this.version = version;
		}

	}

	/** Per-hero avatar state, guarded by the cache lock. */
	public static final class Entry
	{
		private final String accountId;
		private int[] pixels;
		/**
		 * Starts at Long.MIN_VALUE, so the first capture with any other signature replaces the
		 * pixels.
		 */
		private long signature = Long.MIN_VALUE;
		/**
		 * Bumped each time the pixels are replaced; upload compares it with uploadedVersion, where
		 * -1 means nothing is drawn in the atlas.
		 */
		private long rasterVersion;
		private long uploadedVersion = -1L;
		private TextureRegion region;
		private int atlasSlot = -1;
		/**
		 * Set while a capture is posted and not yet finished, so at most one capture per entry is
		 * in flight.
		 */
		private boolean capturePending;
		private boolean loadPending;
		private long nextCaptureAtMs;
	
		private Entry(final String accountId)
		{
			this.accountId = accountId;
		}

	}

	private final FleetSlots slots;
	private final IntFunction<AvatarPort> ports;
	private final LongSupplier clock;
	private final ExecutorService io;
	private final AvatarDiskStore disk;
	private final Object lock = new Object();
	/**
	 * Access-ordered, so iteration runs from least to most recently looked up.
	 * trimCpuEntriesLocked relies on this order, and the get calls in entry and upload refresh it.
	 */
	private final Map<String, Entry> entries = new LinkedHashMap<>(ATLAS_CAPACITY, 0.75f, true);
	private final AvatarAtlasSlots atlasSlots = new AvatarAtlasSlots(ATLAS_CAPACITY);

	private Pixmap atlasPixels;
	private Texture atlasTexture;

	public AvatarCache(final Path directory, final FleetSlots slots, final IntFunction<AvatarPort> ports)
	{
		this(directory, slots, ports, System::currentTimeMillis);
	}

	public AvatarCache(final Path directory, final FleetSlots slots,
			final IntFunction<AvatarPort> ports, final LongSupplier clock)
	{
		if (slots == null || ports == null || clock == null)
		{
			throw new IllegalArgumentException("nguồn avatar không được rỗng");
		}
		this.slots = slots;
		this.ports = ports;
		this.clock = clock;
		this.disk = new AvatarDiskStore(directory);
		// One daemon thread runs disk loads and saves in the order they are submitted, and it does
		// not keep the JVM alive.
		this.io = Executors.newSingleThreadExecutor(daemonFactory());
	}

	@Override
	public TextureRegion avatar(final String accountId)
	{
		final Entry entry = entry(accountId);
		if (entry == null)
		{
			return null;
		}
		// Requested before the pixels are read, so a call can return the stored avatar, or null,
		// while a fresh capture is still pending.
		requestLiveCapture(entry);
		final int[] raster;
		synchronized (lock)
		{
			raster = entry.pixels;
		}
		return raster == null ? null : upload(entry, raster);
	}

	/** Starts loading a stored avatar from disk without requesting a live capture. */
	public void prime(final String accountId)
	{
		entry(accountId);
	}

	@Override
	public void close()
	{
		if (atlasTexture != null)
		{
			atlasTexture.dispose();
			atlasTexture = null;
		}
		if (atlasPixels != null)
		{
			atlasPixels.dispose();
			atlasPixels = null;
		}
		// shutdown lets loads and saves already queued finish. Entries keep their pixels but lose
		// their atlas placement, so none of them refers to the disposed texture.
		io.shutdown();
		synchronized (lock)
		{
			atlasSlots.clear();
			for (final Entry entry : entries.values())
			{
				entry.atlasSlot = -1;
				entry.region = null;
				entry.uploadedVersion = -1L;
			}
		}
	}

	private Entry entry(final String accountId)
	{
		if (!validAccountId(accountId))
		{
			return null;
		}
		final Entry entry;
		// Lookup and insert share one lock section, so concurrent first queries for an id create a
		// single entry and a single disk load.
		synchronized (lock)
		{
			final Entry existing = entries.get(accountId);
			if (existing != null)
			{
				return existing;
			}
			entry = new Entry(accountId);
			entry.loadPending = true;
			entries.put(accountId, entry);
		}
		io.execute(() -> loadFromDisk(entry));
		return entry;
	}

	private void requestLiveCapture(final Entry entry)
	{
		final AvatarPort port = livePort(entry.accountId);
		if (port == null)
		{
			return;
		}
		final long now = clock.getAsLong();
		synchronized (lock)
		{
			// Example: a capture posted at 5000 ms sets the next allowed time to 6000 ms, so a
			// query at 5999 ms posts nothing.
			if (entry.capturePending || now < entry.nextCaptureAtMs)
			{
				return;
			}
			entry.capturePending = true;
			entry.nextCaptureAtMs = now + CAPTURE_INTERVAL_MS;
		}
		try
		{
			port.post(new AvatarCacheTask(this, entry, port, 1));
		}
		catch (final RuntimeException ignored)
		{
			// A failed post clears the pending flag, but nextCaptureAtMs stays set, so the retry
			// waits out the interval.
			synchronized (lock)
			{
				entry.capturePending = false;
			}
		}
	}

	private AvatarPort livePort(final String accountId)
	{
		try
		{
			final int slot = slots.slotOf(accountId);
			return slot < 1 ? null : ports.apply(slot);
		}
		catch (final RuntimeException ignored)
		{
			return null;
		}
	}

	private void loadFromDisk(final Entry entry)
	{
		final int[] pixels = disk.load(entry.accountId);
		synchronized (lock)
		{
			entry.loadPending = false;
			// Disk pixels are used only if no capture has filled the entry in the meantime, so a
			// stored image never overwrites a live frame.
			if (entry.pixels == null && pixels != null)
			{
				entry.pixels = pixels;
				entry.rasterVersion++;
				trimCpuEntriesLocked(entry);
			}
		}
	}

	private void captureAtSafePoint(final Entry entry, final AvatarPort port)
	{
		AvatarCapture captured = null;
		try
		{
			// A capture that throws counts as no capture; the pending flag is still cleared below.
			captured = port.capture();
		}
		catch (final RuntimeException ignored)
		{
		}
		final int[] raster = captured == null ? null : normalize(captured);
		boolean persist = false;
		synchronized (lock)
		{
			entry.capturePending = false;
			// The pixels change only when the appearance signature differs or no pixels are held
			// yet. An unchanged appearance keeps the old raster and skips the disk save.
			if (captured != null && raster != null && (entry.signature != captured.signature || entry.pixels == null))
			{
				entry.signature = captured.signature;
				entry.pixels = raster;
				entry.rasterVersion++;
				trimCpuEntriesLocked(entry);
				persist = true;
			}
		}
		if (persist)
		{
			io.execute(new AvatarCacheTask(this, entry, raster, 0));
		}
	}

	static void saveCapture(final AvatarCache cache, final Entry entry, final int[] pixels) { cache.disk.save(entry.accountId, pixels); }

	static void captureLiveFrame(final AvatarCache cache, final Entry entry, final AvatarPort port) { cache.captureAtSafePoint(entry, port); }

	/**
	 * Nearest-neighbour scaling to 48x48: for a capture 96 pixels wide, sourceX = x * 96 / 48 =
	 * 2x, so every second column is kept. A capture that is already 48x48 returns its own array.
	 */
	private static int[] normalize(final AvatarCapture captured)
	{
		if (captured.width == AVATAR_SIZE && captured.height == AVATAR_SIZE)
		{
			return captured.argb;
		}
		final int[] out = new int[AVATAR_SIZE * AVATAR_SIZE];
		for (int y = 0; y < AVATAR_SIZE; y++)
		{
			final int sourceY = y * captured.height / AVATAR_SIZE;
			for (int x = 0; x < AVATAR_SIZE; x++)
			{
				final int sourceX = x * captured.width / AVATAR_SIZE;
				out[y * AVATAR_SIZE + x] = captured.argb[sourceY * captured.width + sourceX];
			}
		}
		return out;
	}

	/**
	 * Accepts 1 to 128 ASCII letters, digits, dots, underscores and hyphens; any other id gets no
	 * entry.
	 */
	private static boolean validAccountId(final String accountId)
	{
		if (accountId == null || accountId.isEmpty() || accountId.length() > 128)
		{
			return false;
		}
		for (int i = 0; i < accountId.length(); i++)
		{
			final char c = accountId.charAt(i);
			if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')
					&& c != '.' && c != '_' && c != '-')
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops entries with their rasters, least recently used first, until at most ATLAS_CAPACITY
	 * rasters remain; a dropped hero queried again is loaded from disk anew. The entry just filled
	 * and entries holding an atlas slot or a pending capture are kept, so the count can stay above
	 * the limit.
	 */
	private void trimCpuEntriesLocked(final Entry filled)
	{
		int cached = 0;
		for (final Entry entry : entries.values())
		{
			if (entry.pixels != null)
			{
				cached++;
			}
		}
		if (cached <= ATLAS_CAPACITY)
		{
			return;
		}
		for (final Iterator<Entry> it = entries.values().iterator(); it.hasNext();)
		{
			final Entry entry = it.next();
			if (cached <= ATLAS_CAPACITY)
			{
				return;
			}
			if (entry != filled && entry.pixels != null && entry.atlasSlot < 0 && !entry.capturePending)
			{
				entry.pixels = null;
				entry.uploadedVersion = -1;
				it.remove();
				cached--;
			}
		}
	}

	private TextureRegion upload(final Entry entry, final int[] ignoredRaster)
	{
		// Runs before the lock section because the region built below needs atlasTexture.
		ensureAtlas();
		final Raster raster;
		final int slot;
		synchronized (lock)
		{
			if (entry.pixels == null)
			{
				return null;
			}
			// Pixels and version are read together under the lock, so the copy below matches the
			// version it records.
			raster = new Raster(entry.pixels, entry.rasterVersion);
			slot = atlasSlots.claim(entry.accountId);
			final String displaced = atlasSlots.evicted();
			if (displaced != null)
			{
				final Entry old = entries.get(displaced);
				if (old != null)
				{
					old.atlasSlot = -1;
					old.region = null;
				}
			}
			entry.atlasSlot = slot;
			if (entry.region == null)
			{
				// Example: slot 7 sits at column 1, row 1, so dx = 48 and dy = 48.
				final int dx = slot % ATLAS_COLUMNS * AVATAR_SIZE;
				final int dy = slot / ATLAS_COLUMNS * AVATAR_SIZE;
				entry.region = new TextureRegion(atlasTexture, dx, dy, AVATAR_SIZE, AVATAR_SIZE);
			}
			// Already drawn at this version, so the pixel copy and the texture reload are skipped.
			if (entry.uploadedVersion == raster.version)
			{
				return entry.region;
			}
		}
		final int dx = slot % ATLAS_COLUMNS * AVATAR_SIZE;
		final int dy = slot / ATLAS_COLUMNS * AVATAR_SIZE;
		for (int y = 0; y < AVATAR_SIZE; y++)
		{
			for (int x = 0; x < AVATAR_SIZE; x++)
			{
				atlasPixels.drawPixel(dx + x, dy + y, rgba(raster.pixels[y * AVATAR_SIZE + x]));
			}
		}
		// Reloading the texture data sends the whole atlas pixmap to the GPU, not just this slot.
		atlasTexture.load(atlasTexture.getTextureData());
		synchronized (lock)
		{
			// If a newer raster arrived during the copy, the version stays unrecorded and the next
			// call draws again.
			if (entry.rasterVersion == raster.version)
			{
				entry.uploadedVersion = raster.version;
			}
			return entry.region;
		}
	}

	private void ensureAtlas()
	{
		if (atlasTexture != null)
		{
			return;
		}
		atlasPixels = new Pixmap(AVATAR_SIZE * ATLAS_COLUMNS, AVATAR_SIZE * ATLAS_COLUMNS, Pixmap.Format.RGBA8888);
		// Pixels replace what a reused slot held; blending would keep the old avatar under
		// transparent pixels.
		atlasPixels.setBlending(Pixmap.Blending.None);
		atlasTexture = new Texture(new PixmapTextureData(atlasPixels, null, false, false, true));
	}

	private static int rgba(final int argb)
	{
		// Moves alpha from the top byte to the bottom: 0xFF112233 becomes 0x112233FF, the RGBA8888
		// layout that drawPixel expects.
		return argb << 8 | argb >>> 24;
	}

	private static ThreadFactory daemonFactory()
	{
		final AtomicInteger sequence = new AtomicInteger();
		return task ->
		{
			final Thread thread = new Thread(task, "nso-avatar-io-" + sequence.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		};
	}

}
