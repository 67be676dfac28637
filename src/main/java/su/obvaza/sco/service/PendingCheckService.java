/*
 * Tracks open pending checks and publishes them through PendingCheckSignalUtil, giving each check
 * two timers: one flags a warning and the other drops the check. add registers an open check in
 * both caches and refreshes its shop's list. For a closed or cancelled status, add removes the
 * check everywhere instead. Expiry callbacks run on the system scheduler, so warnings and removals
 * fire without further access to the caches. The bean exists only when pending.check.show is true.
 */
package su.obvaza.sco.service;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.github.benmanes.caffeine.cache.Scheduler;

import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

import su.obvaza.sco.http.dto.PendingCheck;
import su.obvaza.sco.http.dto.PendingCheckStatus;

@Service
@Slf4j
@ConditionalOnProperty(prefix = "pending.check", value = "show", havingValue = "true")
public class PendingCheckService {

    private static final EnumSet<PendingCheckStatus> CHECK_CLOSED_STATUSES = EnumSet.of(PendingCheckStatus.CLOSED, PendingCheckStatus.CANCELED);

    private final Cache<String, PendingCheck> expiringCache;
    private final Cache<String, PendingCheck> warningCache;

    public PendingCheckService(PropertyService propertyService) {
        int warningTimeout = propertyService.getPendingCheckWarningTimeout();
        int expirationTimeout = propertyService.getPendingCheckExpirationTimeout();

        // Both caches use expireAfterWrite with timeouts in seconds. With the defaults of 30 and
        // 3600, a check still open after 30 s is marked as a warning and one still open after an
        // hour is removed.
        this.warningCache = Caffeine
                .newBuilder()
                .expireAfterWrite(Duration.ofSeconds(warningTimeout))
                .scheduler(Scheduler.systemScheduler())
                .evictionListener((id, check, cause) -> warningListener((String) id, cause))
                .build();

        this.expiringCache = Caffeine
                .newBuilder()
                .expireAfterWrite(Duration.ofSeconds(expirationTimeout))
                .scheduler(Scheduler.systemScheduler())
                .evictionListener(this::expirationListener)
                .build();
    }

    public void add(PendingCheck pendingCheck) {
        String docId = pendingCheck.documentId();

        if (CHECK_CLOSED_STATUSES.contains(pendingCheck.status())) {
            close(docId, pendingCheck);
            return;
        }

        register(docId, pendingCheck);
        PendingCheckSignalUtil.update(docId, pendingCheck);
        refreshShop(pendingCheck.shopId());
    }

    private void register(String docId, PendingCheck pendingCheck) {
        // putIfAbsent leaves an existing entry untouched, so repeated updates for the same
        // document do not restart either timer, while add still pushes the newest data to the
        // signal.
        expiringCache.asMap().putIfAbsent(docId, pendingCheck);
        warningCache.asMap().putIfAbsent(docId, pendingCheck);
    }

    private void close(String docId, PendingCheck incomingCheck) {
        PendingCheck existingCheck = expiringCache.getIfPresent(docId);
        expiringCache.invalidate(docId);
        warningCache.invalidate(docId);
        PendingCheckSignalUtil.remove(docId);

        // Falls back to the incoming check when nothing is cached, so closing an unknown or
        // already expired document still refreshes its shop.
        PendingCheck check = existingCheck != null ? existingCheck : incomingCheck;
        refreshShop(check.shopId());
    }

    private void warningListener(String id, RemovalCause cause) {
        // The warning is skipped once the check has left expiringCache, for example when it
        // expired first because the warning timeout was not shorter than the expiration timeout.
        if (cause != RemovalCause.EXPIRED || expiringCache.getIfPresent(id) == null) {
            return;
        }
        log.debug("Pending check {} reached warning timeout", id);
        PendingCheckSignalUtil.markAsWarning(id);
    }

    private void expirationListener(String id, PendingCheck pendingCheck, RemovalCause cause) {
        if (cause != RemovalCause.EXPIRED) {
            return;
        }
        log.debug("Pending check {} expired", id);
        PendingCheckSignalUtil.remove(id);
        warningCache.invalidate(id);
        refreshShop(pendingCheck.shopId());
    }

    /**
     * Rebuilds the shop list from every check still in expiringCache; Objects.equals lets a null
     * shop id match checks whose shop id is also null.
     */
    private void refreshShop(String shopId) {
        List<PendingCheck> pendingChecks = expiringCache.asMap().values().stream()
                .filter(Objects::nonNull)
                .filter(check -> Objects.equals(shopId, check.shopId()))
                .toList();
        PendingCheckSignalUtil.updateShop(shopId, pendingChecks);
    }

}
