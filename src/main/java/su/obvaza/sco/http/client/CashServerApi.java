/*
 * Declares the Retrofit endpoints of the cash server; CashServerClient turns this interface into
 * two proxies, one sending session credentials and one without, and callers run each returned Call
 * synchronously.
 */
package su.obvaza.sco.http.client;

import java.util.List;

import org.springframework.ui.ModelMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.http.dto.Shop;
import su.obvaza.sco.http.dto.User;
import su.obvaza.sco.http.filter.FilteredRequest;

public interface CashServerApi {

    /**
     * The filter travels as the JSON body and converterType as a query parameter; the shown
     * callers pass either SHORT or PLAIN.
     */
    @POST("v2/shops/find")
    Call<List<Shop>> findShopsByFilteredRequest(@Body FilteredRequest filteredRequest,
                                                @Query("converterType") String converterType);

    @POST("v2/cashes/find")
    Call<List<Cash>> findCashesByFilteredRequest(@Body FilteredRequest filteredRequest,
                                                 @Query("converterType") String converterType);

    @POST("v2/login")
    Call<User> login(@Body User user);

    @GET("system/info")
    Call<ModelMap> getCsSystemInfo();
}
