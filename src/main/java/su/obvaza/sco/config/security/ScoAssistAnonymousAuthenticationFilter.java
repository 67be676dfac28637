/*
 * Gives requests from a registered cash terminal an IP-based authentication, and gives every other
 * request Spring's ordinary anonymous token. When the trust flag is on and the servlet path
 * matches one of the listed patterns, the client address is resolved and looked up through the
 * cash server service. On an exact match, the shared session store gets that address as username
 * and the anonymous SCO role, and an IpAuthentication is returned. Requests that fail either check
 * fall through to the superclass.
 */
package su.obvaza.sco.config.security;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.util.AntPathMatcher;

import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.http.client.CashServerService;
import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.roles.UserRoleUtils;

@Slf4j
public final class ScoAssistAnonymousAuthenticationFilter
    extends AnonymousAuthenticationFilter {

  private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

  private static final List<String> AUTHENTICATION_PATTERNS =
      List.of("/", "/control", "/login", "/settings", "/icons/**");

  private final boolean trustNodeAuthorization;

  private final CashServerService cashServerService;
  private final SessionUserStore sessionUserStore;

  private final ClientIpResolver clientIpResolver;

  public ScoAssistAnonymousAuthenticationFilter(
      final CashServerService cashServerService,
      boolean trustNodeAuthorization,
      SessionUserStore sessionUserStore,
      ClientIpResolver clientIpResolver) {
    // The key "anonymousSco" goes to the superclass for the anonymous tokens it builds on the
    // fallback path.
    super("anonymousSco");
    this.trustNodeAuthorization = trustNodeAuthorization;
    this.cashServerService = cashServerService;
    this.sessionUserStore = sessionUserStore;
    this.clientIpResolver = clientIpResolver;
    log.info("Setting 'trust.node.authorization' is enable: {} ", trustNodeAuthorization);
  }

  @Override
  protected Authentication createAuthentication(HttpServletRequest request) {

    // The && short-circuits, so with the flag off no path check or lookup happens, and the cash
    // server is queried only for the listed pages.
    if (trustNodeAuthorization && isValidPath(request)) {

      log.trace(
          "remoteAddr={}, X-Forwarded-For={}, X-Real-IP={}",
          request.getRemoteAddr(),
          request.getHeader("X-Forwarded-For"),
          request.getHeader("X-Real-IP"));

      String clientIP = clientIpResolver.resolve(request);

      if (isAllowedIP(clientIP)) {
        log.info("Authentication success by ip:{}", clientIP);

        // The store is filled before the token is returned, so later code reading it sees the IP
        // as username and the anonymous SCO role even though no login form was used.
        sessionUserStore.setUsername(clientIP);
        sessionUserStore.setRoles(List.of(UserRoleUtils.ANONYMOUS_SCO_ROLE));

        return new IpAuthentication(clientIP);
      }
    }
    return super.createAuthentication(request);
  }

  private static boolean isValidPath(HttpServletRequest request) {
    String path = request.getServletPath();
    return AUTHENTICATION_PATTERNS.stream()
        .anyMatch(pattern -> PATH_MATCHER.match(pattern, path));
  }

  private boolean isAllowedIP(String clientIP) {
    List<Cash> cashes = cashServerService.findCashesByCashIp(clientIP, true);
    return CollectionUtils.isNotEmpty(cashes) && cashes.stream().anyMatch(cash -> cash.getIp().equals(clientIP));
  }
}
