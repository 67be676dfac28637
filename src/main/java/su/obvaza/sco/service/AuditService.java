/*
 * Contract for saving audit records and for building a confirmation message that names the checks
 * a cash still needs confirmed, from three different sources.
 */
package su.obvaza.sco.service;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import su.obvaza.sco.domain.Audit;
import su.obvaza.sco.view.eventbus.event.CashEvent;

public interface AuditService {
    void save(Audit audit);

    <T> String prepareAction(Map<String, T> verifyStatusMap, Predicate<T> predicate);

    String prepareAction(List<CashEvent> cashEvents);

    String getActionFromSignalsByCash(String cashId);
}
