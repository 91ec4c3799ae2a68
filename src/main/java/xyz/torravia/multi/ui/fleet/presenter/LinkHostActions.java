package xyz.torravia.multi.ui.fleet.presenter;

/** Side effects for fleet onboarding/link/accounts dialogs. */
public interface LinkHostActions {

    /**
     * Host side effects only. Implementations get final strings and return nothing.
     */
    void copyText(String text);

    void openUrl(String url);
}
