/*
 * Contract for reading, counting, saving and deleting ShopFeature records, both in bulk and per
 * shop id.
 */
package su.obvaza.sco.service;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import su.obvaza.sco.dao.entity.ShopFeature;

public interface ShopFeatureService {
    List<ShopFeature> getAll();

    long getFeatureAmountByNameAndFeatureEndDate(String featureName, LocalDate featureEndDate);

    void saveAll(Collection<ShopFeature> shopFeatures);

    void save(Collection<ShopFeature> shopFeatures);

    boolean isExists(String shopId);

    void deleteAll();

    void deleteByShopId(String shopId);
}
