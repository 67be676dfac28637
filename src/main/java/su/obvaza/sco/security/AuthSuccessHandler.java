package su.obvaza.sco.security;

import com.vaadin.flow.spring.security.VaadinSavedRequestAwareAuthenticationSuccessHandler;

import java.io.IOException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;

@Component
public class AuthSuccessHandler extends VaadinSavedRequestAwareAuthenticationSuccessHandler {
    private final SimpleGrantedAuthority serviceRole = new SimpleGrantedAuthority("ROLE_SERVICE");
    private final SimpleGrantedAuthority adminRole = new SimpleGrantedAuthority("ROLE_ADMIN");

    /**
     * Lets the redirect logic use the request's Referer header.
     */
    public AuthSuccessHandler() {
        setUseReferer(true);
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
                                        HttpServletResponse response, Authentication authentication)
            throws IOException, ServletException {
        // SERVICE wins over ADMIN. With neither role, the redirect goes to the bare context path.
        String redirectURL = request.getContextPath();
        if (authentication.getAuthorities().contains(serviceRole)) {
            redirectURL = redirectURL + "/settings";
        } else if (authentication.getAuthorities().contains(adminRole)) {
            redirectURL = redirectURL + "/control";
        }
        response.sendRedirect(redirectURL);
        super.onAuthenticationSuccess(request, response, authentication);
    }

    /**
     * Makes the parent ignore saved requests and always redirect to the default target URL.
     */
    @Override
    protected boolean isAlwaysUseDefaultTargetUrl() {
        return true;
    }
}
