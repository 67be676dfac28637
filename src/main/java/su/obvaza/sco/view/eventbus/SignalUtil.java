/*
 * Gathers shared, in-memory Vaadin signals for cash desks into one static place: cash events, help
 * requests, check and SCO status, weight error messages, device type and the selected shop.
 * Per-cash `CashState` signals sit in a local map and are created lazily. On every update, a
 * snapshot of the cash state is copied into a per-island map and a per-shop map. The other
 * per-cash topics are kept in `IN_MEMORY_SHARED` under the cash id plus a topic suffix. Every
 * change to shop-level notifications or to the selected shop increments a revision counter, so
 * listeners know the notification count may have changed.
 */
package su.obvaza.sco.view.eventbus;

import com.vaadin.signals.ListSignal;
import com.vaadin.signals.MapSignal;
import com.vaadin.signals.Signal;
import com.vaadin.signals.ValueSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.sco.domain.CheckStatus;
import su.obvaza.sco.domain.ScoStatus;
import su.obvaza.sco.view.eventbus.event.CashEvent;
import su.obvaza.sco.view.eventbus.event.CheckStatusEvent;
import su.obvaza.sco.view.eventbus.event.ConfirmEventType;
import su.obvaza.sco.view.eventbus.event.HelpEvent;
import su.obvaza.sco.view.eventbus.event.ScoStatusEvent;
import su.obvaza.sco.view.util.DeviceDetector.DeviceType;

import static com.vaadin.signals.SignalFactory.IN_MEMORY_SHARED;

@UtilityClass
public class SignalUtil {

    /**
     * Suffixes appended to the cash id so that check status, SCO status and weight message each
     * get their own shared signal per cash desk.
     */
    private final String CHECK_STATUS = "CHECK-STATUS";
    private final String SCO_STATUS = "SCO-STATUS";
    private final String WEIGHT_ERROR_MESSAGE = "WEIGHT-ERROR-MESSAGE";

    /**
     * Keyed by cash id; entries are created on first read or update and removed only by
     * `clearCashState`.
     */
    private final Map<String, ValueSignal<CashState>> signals = new ConcurrentHashMap<>();
    private final Map<String, MapSignal<CashState>> islandSignals = new ConcurrentHashMap<>();
    private final Map<String, MapSignal<CashState>> shopNotificationSignals = new ConcurrentHashMap<>();
    private final ValueSignal<ShopChangeEvent> shopChangedSignal = new ValueSignal<>(ShopChangeEvent.class);
    /**
     * Counter starting at 0 that only ever increases by one. Its value is not meaningful in
     * itself; observers react to it changing.
     */
    private final ValueSignal<Long> titleRevisionSignal = new ValueSignal<>(0L);


    /*
     * CASH EVENTS
     */
    public void updateCashEventSignal(final String cashId,
                                      final ConfirmEventType confirmEventType,
                                      final CashEvent cashEvent) {
        // Replaces at most one event: the first event with the same `ConfirmEventType` is removed,
        // then the new one is appended. Example: [A(type X), B(type Y)] plus C(type X) becomes [B,
        // C].
        final ListSignal<CashEvent> listSignal = IN_MEMORY_SHARED.list(cashId, CashEvent.class);
        if (listSignal != null) {
            final Optional<ValueSignal<CashEvent>> oldValue = listSignal.value()
                    .stream()
                    .filter(v -> Objects.equals(confirmEventType, v.value().eventType()))
                    .findFirst();

            oldValue.ifPresent(listSignal::remove);
            listSignal.insertLast(cashEvent);
        }
    }

    public void updateCashEventSignal(final String cashId,
                                      final Set<CashEvent> eventList) {
        final ListSignal<CashEvent> listSignal = IN_MEMORY_SHARED.list(cashId, CashEvent.class);
        // Clears the list, then inserts each event at the front, so the final order is the reverse
        // of the set's iteration order.
        listSignal.clear();
        eventList.forEach(listSignal::insertFirst);
    }

    public ListSignal<CashEvent> getCurrentCashEvents(final String cashId) {
        return IN_MEMORY_SHARED
                .list(cashId, CashEvent.class)
                .asReadonly();
    }

    /**
     * Есть ли необходимость подтверждения действия
     *
     * @param cashId id кассы
     * @return статус
     */
    public boolean hasConfirmationNeededState(final String cashId) {
        // False for an empty list; true as soon as any event reports `needConfirm()`.
        ListSignal<CashEvent> events = getCurrentCashEvents(cashId);
        return Objects.nonNull(events) &&
                Objects.nonNull(events.value()) &&
                events.value().stream().anyMatch(v -> v.value().needConfirm());
    }

