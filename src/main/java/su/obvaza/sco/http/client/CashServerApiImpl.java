package su.obvaza.sco.http.client;

import com.vaadin.flow.spring.annotation.VaadinSessionScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Response;

import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.http.dto.Shop;
import su.obvaza.sco.http.filter.FilteredRequest;
import su.obvaza.sco.http.filter.StringFilter;

/**
 * One instance per Vaadin session, so each UI session gets its own copy of this service.
 */
@Service
@VaadinSessionScope
public class CashServerApiImpl {
    private static final Logger log = LoggerFactory.getLogger(CashServerApiImpl.class);
    private static final String SHORT_CONVERTER_TYPE = "SHORT";
    private static final String PLAIN_CONVERTER_TYPE = "PLAIN";
    private static final String SCO_TYPE = "SST";
    @Autowired
    private CashServerApi cashServerApi;

    /**
     * A null shopId adds no parentId filter, so all SST cashes are returned. Failures are logged
     * and yield an empty list.
     */
    public List<Cash> findScoCashesByShopId(String shopId) {
        List<Cash> cashes = new ArrayList<>();
        try {
            FilteredRequest filteredRequest = new FilteredRequest();
            if (shopId != null) {
                filteredRequest.addFilter("parentId", new StringFilter().addValuesItem(shopId));
            }
            filteredRequest.addFilter("type", new StringFilter().addValuesItem(SCO_TYPE));
            Response<List<Cash>> response = cashServerApi.findCashesByFilteredRequest(filteredRequest, PLAIN_CONVERTER_TYPE).execute();
            if (response.isSuccessful()) {
                cashes = response.body();
            } else {
                log.error("Error while getting cashes by shopId {}.", shopId);
            }
        } catch (IOException e) {
            log.error("Error while getting cashes by shopId {}.", shopId, e);
        }
        return cashes;
    }

    /**
     * Returns an empty list when there are no SST cashes or when either request fails.
     */
    public List<Shop> getShopsWithScoCashes() {
        try {
            List<Cash> cashes = findScoCashes();
            // With no cashes, the shop request is skipped entirely.
            if (CollectionUtils.isNotEmpty(cashes)) {
                // A set keeps each parent id once, even when a shop has several cashes.
                Set<String> shopIds = cashes.stream().map(Cash::getParentId).collect(Collectors.toSet());
                FilteredRequest filteredRequest = new FilteredRequest();
                filteredRequest.addFilter("id", new StringFilter().values(shopIds));
                Response<List<Shop>> response = cashServerApi.findShopsByFilteredRequest(filteredRequest, SHORT_CONVERTER_TYPE).execute();
                if (response.isSuccessful()) {
                    return response.body();
                } else {
                    log.error("Error while getting shops from cash server");
                }
            }
        } catch (IOException e) {
            log.error("Error while getting shops from cash server. ", e);
        }
        return Collections.emptyList();
    }

    /**
     * Fetches SST cashes from all shops. The shop list in getShopsWithScoCashes is derived from
     * their parent ids.
     */
    private List<Cash> findScoCashes() {
        List<Cash> cashes = new ArrayList<>();
        try {
            FilteredRequest filteredRequest = new FilteredRequest();
            filteredRequest.addFilter("type", new StringFilter().addValuesItem(SCO_TYPE));
            Response<List<Cash>> response = cashServerApi.findCashesByFilteredRequest(filteredRequest, SHORT_CONVERTER_TYPE).execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                log.error("Error while getting cashes from cash server");
            }
        } catch (IOException e) {
            log.error("Error while getting cashes from cash server. ", e);
        }
        return cashes;
    }

}
