/*
 * Splits one libGDX input stream between a stage processor and a game processor. Each pointer goes
 * to the side that received its press, and game-bound coordinates pass through HeroPointerMap.
 * Keys reach the game only after the stage declines them, the keyboard is not captured and the
 * host allows access. Calling update after access is lost clears held game keys and pointers.
 */
package xyz.torravia.multi.ui.host;

import com.badlogic.gdx.InputProcessor;

import java.util.Arrays;

/** Routes a single libGDX input stream between the stage and live game. */
public final class FleetInputRouter implements InputProcessor {
  /**
   * The router queries these callbacks on each event. heroScreenRect fills x, y, width and height
   * in the coordinates of raw events and returns whether the hero screen is shown.
   */
  public interface Host {
    boolean heroScreenRect(float[] out);

    int canvasWidth();

    int canvasHeight();

    int windowWidth();

    int windowHeight();

    boolean keyboardCaptured();

    boolean gameInputAllowed();

    boolean modalOpen();

    default void heroHovered() {}

    void gamePressed();

    void releaseGameInput();
  }

  private static final byte NONE = 0;
  private static final byte STAGE = 1;
  private static final byte GAME = 2;
  /**
   * Keycodes and pointer indices outside these bounds are still routed but not tracked; an
   * untracked pointer reads as NONE and goes to the stage.
   */
  private static final int MAX_KEYS = 512;
  private static final int MAX_POINTERS = 10;

  private final InputProcessor stage;
  private final InputProcessor game;
  private final Host host;
  private final float[] rect = new float[4];
  private final byte[] pointerOwner = new byte[MAX_POINTERS];
  private final boolean[] gameKeyDown = new boolean[MAX_KEYS];
  private int lastX = -1;
  private int lastY = -1;
  private boolean hadAccess;

  public FleetInputRouter(InputProcessor stage, InputProcessor game, Host host) {
    if (stage == null || game == null || host == null)
      throw new IllegalArgumentException("stage, game and host are required");
    this.stage = stage;
    this.game = game;
    this.host = host;
  }

  /**
   * Turns a raw x into a canvas pixel inside the hero rectangle, then into a letterboxed
   * game-window x. The rectangle is fetched again on every call.
   */
  private int mapX(int raw) {
    host.heroScreenRect(rect);
    return HeroPointerMap.gameWindowX(
        HeroPointerMap.canvasPixel(raw, rect[0], rect[2], host.canvasWidth()),
        host.canvasWidth(),
        host.canvasHeight(),
        host.windowWidth(),
        host.windowHeight());
  }

  private int mapY(int raw) {
    host.heroScreenRect(rect);
    return HeroPointerMap.gameWindowY(
        HeroPointerMap.canvasPixel(raw, rect[1], rect[3], host.canvasHeight()),
        host.canvasWidth(),
        host.canvasHeight(),
        host.windowWidth(),
        host.windowHeight());
  }

  private boolean overHeroScreen(int x, int y) {
    // Because permission and modal state are checked here, hover, scroll and new presses all fall
    // back to the stage while a modal is open or access is denied.
    if (!host.gameInputAllowed() || host.modalOpen() || !host.heroScreenRect(rect)) return false;
    return x >= rect[0]
        && x < rect[0] + rect[2]
        && y >= rect[1]
        && y < rect[1] + rect[3];
  }

  private byte ownerOf(int pointer) {
    return pointer >= 0 && pointer < MAX_POINTERS ? pointerOwner[pointer] : NONE;
  }

  private byte ownerOfNewPress(int x, int y) {
    return overHeroScreen(x, y) ? GAME : STAGE;
  }

  /**
   * Forgetting held keys makes later keyUp events go to the stage only, and freeing game pointers
   * sends their remaining drag and up events to the stage.
   */
  private void releaseGame() {
    Arrays.fill(gameKeyDown, false);
    for (int i = 0; i < pointerOwner.length; i++) {
      if (pointerOwner[i] == GAME) pointerOwner[i] = NONE;
    }
    host.releaseGameInput();
  }

