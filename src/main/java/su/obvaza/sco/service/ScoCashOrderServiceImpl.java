/*
 * Thin service that hands cash-order persistence to the repository: batch saving, lookup by device
 * type, user, shop and island, and bulk deletion by cash id, which the cash service calls when
 * cashes are hidden, removed or moved to another island.
 */
package su.obvaza.sco.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.sco.dao.entity.ScoCashOrder;
import su.obvaza.sco.dao.repository.ScoCashOrderRepository;

@Service
public class ScoCashOrderServiceImpl implements ScoCashOrderService {

    @Autowired
    private ScoCashOrderRepository scoCashOrderRepository;

    @Override
    public void saveCashOrders(List<ScoCashOrder> orders) {
        scoCashOrderRepository.saveAll(orders);
    }

    @Override
    public List<ScoCashOrder> getCashOrdersByDeviceAndUserAndShopIdAndIslandId(String deviceType, String shopId,
                                                                               String userName, Integer islandId) {
        // The arguments are passed reordered, as user name, shop id, device type and island id.
        return scoCashOrderRepository.findByUserAndShopIdAndIslandId(userName, shopId, deviceType, islandId);
    }

    @Override
    public void deleteByCashId(List<String> cashIds) {
        scoCashOrderRepository.deleteAllByCashId(cashIds);
    }
}
