/*
 * Forwards each int it receives to FleetRootStage: index 0 goes to acceptPrimary, and any other
 * index goes to acceptSecondary.
 */
package xyz.torravia.multi.ui.fleet;

import java.util.function.IntConsumer;

public final class FleetStageDispatcher implements IntConsumer {
  public final int index;

  public FleetStageDispatcher(int index) {
    this.index = index;
  }

  @Override
  public final void accept(int value) {
    switch (index) {
      case 0:
        FleetRootStage.acceptPrimary(value);
        break;
      default:
        FleetRootStage.acceptSecondary(value);
        break;
    }
  }
}
