/*
 * Callback contract between the Link dialog and Accounts tab views and whatever implements it. The
 * model methods (accounts, conflict, link, onboarding) take a prepared model and return it
 * populated from current state. The other methods carry user actions such as logins, paging, batch
 * linking and opening web pages. version() lets a caller compare successive readings and rebuild
 * models only when the value changes.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;

/** Host actions for the Link dialog and the fleet Accounts tab. */
public interface LinkScreens {

    /**
     * A default no-op, so an implementation without per-account login controls need not override
     * it. pageAccounts and selectAccountsFilter work the same way.
     */
    default void accountLogin(String accountId, AccountLoginAction action) {
    }

    default void pageAccounts(int delta) {
    }

    default void selectAccountsFilter(String filter) {
    }

    void accountAction(String accountId, AccountAction action);

    int accountIssueCount();

    /** Populates prepared Accounts-tab rows from the current control-plane state. */
    AccountsModel accounts(AccountsModel model);

    void accountsOpened();

    void cancelBatchLink();

    void closeLinkDialog(boolean onboardingComplete);

    ConfigConflictModel conflict(ConfigConflictModel model);

    void copyLinkUrl();

    List<String> heldAccounts();

    LinkSessionModel link(LinkSessionModel model);

    void loginAll();

    OnboardingModel onboarding(OnboardingModel model);

    void onboardingAction(OnboardingAction action);

    void openLinkAccountsOnWeb();

    void openLinkHistory();

    void openLinkOnThisDevice();

    void openSlotsOnWeb();

    void poolLogin(String poolId, PoolLoginAction action);

    /**
     * keepLocal, as in FleetUiActions and LinkScreensData.resolveConflict.
     */
    void resolveConfigConflict(boolean keepLocal);

    void setLinkFillPools(boolean fillPools);

    void startBatchLink();

    long version();
}