    public void clearCurrentCashState(final String cashId) {
        IN_MEMORY_SHARED.list(cashId, CashEvent.class).clear();
    }

    /*
     * HELP EVENTS
     */

    /**
     * Есть ли запрос помощи на кассе
     *
     * @param cashId id кассы
     * @return статус
     */
    public boolean hasHelpStatus(final String cashId) {
        // A help signal that has never been set has a null value, which is treated as no help
        // needed.
        return Optional.ofNullable(getCurrentHelpState(cashId).value())
                .map(HelpEvent::needHelp)
                .orElse(false);
    }

    public ValueSignal<HelpEvent> getCurrentHelpState(final String cashId) {
        return IN_MEMORY_SHARED
                .value(cashId, HelpEvent.class)
                .asReadonly();
    }

    public void updateCashHelpState(final String cashId,
                                    final boolean needHelp) {
        // The previous value is ignored; the event is rebuilt from the arguments each time.
        IN_MEMORY_SHARED
                .value(cashId, HelpEvent.class)
                .update(u -> new HelpEvent(cashId, needHelp));
    }

    public void updateCashState(final String shopId,
                                final String cashId,
                                final String islandId,
                                final UnaryOperator<CashState> update) {
        // Order matters: the cash signal is updated first, and its new value is then copied into
        // the island and shop maps. Those maps hold plain snapshots, so they only stay current
        // because every change goes through this method.
        ValueSignal<CashState> signal = signals.computeIfAbsent(
                cashId,
                id -> new ValueSignal<>(CashState.empty())
        );
        signal.update(update);
        MapSignal<CashState> islandSignal = islandSignals.computeIfAbsent(
                islandId,
                id -> new MapSignal<>(CashState.class)
        );
        // Stores the cash under the `islandId` given now; entries under a different island are
        // removed only by `clearOnIslandChange` or `clearCashState`.
        islandSignal.put(cashId, signal.value());

        MapSignal<CashState> shopSignal = shopNotificationSignals.computeIfAbsent(
                shopId,
                id -> new MapSignal<>(CashState.class)
        );
        shopSignal.put(cashId, signal.value());
        // Called on every state update, even if the update returns an equal state.
        notifyTitleChanged();
    }

    public ValueSignal<CashState> getCashState(final String cashId) {
        // Reading an unknown cash id creates and keeps an empty state for it.
        return signals.computeIfAbsent(cashId, id -> new ValueSignal<>(CashState.empty()))
                .asReadonly();
    }

    public MapSignal<CashState> getCashIslandState(final String islandId) {
        return islandSignals.computeIfAbsent(
                        islandId,
                        id -> new MapSignal<>(CashState.class))
                .asReadonly();
    }

    public MapSignal<CashState> getCurrentCashStateList(final String shopId) {
        return shopNotificationSignals.computeIfAbsent(
                        shopId,
                        id -> new MapSignal<>(CashState.class))
                .asReadonly();
    }

    public ValueSignal<Long> getTitleRevisionSignal() {
        return titleRevisionSignal.asReadonly();
    }

    public OptionalInt getCurrentShopNotificationCount() {
        // Uses `peek`, the non-tracking read. Returns empty when no shop has been selected yet,
        // which is different from a count of 0.
        ShopChangeEvent shopChangeEvent = shopChangedSignal.peek();
        if (shopChangeEvent == null) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(getCashNotificationCount(shopChangeEvent.currentShopId()));
    }

    /**
     * Counts cashes in the shop map whose state has any actionable flag. Example: cashes with
     * {scoError}, {maxMessengerVerified} and no flags give 1. An empty or null shop id yields 0
     * without creating a map entry.
     */
    public int getCashNotificationCount(String shopId) {
        if (StringUtils.isEmpty(shopId)) {
            return 0;
        }
        // Each map entry is itself a signal, so each one is peeked, and null entries or values are
        // skipped.
        return getCurrentCashStateList(shopId).peek().values()
                .stream()
                .filter(Objects::nonNull)
                .map(Signal::peek)
                .filter(Objects::nonNull)
                .mapToInt(cashState -> cashState.hasActionToVerify() ? 1 : 0)
                .sum();
    }

    private void notifyTitleChanged() {
        titleRevisionSignal.update(revision -> revision + 1L);
    }

