/*
 * A raw Predicate over Path objects that keeps only names ending in .png; any non-Path input
 * throws ClassCastException.
 */
package xyz.torravia.multi.ui.fleet.avatar;

import java.nio.file.Path;
import java.util.function.Predicate;

public final class PngFileFilter implements Predicate {
  @Override
  public final boolean test(final Object path) {
    return AvatarDiskStore.isPngFile((Path) path);
  }
}
