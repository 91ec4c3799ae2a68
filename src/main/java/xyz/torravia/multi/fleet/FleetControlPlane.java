package xyz.torravia.multi.fleet;

import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.FleetModel;
import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionHostKernel;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.kernel.LoginPlan;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.link.ConfigConflict;
import xyz.torravia.multi.link.DeviceAccountStatus;
import xyz.torravia.multi.link.DeviceAccountsClient;
import xyz.torravia.multi.link.DeviceAccountsStatus;
import xyz.torravia.multi.link.DeviceKey;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.DeviceLinkClientInfo;
import xyz.torravia.multi.link.FleetAccessToken;
import xyz.torravia.multi.link.FleetConfigSync;
import xyz.torravia.multi.link.FleetStatus;
import xyz.torravia.multi.link.FleetStatusClient;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.LinkException;
import xyz.torravia.multi.link.LinkHttp;
import xyz.torravia.multi.link.StatusPoller;
import xyz.torravia.multi.link.ThreadLinkScheduler;
import xyz.torravia.multi.link.TokenSource;
import xyz.torravia.multi.link.UrlConnectionLinkHttp;
import xyz.torravia.multi.telemetry.FleetObservationService;
import xyz.torravia.multi.telemetry.KernelObservationService;
import xyz.torravia.multi.telemetry.TraceContext;
import xyz.torravia.multi.vault.HostVaults;
import xyz.torravia.ui.first.link.LinkRunnable;

/**
 * The fleet side's hub over the session kernel: owns the topology (kept in step with the web
 * user's config document), the event log, the reactive rules and the schedules, and the device
 * link to the fleet web service. It talks to the kernel only through {@link SessionHostKernel}
 * and its listener, and hands login plans to the kernel's login coordinator.
 */
public final class FleetControlPlane implements AutoCloseable {
    /** Period of {@link #refresh()}: rules over fresh telemetry. */
    static final long REFRESH_MS = 1_000L;
    /** Period of {@link #tickSchedules()}; blocks start and end on the minute. */
    static final long SCHEDULE_MS = 15_000L;
    /**
     * Period of the plane's third task.
     */
    static final long MAINTENANCE_MS = 60_000L;
    /**
     * Period of the event log's cleanup task.
     */
    static final long FLUSH_MS = 5_000L;
    /** Least time between two fleet status polls. */
    static final long FLEET_STATUS_MS = 60_000L;
    /** A leader position older than this is not followed. */
    static final long LEADER_MAX_AGE_MS = 5_000L;
    /** How long a zone change the console ordered is expected. */
    static final long ZONE_CHANGE_EXPECTED_MS = 10_000L;

    private final SessionHostKernel kernel;
    private final HostEndpointSettings settings;
    private final HostCredentialVault vault;
    private final LongSupplier clock;
    /**
     * Taken once at construction; schedule minutes and the log both use it, and a later change of
     * the system zone is not seen.
     */
    private final ZoneId zone = ZoneId.systemDefault();
    private final FleetTopology topology = new FleetTopology();
    private final FleetEventLog log;
    private final KernelFleetModel model;
    private final KernelObservationService observation;
    private final ReactiveRuleEngine rules;
    /** Commands of the schedules and of the plane's own actions on their way to the kernel. */
    private final Consumer<AutoCommand> commands = new FleetEventConsumer(this, 1);
    private final ScheduledThreadPoolExecutor executor;
    private final LinkEndpoint endpoint = LinkEndpoint.production();
    private final LinkHttp http = new UrlConnectionLinkHttp();
    private final ThreadLinkScheduler linkScheduler = new ThreadLinkScheduler(2);
    private final AtomicLong identityVersion = new AtomicLong();
    /** Block ids of each pool that were active at the last schedule tick. */
    private final Map<String, Set<String>> activeBlocks = new HashMap<>();
    /** Each pool leader's position, under the pool's id. */
    private final PartyBlackboard leaders = new PartyBlackboard(null, LEADER_MAX_AGE_MS);
    private LinkServices services;
    /**
     * Written by the poll's thread, read by the views.
     */
    private volatile FleetStatus fleetStatus;
    /** Whether a link batch's accounts that are in no pool take seats in the pools. */
    private volatile boolean fillPools = true;