    public void clearOnIslandChange(final String islandId,
                                    final Collection<String> cashIds,
                                    final Collection<String> releasedCashesIds) {
        // Removes both the cashes of the previous island and the released cashes from every island
        // map, then drops the given island only if it has no cashes left.
        ArrayList<String> ids = new ArrayList<>(cashIds);
        ids.addAll(releasedCashesIds);
        // удаляем состояния по кассам из предыдущего острова/или по кассам самостоятельно остановившим сессию
        for (String cashId : ids) {
            islandSignals.values().stream()
                    .filter(v -> v.value().containsKey(cashId))
                    .forEach(v -> v.remove(cashId));
        }
        if (StringUtils.isNotEmpty(islandId) && islandSignals.containsKey(islandId)) {
            final MapSignal<CashState> signal = islandSignals.get(islandId);
            // A non-empty island is kept. Shop maps are not touched here.
            if (signal.value().isEmpty()) {
                signal.clear();
                islandSignals.remove(islandId);
            }
        }
    }

    public void clearCashState(final String cashId) {
        // Removes the cash from its own signal map, all shop maps and all island maps. The title
        // revision is bumped only if some shop map actually held the cash.
        signals.remove(cashId);
        List<MapSignal<CashState>> shopSignals = shopNotificationSignals.values().stream()
                .filter(v -> v.peek().containsKey(cashId))
                .toList();
        shopSignals.forEach(v -> v.remove(cashId));
        boolean shopStateChanged = !shopSignals.isEmpty();
        islandSignals.values().stream()
                .filter(v -> v.value().containsKey(cashId))
                .forEach(v -> v.remove(cashId));
        if (shopStateChanged) {
            notifyTitleChanged();
        }
    }

    public void updateShopSignal(final ShopChangeEvent shopChangeEvent) {
        // Changing the shop changes which shop `getCurrentShopNotificationCount` reads, so the
        // title revision is bumped too.
        shopChangedSignal.update(u -> shopChangeEvent);
        notifyTitleChanged();
    }

    public ValueSignal<ShopChangeEvent> getCurrentShopSignal() {
        return shopChangedSignal.asReadonly();
    }

    public void updateDeviceInfoSignal(final DeviceType deviceType) {
        // A single fixed key shared by all callers, not scoped by cash or shop.
        IN_MEMORY_SHARED
                .value("deviceInfo", DeviceType.class)
                .update(dt -> deviceType);
    }

    public Optional<DeviceType> getCurrentDeviceInfoSignal() {
        final ValueSignal<DeviceType> info = IN_MEMORY_SHARED
                .value("deviceInfo", DeviceType.class)
                .asReadonly();
        // Empty when no device type has been stored yet.
        return info == null ? Optional.empty() : Optional.ofNullable(info.value());
    }

    /*
     * CHECK_STATUS
     */
    public void updateCheckStatusEvent(final String cashId,
                                       final CheckStatus status,
                                       final Boolean activePurchase) {
        // The check-status signal is kept under the cash id plus `CHECK_STATUS`; any previous
        // status is overwritten.
        IN_MEMORY_SHARED
                .value(cashId + CHECK_STATUS, CheckStatusEvent.class)
                .update(event -> new CheckStatusEvent(status, activePurchase));
    }

    public ValueSignal<CheckStatusEvent> getCheckStatusEvent(final String cashId) {
        return IN_MEMORY_SHARED
                .value(cashId + CHECK_STATUS, CheckStatusEvent.class)
                .asReadonly();
    }

    /*
     * SCO_STATUS
     */
    public void updateScoStatusEvent(final String cashId,
                                     final ScoStatus status) {
        // The SCO-status signal is kept under the cash id plus `SCO_STATUS`; the previous value is
        // ignored.
        IN_MEMORY_SHARED
                .value(cashId + SCO_STATUS, ScoStatusEvent.class)
                .update(event -> new ScoStatusEvent(status));
    }

    public ValueSignal<ScoStatusEvent> getScoStatusEvent(final String cashId) {
        return IN_MEMORY_SHARED
                .value(cashId + SCO_STATUS, ScoStatusEvent.class)
                .asReadonly();
    }

    /*
     * WEIGHT_ERROR_MESSAGE
     */
    public void updateWeightErrorMessage(final String cashId,
                                         final String message) {
        IN_MEMORY_SHARED
                .value(cashId + WEIGHT_ERROR_MESSAGE, String.class)
                .update(event -> message);
    }

    public ValueSignal<String> getWeightErrorMessage(final String cashId) {
        return IN_MEMORY_SHARED
                .value(cashId + WEIGHT_ERROR_MESSAGE, String.class)
                .asReadonly();
    }

    public void clearWeightErrorMessage(final String cashId) {
        // Clearing stores an empty string rather than null, so readers see "" after a clear but
        // null before the first update.
        IN_MEMORY_SHARED
                .value(cashId + WEIGHT_ERROR_MESSAGE, String.class)
                .update(event -> "");
    }

}
