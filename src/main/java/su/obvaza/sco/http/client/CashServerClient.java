/*
 * Builds two Retrofit proxies of CashServerApi that share one base URL, one logging interceptor
 * and a one-second connect timeout, and differ only in the headers they add. The cashServerApi
 * bean reads the login and password from SessionUserStore and the servlet request's address and
 * session id on every call, so it must run on a thread bound to an HTTP request. The
 * cashServerApiNoAuth bean adds only an address resolved by ClientIpResolver and also works
 * outside a request.
 */
package su.obvaza.sco.http.client;

import jakarta.servlet.http.HttpServletRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import su.obvaza.sco.config.security.ClientIpResolver;
import su.obvaza.sco.http.SessionUserStore;

@Service
public class CashServerClient {

    @Value("${cs.host:127.0.0.1}")
    private String host;

    @Value("${cs.port:38051}")
    private String port;

    private static final String REMOTE_ADDRESS_HEADER = "remoteAddress";
    private static final String SESSION_ID_HEADER = "sessionId";
    private static final String AUTHORIZATION_HEADER = "Authorization";

    private final Interceptor loggingInterceptor;

    /**
     * The logging level comes from configuration, defaulting to BASIC, and this single interceptor
     * instance is shared by both clients.
     */
    public CashServerClient(@Value("${su.obvaza.loggingInterceptor.level:BASIC}")
                            HttpLoggingInterceptor.Level level) {
        this.loggingInterceptor = new HttpLoggingInterceptor().setLevel(level);
    }

    /**
     * Retrofit requires the base URL to end with a slash, so endpoint paths such as v2/login
     * resolve under CSrest/rest/.
     */
    private String getBaseUrl() {
        return String.format("http://%s:%s/CSrest/rest/", host, port);
    }

    private static Interceptor getAuthInterceptor(SessionUserStore sessionUserStore) {
        return chain -> {
            final String login = sessionUserStore.getUsername();
            final String password = sessionUserStore.getPassword();

            // currentRequestAttributes throws IllegalStateException when no request is bound to
            // the thread, so calls through this proxy fail outside a web request; getSession also
            // creates a session if none exists yet.
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                        .getRequest();
            final String remoteAddress = request.getRemoteAddr();
            final String sessionId = request.getSession().getId();

            Request.Builder requestBuilder = chain.request().newBuilder()
                    .addHeader(REMOTE_ADDRESS_HEADER, remoteAddress)
                    .addHeader(SESSION_ID_HEADER, sessionId);

            // Basic authorization is added only when a login is stored; a null or empty login
            // sends the request with just the address and session headers.
            if (StringUtils.isNotEmpty(login)) {
                String credential = Credentials.basic(login, password);
                requestBuilder.addHeader(AUTHORIZATION_HEADER, credential);
            }

            return chain.proceed(requestBuilder.build());
        };
    }

    @Bean
    public CashServerApi cashServerApi(SessionUserStore sessionUserStore) {
        // The logging interceptor is registered before the auth interceptor, so the logged request
        // does not yet carry the address, session and authorization headers.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(1, TimeUnit.SECONDS)
                .addInterceptor(getAuthInterceptor(sessionUserStore))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(CashServerApi.class);
    }

    @Bean
    public CashServerApi cashServerApiNoAuth(ClientIpResolver clientIpResolver) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(chain -> {
                    RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
                    // getRequestAttributes returns null off a request thread, so the pattern match
                    // yields null and the call goes out without the address header.
                    HttpServletRequest httpServletRequest = (attributes instanceof ServletRequestAttributes servletAttributes)
                            ? servletAttributes.getRequest()
                            : null;

                    if (httpServletRequest == null) {
                        return chain.proceed(chain.request());
                    }

                    String remoteAddress = clientIpResolver.resolve(httpServletRequest);
                    Request request = chain.request().newBuilder()
                            .header(REMOTE_ADDRESS_HEADER, remoteAddress)
                            .build();
                    return chain.proceed(request);
                })
                .connectTimeout(1, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(CashServerApi.class);
    }
}
