/*
 * Supplies the UI with the shops and cashes the current user may work with, and remembers the last
 * selected shop in a browser cookie. One instance lives per Vaadin session, behind a class proxy
 * so singleton beans can inject it. The cash list comes from CashServer, looked up by the session
 * username for anonymous SCO users and in full otherwise. Hidden cashes can be filtered out using
 * the locally stored ScoCash flags, and the remaining parent ids are resolved to shops, optionally
 * narrowed by the licence service.
 */
package su.obvaza.sco.service;

import com.vaadin.flow.server.VaadinService;

import jakarta.servlet.http.Cookie;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.domain.mapper.ShopToDomainShopMapper;
import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.http.client.CashServerService;
import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.roles.UserRoleUtils;

@Service
@RequiredArgsConstructor
@Scope(value = "vaadin-session", proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ShopService {

    private static final String CURRENT_SHOP = "currentShopId";

    private final CashServerService cashServerService;
    private final ShopsLicenceCheckingService shopsLicenceCheckingService;
    private final SessionUserStore sessionUserStore;
    private final ShopToDomainShopMapper mapper;
    private final ScoCashService scoCashService;

    public List<Shop> getShopsWithScoCashes(boolean onlyVisibleCashes) {
        var cashes = getCashes();
        var filteredCashes = cashes.stream()
                .filter(cash -> !onlyVisibleCashes || hiddenCashFilter(cash.getId()))
                .toList();
        // A set, so a shop with several cashes is requested only once.
        Set<String> shopIds = filteredCashes.stream()
                .map(Cash::getParentId).collect(Collectors.toSet());
        return mapper.toDomain(cashServerService.findShopsByShopIds(shopIds, isAnonymousAuth()));
    }

    public List<Shop> getShopsWithScoCashes() {
        return getShopsWithScoCashes(false);
    }

    /**
     * In licence mode the shop list is further narrowed by the licence service.
     */
    public List<Shop> getAvailableShops(boolean licenceMode, boolean excludeHiddenCashes) {
        return licenceMode ? getAvailableLicencedShops(excludeHiddenCashes)
                : getShopsWithScoCashes(excludeHiddenCashes);
    }

    public List<Cash> findScoCashesByShopId(String shopId) {
        return cashServerService.findScoCashesByShopId(shopId, isAnonymousAuth());
    }

    public List<Shop> getAvailableLicencedShops() {
        List<Shop> shops = getShopsWithScoCashes(false);
        return shopsLicenceCheckingService.getAvailableLicencedShops(shops);
    }

    public List<Shop> getAvailableLicencedShops(boolean excludeHiddenCashes) {
        List<Shop> shops = getShopsWithScoCashes(excludeHiddenCashes);
        return shopsLicenceCheckingService.getAvailableLicencedShops(shops);
    }

    public String getLastSelectedShop() {
        // Returns null when there is no current request, no cookies or no matching cookie, and an
        // empty string when the cookie value is not valid Base64.
        if (VaadinService.getCurrentRequest() == null) {
            return null;
        }
        Cookie[] cookies = VaadinService.getCurrentRequest().getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (CURRENT_SHOP.equals(cookie.getName())) {
                String value = cookie.getValue();
                try {
                    byte[] decodedBytes = Base64.getDecoder().decode(value);
                    return new String(decodedBytes, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return "";
                }
            }
        }
        return null;
    }

    public void setLastSelectedShop(String shopId) {
        // Base64 of the UTF-8 bytes keeps the cookie value plain ASCII, so shop id 42 is stored as
        // NDI=. A null shopId throws NullPointerException.
        String encodedValue = Base64.getEncoder().encodeToString(shopId.getBytes(StandardCharsets.UTF_8));
        Cookie cookie = new Cookie(CURRENT_SHOP, encodedValue);
        // Outside a request there is no response, and the cookie is silently not set.
        if (VaadinService.getCurrentResponse() != null) {
            VaadinService.getCurrentResponse().addCookie(cookie);
        }
    }

    private List<Cash> getCashes() {
        var anonymousAuth = isAnonymousAuth();
        List<Cash> cashes;
        if (anonymousAuth) {
            // For anonymous users the session username holds the client IP used to look up cashes.
            var clientIp = sessionUserStore.getUsername();
            cashes = cashServerService.findCashesByCashIp(clientIp, true);
        } else {
            cashes = cashServerService.findAllScoCashes(false);
        }
        return cashes;
    }

    private boolean hiddenCashFilter(String cashId) {
        var domainCash = scoCashService.findCashById(cashId);
        // Returns true to keep a cash, either because it is not stored locally or because it is
        // stored with showCash set.
        if (domainCash.isPresent()) {
            return domainCash.map(ScoCash::isShowCash).orElse(false);
        }
        return true;
    }

    private boolean isAnonymousAuth() {
        var roles = sessionUserStore.getRoles();
        // Null or empty roles count as not anonymous.
        if (CollectionUtils.isEmpty(roles)) {
            return false;
        }
        return sessionUserStore.getRoles().contains(UserRoleUtils.ANONYMOUS_SCO_ROLE);
    }

}
