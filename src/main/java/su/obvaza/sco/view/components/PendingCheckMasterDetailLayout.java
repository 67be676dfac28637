/*
 * Master-detail layout whose detail drawer lists a shop's unpaid cash checks as badges, and which
 * closes the drawer when there are none. redraw sets the shop and its cash names. While the layout
 * is attached the UI is polled every second, and each poll, as well as redraw and attach, rebuilds
 * the list from PendingCheckSignalUtil signals. renderChecks matches the list against
 * renderedChecks by document id, so badges persist across refreshes and only vanished checks are
 * removed. Orientation follows the aspect ratio, taken from resize events and the client's
 * reported screen size.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.masterdetaillayout.MasterDetailLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.dom.Style;
import com.vaadin.flow.shared.Registration;
import com.vaadin.signals.Signal;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.http.dto.PendingCheck;
import su.obvaza.sco.http.dto.PendingCheckStatus;
import su.obvaza.sco.service.PendingCheckSignalUtil;

@Slf4j
public class PendingCheckMasterDetailLayout extends MasterDetailLayout {

    /**
     * Oldest change first; checks without a change date sort last.
     */
    private static final Comparator<PendingCheck> CHECK_ORDER =
            Comparator.comparing(PendingCheck::changeDate, Comparator.nullsLast(Comparator.naturalOrder()));

    /**
     * Milliseconds, as passed to UI.setPollInterval.
     */
    private static final int POLL_INTERVAL = 1000;

    private final VerticalLayout content = new VerticalLayout();
    private final VerticalLayout checkBadgesArea = new VerticalLayout();

    /**
     * Keyed by document id; holds the badges currently placed in checkBadgesArea.
     */
    private final Map<String, PendingCheckBadge> renderedChecks = new HashMap<>();

    /**
     * Cash id to display name, replaced by redraw; it also filters which cashes' checks are shown.
     */
    private Map<String, String> cashNames = Map.of();
    private String shopId;
    private Registration resizeRegistration;
    private Registration pollRegistration;
    /**
     * The UI's poll interval before attach, restored on detach so the UI returns to its earlier
     * polling.
     */
    private int previousPollInterval;


    public PendingCheckMasterDetailLayout() {
        setOverlayMode(OverlayMode.DRAWER);
        setAnimationEnabled(false);
        setClassName("pendingCheckLayout");
        setDetailSize("18rem");
        setMasterMinSize("0");
        setDetailMinSize("200px");

        var title = new H3("Оплата наличными");
        title.getStyle().setAlignSelf(Style.AlignSelf.FLEX_START);
        content.add(title, checkBadgesArea);
        content.setClassName("pendingCheckContent");
        checkBadgesArea.setClassName("pendingCheckBadgesContent");

        // Horizontal until the client reports its size on attach.
        setupOrientation(Orientation.HORIZONTAL);
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        UI ui = attachEvent.getUI();

        // Orientation follows the browser window's aspect ratio
        resizeRegistration = ui.getPage()
                .addBrowserWindowResizeListener(event -> setupOrientation(event.getWidth(), event.getHeight()));
        // The callback arrives asynchronously, so it first checks that the component is still
        // attached to the same UI before changing layout.
        ui.getPage().retrieveExtendedClientDetails(details -> {
            if (isAttached() && getUI().filter(ui::equals).isPresent()) {
                setupOrientation(details.getScreenWidth(), details.getScreenHeight());
            }
        });
        previousPollInterval = ui.getPollInterval();
        ui.setPollInterval(POLL_INTERVAL);
        pollRegistration = ui.addPollListener(e -> refreshDetails());
        // Initial fill so the list appears without waiting for the first poll.
        refreshDetails();
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        // Registrations are nulled after removal so a later attach creates fresh ones.
        if (pollRegistration != null) {
            pollRegistration.remove();
            pollRegistration = null;
        }
        detachEvent.getUI().setPollInterval(previousPollInterval);
        if (resizeRegistration != null) {
            resizeRegistration.remove();
            resizeRegistration = null;
        }
    }

    public void redraw(final String shopId, final Collection<ScoCash> scoCashes) {
        this.shopId = shopId;
        // Collectors.toMap throws IllegalStateException on a duplicate cash id and
        // NullPointerException on a null name.
        this.cashNames = scoCashes.stream().collect(Collectors.toMap(ScoCash::getId, ScoCash::getName));
        refreshDetails();
    }

    private void refreshDetails() {
        // Without a shop nothing can match, so shown badges are cleared and the drawer closed.
        if (shopId == null || shopId.isBlank()) {
            renderChecks(List.of());
            return;
        }

        // Signals are read with peek, so nothing subscribes and freshness comes from the poll.
        // Each entry of the shop's list is re-read by document id for its current state, then kept
        // only if it still belongs to this shop and to a known cash and is NOT_PAID.
        List<PendingCheck> checks =
                PendingCheckSignalUtil.getPendingCheck(shopId).peek().stream()
                        .map(Signal::peek)
                        .filter(Objects::nonNull)
                        .filter(check -> check.documentId() != null)
                        .map(check -> PendingCheckSignalUtil.getPendingCheckById(check.documentId()).peek())
                        .filter(Objects::nonNull)
                        .filter(check -> Objects.equals(shopId, check.shopId()))
                        .filter(check -> cashNames.containsKey(check.cashId()))
                        .filter(check -> PendingCheckStatus.NOT_PAID.equals(check.status()))
                        .sorted(CHECK_ORDER)
                        .toList();

        renderChecks(checks);
    }

    private void renderChecks(List<PendingCheck> checks) {
        // No active checks: dropping every badge and setting a null detail hides the drawer.
        if (CollectionUtils.isEmpty(checks)) {
            renderedChecks.clear();
            checkBadgesArea.removeAll();
            setDetail(null);
            return;
        }

        Map<String, PendingCheck> activeChecks = new LinkedHashMap<>();
        // LinkedHashMap keeps the sorted order; a duplicate document id keeps its first position
        // but takes the later check's data.
        checks.forEach(activeCheck -> activeChecks.put(activeCheck.documentId(), activeCheck));

        // Stale badges are removed first; surviving badges keep their place in checkBadgesArea and
        // new ones are appended at the end, so screen order can differ from sort order.
        renderedChecks.entrySet().removeIf(entry -> {
            String documentId = entry.getKey();
            if (activeChecks.containsKey(documentId)) {
                return false;
            }

            checkBadgesArea.remove(entry.getValue());
            return true;
        });

        for (PendingCheck check : activeChecks.values()) {
            String originalCashName = cashNames.get(check.cashId());
            // The configured name wins, the check's own cashName is the fallback, and empty text
            // is used if both are missing. Since only cashes in cashNames pass the filter, the
            // fallback applies when that configured name is empty.
            String cashName = StringUtils.isEmpty(originalCashName)
                    ? StringUtils.defaultIfEmpty(check.cashName(), "")
                    : originalCashName;

            // A badge is created and appended only for a document id not seen before.
            PendingCheckBadge badge = renderedChecks.computeIfAbsent(check.documentId(), ignored -> {
                PendingCheckBadge newBadge = new PendingCheckBadge();
                checkBadgesArea.add(newBadge);
                return newBadge;
            });

            // A missing or null warning value counts as no warning.
            boolean warning = Boolean.TRUE.equals(PendingCheckSignalUtil.isWarning(check.documentId()).peek());
            badge.update(check, warning, cashName);
        }

        // Set on every non-empty render so the drawer reopens after an empty period.
        setDetail(content);
    }

    private void setupOrientation(int width, int height) {
        // Example: 1920x1080 gives horizontal; 1080x1920 or an equal square gives vertical.
        setupOrientation(width > height ? Orientation.HORIZONTAL : Orientation.VERTICAL);
    }

    private void setupOrientation(Orientation orientation) {
        setOrientation(orientation);
        // In vertical mode the column is reversed, flipping the visual order of the children.
        getStyle().setFlexDirection(
                orientation == Orientation.HORIZONTAL ? Style.FlexDirection.ROW : Style.FlexDirection.COLUMN_REVERSE
        );
        // The lower-case value, "horizontal" or "vertical", exposes the orientation to CSS for
        // both the content and the badge area.
        content.getElement().setAttribute("orientation", orientation.name().toLowerCase(Locale.ROOT));
        checkBadgesArea.getElement().setAttribute("orientation", orientation.name().toLowerCase(Locale.ROOT));
    }
}
