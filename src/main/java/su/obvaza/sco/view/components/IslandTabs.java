/*
 * Shows one tab per cash island, and each tab has a badge counting the island's cash states that
 * have an action to verify. The constructor builds the tabs from the island list and update
 * rebuilds them. The selection listener passed in is registered once on the Tabs and stays in
 * place across rebuilds. Each tab reads island state through SignalUtil inside a component effect,
 * so its badge refreshes when that state changes.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEffect;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.signals.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.collections4.MapUtils;

import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.view.eventbus.CashState;
import su.obvaza.sco.view.eventbus.SignalUtil;

public class IslandTabs extends Tabs {

    public IslandTabs(Collection<CashIsland> cashIslands, ComponentEventListener<SelectedChangeEvent> listener) {
        createTabs(cashIslands);
        addSelectedChangeListener(listener);
        setClassName("island-tabs");
    }


    public void clear() {
        removeAll();
    }

    public void select(String label) {
        // Matches tabs by their element text; the first match is selected, and no match leaves the
        // selection unchanged.
        Predicate<Component> predicate = component -> Objects.equals(label, component.getElement().getText());
        Optional<Component> t = getChildren().filter(predicate)
                .findFirst();
        t.ifPresent(c -> setSelectedTab((Tab) c));
    }

    public void update(List<CashIsland> cashIslands) {
        removeAll();
        createTabs(cashIslands);
    }

    private void createTabs(Collection<CashIsland> cashIslands) {
        for (var island : cashIslands) {
            // A null island id is passed through as is; IslandTab maps it to a fixed fallback key.
            var t = new IslandTab(island.getName(), island.getId());
            add(t);
        }
    }

    static class IslandTab extends Tab {

        private final Span countBadge = new Span();

        public IslandTab(String caption, Integer islandId) {
            super(caption);
            add(countBadge);
            ComponentEffect.effect(this, () -> {
                var islandIdStr = (islandId == null) ? "Без острова" : String.valueOf(islandId);
                var signal = SignalUtil.getCashIslandState(islandIdStr);
                // A missing signal or an empty map counts as zero, which hides the badge.
                if (signal != null && !MapUtils.isEmpty(signal.value())) {
                    var value = signal.value();
                    // Null entries and entries with no value are skipped before counting; for
                    // example, three cashes with two awaiting verification give a badge of 2.
                    List<CashState> values = value.values().stream()
                            .filter(Objects::nonNull)
                            .map(Signal::value)
                            .filter(Objects::nonNull)
                            .toList();
                    var count = values.stream()
                            .map(cashState -> cashState.hasActionToVerify() ? 1 : 0)
                            .reduce(0, Integer::sum);
                    updateNotificationBadge(count);
                } else {
                    updateNotificationBadge(0);
                }

            });
        }

        private void updateNotificationBadge(final int notificationCount) {
            // The badge is hidden at zero, but its text is still set so it never holds a stale
            // count.
            countBadge.setVisible(notificationCount > 0);
            countBadge.setText((notificationCount > 0) ? String.valueOf(notificationCount) : "0");
        }

    }
}
