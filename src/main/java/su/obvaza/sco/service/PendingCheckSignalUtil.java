/*
 * Exposes pending checks to the UI as shared in-memory Vaadin signals. Each check gets one value
 * signal for its data and one for its warning flag, and each shop gets one list signal. Signals
 * are addressed by prefixed string names. Writers use the mutating methods and readers get
 * read-only views.
 */
package su.obvaza.sco.service;

import com.vaadin.signals.ListSignal;
import com.vaadin.signals.Signal;
import com.vaadin.signals.SignalFactory;
import com.vaadin.signals.ValueSignal;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lombok.experimental.UtilityClass;

import su.obvaza.sco.http.dto.PendingCheck;

@UtilityClass
public class PendingCheckSignalUtil {

    /**
     * Caches the shop list signals so each shop id maps to one ListSignal instance, whereas check
     * signals are fetched from the factory on every call.
     */
    private static final ConcurrentHashMap<String, ListSignal<PendingCheck>> PENDING_CHECKS_BY_SHOP = new ConcurrentHashMap<>();

    public static void update(String checkId, PendingCheck pendingCheck) {
        pendingCheckSignal(checkId).update(u -> pendingCheck);
    }

    public static void remove(String checkId) {
        // Clears by writing null, so readers of both signals see null instead of the last data or
        // warning flag.
        pendingCheckSignal(checkId).update(u -> null);
        warningSignal(checkId).update(u -> null);
    }

    public static ValueSignal<PendingCheck> getPendingCheckById(String checkId) {
        return pendingCheckSignal(checkId).asReadonly();
    }

    public static void markAsWarning(String checkId) {
        warningSignal(checkId).update(u -> Boolean.TRUE);
    }

    public static ValueSignal<Boolean> isWarning(String checkId) {
        return warningSignal(checkId).asReadonly();
    }

    public static ListSignal<PendingCheck> getPendingCheck(String shopId) {
        return shopSignal(shopId).asReadonly();
    }

    public static void updateShop(String shopId, List<PendingCheck> pendingChecks) {
        ListSignal<PendingCheck> signal = shopSignal(shopId);
        // The clear and refill run in one transaction, so observers see the old list replaced by
        // the new one without an empty list in between.
        Signal.runInTransaction(() -> {
            signal.clear();
            pendingChecks.forEach(signal::insertLast);
        });
    }

    private static ValueSignal<PendingCheck> pendingCheckSignal(String checkId) {
        return SignalFactory.IN_MEMORY_SHARED.value(pendingCheckSignalId(checkId), PendingCheck.class);
    }

    private static ValueSignal<Boolean> warningSignal(String checkId) {
        return SignalFactory.IN_MEMORY_SHARED.value(warningSignalId(checkId), Boolean.class);
    }

    private static ListSignal<PendingCheck> shopSignal(String shopId) {
        return PENDING_CHECKS_BY_SHOP.computeIfAbsent(
                shopId,
                id -> SignalFactory.IN_MEMORY_SHARED.list(shopSignalId(id), PendingCheck.class)
        );
    }

    private static String pendingCheckSignalId(String checkId) {
        return "pending-check:data:" + checkId;
    }

    private static String warningSignalId(String checkId) {
        return "pending-check:warning:" + checkId;
    }

    private static String shopSignalId(String shopId) {
        return "pending-check:shop:" + shopId;
    }
}
