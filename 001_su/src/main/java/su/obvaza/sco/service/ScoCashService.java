package su.obvaza.sco.service;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import su.obvaza.sco.dao.entity.ScoCash;
import su.obvaza.sco.http.dto.Cash;

/**
 * Interface for working with Sco Cashes.
 */
public interface ScoCashService {

    void updateCash(ScoCash scoCash);

    List<ScoCash> findAll();

    void updateCashes(Collection<Cash> cashes);

    List<ScoCash> findActiveCashesByParentId(String parentId);

    Optional<ScoCash> findCashById(String cashId);

}
