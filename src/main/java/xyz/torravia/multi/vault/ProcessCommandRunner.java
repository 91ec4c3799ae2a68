/*
 * Starts the listed program directly through ProcessBuilder and writes the given bytes to its
 * standard input, then closes it. It then reads all output, with standard error merged in, before
 * waiting for the exit code.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** Uses ProcessBuilder arguments, never shell interpolation. */
final class ProcessCommandRunner implements CommandRunner {
    static final ProcessCommandRunner INSTANCE = new ProcessCommandRunner();

    private ProcessCommandRunner() {}

    @Override public Result run(List<String> arguments, byte[] standardInput)
            throws IOException, InterruptedException {
        Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
        try (OutputStream input = process.getOutputStream()) {
            input.write(standardInput);
        }
        byte[] output = process.getInputStream().readAllBytes();
        return new Result(process.waitFor(), output);
    }
}
