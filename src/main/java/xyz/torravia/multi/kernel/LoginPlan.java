package xyz.torravia.multi.kernel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accounts to log into slots, handed to {@link StaggeredLoginCoordinator}, which logs them in one
 * after another; when every request is done (in the game, failed or skipped) the batch ids are
 * acknowledged.
 */
public final class LoginPlan {

    /** Told which batch items were carried out (the device link acknowledges them to its server). */
    public interface BatchAcknowledgement {
        /**
         * Receives only nonzero ids, in request order, and is called only when there is at least
         * one.
         */
        void acknowledge(int[] ids);
    }

    /** One account into one slot. */
    public static final class Request {
        /** Login with the screen name and a ticket. */
        public static final int TICKET = 0;
        /** Login with the saved login data the slot's session holds. */
        public static final int TOKEN = 1;
        /** Login with the token saved for this account in the slot's session. */
        public static final int SAVED_TOKEN = 2;

        private final int id;
        private final int slot;
        private final String account;
        private final int mode;
        private final String ticket;

        /** {@code id} is the batch item id (0 when the request came in no batch). */
        public Request(int id, int slot, String account, int mode, String ticket) {
            // Slot numbers start at 1; there is no upper bound check here.
            if (slot < 1) {
                throw new IllegalArgumentException("slot must be >= 1, got " + slot);
            }
            if (account == null || account.isEmpty()) {
                throw new IllegalArgumentException("account is required");
            }
            // Only TICKET requires a ticket. The other modes may pass null, and mode is not
            // checked against the three constants.
            if (mode == TICKET && (ticket == null || ticket.isEmpty())) {
                throw new IllegalArgumentException("a ticket login needs a ticket");
            }
            this.id = id;
            this.slot = slot;
            this.account = account;
            this.mode = mode;
            this.ticket = ticket;
        }

        public static Request ticket(int id, int slot, String screenName, String ticket) {
            return new Request(id, slot, screenName, TICKET, ticket);
        }

        public static Request savedToken(int id, int slot, String account) {
            return new Request(id, slot, account, SAVED_TOKEN, null);
        }

        public int id() {
            return id;
        }

        public int slot() {
            return slot;
        }

        public String account() {
            return account;
        }

        public int mode() {
            return mode;
        }

        public String ticket() {
            return ticket;
        }

        @Override
        public String toString() {
            // The ticket is a credential and is left out.
            return "Request[slot=" + slot + ", account=" + account + ", mode=" + mode + "]";
        }
    }

    private final List<Request> requests;
    private final BatchAcknowledgement acknowledgement;

    /** A null acknowledgement acknowledges nothing. */
    public LoginPlan(List<Request> requests, BatchAcknowledgement acknowledgement) {
        // The list is copied, so later changes to the caller's list do not reach the plan. A null
        // list means no requests.
        this.requests = requests == null ? Collections.<Request>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(requests));
        this.acknowledgement = acknowledgement;
    }

    public List<Request> requests() {
        return requests;
    }

    /** Ids of the batch items, in request order, without the 0 of requests that came in no batch. */
    public int[] ids() {
        // Duplicates are kept. For example, ids 0, 5, 0, 7 give [5, 7].
        return requests.stream().mapToInt(Request::id).filter(id -> id != 0).toArray();
    }

    void acknowledge() {
        int[] ids = ids();
        // When the list is empty the acknowledgement is never called, so a plan of unbatched
        // requests acknowledges nothing.
        if (acknowledgement != null && ids.length > 0) {
            acknowledgement.acknowledge(ids);
        }
    }
}
