/*
 * Serializes work on a vault directory. A JVM-wide monitor orders this process's threads, and an
 * exclusive lock on a lock file orders separate processes. The action runs while both are held.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

final class VaultFileLock {
    private static final String LOCK_NAME = "credentials.vault.lock";
    private static final Object JVM_LOCK = new Object();

    private VaultFileLock() {}

    public static <T> T withLock(Path dir, Action<T> body) throws IOException {
        if (dir == null || body == null) {
            throw new IllegalArgumentException("directory and action are required");
        }
        // Creates the directory first, since opening the lock file with CREATE needs an existing
        // parent.
        Files.createDirectories(dir);
        Path lockFile = dir.resolve(LOCK_NAME);
        // The monitor is taken first because FileChannel.lock throws OverlappingFileLockException
        // when another thread in the same JVM already holds the lock.
        synchronized (JVM_LOCK) {
            try (FileChannel channel = FileChannel.open(
                    lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                 FileLock ignored = channel.lock()) {
                return body.run();
            }
        }
    }

    public interface Action<T> {
        T run() throws IOException;
    }
}
