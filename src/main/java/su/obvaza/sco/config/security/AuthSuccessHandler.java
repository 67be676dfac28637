/*
 * Sends a freshly authenticated user to a page chosen from their granted roles, then lets the
 * Vaadin parent handler run its own success handling.
 */
package su.obvaza.sco.config.security;

import com.vaadin.flow.spring.security.VaadinSavedRequestAwareAuthenticationSuccessHandler;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collection;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

import su.obvaza.sco.roles.UserRoleUtils;

@Slf4j
public final class AuthSuccessHandler extends VaadinSavedRequestAwareAuthenticationSuccessHandler {

    public AuthSuccessHandler() {
        setUseReferer(true);
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
                                        HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {
        log.debug("OnAuthenticationSuccess {}", authentication);
        // Every target is built on the context path, so it stays under the application's mount
        // point.
        String redirectURL = request.getContextPath();
        Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
        // The checks run in order, so a user holding both an admin and a service role lands on
        // /control; with none of the listed roles the redirect goes to the bare context path.
        if (authorities.contains(UserRoleUtils.ADMIN_ROLE)
                || authorities.contains(UserRoleUtils.ANONYMOUS_SCO_ROLE)
                || authorities.contains(UserRoleUtils.ROLE_ONLY_VIEW)
        ) {
            redirectURL += "/control";
        } else if (authorities.contains(UserRoleUtils.SERVICE_ROLE)) {
            redirectURL += "/settings";
        } else if (authorities.contains(UserRoleUtils.REMOTE_CONFIRM_ROLE)) {
            redirectURL += "/remote-control";
        }
        response.sendRedirect(redirectURL);
        super.onAuthenticationSuccess(request, response, authentication);
    }

    @Override
    protected boolean isAlwaysUseDefaultTargetUrl() {
        // Returning true makes the parent handler target the default URL instead of a saved
        // request or the referer.
        return true;
    }
}
