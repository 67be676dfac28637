package su.obvaza.sco.http.client;

import com.vaadin.flow.server.VaadinRequest;
import com.vaadin.flow.spring.annotation.VaadinSessionScope;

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

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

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
    private static final Interceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

    private String getBaseUrl() {
        return String.format("http://%s:%s/CSrest/rest/", host, port);
    }

    private static Interceptor getAuthInterceptor(SessionUserStore sessionUserStore) {
        return chain -> {
            VaadinRequest currentRequest = VaadinRequest.getCurrent();
            String login = sessionUserStore.getUsername();
            String password = sessionUserStore.getPassword();
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .addHeader(REMOTE_ADDRESS_HEADER, currentRequest.getRemoteAddr())
                    .addHeader(SESSION_ID_HEADER, currentRequest.getWrappedSession().getId());
            if (StringUtils.isNotEmpty(login)) {
                String credential = Credentials.basic(login, password);
                requestBuilder.addHeader(AUTHORIZATION_HEADER, credential);
            }
            return chain.proceed(requestBuilder.build());
        };
    }

    @Bean
    @VaadinSessionScope
    public CashServerApi cashServerApi(SessionUserStore sessionUserStore) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(1, TimeUnit.SECONDS)
                .addInterceptor(getAuthInterceptor(sessionUserStore))
                .build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(CashServerApi.class);
    }

    @Bean
    public CashServerApi cashServerApiNoAuth() {
        // login request bodies carry passwords, so only headers are logged here
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
                .connectTimeout(1, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(CashServerApi.class);
    }
}