    public FleetControlPlane(SessionHostKernel kernel, Path dataDir, HostEndpointSettings settings,
                             HostCredentialVault vault, LongSupplier clock) {
        this.kernel = kernel;
        this.settings = settings;
        this.vault = vault;
        this.clock = clock;
        this.log = new FleetEventLog(dataDir, zone);
        this.model = new KernelFleetModel(kernel);
        this.observation = new KernelObservationService(kernel, model, log);
        this.rules = new ReactiveRuleEngine(kernel, topology, model, observation, clock,
                new FleetLinkAdapter(this, 0));
        // One daemon thread: the recurring tasks and the login plans run one at a time, and none
        // of them keeps the JVM alive.
        this.executor = new ScheduledThreadPoolExecutor(1, task -> {
            Thread thread = new Thread(task, "fleet-plane");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Seeds the topology, joins the kernel, starts the recurring tasks and, where the vault
     * allows, the link services (which load the config document).
     */
    public FleetControlPlane start() {
        // The topology gets its defaults before the listeners join, so the first kernel event
        // already finds pools and groups.
        afterLoad();
        kernel.addListener(model);
        kernel.addListener(rules);
        if (kernel instanceof StagedSessionHostKernel) {
            // The ring every session's context carries hears the fleet's events too.
            observation.subscribeEvents(new FleetEventConsumer(((StagedSessionHostKernel) kernel).diagFleetEvents(), 0));
            // The log holds what the kernel did: logins, slots, commands, patches, alerts.
            ((StagedSessionHostKernel) kernel).addEventListener(log::record);
        }
        // Each task first runs one period after start, then one period after the last run ended.
        every(REFRESH_MS, new FleetPlaneTask(this, 0));
        every(SCHEDULE_MS, new FleetPlaneTask(this, 1));
        every(MAINTENANCE_MS, new FleetPlaneTask(this, 2));
        every(FLUSH_MS, new FleetCleanupTask(log, 1));
        // Made here so the config document loads at start; without a vault the rest of the plane
        // still runs.
        try {
            linkServices();
        } catch (LinkException e) {
            // No vault or a damaged device key: the fleet runs without the link.
        }
        return this;
    }

    @Override
    public void close() {
        kernel.removeListener(rules);
        kernel.removeListener(model);
        // Interrupts a running task and drops queued login plans.
        executor.shutdownNow();
        // running(), not linkServices(), so closing never makes the link services.
        LinkServices running = running();
        if (running != null) running.statusPoller.stop();
        linkScheduler.shutdown();
        // Flushed last, once no task can add to the log any more.
        log.flush();
    }

    // ---- recurring tasks ----

    /** Evaluates the rules on each open slot's telemetry and polls the fleet status when due. */
    public void refresh() {
        for (int slot : model.openSlots()) {
            SessionTelemetrySnapshot snapshot = kernel.snapshot(slot);
            // A slot that has no telemetry yet is skipped.
            if (snapshot != null) rules.evaluate(snapshot);
        }
        publishLeaders();
        model.touch();
        LinkServices running = running();
        // due() both checks and claims the poll, so two refreshes never start two polls.
        if (running != null && running.fleetStatusPoller.due(clock.getAsLong())) {
            linkScheduler.schedule(0, new FleetCleanupTask(running.fleetStatusPoller, 0));
        }
    }

    /**
     * Each pool leader's position in the game reaches the blackboard, and the alerts of each slot
     * learn the zone of its pool leader (-1 while none is known).
     */
    private void publishLeaders() {
        TopologySnapshot top = topology.snapshot();
        for (FleetPool pool : top.pools()) {
            for (PoolSlot member : pool.slots()) {
                int slot = model.slotOf(member.accountId());
                // slotOf gives 0 for an account in no slot, hence the slot < 1 test.
                SessionTelemetrySnapshot t = slot < 1 ? null : kernel.snapshot(slot);
                if (member.role() == PartyRole.LEADER && t != null && t.loginState() == LoginState.IN_GAME) {
                    leaders.publish(pool.id(), new LeaderPosition(t.mapId(), t.zoneId(), t.x(), t.y(), t.publishedAtMs()));
                }
            }
        }
        for (int slot : model.openSlots()) {
            LeaderPosition leader = leaderOf(top, slot);
            AlertSignals signals = signals(slot);
            // -1 tells the alerts that no leader zone is known.
            if (signals != null) signals.leaderZoneId(leader == null ? -1 : leader.zoneId());
        }
    }

    /** The fresh position of the slot's pool leader; null for a leader or an account in no pool. */
    private LeaderPosition leaderOf(TopologySnapshot top, int slot) {
        String account = model.accountOf(slot);
        FleetPool pool = top.poolOfAccount(account);
        // A leader gets null too, so it never follows itself.
        return pool == null || pool.roleOf(account) == PartyRole.LEADER ? null
                : leaders.resolve(pool.id(), true, clock.getAsLong()).position();
    }

    /**
     * FOLLOW_LEADER_ZONE's args for the slot: the zone of its pool leader, null while none is
     * known. The zone change it orders is expected, so it raises no ZONE_CHANGED_BY_SERVER.
     */
    public Map<String, String> followLeader(int slot) {
        LeaderPosition leader = leaderOf(topology.snapshot(), slot);
        if (leader == null) return null;
        AlertSignals signals = signals(slot);
        // The window runs from now: at 100_000 ms the change is expected until 110_000 ms.
        if (signals != null) signals.zoneChangeExpectedUntil(clock.getAsLong() + ZONE_CHANGE_EXPECTED_MS);
        return Collections.singletonMap("zoneId", Integer.toString(leader.zoneId()));
    }

    /** An accounts-status answer: each account's slot expiry and revocation reach its open slot's alerts. */
    private void slotsAnswered(DeviceAccountsStatus status) {
        for (DeviceAccountStatus account : status.accounts()) {
            String name = accountOfPlayer(account.playerId());
            AlertSignals signals = name == null ? null : signals(slotOfAccount(name));
            if (signals == null) continue;
            DeviceAccountStatus.Slot slot = account.slot();
            // No slot gives an expiry of 0; an account counts as revoked only when it has a slot
            // that is not assigned.
            signals.expiresAtMs(slot == null ? 0 : slot.expiresAtMs());
            signals.revoked(slot != null && !slot.assigned());
        }
    }

    /** The alert inputs the fleet side sets for the slot's account; null while the slot is closed. */
    private AlertSignals signals(int slot) {
        // Needs the staged kernel; any other kernel throws ClassCastException here.
        return ((StagedSessionHostKernel) kernel).signals(slot);
    }

    /**
     * Each pool's schedule (its own, else its group's): a block that started since the last tick
     * submits its start commands and profile values to the pool's slots, one that ended its end
     * commands.
     */
    public void tickSchedules() {
        // The minute of the day in the plane's zone, so 09:30 local is 570.
        int minute = Schedule.minuteOfDay(clock.getAsLong(), zone);
        TopologySnapshot top = topology.snapshot();
        // One tick at a time, so a block's start is never submitted twice.
        synchronized (activeBlocks) {
            for (FleetPool pool : top.pools()) {
                FleetGroup group = top.groupOfPool(pool.id());
                // The pool's own schedule wins when it has blocks or the pool has no group.
                Schedule schedule = !pool.schedule().isEmpty() || group == null ? pool.schedule() : group.schedule();
                Set<String> before = activeBlocks.getOrDefault(pool.id(), new HashSet<>());
                Set<String> now = new HashSet<>();
                for (ScheduleBlock block : schedule.blocks()) {
                    if (block.activeAt(minute)) now.add(block.id());
                }
                for (ScheduleBlock block : schedule.blocks()) {
                    // A block fires only on a change between two ticks: active now but not before
                    // starts it, the reverse ends it.
                    boolean started = now.contains(block.id()) && !before.contains(block.id());
                    boolean ended = !now.contains(block.id()) && before.contains(block.id());
                    if (started || ended) runBlock(top, pool, group, block, started);
                }
                // Replaced every tick, so the next tick compares against this one.
                activeBlocks.put(pool.id(), now);
            }
        }
    }

    /** Retries a config sync that could not reach the server. */
    public static void tickMaintenance(FleetControlPlane plane) {
        LinkServices running = plane.running();
        // Without a key id the device is not linked and there is nothing to sync.
        if (running != null && running.key.keyId() != null) running.configSync.retry();
    }

    private void runBlock(TopologySnapshot top, FleetPool pool, FleetGroup group, ScheduleBlock block,
                          boolean started) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (started) {
            ConfigProfile profile = block.profileId() == null ? null
                    : top.profiles().stream().filter(p -> p.id().equals(block.profileId())).findFirst().orElse(null);
            if (profile != null) values.putAll(profile.values());
            // The block's own values win over its profile's for the same key; an ending block has
            // none, so it sends commands only.
            values.putAll(block.values());
        }
        record(FleetEvent.builder().atMs(clock.getAsLong()).kind(FleetEvent.Kind.SCHEDULE)
                .name("schedule.fire").reason(started ? "start" : "end").poolId(pool.id())
                .groupId(group == null ? null : group.id()).origin(CommandOrigin.SYSTEM)
                .summary(block.label()).build());
        for (PoolSlot member : pool.slots()) {
            int slot = model.slotOf(member.accountId());
            // An account that holds no slot gets neither patch nor commands.
            if (slot < 1) continue;
            if (!values.isEmpty()) {
                AutoConfigState state = model.configState(slot);
                SessionTelemetrySnapshot snapshot = kernel.snapshot(slot);
                // The patch goes against the revision the slot last reported: the config state's,
                // else the telemetry's, else 0.
                long revision = state != null ? state.revision() : snapshot == null ? 0 : snapshot.configRevision();
                kernel.submit(new AutoConfigPatch(UUID.randomUUID().toString(), slot, revision, values,
                        CommandOrigin.SYSTEM, block.label()));
            }
            for (ScheduleCommand command : started ? block.onStart() : block.onEnd()) {
                commands.accept(new AutoCommand(UUID.randomUUID().toString(), slot, command.type(), null,
                        CommandOrigin.SYSTEM, block.label()));
            }
        }
    }

    /** The link services once made, else null. */
    private synchronized LinkServices running() {
        return services;
    }

    private void every(long periodMs, Runnable task) {
        executor.scheduleWithFixedDelay(() -> {
            // A RuntimeException is caught because scheduleWithFixedDelay stops all later runs of
            // a task that throws.
            try (TraceContext trace = TraceContext.open(null, null)) {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[fleet] task failed: " + e.getClass().getName());
            }
        }, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /** After loading (or without) a config document: the default catalog, and a group for every pool. */
    private void afterLoad() {
        // Seed first, then heal, so the seeded pools get groups too.
        AutoDefaults.seedIfEmpty(topology);
        topology.healOrphanPools();
    }

    private void record(FleetEvent event) {
        observation.record(event);
    }

    // ---- kernel commands, rules and logins ----

    /** Submits a command from a schedule or the plane's own actions; the kernel records what it did. */
    public static void applyAutoCommand(FleetControlPlane plane, AutoCommand command) {
        plane.kernel.submit(command);
    }

    /** A rule asks the slot's session back onto the server with the token it saved for its account. */
    public static void handleReconnectRequest(FleetControlPlane plane, int slot) {
        String account = plane.model.accountOf(slot);
        if (account != null) plane.runPlan(List.of(LoginPlan.Request.savedToken(0, slot, account)), null, null);
    }

    /** The slot's account logs in anew with the device token the vault holds for it. */
    public static void handleReloginRequest(FleetControlPlane plane, int slot) {
        String account = plane.model.accountOf(slot);
        // No account in the slot or no token in the vault: nothing is asked.
        String token = account == null ? null : HostVaults.token(account);
        if (token != null) plane.runPlan(List.of(LoginPlan.Request.ticket(0, slot, account, token)), null, null);
    }

    /**
     * Files the tokens of a link batch's accounts in the vault, then hands the plan to the
     * kernel's login coordinator.
     */
    public static void runLoginPlan(FleetControlPlane plane, LoginPlan plan, List accounts) {
        if (accounts != null) {
            for (Object item : accounts) {
                // Every item must be a DeviceLinkClient.Account, or this throws
                // ClassCastException.
                DeviceLinkClient.Account account = (DeviceLinkClient.Account) item;
                HostVaults.expectPlayer(account.name(), account.playerId());
                HostVaults.storeToken(account.name(), account.token());
            }
        }
        // The one hand-off past SessionHostKernel: the kernel's login coordinator.
        ((StagedSessionHostKernel) plane.kernel).coordinator().submit(plan);
    }

    /** Opens the slots in {@code slots} that are not open yet, then runs {@code then}. */
    public static void openSlotsThen(FleetControlPlane plane, int[] slots, Runnable then) {
        for (int slot : slots) {
            // A slot that is already open stays as it is.
            if (!plane.kernel.isOpen(slot)) plane.kernel.open(slot);
        }
        if (then != null) then.run();
    }

    /** The player tokens the vault holds, for the device-accounts poll. */
    public static List<TokenSource.PlayerToken> collectTokens(FleetControlPlane plane) {
        List<TokenSource.PlayerToken> tokens = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (String key : plane.vault.accountKeys()) {
            // The vault files "name:<account>" to a player id and the token under that id:
            // "name:alice" → "42", then "42" → the token.
            if (!key.startsWith("name:")) continue;
            int playerId = playerId(plane.vault.load(key));
            String token = playerId > 0 ? plane.vault.load(Integer.toString(playerId)) : null;
            // A player id that two names share gives one token only; ids of 0 or less are skipped.
            if (token != null && !token.isEmpty() && seen.add(playerId)) {
                tokens.add(new TokenSource.PlayerToken(playerId, token));
            }
        }
        return tokens;
    }

    /** Logs in the accounts the given slots saved, opening slots that are closed. */
    public void loginSavedAccounts(int[] slots) {
        List<LoginPlan.Request> requests = new ArrayList<>();
        for (int slot : slots) {
            String account = model.accountOf(slot);
            // A slot with no saved account still gets a request, named "slot-<n>", with no ticket.
            requests.add(new LoginPlan.Request(0, slot, account != null ? account : "slot-" + slot,
                    LoginPlan.Request.TOKEN, null));
        }
        runPlan(requests, null, null);
    }

    /** Logs the accounts whose device tokens the vault holds into free slots. */
    public void loginPersistedAccounts(String[] accounts) {
        List<LoginPlan.Request> requests = new ArrayList<>();
        List<Integer> free = freeSlots();
        for (String account : accounts) {
            String token = HostVaults.token(account);
            // Stops once no free slot is left; an account that is already in a slot or has no
            // token takes none.
            if (free.isEmpty()) break;
            if (slotOfAccount(account) > 0 || token == null) continue;
            requests.add(LoginPlan.Request.ticket(0, free.remove(0), account, token));
        }
        runPlan(requests, null, null);
    }

    public void setFillPools(boolean fillPools) {
        this.fillPools = fillPools;
    }

    /**
     * Logs a link batch's accounts into free slots; the batch items are acknowledged once done.
     * With fill pools on, the accounts that are in no pool take free seats, in a new pool when no
     * pool has one; otherwise they stay in the queue.
     */
    private void loginBatch(DeviceLinkClient.Session session, List<DeviceLinkClient.Account> accounts) {
        for (DeviceLinkClient.Account account : accounts) {
            // A fresh snapshot on each turn, so a pool filled by the previous account is seen.
            TopologySnapshot top = topology.snapshot();
            if (!fillPools || account.name() == null || top.poolOfAccount(account.name()) != null) continue;
            FleetPool seat = null;
            for (FleetPool pool : top.pools()) {
                // The first pool with a free seat takes the account.
                if (seat == null && pool.slots().size() < FleetPool.MAX_SLOTS) seat = pool;
            }
            int n = top.nextPoolNumber();
            // Only when no pool has room does the account get a new pool, named by the next pool
            // number.
            if (seat == null) seat = new FleetPool("p" + n, "Pool " + n, null, null, null);
            List<PoolSlot> slots = new ArrayList<>(seat.slots());
            // The first account in a pool leads it.
            slots.add(new PoolSlot(account.name(), slots.isEmpty() ? PartyRole.LEADER : PartyRole.MEMBER));
            topology.putPool(new FleetPool(seat.id(), seat.name(), slots, seat.profileId(), seat.schedule(),
                    seat.anchor()));
            // A new pool gets its group here.
            topology.healOrphanPools();
        }
        List<LoginPlan.Request> requests = new ArrayList<>();
        List<Integer> free = freeSlots();
        List<Integer> skipped = new ArrayList<>();
        for (DeviceLinkClient.Account account : accounts) {
            // An account already in a slot, or one that finds no free slot, is done as it is.
            boolean usable = account.name() != null && account.token() != null
                    && slotOfAccount(account.name()) == 0 && !free.isEmpty();
            if (!usable) {
                skipped.add(account.id());
                continue;
            }
            // The device token the web sent is the account's login ticket.
            requests.add(LoginPlan.Request.ticket(account.id(), free.remove(0), account.name(), account.token()));
        }
        // Skipped items are acknowledged at once; the others through the plan's acknowledgement
        // once they are done.
        if (!skipped.isEmpty()) session.ack(skipped.stream().mapToInt(Integer::intValue).toArray());
        runPlan(requests, new FleetLinkAdapter(session, 0), accounts);
    }

    private void runPlan(List<LoginPlan.Request> requests, LoginPlan.BatchAcknowledgement ack, List<?> accounts) {
        // A batch is filed in the vault even when none of its accounts needs a slot.
        if (requests.isEmpty() && accounts == null) return;
        int[] slots = requests.stream().mapToInt(LoginPlan.Request::slot).toArray();
        // Queued on the plane's single thread, behind any task that is running.
        executor.execute(new LinkRunnable(this, slots,
                new LinkRunnable(this, new LoginPlan(requests, ack), accounts, 3), 4));
    }

    /** Slots that are closed or hold no account, lowest first. */
    private List<Integer> freeSlots() {
        List<Integer> free = new ArrayList<>();
        // Slots are numbered from 1; a closed slot holds no account, so it counts as free.
        for (int slot = 1; slot <= kernel.capacity(); slot++) {
            if (model.accountOf(slot) == null) free.add(slot);
        }
        return free;
    }

    public void logoutAccount(String account) {
        int slot = slotOfAccount(account);
        if (slot > 0) {
            commands.accept(new AutoCommand(UUID.randomUUID().toString(), slot, AutoCommandType.LOGOUT, null));
        }
    }

    /** Erases the account's token from the vault. */
    public void forgetAccount(String account) {
        HostVaults.eraseToken(account);
        // Views that depend on the vault's accounts see the change through linkIdentityVersion.
        identityVersion.incrementAndGet();
    }

    /** Ends the slot's session, logging it out. */
    public void closeLogin(int slot) {
        kernel.close(slot);
    }

    /** 0 when the account holds no slot. */
    public int slotOfAccount(String account) {
        return model.slotOf(account);
    }

    /** The player id the vault files the account's token under, 0 when none. */
    public int playerIdOf(String account) {
        return vault == null ? 0 : playerId(vault.load(HostVaults.nameKey(account)));
    }

    /** The account whose token the vault files under {@code playerId}, or null. */
    public String accountOfPlayer(int playerId) {
        if (vault == null) return null;
        String id = Integer.toString(playerId);
        for (String key : vault.accountKeys()) {
            // substring(5) drops "name:", so "name:alice" gives "alice". Every key is scanned on
            // each call.
            if (key.startsWith("name:") && id.equals(vault.load(key))) return key.substring(5);
        }
        return null;
    }

    private static int playerId(String value) {
        try {
            // A negative id gives 0, just as a missing or non-numeric one does.
            return value == null ? 0 : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adds a rule to a group, replacing one of the same id: a rule made from a template reuses
     * the id of the default rule it stands for.
     */
    public boolean addRule(String groupId, ReactiveRule rule) {
        FleetGroup group = topology.snapshot().groups().stream()
                .filter(g -> g.id().equals(groupId)).findFirst().orElse(null);
        if (group == null) return false;
        List<ReactiveRule> updated = new ArrayList<>();
        boolean replaced = false;
        for (ReactiveRule existing : group.rules()) {
            // All rules that share the new rule's id become one, at the place of the first of
            // them.
            if (existing.id().equals(rule.id())) {
                if (!replaced) updated.add(rule);
                replaced = true;
            } else {
                updated.add(existing);
            }
        }
        // A new id goes to the end of the group's rules.
        if (!replaced) updated.add(rule);
        // The group is rebuilt and put back, never changed in place.
        topology.putGroup(new FleetGroup(group.id(), group.name(), group.poolIds(), group.profileId(),
                group.schedule(), updated));
        return true;
    }

    // ---- views ----

    public FleetModel model() {
        return model;
    }

    public FleetSlots slots() {
        return model;
    }

    public FleetTopology topology() {
        return topology;
    }

    public FleetEventLog eventLog() {
        return log;
    }

    public FleetObservationService observation() {
        return observation;
    }

    /** The last fleet status polled, null before one arrived. */
    public FleetStatus fleetStatus() {
        return fleetStatus;
    }

    public String fleetWebBase() {
        return settings.webBase(LinkEndpoint.DEFAULT_BASE);
    }

    /** Bumped whenever this device's link identity (key id, vault accounts) changes. */
    public long linkIdentityVersion() {
        return identityVersion.get();
    }

    /** The masked e-mail of the web user this device is linked to, or null. */
    public String deviceOwnerEmail() {
        FleetStatus status = fleetStatus;
        // The fleet status's address comes first; the link client's is used before a status has
        // arrived.
        if (status != null && status.emailMasked() != null) return status.emailMasked();
        LinkServices running = running();
        return running == null ? null : running.link.ownerEmail();
    }

    public boolean belongsToDeviceOwner(DeviceAccountsStatus snapshot, DeviceAccountStatus account) {
        return snapshot.belongsTo(account, deviceOwnerEmail());
    }

    /** The accounts screen opened: ask for their link state now. */
    public void accountsOpened() {
        try {
            // May make and start the link services here.
            linkServices().statusPoller.refresh(StatusPoller.Reason.SCREEN_OPEN);
        } catch (LinkException e) {
            // nothing to refresh without the link
        }
    }

    public LinkStatus linkStatus() {
        try {
            LinkServices running = linkServices();
            // Available once the services exist; linked once the key has an id.
            return new LinkStatus(true, running.key.keyId() != null);
        } catch (LinkException e) {
            return new LinkStatus(false, false);
        }
    }

    // ---- device link and config ----

    /**
     * The link services, made on first use: they need the vault for the device key.
     *
     * @throws LinkException when there is no vault or the stored device key is damaged
     */
    public synchronized LinkServices linkServices() throws LinkException {
        // Kept once made; a failure leaves services null, so the next call tries again.
        if (services != null) return services;
        if (vault == null) {
            throw new LinkException(LinkException.Kind.STORAGE, "no credential vault");
        }
        // Stored before its pollers start, so a second call made meanwhile returns it and never
        // starts a second set.
        services = new LinkServices(this, DeviceKey.loadOrCreate(vault));
        services.statusPoller.start();
        services.configSync.start();
        return services;
    }

    /** Opens a link session under {@code code}; a confirmed session loads the config document. */
    public DeviceLinkClient.Session startLink(String code, DeviceLinkClient.Listener listener) throws LinkException {
        LinkServices running = linkServices();
        return running.link.start(code, new DeviceLinkClient.Listener() {
            @Override
            public void onPending(DeviceLinkClient.Session session) {
                listener.onPending(session);
            }

            @Override
            public void onLinked(DeviceLinkClient.Session session) {
                // The identity changed: the version, the status poll, the fleet status and the
                // config sync all refresh before the caller hears of it.
                identityVersion.incrementAndGet();
                record(FleetEvent.builder().atMs(clock.getAsLong()).kind(FleetEvent.Kind.LINK)
                        .name("link.device_link.confirmed").origin(CommandOrigin.USER).summary("device linked").build());
                running.statusPoller.refresh(StatusPoller.Reason.AFTER_LINK);
                running.fleetStatusPoller.dueNow();
                running.configSync.retry();
                listener.onLinked(session);
            }

            @Override
            public void onBatch(DeviceLinkClient.Session session, List<DeviceLinkClient.Account> accounts) {
                // The batch's logins are queued before the caller's listener sees it.
                loginBatch(session, accounts);
                listener.onBatch(session, accounts);
            }

            @Override
            public void onEnded(DeviceLinkClient.Session session, LinkException reason) {
                listener.onEnded(session, reason);
            }
        });
    }

    /** The config push that lost to a newer stored copy, or null. */
    public ConfigConflict configConflict() {
        LinkServices running = running();
        return running == null ? null : running.configSync.conflict();
    }

    public void resolveConfigConflict(boolean keepLocal) {
        LinkServices running = running();
        if (running != null) running.configSync.resolve(keepLocal);
    }

    /** Whether the link can be used, and whether this device is linked to a web user. */
    public static final class LinkStatus {
        private final boolean available;
        private final boolean linked;

        LinkStatus(boolean available, boolean linked) {
            this.available = available;
            this.linked = linked;
        }

        public boolean available() {
            return available;
        }

        public boolean linked() {
            return linked;
        }
    }

    /** The link clients over this device's key. */
    public static final class LinkServices {
        private final DeviceKey key;
        private final FleetAccessToken token;
        private final StatusPoller statusPoller;
        private final FleetConfigSync configSync;
        private final DeviceLinkClient link;
        private final FleetStatusPoller fleetStatusPoller;

        LinkServices(FleetControlPlane plane, DeviceKey key) {
            this.key = key;
            this.token = new FleetAccessToken(plane.endpoint, plane.http, key, plane.clock);
            this.statusPoller = new StatusPoller(new DeviceAccountsClient(plane.endpoint, plane.http, plane.clock),
                    new FleetLinkAdapter(plane, 0), plane.linkScheduler, new StatusPoller.Listener() {
                        @Override
                        public void onStatus(DeviceAccountsStatus status) {
                            plane.slotsAnswered(status);
                            plane.model.touch();
                        }

                        @Override
                        public void onFailure(LinkException e) {
                        }
                    });
            DeviceLinkClientInfo info = DeviceLinkClientInfo.desktop(System.getProperty("os.name"), null);
            this.configSync = new FleetConfigSync(plane.endpoint, plane.http, token, plane.topology,
                    plane.linkScheduler, info.platform(), plane::afterLoad);
            this.link = new DeviceLinkClient(plane.endpoint, plane.http, key, plane.linkScheduler, info);
            this.fleetStatusPoller = new FleetStatusPoller(plane, new FleetStatusClient(plane.endpoint, plane.http, token));
        }

        public StatusPoller statusPoller() {
            return statusPoller;
        }

        public FleetConfigSync configSync() {
            return configSync;
        }
    }

    /** Reads the fleet status for the plane, at most once a {@link #FLEET_STATUS_MS}. */
    public static final class FleetStatusPoller {
        private final FleetControlPlane plane;
        private final FleetStatusClient client;
        private boolean inFlight;
        /**
         * MIN_VALUE means never polled; due() tests it apart, because now - MIN_VALUE would
         * overflow.
         */
        private long lastMs = Long.MIN_VALUE;

        FleetStatusPoller(FleetControlPlane plane, FleetStatusClient client) {
            this.plane = plane;
            this.client = client;
        }

        /** Claims the next poll when none is in flight and the last is old enough. */
        synchronized boolean due(long now) {
            // With the last poll at 10_000 ms, a refresh at 65_000 is not due and one at 70_000
            // is.
            if (inFlight || (lastMs != Long.MIN_VALUE && now - lastMs < FLEET_STATUS_MS)) return false;
            inFlight = true;
            // The spacing counts from when a poll was claimed, not from when it answered.
            lastMs = now;
            return true;
        }

        /** The next refresh polls, whenever the last one was. */
        synchronized void dueNow() {
            // A poll that is in flight still blocks the next one.
            lastMs = Long.MIN_VALUE;
        }

        public static void pollStatus(FleetStatusPoller poller) {
            try {
                // On failure the last status stays as it was.
                poller.plane.fleetStatus = poller.client.fetch();
            } catch (LinkException e) {
                // The last status stays; an unlinked device has none.
            } finally {
                // Synchronized to match due(), which reads inFlight under the same monitor.
                synchronized (poller) {
                    poller.inFlight = false;
                }
            }
        }
    }
}
