/*
 * Queries cash registers and shops from the cash server; each noAuth flag chooses between the
 * session-authenticated client and the credential-free one.
 */
package su.obvaza.sco.http.client;

import java.util.Collection;
import java.util.List;

import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.http.dto.Shop;

public interface CashServerService {

    List<Cash> findScoCashesByShopId(String shopId, boolean noAuth);

    List<Cash> findCashesByCashIp(String cashIp, boolean noAuth);

    List<Cash> findAllScoCashes(boolean noAuth);

    List<Shop> findShopsByShopIds(Collection<String> shopIds, boolean noAuth);
}
