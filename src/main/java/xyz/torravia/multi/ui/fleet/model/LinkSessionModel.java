/*
 * Immutable state of one batch account-link session: the current step, the code, URL and
 * verification code to show, a countdown, status text and tone, progress, and the accounts found
 * so far. Most text fields are required; progressText and summaryText may be null. The account
 * list is held in an immutable form. fillPools mirrors the value set through
 * FleetUiActions.setLinkFillPools.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class LinkSessionModel {
    /**
     * step is an unchecked int, so its meaning and valid range belong to whoever builds and
     * renders the model.
     */
    public final int step;
    public final String headline;
    public final String code;
    public final String url;
    public final String verificationCode;
    public final String remainingText;
    public final String statusText;
    public final FleetTone statusTone;
    public final String progressText;
    /**
     * progress is stored without clamping, so callers must keep it in whatever range the renderer
     * expects.
     */
    public final float progress;
    public final List<LinkAccountRow> accounts;
    public final boolean fillPools;
    public final String summaryText;

    public LinkSessionModel(int step, String headline, String code, String url,
                            String verificationCode, String remainingText, String statusText,
                            FleetTone statusTone, String progressText, float progress,
                            List<LinkAccountRow> accounts, boolean fillPools, String summaryText) {
        this.step = step;
        this.headline = Objects.requireNonNull(headline, "headline");
        this.code = Objects.requireNonNull(code, "code");
        this.url = Objects.requireNonNull(url, "url");
        this.verificationCode = Objects.requireNonNull(verificationCode, "verificationCode");
        this.remainingText = Objects.requireNonNull(remainingText, "remainingText");
        this.statusText = Objects.requireNonNull(statusText, "statusText");
        this.statusTone = Objects.requireNonNull(statusTone, "statusTone");
        // progressText is left unchecked and may be null when there is no progress line.
        this.progressText = progressText;
        this.progress = progress;
        Objects.requireNonNull(accounts, "accounts");
        // Empty input maps to the shared Collections.emptyList(); otherwise ImmutableLists.copyOf
        // builds the stored list.
        this.accounts = accounts.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(accounts);
        this.fillPools = fillPools;
        // summaryText may be null as well, so renderers must test it before display.
        this.summaryText = summaryText;
    }
}
