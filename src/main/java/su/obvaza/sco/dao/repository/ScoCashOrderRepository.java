/*
 * Stores per-user cash orders keyed by user name, cash id and device type. Reads are narrowed by
 * shop and island, and deletes work in bulk by cash id.
 */
package su.obvaza.sco.dao.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

import su.obvaza.sco.dao.entity.ScoCashOrder;
import su.obvaza.sco.dao.entity.ScoCashOrderPK;

public interface ScoCashOrderRepository extends JpaRepository<ScoCashOrder, ScoCashOrderPK> {

  /**
   * A null islandId selects orders whose cash has no island, because = never matches null. Through
   * the LEFT JOIN it also selects orders whose cash row is missing.
   */
  @Query(
      "SELECT sco FROM ScoCashOrder sco LEFT JOIN ScoCash sc ON sc.id = sco.pk.cashId\n"
          + "WHERE sco.pk.userName = ?1 AND sco.shopId = ?2 AND sco.pk.deviceType = ?3 AND (sc.islandId = ?4 OR (sc.islandId IS NULL AND ?4 IS NULL))")
  List<ScoCashOrder> findByUserAndShopIdAndIslandId(
      String userName, String shopId, String deviceType, Integer islandId);

  /**
   * A bulk JPQL delete that bypasses entity lifecycle callbacks. It joins the caller's transaction
   * or starts one when none is active.
   */
  @Modifying
  @Transactional
  @Query("DELETE FROM ScoCashOrder sc WHERE sc.pk.cashId in ?1")
  void deleteAllByCashId(List<String> cashIds);
}
