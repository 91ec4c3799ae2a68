package xyz.torravia.multi.ui;

/**
 * Counts shown in the board and rail headers, built once per change of the card array.
 */
public final class SessionSummary {
    public final int total;
    /** Every slot that is not CLOSED, disconnected ones included. */
    public final int open;
    public final int inGame;
    public final int offline;

    private SessionSummary(int total, int open, int inGame, int offline) {
        this.total = total;
        this.open = open;
        this.inGame = inGame;
        this.offline = offline;
    }

    /**
     * CLOSED slots count only toward total; every other slot counts as open, so inGame and offline
     * are always subsets of open. An empty array gives all zeros and a headline of "0/0".
     */
    public static SessionSummary of(SessionCardModel[] cards) {
        int open = 0;
        int inGame = 0;
        int offline = 0;
        for (SessionCardModel card : cards) {
            if (card.state == InstanceRowModel.State.CLOSED) continue;
            open++;
            if (card.state == InstanceRowModel.State.INGAME) inGame++;
            if (card.state == InstanceRowModel.State.DISCONNECTED) offline++;
        }
        return new SessionSummary(cards.length, open, inGame, offline);
    }

    /** "Đang mở 2/3 · Trong game 1", with " · Mất kết nối n" when any slot dropped. */
    public String headline() {
        // Built on each call from the fields, which never change, so repeated calls give the same
        // text.
        String base = "Đang mở " + open + "/" + total + " · Trong game " + inGame;
        return offline > 0 ? base + " · Mất kết nối " + offline : base;
    }
}
