/*
 * Builds the web security chain on top of Vaadin's. Static images and the health endpoint are open
 * to all, and the IP-based filter replaces the default anonymous filter. A username/password
 * provider is added before Vaadin's own rules and the login view are applied. The filter and the
 * provider share the session user store, so both ways of signing in fill the same per-user state.
 */
package su.obvaza.sco.config.security;

import com.vaadin.flow.spring.security.VaadinWebSecurity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;

import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.http.client.CashServerApiNoAuthImpl;
import su.obvaza.sco.http.client.CashServerService;
import su.obvaza.sco.view.login.LoginView;

@Configuration
@EnableWebSecurity
public class SecurityConfig extends VaadinWebSecurity {

  @Autowired private CashServerApiNoAuthImpl cashServerApi;
  @Autowired private SessionUserStore sessionUserStore;
  @Autowired private CashServerService cashServerService;
  @Autowired private ClientIpResolver clientIpResolver;

  /**
   * This defaults to false, so IP-based sign-in stays off unless the property is set.
   */
  @Value("${trust.node.authorization:false}")
  private boolean trustNodeAuthorization;

  @Override
  protected void configure(HttpSecurity http) throws Exception {
    // The open matchers are registered before super.configure because Spring Security checks
    // request rules in the order they are declared.
    http.authorizeHttpRequests(
            requests ->
                requests.requestMatchers("/images/**", "/actuator/health").permitAll())
        .anonymous(
            anonymous ->
                anonymous.authenticationFilter(
                    new ScoAssistAnonymousAuthenticationFilter(
                        cashServerService,
                        trustNodeAuthorization,
                        sessionUserStore,
                        clientIpResolver)))
        .authenticationProvider(new ObvazaAuthenticationProvider(cashServerApi, sessionUserStore));

    super.configure(http);
    // setLoginView sends unauthenticated users to LoginView; it runs on the same builder after
    // Vaadin's defaults are in place.
    setLoginView(http, LoginView.class);
    // After a successful form login, AuthSuccessHandler decides what happens next.
    http.formLogin(formLogin -> formLogin.successHandler(new AuthSuccessHandler()));
  }
}
