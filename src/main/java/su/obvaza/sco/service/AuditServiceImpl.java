/*
 * Stores audit records and builds the text that lists which confirmations a cash is waiting for.
 * The three message builders take their input from a status map, a list of cash events or the live
 * signals of one cash. All three resolve names through the private enum, which ties each confirm
 * event type to a Russian description. Each returns an empty string when nothing needs confirming,
 * and otherwise the fixed Russian prefix followed by the names joined with commas.
 */
package su.obvaza.sco.service;

import com.vaadin.signals.ListSignal;
import com.vaadin.signals.ValueSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import su.obvaza.sco.dao.repository.AuditRepository;
import su.obvaza.sco.domain.Audit;
import su.obvaza.sco.domain.mapper.AuditToDomainAuditMapper;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.eventbus.event.CashEvent;
import su.obvaza.sco.view.eventbus.event.ConfirmEventType;

@Slf4j
@Service
public class AuditServiceImpl implements AuditService {
    private final AuditRepository auditRepository;
    private final AuditToDomainAuditMapper mapper;

    public AuditServiceImpl(@Autowired AuditRepository auditRepository, @Autowired AuditToDomainAuditMapper mapper) {
        this.auditRepository = auditRepository;
        this.mapper = mapper;
    }

    /**
     * REQUIRES_NEW suspends any caller transaction and commits the audit row on its own, so the
     * record stays even if the caller later rolls back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Override
    public void save(Audit audit) {
        su.obvaza.sco.dao.entity.Audit daoAudit = mapper.toDao(audit);
        auditRepository.save(daoAudit);
    }

    @Override
    public <T> String prepareAction(Map<String, T> verifyStatusMap, Predicate<T> predicate) {
        // Only entries whose value passes the predicate count. Keys with no matching enum constant
        // resolve to null and are dropped, and the names follow the map's iteration order.
        String actions = verifyStatusMap.entrySet().stream()
                .filter(entry -> predicate.test(entry.getValue()))
                .map(entry -> VerifyNeededNames.getRuNameByName(entry.getKey()))
                .filter(Objects::nonNull)
                .collect(Collectors.joining(", "));
        return StringUtils.isNotBlank(actions) ? "Подтверждение " + actions : "";
    }

    @Override
    public String prepareAction(List<CashEvent> cashEvents) {
        // Events that need confirmation but whose type has no enum constant are dropped by the
        // null filter, so a list of only such events yields an empty string.
        String actions = cashEvents.stream()
                .filter(CashEvent::needConfirm)
                .map(event -> VerifyNeededNames.getRuNameByEventType(event.eventType()))
                .filter(Objects::nonNull)
                .collect(Collectors.joining(", "));
        return StringUtils.isNotBlank(actions) ? "Подтверждение " + actions : "";
    }

    @Override
    public String getActionFromSignalsByCash(String cashId) {
        List<String> actions = new ArrayList<>();

        // Reads the signals currently held for this cash; each one whose event needs confirmation
        // adds its name, in list order.
        ListSignal<CashEvent> signals = SignalUtil.getCurrentCashEvents(cashId);
        for (ValueSignal<CashEvent> signal : signals.value()) {
            if (signal.value().needConfirm()) {
                actions.add(VerifyNeededNames.getRuNameByEventType(signal.value().eventType()));
            }
        }
        return CollectionUtils.isNotEmpty(actions) ? "Подтверждение " + String.join(", ", actions) : "";
    }

    private enum VerifyNeededNames {
        WEIGHT_VERIFY_NEEDED(ConfirmEventType.WEIGHT, "ошибки контроля веса"),
        AGE_VERIFY_NEEDED(ConfirmEventType.AGE, "возраста покупателя"),
        VISUAL_VERIFY_NEEDED(ConfirmEventType.VISUAL, "визуального контроля"),
        CUSTOMER_EDIT_VERIFY_NEEDED(ConfirmEventType.CUSTOMER_CHANGE, "изменения чека покупателем"),
        DISCOUNT_VERIFY_NEEDED(ConfirmEventType.DISCOUNT, "скидки");

        private final ConfirmEventType eventType;
        private final String ruName;

        VerifyNeededNames(ConfirmEventType eventType, String ruName) {
            this.eventType = eventType;
            this.ruName = ruName;
        }

        public static String getRuNameByEventType(ConfirmEventType eventType) {
            for (VerifyNeededNames value : values()) {
                // Linear scan over the five constants, comparing types by reference; returns null
                // when none matches.
                if (value.eventType == eventType) {
                    return value.ruName;
                }
            }
            return null;
        }

        public static String getRuNameByName(String name) {
            for (VerifyNeededNames value : values()) {
                // The constant's name is lowercased but the argument is not, so
                // "age_verify_needed" matches AGE_VERIFY_NEEDED while "AGE_VERIFY_NEEDED" does
                // not; a null argument never matches.
                if (StringUtils.equals(value.name().toLowerCase(), name)) {
                    return value.ruName;
                }
            }
            return null;
        }
    }
}
