package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import xyz.torravia.multi.fleet.FleetTopology;
import xyz.torravia.multi.fleet.TopologySnapshot;

/**
 * Keeps the fleet topology and the web user's stored config document in step: pulls the
 * document on {@link #start}, pushes the topology whenever it changes, and records a
 * {@link ConfigConflict} when a push loses to a newer stored copy, until {@link #resolve}
 * settles it.
 *
 * <p>{@code GET /api/fleet/config} answers the stored document, 404 when there is none;
 * {@code PUT /api/fleet/config} stores one written against {@code baseRevision}, or answers 409
 * with the stored copy when that revision is no longer the newest.
 */
public final class FleetConfigSync {
    private static final String PATH = "/api/fleet/config";

    private final FleetApi api;
    private final FleetTopology topology;
    private final LinkScheduler scheduler;
    private final String deviceLabel;
    /** Run after a pulled document has replaced the topology. */
    private final Runnable afterLoad;

    /** Revision the local topology was last agreed at, 0 before any. */
    private long revision;
    private long updatedAtMs;
    private String remoteLabel;
    /** The document the server and this device last agreed on; a push of the same text is skipped. */
    private String syncedJson;
    /**
     * loaded: a pull has stored a document, or found none. pending: a local change is not stored
     * yet. pushQueued: a push is scheduled or awaiting its answer.
     */
    private boolean loaded;
    private boolean pending;
    private boolean offline;
    private boolean pushQueued;
    private ConfigConflict conflict;

    public FleetConfigSync(LinkEndpoint endpoint, LinkHttp http, FleetAccessToken token,
                           FleetTopology topology, LinkScheduler scheduler, String deviceLabel,
                           Runnable afterLoad) {
        this.api = new FleetApi(endpoint, http, token);
        this.topology = topology;
        this.scheduler = scheduler;
        this.deviceLabel = deviceLabel;
        this.afterLoad = afterLoad;
    }

    /** Pulls the stored document, then pushes every change of the topology. */
    public void start() {
        // Changes made before the pull is handled are ignored, because changed() waits for loaded.
        topology.addListener(this::changed);
        scheduler.schedule(0, this::pull);
    }

    public synchronized ConfigSnapshot current() {
        return new ConfigSnapshot(revision, updatedAtMs, remoteLabel, syncedJson, pending, offline,
                conflict != null);
    }

    /** The push that lost, or null. */
    public synchronized ConfigConflict conflict() {
        return conflict;
    }

    /**
     * Settles the recorded conflict: keeping the local topology pushes it over the stored copy,
     * otherwise the stored copy replaces the topology.
     */
    public void resolve(boolean keepLocal) {
        ConfigConflict lost = conflict();
        if (lost == null) return;
        scheduler.schedule(0, new ConfigConflictTask(this, scheduler.nowMs(), lost.theirs(), null,
                lost, keepLocal ? 2 : 0));
    }

    /** Pulls again when nothing has loaded yet, else pushes a change still waiting. */
    public void retry() {
        boolean pull;
        synchronized (this) {
            // A waiting conflict is only settled through resolve.
            if (conflict != null) return;
            pull = !loaded;
        }
        // The pull runs its request on the calling thread.
        if (pull) pull();
        else changed();
    }

    /** A pulled document (or none, with 404) arrived: it replaces the topology. */
    public static void applyConfig(FleetConfigSync sync, RemoteConfig config, LinkHttp.Response response) {
        if (response.status() == 404) {
            // Nothing is stored yet: this device's topology becomes the document.
            synchronized (sync) {
                // loaded must be true before changed(), which pushes nothing until then.
                sync.loaded = true;
            }
            sync.afterLoad.run();
            sync.changed();
            return;
        }
        TopologySnapshot parsed = parse(config);
        // A stored document that is no topology leaves loaded false, so nothing is pushed and
        // retry pulls again.
        if (parsed == null) return;
        synchronized (sync) {
            // The agreed text is the rewritten topology, not the stored text. Push writes the same
            // way, so after replaceAll it finds the text equal and sends nothing.
            sync.agreed(config, TopologyJson.write(parsed));
            sync.loaded = true;
        }
        // This runs outside the lock because replacing the topology may reach changed() through
        // the listener, which takes the lock.
        sync.topology.replaceAll(parsed);
        sync.afterLoad.run();
    }

    /** The server stored this device's push. */
    public static void notifyConfig(FleetConfigSync sync, RemoteConfig config, LinkHttp.Response response) {
        synchronized (sync) {
            sync.agreed(config, config.docJson());
            sync.pending = false;
            sync.pushQueued = false;
        }
        // A change made while the push was on its way goes out now.
        sync.changed();
    }

    /** Taking theirs: the stored copy replaces the topology. */
    public static void applyConflict(FleetConfigSync sync, long timeMs, RemoteConfig config,
                                     LinkHttp.Response response, ConfigConflict conflict) {
        TopologySnapshot parsed = parse(config);
        synchronized (sync) {
            // Identity check: a task for a conflict that was already settled or replaced does
            // nothing.
            if (sync.conflict != conflict) return;
            sync.conflict = null;
            // The conflict is cleared even when the stored copy is no topology. In that case the
            // local topology stays.
            if (parsed == null) return;
            sync.agreed(config, TopologyJson.write(parsed));
            sync.pending = false;
        }
        sync.topology.replaceAll(parsed);
        sync.afterLoad.run();
    }

