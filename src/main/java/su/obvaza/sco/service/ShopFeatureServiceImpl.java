/*
 * Passes ShopFeature reads, counts, existence checks and deletes straight to the repository; only
 * saveAll does more, replacing the whole stored set with the given features inside one
 * transaction.
 */
package su.obvaza.sco.service;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import su.obvaza.sco.dao.entity.ShopFeature;
import su.obvaza.sco.dao.repository.ShopFeatureRepository;

@Service
public class ShopFeatureServiceImpl implements ShopFeatureService {
    @Autowired
    private ShopFeatureRepository shopFeatureRepository;

    @Override
    public List<ShopFeature> getAll() {
        return shopFeatureRepository.findAll();
    }

    @Override
    public long getFeatureAmountByNameAndFeatureEndDate(String featureName, LocalDate featureEndDate) {
        return shopFeatureRepository.countByFeatureNameAndFeatureEndDate(featureName, featureEndDate);
    }

    @Transactional
    @Override
    public void saveAll(Collection<ShopFeature> shopFeatures) {
        // Clearing the ids makes every feature a new row rather than an update of a row about to
        // be deleted.
        shopFeatures.forEach(sf -> sf.setId(null));
        shopFeatureRepository.deleteAll();
        // Flushing sends the deletes to the database before the inserts are issued.
        shopFeatureRepository.flush();
        shopFeatureRepository.saveAll(shopFeatures);
    }

    @Override
    public void save(Collection<ShopFeature> shopFeatures) {
        // Unlike saveAll, ids are kept and other rows stay, so a feature that has an id is saved
        // over its stored row.
        shopFeatureRepository.saveAll(shopFeatures);
    }

    @Override
    public boolean isExists(String shopId) {
        return shopFeatureRepository.existsByShopId(shopId);
    }

    @Override
    public void deleteAll() {
        shopFeatureRepository.deleteAll();
    }

    @Override
    public void deleteByShopId(String shopId) {
        shopFeatureRepository.deleteByShopId(shopId);
    }

}
