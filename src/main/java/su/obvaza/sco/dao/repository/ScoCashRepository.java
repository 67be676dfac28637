/*
 * Queries and updates cash rows by parent, island and the showCash flag, mostly returning ids or
 * entities.
 */
package su.obvaza.sco.dao.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

import su.obvaza.sco.dao.entity.ScoCash;

public interface ScoCashRepository extends JpaRepository<ScoCash, String> {
  List<ScoCash> findByParentId(String parentId);

  /**
   * Returns only the ids of the parent's cashes outside the given collection.
   */
  @Query("SELECT sc.id FROM ScoCash sc WHERE sc.parentId = ?1 AND sc.id NOT IN(?2)")
  List<String> findByParentIdAndIdNotIn(String parentId, Collection<String> ids);

  @Query("SELECT sc.id FROM ScoCash sc WHERE sc.showCash IS TRUE AND islandId = ?1")
  List<String> findIdByShowCashIsTrueAndIslandId(Integer islandId);

  List<ScoCash> findByShowCashIsTrueAndParentIdAndIslandId(String parentId, Integer islandId);

  /**
   * One native statement covers both id sets. Ids in the first set get islandId, and ids found
   * only in the second get null. Example: first {a}, second {b}, island 5 leaves a at 5 and b at
   * null, and an id in both sets gets 5.
   */
  @Modifying
  @Query(
      value =
          "update sco_cash set island_id = (case when id IN(?1) then ?3 else null end) where id IN(?1) or id in(?2)",
      nativeQuery = true)
  void updateCashIslandId(Collection<String> cashIds, Collection<String> otherCashIds, Integer islandId);

  /**
   * True when the parent has at least one cash not assigned to any island.
   */
  boolean existsByParentIdAndIslandIdIsNull(String parentId);

  List<ScoCash> findByShowCashIsTrueAndParentIdIn(Collection<String> parentIds);

  /**
   * Returns null both when the cash has no island and when no cash has that id.
   */
  @Query("SELECT sc.islandId FROM ScoCash sc WHERE sc.id = ?1")
  Integer findIslandIdById(String cashId);
}
