package su.obvaza.sco.http.client;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Response;

import su.obvaza.sco.http.dto.User;

@Service
public class CashServerApiNoAuthImpl {
    private static final Logger log = LoggerFactory.getLogger(CashServerApiNoAuthImpl.class);
    @Autowired
    private CashServerApi cashServerApiNoAuth;

    public User login(User user) {
        try {
            Response<User> response = cashServerApiNoAuth.login(user).execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                log.error("Error during authorization on cash server");
            }
        } catch (IOException e) {
            log.error("Error during authorization on cash server: ", e);
        }
        return null;
    }

}
