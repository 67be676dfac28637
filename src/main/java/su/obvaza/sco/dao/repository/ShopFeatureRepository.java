/*
 * Counts features by name and end date, checks whether a shop has features, and deletes a shop's
 * features, all through Spring Data derived queries.
 */
package su.obvaza.sco.dao.repository;

import java.time.LocalDate;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.transaction.annotation.Transactional;

import su.obvaza.sco.dao.entity.ShopFeature;

public interface ShopFeatureRepository extends JpaRepository<ShopFeature, String> {

  long countByFeatureNameAndFeatureEndDate(String featureName, LocalDate featureEndDate);

  boolean existsByShopId(String shopId);

  /**
   * A derived delete loads the matching entities and removes them one by one, so it needs the
   * transaction declared here.
   */
  @Modifying
  @Transactional
  void deleteByShopId(String shopId);
}
