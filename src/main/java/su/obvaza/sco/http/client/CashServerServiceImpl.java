/*
 * Builds a FilteredRequest per lookup, each filter naming a field and its allowed string values,
 * and sends it through one of two injected proxies picked by the noAuth flag. Replies are read
 * synchronously; an IOException or non-2xx reply is logged and turned into an empty list, so
 * callers get no exception from the transport. Lookups by cash address are cached per address.
 */
package su.obvaza.sco.http.client;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

import retrofit2.Response;

import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.http.dto.Shop;
import su.obvaza.sco.http.filter.FilteredRequest;
import su.obvaza.sco.http.filter.StringFilter;

@Slf4j
@Service
public class CashServerServiceImpl implements CashServerService {

    /**
     * Sent as the converterType query parameter: SHORT for the full register listing and the shop
     * lookup, PLAIN for the per-shop and per-address register lookups.
     */
    private static final String SHORT_CONVERTER_TYPE = "SHORT";
    private static final String PLAIN_CONVERTER_TYPE = "PLAIN";
    private static final String SCO_TYPE = "SST";
    private static final String HYBRID_TYPE = "HYBRID";
    private static final String POS = "POS";

    private final CashServerApi cashServerApi;
    private final CashServerApi cashServerApiNoAuth;

    /**
     * Both parameters have the same type, so Spring matches them to the cashServerApi and
     * cashServerApiNoAuth beans by parameter name; renaming them breaks that wiring.
     */
    @Autowired
    public CashServerServiceImpl(CashServerApi cashServerApi, CashServerApi cashServerApiNoAuth) {
        this.cashServerApi = cashServerApi;
        this.cashServerApiNoAuth = cashServerApiNoAuth;
    }

    @Override
    public List<Cash> findScoCashesByShopId(String shopId, boolean noAuth) {
        FilteredRequest filteredRequest = new FilteredRequest();
        // The type filter lists both SST and HYBRID, and the parentId filter restricts the result
        // to registers of the given shop.
        filteredRequest.addFilter("type", new StringFilter().addValuesItem(SCO_TYPE).addValuesItem(HYBRID_TYPE));
        filteredRequest.addFilter("parentId", new StringFilter().addValuesItem(shopId));
        return findCashWithFilters(filteredRequest, noAuth, PLAIN_CONVERTER_TYPE);
    }

    @Override
    @Cacheable(value = "cache", key = "#cashIp", unless = "#result.isEmpty()")
    public List<Cash> findCashesByCashIp(String cashIp, boolean noAuth) {
        FilteredRequest filteredRequest = new FilteredRequest();
        filteredRequest.addFilter("type", new StringFilter().addValuesItem(POS).addValuesItem(HYBRID_TYPE));
        filteredRequest.addFilter("ip", new StringFilter().addValuesItem(cashIp));
        return findCashWithFilters(filteredRequest, noAuth, PLAIN_CONVERTER_TYPE);
    }

    @Override
    public List<Cash> findAllScoCashes(boolean noAuth) {
        FilteredRequest filteredRequest = new FilteredRequest();
        filteredRequest.addFilter("type", new StringFilter().addValuesItem(SCO_TYPE).addValuesItem(HYBRID_TYPE));
        // Unlike the per-shop and per-address lookups, the full listing asks for the SHORT
        // converter type.
        return findCashWithFilters(filteredRequest, noAuth, SHORT_CONVERTER_TYPE);
    }

    @Override
    public List<Shop> findShopsByShopIds(Collection<String> shopIds, boolean noAuth) {
        // A null or empty collection returns an empty list without calling the server.
        if (CollectionUtils.isNotEmpty(shopIds)) {
            FilteredRequest filteredRequest = new FilteredRequest();
            filteredRequest.addFilter("id", new StringFilter().values(shopIds));
            return findShopsByFilteredRequest(filteredRequest, noAuth, SHORT_CONVERTER_TYPE);
        }
        return Collections.emptyList();
    }

    private List<Shop> findShopsByFilteredRequest(FilteredRequest filteredRequest, boolean noAuth,
                                                  String converterType) {
        try {
            Response<List<Shop>> response = getResponseShopByFilteredRequest(filteredRequest, noAuth, converterType);
            if (response.isSuccessful()) {
                return response.body();
            }
            log.error("Error while getting shops from cash server with filter {}", filteredRequest);
        } catch (IOException e) {
            log.error("Error while getting shops from cash server. ", e);
        }
        // Reached after a non-2xx reply or an IOException; the empty list makes a failure look the
        // same as a filter that matched no shops.
        return Collections.emptyList();
    }

    private Response<List<Shop>> getResponseShopByFilteredRequest(FilteredRequest filteredRequest, boolean noAuth,
                                                                  String converterType) throws IOException {
        // Both branches send the same request and only the interceptors differ, so noAuth false
        // needs a servlet request on the calling thread.
        if (noAuth) {
            return cashServerApiNoAuth.
                    findShopsByFilteredRequest(filteredRequest, converterType).execute();
        } else {
            return cashServerApi.
                    findShopsByFilteredRequest(filteredRequest, converterType).execute();
        }
    }

    private List<Cash> findCashWithFilters(FilteredRequest filteredRequest, boolean noAuth, String converterType) {
        log.debug("Get cashes by noAuth {} ", noAuth);
        try {
            Response<List<Cash>> response = getResponseCashByFilteredRequest(filteredRequest, noAuth, converterType);
            if (response.isSuccessful()) {
                return response.body();
            }
            log.error("Error while getting cashes from cash server with filter {}", filteredRequest);
        } catch (IOException e) {
            log.error("Error while getting cashes from cash server. ", e);
        }
        return Collections.emptyList();
    }

    private Response<List<Cash>> getResponseCashByFilteredRequest(FilteredRequest filteredRequest, boolean noAuth,
                                                                  String converterType) throws IOException {
        if (noAuth) {
            return cashServerApiNoAuth.
                    findCashesByFilteredRequest(filteredRequest, converterType).execute();
        } else {
            return cashServerApi.
                    findCashesByFilteredRequest(filteredRequest, converterType).execute();
        }
    }
}
