/*
 * Authentication token for a client known only by IP address; it grants the single anonymous SCO
 * role, which AuthSuccessHandler routes to /control.
 */
package su.obvaza.sco.config.security;

import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;

import su.obvaza.sco.roles.UserRoleUtils;

public final class IpAuthentication extends AbstractAuthenticationToken {

    private final String clientIpAddress;

    public IpAuthentication(String clientIpAddress) {
        super(Collections.singletonList(UserRoleUtils.ANONYMOUS_SCO_ROLE));
        this.clientIpAddress = clientIpAddress;
        // The token is created already authenticated, so no provider has to verify it.
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return clientIpAddress;
    }

    @Override
    public Object getPrincipal() {
        return clientIpAddress;
    }
}
