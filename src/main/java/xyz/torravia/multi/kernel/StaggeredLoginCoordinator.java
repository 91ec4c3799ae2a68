package xyz.torravia.multi.kernel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import xyz.torravia.multi.DuplicateAccountGuard;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.LoginState;

/**
 * Logs accounts into slots one at a time, a pause apart, through each slot's
 * {@link SessionLoginPort}: the slot is opened if needed, the login (ticket, token or saved token)
 * is started on the session's game thread, its state is watched until it succeeds, then the game
 * is entered and the slot watched until it is in the game. An attempt that fails or takes longer
 * than the timeout is tried again, up to the attempt limit, and then reported. Reconnects of an
 * account already logged in once go through the same chain.
 */
public final class StaggeredLoginCoordinator {

    /** Asks for the account at an index of the coordinator to be logged in again. */
    public interface ReconnectPort {
        void reconnect(int accountIndex);
    }

    /** One login waiting for its turn, or running. */
    public static final class Pending {
        final LoginPlan plan;
        final LoginPlan.Request request;
        final boolean reconnect;
        int attempt;
        long deadlineMs;
        LoginScheduler.Handle step;

        Pending(LoginPlan plan, LoginPlan.Request request, boolean reconnect) {
            this.plan = plan;
            this.request = request;
            this.reconnect = reconnect;
        }
    }

    /** How often a running login is looked at. */
    static final long STEP_MS = 50L;

    private final StagedSessionHostKernel kernel;
    private final LoginScheduler scheduler;
    private final long staggerMs;
    private final long timeoutMs;
    private final int attempts;
    private final ArrayDeque<Pending> queue = new ArrayDeque<>();
    /**
     * How many logins of each plan are still to finish; the plan is acknowledged when this reaches
     * zero.
     */
    private final Map<LoginPlan, Integer> unfinished = new LinkedHashMap<>();
    /** Every account this coordinator has known, by index; an index never changes. */
    private final List<LoginPlan.Request> accounts = new ArrayList<>();
    private Pending active;
    private long lastDoneMs;

    StaggeredLoginCoordinator(StagedSessionHostKernel kernel, LoginScheduler scheduler, long staggerMs,
            long timeoutMs, int attempts) {
        this.kernel = kernel;
        this.scheduler = scheduler;
        this.staggerMs = staggerMs;
        this.timeoutMs = timeoutMs;
        // At least one attempt is always made.
        this.attempts = Math.max(1, attempts);
    }

    /**
     * Queues the plan's requests, one per account (the first request of an account wins), in slot
     * order, and starts the chain if it is idle. A plan with nothing to do is acknowledged at once.
     */
    @SuppressWarnings("unchecked")
    public void submit(LoginPlan plan) {
        ToIntFunction<LoginPlan.Request> weight = new RequestWeigher();
        Function<LoginPlan.Request, Object> key = new RequestMapper(0);
        Map<Object, LoginPlan.Request> byAccount = plan.requests().stream()
                .sorted(Comparator.comparingInt(weight))
                .collect(Collectors.toMap(key, Function.identity(), (first, later) -> first, LinkedHashMap::new));
        synchronized (this) {
            for (LoginPlan.Request request : byAccount.values()) {
                remember(request);
                queue.add(new Pending(plan, request, false));
            }
            if (!byAccount.isEmpty()) {
                unfinished.put(plan, byAccount.size());
            }
        }
        // The acknowledgement happens outside the lock, and only for a plan with no requests,
        // since no login of it will ever finish.
        if (byAccount.isEmpty()) {
            plan.acknowledge();
        }
        // Scheduled even for an empty plan; runChain returns when nothing is queued or a login is
        // running.
        scheduler.execute(new CoordinatorTask(this, 0));
    }

    /** Logs the account at {@code accountIndex} in again, into the slot it was in, with its saved token. */
    public void reconnect(int accountIndex) {
        LoginPlan.Request known;
        synchronized (this) {
            if (accountIndex < 0 || accountIndex >= accounts.size()) {
                return;
            }
            known = accounts.get(accountIndex);
            // An account already running or waiting is not queued a second time.
            if (isQueued(known.account())) {
                return;
            }
            // A reconnect belongs to no plan, so finishing it counts nothing down.
            queue.add(new Pending(null, LoginPlan.Request.savedToken(0, known.slot(), known.account()), true));
        }
        scheduler.execute(new CoordinatorTask(this, 0));
    }

