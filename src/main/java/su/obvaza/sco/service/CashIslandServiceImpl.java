/*
 * Manages the cash islands of a shop. The read methods turn repository projections into CashIsland
 * objects carrying id, name and cash count, and save persists an island and then moves cashes onto
 * or off it. It also remembers which island tab the user selected last, keeping the name
 * Base64-encoded in a browser cookie, so that getLastSelectedTab reads back what
 * setLastSelectedTab wrote.
 */
package su.obvaza.sco.service;

import com.vaadin.flow.server.VaadinService;

import jakarta.servlet.http.Cookie;
import jakarta.transaction.Transactional;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.sco.dao.repository.CashIslandRepository;
import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.CashIslandProjection;
import su.obvaza.sco.domain.mapper.ScoCashToDomainScoCashMapper;

@Slf4j
@Service
public class CashIslandServiceImpl {

    /**
     * Cookie name shared by the getter and the setter below.
     */
    public static final String LAST_SELECTED_TAB = "lastSelectedTab";
    private final ScoCashToDomainScoCashMapper mapper;

    private final CashIslandRepository repository;
    private final ScoCashService scoCashService;

    @Autowired
    public CashIslandServiceImpl(CashIslandRepository repository,
                                 ScoCashService scoCashService,
                                 ScoCashToDomainScoCashMapper mapper) {
        this.repository = repository;
        this.scoCashService = scoCashService;
        this.mapper = mapper;
    }

    public void delete(int id) {
        repository.deleteById(id);
    }

    public List<CashIsland> findByShopId(String shopId) {
        List<CashIslandProjection> islandProjections = repository.findByShopId(shopId);

        return islandProjections.stream()
                .map(item -> new CashIsland(item.getId(), item.getName(), item.getCashesCount()))
                .collect(Collectors.toList());
    }

    public List<CashIsland> findByShopIdWithActiveCashes(String shopId) {
        List<CashIslandProjection> islandProjections = repository.findByShopIdWithActiveCashes(shopId);

        return islandProjections.stream()
                .map(item -> new CashIsland(item.getId(), item.getName(), item.getCashesCount()))
                .collect(Collectors.toList());
    }

    public CashIsland getByShopIdAndName(String shopId, String name) {
        List<CashIslandProjection> islandProjections = repository.findByShopIdAndName(shopId, name);

        // Several rows may share the name; only the first one returned is used, and null means
        // none exists.
        return islandProjections.stream()
                .map(item -> new CashIsland(item.getId(), item.getName(), item.getCashesCount()))
                .findFirst()
                .orElse(null);
    }

    @Transactional
    public void save(CashIsland cashIsland, String shopId, Collection<String> cashesIds, Collection<String> cashesToClearIds) {
        su.obvaza.sco.dao.entity.CashIsland dao = mapper.toDao(cashIsland);
        dao.setShopId(shopId);

        // The island is saved first because its id, which is generated for a new island, is the id
        // the cashes are pointed at. Both steps run in one transaction.
        su.obvaza.sco.dao.entity.CashIsland saved = repository.save(dao);
        scoCashService.updateCashIslandId(cashesIds, cashesToClearIds, saved.getId());
    }

    public String getLastSelectedTab() {
        // Returns null outside a Vaadin request, when the request has no cookies or no matching
        // cookie, and when the value is not valid Base64 (the error is logged).
        if (VaadinService.getCurrentRequest() == null) {
            return null;
        }
        Cookie[] cookies = VaadinService.getCurrentRequest().getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (LAST_SELECTED_TAB.equals(cookie.getName())) {
                String value = cookie.getValue();
                try {
                    // Decodes what setLastSelectedTab stored, for example "SXNsYW5kIEE=" back to
                    // "Island A".
                    byte[] decodedBytes = Base64.getDecoder().decode(value);
                    return new String(decodedBytes, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    log.error(e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }

    public void setLastSelectedTab(String islandName) {
        if (VaadinService.getCurrentRequest() == null) {
            return;
        }
        // Base64 of the UTF-8 bytes keeps spaces and non-ASCII letters out of the raw cookie
        // value; islandName must not be null.
        String encodedValue = Base64.getEncoder().encodeToString(islandName.getBytes(StandardCharsets.UTF_8));
        // No max age is set, so the servlet default applies and the cookie lasts only for the
        // browser session.
        Cookie cookie = new Cookie(LAST_SELECTED_TAB, encodedValue);
        VaadinService.getCurrentResponse().addCookie(cookie);
    }
}
