/*
 * Authenticates a login and password against the cash server and turns the user's rights into
 * Spring roles. A successful login with at least one recognised right stores the credentials and
 * roles in SessionUserStore. It then returns a UsernamePasswordAuthenticationToken whose details
 * hold a Spring Security User built from the same values. Any other outcome yields null, which a
 * ProviderManager treats as this provider not deciding, so other providers may still be tried.
 */
package su.obvaza.sco.config.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.http.client.CashServerApiNoAuthImpl;
import su.obvaza.sco.http.dto.User;
import su.obvaza.sco.http.dto.UserRight;
import su.obvaza.sco.roles.UserRoleUtils;

@Slf4j
public final class ObvazaAuthenticationProvider implements AuthenticationProvider, Serializable {

    private final CashServerApiNoAuthImpl cashServerApi;
    private final SessionUserStore sessionUserStore;

    public ObvazaAuthenticationProvider(final CashServerApiNoAuthImpl cashServerApi,
                                       final SessionUserStore sessionUserStore) {
        this.cashServerApi = cashServerApi;
        this.sessionUserStore = sessionUserStore;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String login = authentication.getName();
        String password = "";

        List<SimpleGrantedAuthority> grandAuthorities = new ArrayList<>();

        // A missing login or missing credentials skip the cash-server call entirely and end in a
        // null result.
        if (login != null && authentication.getCredentials() != null) {
            password = authentication.getCredentials().toString();
            User authorizedUser = cashServerApi.login(User.builder().login(login).password(password).build());
            if (authorizedUser != null) {
                // Each right is checked separately, so one user can end up with several roles, for
                // example both admin and service.
                if (authorizedUser.hasRight(UserRight.SCO_ASSISTANT_RIGHT.getName())) {
                    grandAuthorities.add(UserRoleUtils.ADMIN_ROLE);
                }
                if (authorizedUser.hasRight(UserRight.SCO_ADMINISTRATOR_RIGHT.getName())) {
                    grandAuthorities.add(UserRoleUtils.SERVICE_ROLE);
                }
                if (authorizedUser.hasRight(UserRight.SCO_ASSISTANT_ONLY_VIEW_RIGHT.getName())) {
                    grandAuthorities.add(UserRoleUtils.ROLE_ONLY_VIEW);
                }
                if (authorizedUser.hasRight(UserRight.SCO_ASSISTANT_REMOTE_CONFIRM_RIGHT.getName())) {
                    grandAuthorities.add(UserRoleUtils.REMOTE_CONFIRM_ROLE);
                }
            }
        }

        // Null is returned for a failed login, and also for a user whose login succeeds but who
        // holds none of the four rights.
        if (grandAuthorities.isEmpty()) {
            return null;
        }

        // Reaching this point means login and credentials are both non-null, since roles are only
        // added inside that branch.
        fillSessionUserStore(login, password, grandAuthorities);

        UsernamePasswordAuthenticationToken authenticationToken
                = new UsernamePasswordAuthenticationToken(login, password, grandAuthorities);

        authenticationToken.setDetails(
                org.springframework.security.core.userdetails.User.builder()
                        .username(login)
                        .password(password)
                        .authorities(grandAuthorities)
                        .build()
        );

        return authenticationToken;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Uses equals, so only the exact UsernamePasswordAuthenticationToken class is accepted,
        // not its subclasses.
        return authentication.equals(UsernamePasswordAuthenticationToken.class);
    }

    private void fillSessionUserStore(
            String login,
            String password,
            List<SimpleGrantedAuthority> grandAuthorities
    ) {
        log.info("User with login {} has been authorized", login);
        sessionUserStore.setUsername(login);
        sessionUserStore.setPassword(password);
        sessionUserStore.setRoles(grandAuthorities);
    }

}