    /** Reconnects the account last logged into the slot; nothing when none was. */
    public void reconnectSlot(int slot) {
        int index = -1;
        synchronized (this) {
            // The loop does not stop at the first match: the highest index registered in the slot
            // wins.
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).slot() == slot) {
                    index = i;
                }
            }
        }
        reconnect(index);
    }

    /** The index of the account (found by its key), registered in the slot when first seen. */
    synchronized int accountIndex(int slot, String account) {
        return remember(LoginPlan.Request.savedToken(0, slot, account));
    }

    private synchronized int indexOf(Pending p) {
        return remember(p.request);
    }

    /**
     * Callers hold the lock; indexes only ever grow, so one handed out stays valid.
     */
    private int remember(LoginPlan.Request request) {
        Object key = requestKey(request);
        for (int i = 0; i < accounts.size(); i++) {
            if (requestKey(accounts.get(i)).equals(key)) {
                // An account seen in a new slot keeps its index; its entry becomes a saved-token
                // request in that slot.
                if (accounts.get(i).slot() != request.slot()) {
                    accounts.set(i, LoginPlan.Request.savedToken(0, request.slot(), request.account()));
                }
                return i;
            }
        }
        accounts.add(request);
        return accounts.size() - 1;
    }

    /**
     * Called with the lock held.
     */
    private boolean isQueued(String account) {
        if (active != null && active.request.account().equals(account)) {
            return true;
        }
        for (Pending pending : queue) {
            if (pending.request.account().equals(account)) {
                return true;
            }
        }
        return false;
    }

    // ---- merged-lambda entry points

    /** Accounts are told apart by their screen name. */
    public static Object requestKey(LoginPlan.Request request) {
        return request.account();
    }

    /** Lower slots log in first. */
    public static int requestWeight(LoginPlan.Request request) {
        return request.slot();
    }

    /** Starts the next queued login, a stagger after the last one ended, unless one is running. */
    public static void runChain(StaggeredLoginCoordinator c) {
        Pending next;
        long delay;
        synchronized (c) {
            if (c.active != null || c.queue.isEmpty()) {
                return;
            }
            next = c.queue.poll();
            c.active = next;
            // Zero means no login has ended yet, so the first one starts at once. Otherwise the
            // wait runs from the last end: last done at 10000, stagger 3000, now 11500 gives a
            // delay of 1500.
            delay = c.lastDoneMs == 0 ? 0 : c.lastDoneMs + c.staggerMs - c.kernel.now();
        }
        c.scheduler.schedule(new PairedTask(c, next, 1), delay);
    }

    /** The running login is done: the chain moves on to the next. */
    public static void stepChain(StaggeredLoginCoordinator c) {
        synchronized (c) {
            // The end time is recorded here so the next login waits a stagger after it.
            c.active = null;
            c.lastDoneMs = c.kernel.now();
        }
        runChain(c);
    }

    /** One attempt of the pending login: claim the account, open the slot, start the login. */
    public static void runPending(StaggeredLoginCoordinator c, Pending p) {
        int slot = p.request.slot();
        // The account is claimed only on the first pass. A retry has attempt above zero, and a
        // pass that waited for the session has a deadline set, so neither claims it again.
        if (p.attempt == 0 && p.deadlineMs == 0
                && !DuplicateAccountGuard.claim(slot, p.request.account())) {
            c.finish(p, "login.batch.skipped", "DUPLICATE", "the account is in another slot");
            return;
        }
        if (!c.kernel.isOpen(slot)) {
            c.kernel.open(slot);
        }
        // This deadline bounds the wait for the slot's session to start; it is set once, on the
        // first pass.
        if (p.deadlineMs == 0) {
            p.deadlineMs = c.kernel.now() + c.timeoutMs;
        }
        SessionLoginPort port = c.kernel.loginPort(slot);
        // With no port yet, the session has not started, so this pass is polled again every
        // STEP_MS until the deadline.
        if (port == null) {
            // The session boots at the GL thread's next frame.
            if (c.kernel.now() > p.deadlineMs) {
                c.attemptFailed(p, "TIMEOUT", "the session did not start");
            } else {
                c.setStep(p, c.scheduler.schedule(new PairedTask(c, p, 1), STEP_MS));
            }
            return;
        }
        // An attempt is counted only once the login is really started, so waiting for the session
        // to boot uses none of them.
        p.attempt++;
        // Each started attempt gets a full timeout of its own, apart from the time spent waiting
        // for the session to start.
        p.deadlineMs = c.kernel.now() + c.timeoutMs;
        c.kernel.bindAccount(slot, c.indexOf(p));
        c.event("login.slot.start", "OK", slot, p.request.account() + " attempt " + p.attempt);
        // Ticket maps to 0, token to 4, anything else (a saved token) to 2. postedBootCheck
        // reposts kind 4 itself.
        int kind = p.request.mode() == LoginPlan.Request.TICKET ? 0
                : p.request.mode() == LoginPlan.Request.TOKEN ? 4 : 2;
        port.post(new LoginActionTask(c, p, port, kind));
        c.setStep(p, c.scheduler.schedule(new LoginStepTask(c, port, slot, 0), STEP_MS));
    }

    /** Game thread. */
    public static void postedTicketLogin(SessionLoginPort port, Pending p, StaggeredLoginCoordinator c) {
        if (!port.startTicketLogin(p.request.account(), p.request.ticket(), !p.reconnect)) {
            c.attemptFailed(p, "FAILED", "the session refused the ticket login");
        }
    }

    /** Game thread. */
    public static void postedTokenLogin(SessionLoginPort port, Pending p, StaggeredLoginCoordinator c) {
        if (!port.startTokenLogin()) {
            c.attemptFailed(p, "FAILED", "the session has no token to log in with");
        }
    }

    /** Game thread. */
    public static void postedSavedLogin(SessionLoginPort port, Pending p, StaggeredLoginCoordinator c) {
        port.prepareSavedTokenLogin(p.request.account());
        postedTokenLogin(port, p, c);
    }

    /** Game thread. */
    public static void postedEnterGame(SessionLoginPort port, Pending p, StaggeredLoginCoordinator c) {
        if (!port.enterGame()) {
            c.attemptFailed(p, "FAILED", "entering the game failed");
        }
    }

    /** Game thread: a token login waits until the session has booted to its login screen. */
    public static void postedBootCheck(SessionLoginPort port, Pending p, StaggeredLoginCoordinator c) {
        if (port.isBootReady()) {
            postedTokenLogin(port, p, c);
        } else if (c.kernel.now() <= p.deadlineMs && c.isActive(p)) {
            port.post(new LoginActionTask(c, p, port, 4));
        }
    }

    /** Watches the login state until it succeeds (then enters the game), fails or times out. */
    public static void loginPhaseStep(StaggeredLoginCoordinator c, SessionLoginPort port, int slot) {
        Pending p = c.activeIn(slot);
        if (p == null) {
            return;
        }
        int state = port.state();
        if (state == SessionLoginPort.STATE_SUCCESS) {
            port.post(new LoginActionTask(port, p, c));
            c.setStep(p, c.scheduler.schedule(new LoginStepTask(c, port, slot, 1), STEP_MS));
        } else if (state == SessionLoginPort.STATE_ERROR) {
            int result = port.lastResult();
            // An invalid saved token ends the login at once, with no retry, and marks the
            // account's token revoked.
            if (result == SessionLoginPort.RESULT_TOKEN_INVALID) {
                c.kernel.transport().signals(c.indexOf(p)).tokenRevoked(true);
                c.finish(p, "login.batch.failed", "EXPIRED", "the saved token is no longer valid");
            } else {
                c.attemptFailed(p, result == SessionLoginPort.RESULT_TIMEOUT ? "TIMEOUT" : "FAILED",
                        "the server answered " + result);
            }
        } else if (c.kernel.now() > p.deadlineMs) {
            c.attemptFailed(p, "TIMEOUT", "no answer in time");
        } else {
            c.setStep(p, c.scheduler.schedule(new LoginStepTask(c, port, slot, 0), STEP_MS));
        }
    }

    /** Watches the slot after enterGame until the kernel sees it in the game. */
    public static void gamePhaseStep(StaggeredLoginCoordinator c, SessionLoginPort port, int slot) {
        Pending p = c.activeIn(slot);
        if (p == null) {
            return;
        }
        if (c.kernel.loginState(slot) == LoginState.IN_GAME) {
            // Reaching the game clears any earlier revoked mark for the account.
            c.kernel.transport().signals(c.indexOf(p)).tokenRevoked(false);
            c.finish(p, "login.slot.complete", "OK", "in the game");
        } else if (c.kernel.now() > p.deadlineMs) {
            c.attemptFailed(p, "TIMEOUT", "not in the game in time");
        } else {
            c.setStep(p, c.scheduler.schedule(new LoginStepTask(c, port, slot, 1), STEP_MS));
        }
    }

    private synchronized boolean isActive(Pending p) {
        return active == p;
    }

    private synchronized Pending activeIn(int slot) {
        return active != null && active.request.slot() == slot ? active : null;
    }

    private synchronized void setStep(Pending p, LoginScheduler.Handle step) {
        // A step scheduled after its login was finished or replaced is cancelled rather than kept.
        if (active == p) {
            p.step = step;
        } else {
            step.cancel();
        }
    }

    /** Tries again while attempts are left, else reports the login failed (outcome TIMEOUT or FAILED). */
    private void attemptFailed(Pending p, String outcome, String why) {
        synchronized (this) {
            // The game thread and the scheduler can both report on one login. Only the first
            // report for the active login counts; later ones are ignored.
            if (active != p) {
                return;
            }
            if (p.step != null) {
                p.step.cancel();
            }
            if (p.attempt < attempts) {
                event("login.slot.event", outcome, p.request.slot(), p.request.account() + " retried: " + why);
                p.deadlineMs = kernel.now() + timeoutMs;
                // The retry goes back through runPending with attempt above zero, so the duplicate
                // claim is not taken again.
                p.step = scheduler.schedule(new PairedTask(this, p, 1), STEP_MS);
                return;
            }
        }
        finish(p, "login.batch.failed", outcome, why);
    }

    /** The login is over (done, failed or skipped): reported, its plan counted down, the chain moved on. */
    private void finish(Pending p, String name, String outcome, String why) {
        LoginPlan doneAll = null;
        synchronized (this) {
            // A login that is already finished, or was never active, is not reported twice and
            // does not count its plan down twice.
            if (active != p) {
                return;
            }
            if (p.step != null) {
                p.step.cancel();
            }
            if (p.plan != null) {
                // A plan that is no longer tracked counts as finishing with this login.
                int left = unfinished.getOrDefault(p.plan, 1) - 1;
                if (left <= 0) {
                    unfinished.remove(p.plan);
                    doneAll = p.plan;
                } else {
                    unfinished.put(p.plan, left);
                }
            }
        }
        // Only a failed login gives its slot's claim back. A skipped one never claimed it, and a
        // completed one keeps it.
        if (name.equals("login.batch.failed")) {
            DuplicateAccountGuard.release(p.request.slot());
        }
        event(name, outcome, p.request.slot(), p.request.account() + ": " + why);
        if (doneAll != null) {
            doneAll.acknowledge();
        }
        // The chain moves on through the scheduler, not on the calling thread, which may be the
        // game thread.
        scheduler.execute(new CoordinatorTask(this, 1));
    }

    /** Outcomes come from the closed set the diagnostics keep (OK, TIMEOUT, FAILED, EXPIRED, DUPLICATE). */
    private void event(String name, String outcome, int slot, String summary) {
        kernel.event(FleetEvent.builder().eventId(UUID.randomUUID().toString()).atMs(kernel.now())
                .kind(FleetEvent.Kind.LOGIN).name(name).outcome(outcome).slot(slot)
                .origin(CommandOrigin.SYSTEM).summary(summary).build());
    }
}