    /** A push lost to a newer stored copy: the conflict waits for {@link #resolve}. */
    public static void handleConflict(FleetConfigSync sync, long timeMs, RemoteConfig config,
                                      LinkHttp.Response response, ConfigConflict conflict) {
        synchronized (sync) {
            sync.conflict = conflict;
            // pending stays true because the local change that lost is still not stored.
            sync.pending = true;
            sync.offline = false;
            // Cleared so that, once resolved, the next change can queue a push.
            sync.pushQueued = false;
        }
    }

    /** Keeping local: the server is told this device's document, written over the stored one. */
    public static void notifyConflict(FleetConfigSync sync, long timeMs, RemoteConfig config,
                                      LinkHttp.Response response, ConfigConflict conflict) {
        synchronized (sync) {
            if (sync.conflict != conflict) return;
            sync.conflict = null;
            // The stored copy's revision becomes the base, so the next push is written against the
            // newest revision and replaces it.
            sync.revision = config.revision();
            // Forget the agreed text so the same document is still pushed.
            sync.syncedJson = null;
        }
        sync.changed();
    }

    private void agreed(RemoteConfig config, String json) {
        revision = config.revision();
        updatedAtMs = config.updatedAtMs();
        remoteLabel = config.deviceLabel();
        syncedJson = json;
        offline = false;
    }

    /** The topology changed: push it unless it is the document already agreed on. */
    private void changed() {
        // pushQueued keeps at most one push scheduled or in flight.
        synchronized (this) {
            // Nothing goes out before the stored document has loaded, nor while a conflict waits.
            if (!loaded || conflict != null || pushQueued) return;
            pushQueued = true;
        }
        scheduler.schedule(0, this::push);
    }

    private void pull() {
        LinkHttp.Response response;
        try {
            response = api.send("GET", PATH, null);
        } catch (LinkException e) {
            failed(e);
            return;
        }
        // 404 is checked before the ok test: it means nothing is stored, which is not an error.
        if (response.status() == 404) {
            scheduler.schedule(0, new ConfigSyncTask(this, null, response, 0));
            return;
        }
        try {
            if (!response.ok()) throw LinkException.forStatus(response);
            scheduler.schedule(0, new ConfigSyncTask(this, remote(LinkJson.parseObject(response.body())), response, 0));
        } catch (LinkException e) {
            failed(e);
        }
    }

    private void push() {
        String mine;
        long base;
        synchronized (this) {
            // One push at a time: the flag stays set until its answer is handled. The topology is
            // read under the lock, so an edit made after the read queues the next push.
            mine = TopologyJson.write(topology.snapshot());
            if (mine.equals(syncedJson) || conflict != null) {
                pushQueued = false;
                return;
            }
            pending = true;
            // The base revision is read under the same lock as the text it goes with.
            base = revision;
        }
        String body = "{\"baseRevision\":" + base + ",\"deviceLabel\":" + LinkJson.quote(deviceLabel)
                + ",\"doc\":" + mine + "}";
        try {
            LinkHttp.Response response = api.send("PUT", PATH, body);
            // 409 is checked before the ok test because its body carries the stored copy. The
            // conflict keeps the local text that lost.
            if (response.status() == 409) {
                RemoteConfig theirs = remote(LinkJson.parseObject(response.body()));
                scheduler.schedule(0, new ConfigConflictTask(this, scheduler.nowMs(), theirs, response,
                        new ConfigConflict(mine, theirs), 1));
                return;
            }
            if (!response.ok()) throw LinkException.forStatus(response);
            scheduler.schedule(0, new ConfigSyncTask(this, remote(LinkJson.parseObject(response.body())), response, 1));
        } catch (LinkException e) {
            failed(e);
        }
    }

    private synchronized void failed(LinkException e) {
        // Cleared so that a later change or retry can push again. pending keeps its value, so a
        // failed push still shows as waiting.
        pushQueued = false;
        // Only an unreachable server makes the state offline; a refusal leaves it as it was.
        if (e.kind() == LinkException.Kind.NETWORK) offline = true;
    }

    private static RemoteConfig remote(JsonValue root) throws LinkException {
        JsonValue doc = root.get("doc");
        // revision and an object doc are required. updatedAtMs and deviceLabel may be absent and
        // then default.
        if (doc == null || !doc.isObject() || !LinkJson.hasNumber(root, "revision")) {
            throw LinkException.bad("config answer is malformed");
        }
        return new RemoteConfig(LinkJson.number(root, "revision", 0), LinkJson.number(root, "updatedAtMs", 0),
                LinkJson.printable(LinkJson.text(root, "deviceLabel"), 64), LinkJson.raw(doc));
    }

    /** The stored document as a topology, or null when it is not one. */
    private static TopologySnapshot parse(RemoteConfig config) {
        try {
            return TopologyJson.read(config.docJson());
        } catch (LinkException e) {
            return null;
        }
    }
}
