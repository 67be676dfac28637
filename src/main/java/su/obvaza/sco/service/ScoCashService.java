/*
 * Contract for reading stored ScoCash records by id, parent or island, syncing them from a
 * collection of Cash objects, and reassigning the island ids of cashes.
 */
package su.obvaza.sco.service;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.http.dto.Cash;

public interface ScoCashService {

    void updateCash(ScoCash cash);

    List<ScoCash> findAll();

    void updateCashes(Collection<Cash> cashes);

    List<ScoCash> findCashesByParentId(String parentId);

    List<ScoCash> findActiveCashesByParentIds(Collection<String> parentIds);

    Optional<ScoCash> findCashById(String scoCashId);

    List<ScoCash> findActiveCashesByParentIdAndIslandId(String parentId, Integer cashIslandId);

    void updateCashIslandId(Collection<String> ids, Collection<String> toClearIds, Integer cashIslandId);

    boolean existsCashWithoutIslandByParentId(String parentId);
}
