/*
 * Persistence operations for cash orders: bulk save, lookup by device type, shop, user name and
 * island id, and deletion by a list of cash ids.
 */
package su.obvaza.sco.service;

import java.util.List;

import su.obvaza.sco.dao.entity.ScoCashOrder;

public interface ScoCashOrderService {

    void saveCashOrders(List<ScoCashOrder> orders);

    List<ScoCashOrder> getCashOrdersByDeviceAndUserAndShopIdAndIslandId(
            String deviceType, String shopId, String userName, Integer islandId
    );

    void deleteByCashId(List<String> cashIds);

}
