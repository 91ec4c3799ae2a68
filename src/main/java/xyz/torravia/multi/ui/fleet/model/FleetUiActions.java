/*
 * Declares the user commands the fleet UI can raise as a single callback interface. Each command
 * carries only ids, slot numbers, enums or raw text, so the implementation must look these up in
 * its own state and reject stale or unknown values itself. Abstract methods must be implemented.
 * Default methods do nothing unless overridden, so an implementation that leaves them alone
 * silently drops those commands. selectMainQuestModalClass is the one default with a body: it
 * forwards to selectMainQuestClass.
 */
package xyz.torravia.multi.ui.fleet.model;

public interface FleetUiActions {
    void navigate(FleetRoute route);

    default void cycleLeftSidebarMode() {
    }

    default void cycleRightInspectorMode() {
    }

    /**
     * slot is a bare int with no range check here; the implementation decides what an out-of-range
     * slot does.
     */
    void focusTile(int slot);

    default void focusAccount(String accountId) {
    }

    void poolLogin(String poolId, PoolLoginAction action);

    void loginAll();

    void pauseAll();

    void resumeAuto(boolean atAnchor);

    void incidentAction(String alertId, boolean primaryAction);

    void onboardingAction(OnboardingAction action);

    void selectGroupTab(String groupId);

    void setGroupPaused(String groupId, boolean paused);

    /**
     * Names a target pool and slot for a bench account; moveAccount below takes the same three
     * arguments.
     */
    void assignFromBench(String accountId, String poolId, int slot);

    void poolCommand(String poolId, PoolCommand command);

    /**
     * delta is a signed step, for example -1 or +1. How the current pool index moves past either
     * end is up to the implementation.
     */
    void cyclePool(int delta);

    void backToGrid();

    void setPoolPaused(String poolId, boolean paused);

    void applyGroupChanges();

    void discardGroupChanges();

    void selectProfile(String profileId);

    void changeActivity(String activity);

    default void swapAddPoolSlot(int slot) {
    }

    default void closeAddPool() {
    }

    void bulkApplyProfile(String profileId);

    void bulkChangeRole(String role);

    void resolveConfigConflict(boolean keepLocal);

    default void toggleBulkMenu(boolean profileMenu, boolean roleMenu) {
    }

    void selectFilter(String filterId);

    void saveCurrentFilter(String name);

    void toggleAccountSelected(String accountId);

    void clearSelection();

    void editField(String fieldKey, String value);

    default void selectInventoryTab(boolean loot) {
    }

    /**
     * fieldsMask packs several fields into one int as bits. The implementation defines which bit
     * maps to which field.
     */
    void clearAccountOverride(int fieldsMask);

    void bulkCommand(BulkCommand command);

    default void toggleRuleMenu(boolean open) {
    }

    default void addRuleFromTemplate(RuleTemplate template) {
    }

    /**
     * This one is abstract, unlike addRuleFromTemplate and removeRule, so every implementation
     * must handle enabling and disabling rules.
     */
    void toggleRule(String ruleId, boolean enabled);

    default void removeRule(String ruleId) {
    }

    default void cancelMainQuestModal() {
    }

    default void confirmMainQuestModal() {
    }

    default void proceedMainQuestModal() {
    }

    default void backMainQuestModal() {
    }

    default void selectPoolAutoSeat(int slot) {
    }

    default void selectPoolAutoSubGroup(String subGroupId) {
    }

    /**
     * start and end arrive as "HH:mm" text, so the implementation must parse them and handle blank
     * or malformed input.
     */
    default void upsertScheduleBlock(String id, String start, String end, ScheduleAction action, String profileId) {
    }

    default void removeScheduleBlock(String id) {
    }

    default void editScheduleBlock(String id) {
    }

    /**
     * Moves an existing account to a pool slot. The same slot range caveat as focusTile applies.
     */
    void moveAccount(String accountId, String poolId, int slot);

    default void editGlobalField(String key, String value) {
    }

    default void accountLogin(String accountId, AccountLoginAction action) {
    }

    void accountAction(String accountId, AccountAction action);

    default void selectLootFilter(String filterId) {
    }

    void openRescue();

    // Account link session
    void startBatchLink();

    /**
     * Link-session commands: these methods through openLinkHistory are all abstract, so an
     * implementation must provide every step of the batch link flow.
     */
    void copyLinkUrl();

    void openLinkOnThisDevice();

    void openLinkAccountsOnWeb();

    void setLinkFillPools(boolean fillPools);

    void cancelBatchLink();

    /**
     * success reports how the link dialog ended, so the implementation can tell a completed link
     * from an abandoned one.
     */
    void closeLinkDialog(boolean success);

    void openLinkHistory();

    default void openAddPool(PoolTemplate template) {
    }

    default void setAddPoolTemplate(PoolTemplate template) {
    }

    default void setAddPoolGroup(String groupName) {
    }

    default void createPool(boolean switchToIt) {
    }

    default void createProfile(String name, String copySourceId) {
    }

    default void selectOverviewPool(String poolId) {
    }

    default void selectOverviewChartMetric(String key) {
    }

    /**
     * delta is a signed page step. The default ignores it, so paging has no effect unless this is
     * overridden.
     */
    default void pageAccounts(int delta) {
    }

    void openPool(String poolId);

    default void selectCatalogPickerOption(int tab, int optionIndex) {
    }

    default void closeCatalogPicker() {
    }

    default void selectFieldSection(FieldSection section) {
    }

    default void selectMainQuestAllocMode(int allocModeIndex) {
    }

    default void toggleMainQuestBooster(int boosterIndex) {
    }

    default void toggleMainQuestAuto(String poolId, boolean enabled) {
    }

    default void openMemberSwap(String poolId, int slot) {
    }

    default void duplicateProfile(String profileId) {
    }

    default void deleteProfile(String profileId) {
    }

    default void renameProfile(String profileId, String name) {
    }

    void setHandover(HandoverMode mode);

    void setTheater(boolean enabled);

    void openSlotsOnWeb();

    /**
     * channel is a bare int with no check here. text is passed through unchanged, including when
     * it is empty.
     */
    void sendChat(int channel, String text);

    default void promotePoolLeader(String poolId, String accountId) {
    }

    default void editPoolField(String poolId, String key, String value) {
    }

    default void editAccountField(String accountId, int tab, String key, String value) {
    }

    default void openCatalogPicker(CatalogPickerKind kind, String role) {
    }

    default void searchCatalogPicker(String query) {
    }

    /**
     * index selects a custom percentage entry and delta is the signed amount to change it by. Both
     * are unchecked here.
     */
    default void adjustMainQuestCustomPct(int index, int delta) {
    }

    default void selectMainQuestClass(int classIndex) {
    }

    /**
     * The byte widens to int by sign extension, so ids above 127 arrive negative; for example
     * (byte) 200 reaches selectMainQuestClass as -56. If an implementation overrides only
     * selectMainQuestClass, it still receives these calls.
     */
    default void selectMainQuestModalClass(byte classId) {
        selectMainQuestClass(classId);
    }

    /**
     * templateId identifies the item whose sell-on-drop flag is flipped. Calling this twice with
     * the same id toggles the flag back.
     */
    void toggleSellDropItem(int templateId);

    default void assignPoolProfile(String poolId, String profileId) {
    }

    default void moveToLeader(String poolId, String accountId) {
    }

    default void setPoolAnchor(String poolId, int x, int y) {
    }
}
