/*
 * Keeps a small on-disk cache of 48x48 avatar images as PNG files, one per account, under a
 * fleet-avatars folder in the player data directory. load decodes a file into a row-major ARGB int
 * array, and save writes such an array back. The two bit-rotation helpers convert between libGDX's
 * RGBA pixel order and ARGB. A write goes to a temp file first and is then moved onto the target
 * name, after which trim deletes the oldest PNGs. Every read or write failure returns null or does
 * nothing, so a missing or broken file behaves as a cache miss.
 */
package xyz.torravia.multi.ui.fleet.avatar;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Stream;

import xyz.torravia.ui.first.link.LinkResultConsumer;

/**
 * Disk cache avatar cho tháp. Tên file là accountId đã được mã hoá base64url.
 */
final class AvatarDiskStore {
  /**
   * Size cap for a stored PNG: larger files are deleted on load and are not kept on save.
   */
  private static final long MAX_PNG_BYTES = 64L * 1024L;
  static final int MAX_FILES = 36;
  /**
   * Edge length of every stored avatar, so each pixel array holds exactly 48 * 48 = 2304 entries.
   */
  static final int SIZE = 48;

  private final Path directory;

  public AvatarDiskStore(Path playerDataDir) {
    if (playerDataDir == null) throw new IllegalArgumentException("thư mục dữ liệu không được rỗng");
    // The path is only resolved here; save creates the directory before its first write.
    directory = playerDataDir.resolve("fleet-avatars");
  }

  private static int argb(int rgba) {
    // Rotates right by 8 bits, moving alpha from the low byte to the top, so 0x11223344 becomes
    // 0x44112233.
    return (rgba >>> 8) | ((rgba & 0xff) << 24);
  }

  public static boolean isPngFile(Path path) {
    return isPngName(path);
  }

  private Path fileFor(String accountId) {
    // An invalid id yields null, which both load and save treat as nothing to do.
    if (!validAccountId(accountId)) return null;
    String key = Base64.getUrlEncoder().withoutPadding().encodeToString(
        accountId.getBytes(StandardCharsets.UTF_8));
    return directory.resolve(key + ".png");
  }

  private static boolean isPngName(Path path) {
    return path.getFileName().toString().endsWith(".png");
  }

  private long modified(Path path) {
    try {
      return Files.getLastModifiedTime(path).toMillis();
    } catch (IOException e) {
      // Files with unreadable timestamps sort first, so trim deletes them before any file with a
      // known time.
      return Long.MIN_VALUE;
    }
  }

  private static int rgba(int argb) {
    // Inverse of argb: 0x44112233 becomes 0x11223344.
    return (argb >>> 24) | (argb << 8);
  }

  private void trim() throws IOException {
    ArrayList<Path> files = new ArrayList<>();
    try (Stream<Path> stream = Files.list(directory)) {
      // Only names ending in .png are gathered, so the .tmp files made by save are never counted
      // or deleted here.
      stream.filter(new PngFileFilter()).forEach(new LinkResultConsumer(files, 1));
    }
    files.sort(Comparator.comparingLong(path -> modified(path)));
    // Deletes the first size - MAX_FILES files, oldest first. For example, 40 PNGs lose the 4
    // oldest and 36 remain; with 36 or fewer files the loop never runs.
    for (int i = 0; i < files.size() - MAX_FILES; i++) Files.deleteIfExists(files.get(i));
  }

  private static boolean validAccountId(String accountId) {
    // Accepts 1 to 128 characters, each an ASCII letter, a digit, '.', '_' or '-'.
    if (accountId == null || accountId.isEmpty() || accountId.length() > 128) return false;
    for (int i = 0; i < accountId.length(); i++) {
      char ch = accountId.charAt(i);
      boolean allowed = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
          || (ch >= '0' && ch <= '9') || ch == '.' || ch == '_' || ch == '-';
      if (!allowed) return false;
    }
    return true;
  }

  public int[] load(String accountId) {
    Path file = fileFor(accountId);
    if (file == null || !Files.isRegularFile(file)) return null;
    try {
      if (Files.size(file) > MAX_PNG_BYTES) {
        // The oversized file is removed so it is not read again on the next load.
        Files.deleteIfExists(file);
        return null;
      }
      Pixmap pixmap = new Pixmap(new FileHandle(file.toFile()));
      try {
        // A wrong-sized image stays on disk but is reported as a miss; the finally block still
        // disposes the pixmap.
        if (pixmap.getWidth() != SIZE || pixmap.getHeight() != SIZE) return null;
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
          for (int x = 0; x < SIZE; x++) pixels[y * SIZE + x] = argb(pixmap.getPixel(x, y));
        }
        return pixels;
      } finally {
        pixmap.dispose();
      }
    } catch (IOException | RuntimeException e) {
      // File không đọc được thì coi như chưa có cache.
      return null;
    }
  }

  public void save(String accountId, int[] pixels) {
    Path target = fileFor(accountId);
    // Returns before any Pixmap is allocated, so nothing needs disposing on this path.
    if (target == null || pixels == null || pixels.length != SIZE * SIZE) return;
    Pixmap pixmap = new Pixmap(SIZE, SIZE, Pixmap.Format.RGBA8888);
    // Stored as given: blending would mix translucent pixels into the blank pixmap.
    pixmap.setBlending(Pixmap.Blending.None);
    Path tmp = null;
    try {
      for (int y = 0; y < SIZE; y++) {
        for (int x = 0; x < SIZE; x++) pixmap.drawPixel(x, y, rgba(pixels[y * SIZE + x]));
      }
      Files.createDirectories(directory);
      // The temp file sits in the same directory, so the move below stays on one file system.
      tmp = Files.createTempFile(directory, ".avatar-", ".tmp");
      PixmapIO.writePNG(new FileHandle(tmp.toFile()), pixmap);
      // An oversized result is discarded, and any earlier file for this account is kept.
      if (Files.size(tmp) > MAX_PNG_BYTES) {
        Files.deleteIfExists(tmp);
        return;
      }
      try {
        // The atomic move lets readers see either the old file or the new one, never a partly
        // written one. Where the file system cannot do that, a plain replacing move is used
        // instead.
        Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
      } catch (AtomicMoveNotSupportedException e) {
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
      }
      // Cleared so the finally block does not delete the file that now lives at target.
      tmp = null;
      // Trim runs only after a successful write, and its IOException is swallowed by the catch
      // below.
      trim();
    } catch (IOException | RuntimeException e) {
      // Lỗi ghi cache được bỏ qua.
    } finally {
      pixmap.dispose();
      if (tmp != null) {
        try {
          Files.deleteIfExists(tmp);
        } catch (IOException e) {
          // Best-effort.
        }
      }
    }
  }
}