  private void remember(int x, int y) {
    lastX = x;
    lastY = y;
  }

  @Override
  public boolean keyDown(int keycode) {
    if (stage.keyDown(keycode)) return true;
    if (host.keyboardCaptured()) return true;
    if (!host.gameInputAllowed()) return false;
    // Marking the key makes keyUp deliver its release to the game even when the stage also handles
    // that release.
    if (keycode >= 0 && keycode < gameKeyDown.length) gameKeyDown[keycode] = true;
    return game.keyDown(keycode);
  }

  @Override
  public boolean keyTyped(char character) {
    if (stage.keyTyped(character)) return true;
    if (host.keyboardCaptured()) return true;
    return host.gameInputAllowed() && game.keyTyped(character);
  }

  @Override
  public boolean keyUp(int keycode) {
    boolean stageHandled = stage.keyUp(keycode);
    if (keycode >= 0 && keycode < gameKeyDown.length && gameKeyDown[keycode]) {
      gameKeyDown[keycode] = false;
      return game.keyUp(keycode);
    }
    return stageHandled;
  }

  @Override
  public boolean mouseMoved(int x, int y) {
    remember(x, y);
    if (overHeroScreen(x, y)) {
      host.heroHovered();
      return game.mouseMoved(mapX(x), mapY(y));
    }
    return stage.mouseMoved(x, y);
  }

  @Override
  public boolean scrolled(float amountX, float amountY) {
    // Scroll has no position, so the last recorded point decides; before any such event lastX is
    // -1 and scrolling goes to the stage.
    return lastX >= 0 && overHeroScreen(lastX, lastY)
        ? game.scrolled(amountX, amountY)
        : stage.scrolled(amountX, amountY);
  }

  @Override
  public boolean touchCancelled(int x, int y, int pointer, int button) {
    byte owner = ownerOf(pointer);
    if (pointer >= 0 && pointer < pointerOwner.length) pointerOwner[pointer] = NONE;
    return owner == GAME
        ? game.touchCancelled(mapX(x), mapY(y), pointer, button)
        : stage.touchCancelled(x, y, pointer, button);
  }

  @Override
  public boolean touchDown(int x, int y, int pointer, int button) {
    remember(x, y);
    byte owner = ownerOfNewPress(x, y);
    if (pointer >= 0 && pointer < pointerOwner.length) pointerOwner[pointer] = owner;
    if (owner == GAME) {
      host.gamePressed();
      return game.touchDown(mapX(x), mapY(y), pointer, button);
    }
    boolean handled = stage.touchDown(x, y, pointer, button);
    // Only an unhandled stage press is released; a game press keeps GAME ownership whatever the
    // game returns.
    if (!handled && pointer >= 0 && pointer < pointerOwner.length) pointerOwner[pointer] = NONE;
    return handled;
  }

  @Override
  public boolean touchDragged(int x, int y, int pointer) {
    remember(x, y);
    return ownerOf(pointer) == GAME
        ? game.touchDragged(mapX(x), mapY(y), pointer)
        : stage.touchDragged(x, y, pointer);
  }

  @Override
  public boolean touchUp(int x, int y, int pointer, int button) {
    remember(x, y);
    byte owner = ownerOf(pointer);
    if (pointer >= 0 && pointer < pointerOwner.length) pointerOwner[pointer] = NONE;
    return owner == GAME
        ? game.touchUp(mapX(x), mapY(y), pointer, button)
        : stage.touchUp(x, y, pointer, button);
  }

  public void update() {
    boolean allowed = host.gameInputAllowed();
    // Only a change from allowed to denied releases the game, so the release runs once per loss of
    // access.
    if (hadAccess && !allowed) releaseGame();
    hadAccess = allowed;
  }
}
