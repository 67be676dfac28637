/*
 * Reads a shop's cash islands, each with how many ScoCash rows reference it. Results come as
 * projections filled from the id, name and cashesCount aliases.
 */
package su.obvaza.sco.dao.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import su.obvaza.sco.dao.entity.CashIsland;
import su.obvaza.sco.domain.CashIslandProjection;

public interface CashIslandRepository extends JpaRepository<CashIsland, Integer> {

  /**
   * The LEFT JOIN keeps islands that have no cashes, and count(c) counts only joined rows, so such
   * islands appear with cashesCount 0.
   */
  @Query("""
         SELECT isl.id as id, isl.name as name, count(c) as cashesCount
         FROM su.obvaza.sco.dao.entity.CashIsland isl LEFT JOIN su.obvaza.sco.dao.entity.ScoCash c ON isl.id = c.islandId
         WHERE isl.shopId=?1 GROUP BY isl.id, isl.name ORDER BY isl.id
   """)
  List<CashIslandProjection> findByShopId(String shopId);

  /**
   * Putting showCash in the join condition counts only shown cashes. HAVING then drops islands
   * with none, so a name whose island has only hidden cashes returns an empty list.
   */
  @Query("""
         SELECT isl.id as id, isl.name as name, count(c) as cashesCount
         FROM su.obvaza.sco.dao.entity.CashIsland isl LEFT JOIN su.obvaza.sco.dao.entity.ScoCash c ON isl.id = c.islandId AND c.showCash
         WHERE isl.shopId=?1 AND isl.name = ?2 GROUP BY isl.id, isl.name HAVING count(c) > 0 ORDER BY isl.id
   """)
  List<CashIslandProjection> findByShopIdAndName(String shopId, String name);

  /**
   * Same as the query above without the name filter: the shop's islands ordered by id, each with
   * at least one shown cash.
   */
  @Query("""
         SELECT isl.id as id, isl.name as name, count(c) as cashesCount
         FROM su.obvaza.sco.dao.entity.CashIsland isl LEFT JOIN su.obvaza.sco.dao.entity.ScoCash c ON isl.id = c.islandId AND c.showCash
         WHERE isl.shopId=?1 GROUP BY isl.id, isl.name HAVING count(c) > 0 ORDER BY isl.id
   """)
  List<CashIslandProjection> findByShopIdWithActiveCashes(String shopId);
}
