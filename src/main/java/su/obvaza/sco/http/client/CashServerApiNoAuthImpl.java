/*
 * Wraps the credential-free cash server proxy for login and system-info lookups, runs each call
 * synchronously and turns HTTP or transport failures into logged errors instead of exceptions.
 * Login carries an @Auditable annotation keyed on the user's login, and system info is cached.
 */
package su.obvaza.sco.http.client;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.ui.ModelMap;

import retrofit2.Response;

import su.obvaza.sco.annotations.Auditable;
import su.obvaza.sco.domain.AuditActionType;
import su.obvaza.sco.http.dto.User;

@Slf4j
@Service
public class CashServerApiNoAuthImpl {

    /**
     * With no qualifier, Spring resolves this by the field name, which matches the
     * cashServerApiNoAuth bean that adds only a client address header.
     */
    @Autowired
    private CashServerApi cashServerApiNoAuth;

    @Auditable(
            action = "Пользователь авторизовался в системе",
            actionType = AuditActionType.AUTH,
            userName = "#user.getLogin()"
    )
    public User login(User user) {
        try {
            Response<User> response = cashServerApiNoAuth.login(user).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
            log.error("Error during authorization on cash server");
        } catch (IOException e) {
            log.error("Error during authorization on cash server: ", e);
        }
        // Both a non-2xx reply and an IOException end here, so callers must treat null as a failed
        // login.
        return null;
    }

    @Cacheable(value = "cache", keyGenerator = "customKeyGenerator")
    public ModelMap getCsSystemInfo() {
        // Starts empty so a failure still returns a non-null map, and @Cacheable stores that empty
        // result as well.
        ModelMap csSystemInfo = new ModelMap();
        try {
            Response<ModelMap> response = cashServerApiNoAuth.getCsSystemInfo().execute();
            if (response.isSuccessful()) {
                csSystemInfo = response.body();
            }
        } catch (IOException e) {
            log.error("Error while getting system info from cash server. ", e);
        }
        return csSystemInfo;
    }
}
