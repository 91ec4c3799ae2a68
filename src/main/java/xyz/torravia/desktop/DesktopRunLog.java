package xyz.torravia.desktop;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;

/**
 * The desktop run's stdout and stderr lines, the newest {@link #MAX_LINES} of them, for the logs
 * view's RAW STDOUT/STDERR tab. {@link #install()} copies both streams here as they are written.
 */
public final class DesktopRunLog extends OutputStream {
    static final int MAX_LINES = 500;
    private static final ArrayDeque<String> LINES = new ArrayDeque<>();
    private static boolean installed;

    private final PrintStream target;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    private DesktopRunLog(PrintStream target) {
        this.target = target;
    }

    /** From now on System.out and System.err also write here; only the first call acts. */
    public static synchronized void install() {
        if (installed) return;
        installed = true;
        // System.out is read before setOut, so each copy writes on to the old console stream; both
        // copies share LINES.
        System.setOut(new PrintStream(new DesktopRunLog(System.out), true));
        System.setErr(new PrintStream(new DesktopRunLog(System.err), true));
    }

    /** The lines kept, oldest first. */
    public static String[] lines() {
        synchronized (LINES) {
            return LINES.toArray(new String[0]);
        }
    }

    @Override
    public void write(int b) {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        // The bytes reach the original stream first, whole, before any line is cut from them.
        target.write(b, off, len);
        for (int i = off; i < off + len; i++) {
            // Bytes after the last '\n' wait in the buffer, so lines() never shows a line that is
            // not finished yet.
            if (b[i] != '\n') {
                line.write(b[i]);
                continue;
            }
            synchronized (LINES) {
                // Once 500 lines are kept, the oldest goes before the new one is added, so the
                // count never passes MAX_LINES.
                if (LINES.size() == MAX_LINES) LINES.removeFirst();
                LINES.addLast(line.toString());
            }
            line.reset();
        }
    }

    @Override
    public void flush() {
        target.flush();
    }
}
