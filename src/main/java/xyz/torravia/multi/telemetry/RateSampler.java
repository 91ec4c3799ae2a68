/*
 * Decides whether an event on a named stream is emitted, either every Nth call or at most once per
 * time interval. Per-stream state is lock-free and created on first use.
 */
package xyz.torravia.multi.telemetry;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

/**
 * Per-stream emission sampling: every-Nth counters and minimum-interval
 * markers, both keyed by stream name.
 */
public final class RateSampler {
	private final ConcurrentHashMap<String, AtomicLong> counters = new ConcurrentHashMap<>();

	private final ConcurrentHashMap<String, AtomicLong> lastEmitMs = new ConcurrentHashMap<>();

	private final LongSupplier clock;

	public RateSampler() {
		this(System::currentTimeMillis);
	}

	public RateSampler(LongSupplier clock) {
		this.clock = clock;
	}

	/**
	 * The stream name is taken only to match the function shape computeIfAbsent needs.
	 */
	public static AtomicLong newCounter(String stream) {
		return new AtomicLong(0L);
	}

	public static AtomicLong newLastEmitMarker(String stream) {
		// Long.MIN_VALUE marks a stream that has never emitted, so its first call always passes.
		return new AtomicLong(Long.MIN_VALUE);
	}

	public boolean sampleEveryN(String stream, int n) {
		if (n <= 1) {
			return true;
		}
		// The 0-based call count decides the result. With n of 3, calls 0 to 3 return true, false,
		// false, true.
		return counters.computeIfAbsent(stream, RateSampler::newCounter).getAndIncrement() % n == 0L;
	}

	public boolean sampleMinInterval(String stream, long minIntervalMs) {
		if (minIntervalMs <= 0L) {
			return true;
		}
		long now = clock.getAsLong();
		AtomicLong last = lastEmitMs.computeIfAbsent(stream, RateSampler::newLastEmitMarker);
		// Retries when another thread moves the marker first; the newer marker may then make this
		// call return false.
		while (true) {
			long prevMs = last.get();
			if (prevMs == Long.MIN_VALUE) {
				if (last.compareAndSet(Long.MIN_VALUE, now)) {
					return true;
				}
				continue;
			}
			if (now - prevMs < minIntervalMs) {
				return false;
			}
			if (last.compareAndSet(prevMs, now)) {
				return true;
			}
		}
	}
}
