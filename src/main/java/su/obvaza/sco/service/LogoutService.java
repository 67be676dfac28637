package su.obvaza.sco.service;

import com.vaadin.flow.spring.security.AuthenticationContext;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/** Ends the user's session and returns to the login page. */
@Component
@RequiredArgsConstructor
public class LogoutService {

    private final AuthenticationContext authenticationContext;

    public void logout() {
        authenticationContext.logout();
    }
}
