/*
 * Runs an external command from an argument list and bytes for standard input, returning its exit
 * code and output. The Result class copies the output array on the way in and on the way out.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;
import java.util.List;

/** Runs platform key-store commands. */
public interface CommandRunner {
    Result run(List<String> arguments, byte[] standardInput)
            throws IOException, InterruptedException;

    /** Immutable process result with an independent output byte array. */
    final class Result {
        private final int exitCode;
        private final byte[] standardOutput;

        public Result(int exitCode, byte[] standardOutput) {
            this.exitCode = exitCode;
            // A null output becomes an empty array, so standardOutput() never returns null.
            this.standardOutput = standardOutput == null ? new byte[0]
                    : standardOutput.clone();
        }

        public int exitCode() {
            return exitCode;
        }

        public byte[] standardOutput() {
            return standardOutput.clone();
        }
    }
}
