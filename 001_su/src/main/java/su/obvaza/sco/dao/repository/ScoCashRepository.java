package su.obvaza.sco.dao.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import su.obvaza.sco.dao.entity.ScoCash;

public interface ScoCashRepository extends JpaRepository<ScoCash, String> {
    List<ScoCash> findByShowCashIsTrueAndParentId(String shopId);

    @Query("SELECT sc.id FROM ScoCash sc WHERE sc.parentId = ?1 AND sc.id NOT IN(?2)")
    List<String> findByParentIdAndIdNotIn(String id, Collection<String> scoCashes);
}
