/*
 * Keeps locally stored ScoCash records in step with cash data from CashServer and with island
 * assignments, and removes cash orders that no longer fit their cash. Domain objects are mapped to
 * and from entities by the injected mapper, while incoming Cash DTOs become entities through
 * ModelMapper. Each path that hides, deletes or moves a cash calls the order service's
 * deleteByCashId for the affected ids; the read methods only map repository results to domain
 * objects.
 */
package su.obvaza.sco.service;

import jakarta.transaction.Transactional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Service;

import su.obvaza.sco.dao.repository.ScoCashRepository;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.mapper.ScoCashToDomainScoCashMapper;
import su.obvaza.sco.http.dto.Cash;

@Slf4j
@Service
@RequiredArgsConstructor
public class ScoCashServiceImpl implements ScoCashService {

    private final ScoCashToDomainScoCashMapper mapper;
    private final ScoCashRepository scoCashRepository;
    private final ModelMapper modelMapper;
    private final ScoCashOrderService orderService;

    @Override
    @Transactional
    public void updateCash(ScoCash scoCash) {
        var dao = mapper.toDao(scoCash);
        // The stored island id is read before saving, so it reflects the state prior to this
        // update. Example: stored 3 with new 5 gives islandId 5, which differs, so the cash's
        // orders are deleted; stored 3 with new null keeps islandId 3 and leaves the orders unless
        // the cash is hidden.
        var islandIdBeforeUpdate = scoCashRepository.findIslandIdById(scoCash.getId());
        var islandId = ObjectUtils.defaultIfNull(scoCash.getIslandId(), islandIdBeforeUpdate);
        scoCashRepository.save(dao);
        // && binds tighter than ||, so orders go when the cash is hidden, or when a non-null
        // island differs from the stored one, including a first assignment where the stored value
        // was null.
        if (!scoCash.isShowCash() || Objects.nonNull(islandId) && !islandId.equals(islandIdBeforeUpdate)) {
            orderService.deleteByCashId(Collections.singletonList(scoCash.getId()));
        }
    }

    /*
     * Коллекция от CashServer всегда содержит кассы одного родителя: неизвестные кассы добавляются,
     * существующие обновляются, отсутствующие в коллекции удаляются
     */

    @Override
    @Transactional
    public void updateCashes(Collection<Cash> cashes) {
        // The collection must be non-empty, since iterator().next() throws NoSuchElementException
        // otherwise, and toMap below throws IllegalStateException on a duplicate id.
        Cash firstCash = cashes.iterator().next();
        String parentId = firstCash.getParentId();

        Map<String, Cash> cashesMap = cashes.stream()
                .collect(Collectors.toMap(Cash::getId, cash -> cash));
        Set<String> scoCashIds = cashesMap.keySet();

        // Example: incoming a, b, c and stored a, d under the parent: d is deleted with its
        // orders, a is known, b and c are inserted, then all three get code and ip.
        List<String> removedOnCashServerCashes = scoCashRepository.findByParentIdAndIdNotIn(parentId, scoCashIds);

        if (CollectionUtils.isNotEmpty(removedOnCashServerCashes)) {
            log.info("Delete sco cashes with ids: {}, removed on CashServer", removedOnCashServerCashes);
            scoCashRepository.deleteAllById(removedOnCashServerCashes);
            orderService.deleteByCashId(removedOnCashServerCashes);
        }

        List<su.obvaza.sco.dao.entity.ScoCash> knownCashes = scoCashRepository.findAllById(scoCashIds);
        // No save call follows for these entities, so the parent id change depends on them being
        // tracked by the transaction.
        knownCashes.forEach(scoCash -> scoCash.setParentId(parentId));

        Set<String> knownCashIds = knownCashes.stream().map(su.obvaza.sco.dao.entity.ScoCash::getId)
                .collect(Collectors.toSet());

        List<Cash> notKnownCashes = cashes.stream()
                .filter(item -> !knownCashIds.contains(item.getId()))
                .collect(Collectors.toList());

        insertNewCashes(notKnownCashes);
        // Runs after the insert so the freshly saved cashes are loaded and updated as well.
        updateParam(cashesMap);
    }

    /**
     * Maps each unknown Cash to a new entity marked as visible; saveAll is called even when the
     * list is empty.
     */
    private void insertNewCashes(List<Cash> cashes) {
        List<su.obvaza.sco.dao.entity.ScoCash> scoCashes = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(cashes)) {
            log.info("Found not known sco cashes with ids: {}. Saving them in DB",
                    cashes.stream().map(Cash::getId).collect(Collectors.toList()));
            cashes.forEach(cash -> {
                su.obvaza.sco.dao.entity.ScoCash scoCash = modelMapper.map(cash, su.obvaza.sco.dao.entity.ScoCash.class);
                scoCash.setShowCash(true);
                scoCashes.add(scoCash);
            });
        }
        scoCashRepository.saveAll(scoCashes);
    }

    /**
     * Copies code and ip from the incoming cash onto each stored entity found by id, again without
     * an explicit save.
     */
    private void updateParam(Map<String, Cash> cashesById) {
        scoCashRepository.findAllById(cashesById.keySet()).forEach(item -> {
            Cash cash = cashesById.get(item.getId());
            log.debug("Update param for sco cash with id: {}, param {}", item.getId(), cash);
            item.setCode(cash.getCode());
            item.setIp(cash.getIp());
        });
    }

    @Override
    public List<ScoCash> findAll() {
        return mapper.toDomain(scoCashRepository.findAll());
    }

    @Override
    public List<ScoCash> findCashesByParentId(String parentId) {
        return mapper.toDomain(scoCashRepository.findByParentId(parentId));
    }

    @Override
    public List<ScoCash> findActiveCashesByParentIds(Collection<String> parentIds) {
        return mapper.toDomain(scoCashRepository.findByShowCashIsTrueAndParentIdIn(parentIds));
    }

    @Override
    public Optional<ScoCash> findCashById(String scoCashId) {
        return scoCashRepository.findById(scoCashId).map(mapper::toDomain);
    }

    @Override
    public List<ScoCash> findActiveCashesByParentIdAndIslandId(String parentId, Integer cashIslandId) {
        return mapper.toDomain(scoCashRepository.findByShowCashIsTrueAndParentIdAndIslandId(parentId, cashIslandId));
    }

    @Override
    @Transactional
    public void updateCashIslandId(Collection<String> ids, Collection<String> toClearIds, Integer cashIslandId) {
        // With toClearIds given, those are the cashes whose orders go; otherwise it is ids minus
        // the cashes already visible on this island. Example: island 7 holds visible x and y, and
        // ids are x and z, so only z's orders are deleted.
        var replacedCashIds = 
                CollectionUtils.isNotEmpty(toClearIds) 
                                            ? toClearIds.stream().toList() 
                                            : CollectionUtils.subtract(ids, 
                                            scoCashRepository.findIdByShowCashIsTrueAndIslandId(cashIslandId))
                                            .stream().toList();
        // Orders are deleted before the island change is written, within the same transaction.
        orderService.deleteByCashId(replacedCashIds);
        scoCashRepository.updateCashIslandId(ids, toClearIds, cashIslandId);
    }

    @Override
    public boolean existsCashWithoutIslandByParentId(String parentId) {
        return scoCashRepository.existsByParentIdAndIslandIdIsNull(parentId);
    }

}
