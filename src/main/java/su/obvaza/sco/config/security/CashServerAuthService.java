/*
 * Decides whether a request comes from a trusted cash server by resolving its client IP and asking
 * the trusted-IP checker about it; both collaborators come in through the constructor.
 */
package su.obvaza.sco.config.security;

import jakarta.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class CashServerAuthService {
    private final ClientIpResolver clientIpResolver;
    private final TrustedServerIpChecker trustedServerIpChecker;

    public CashServerAuthService(
            ClientIpResolver clientIpResolver,
            TrustedServerIpChecker trustedServerIpChecker
    ) {
        this.clientIpResolver = clientIpResolver;
        this.trustedServerIpChecker = trustedServerIpChecker;
    }

    public boolean checkAuth(final HttpServletRequest request) {

        // Behind a local or trusted proxy this is the last X-Forwarded-For entry; otherwise it is
        // the direct peer address.
        String clientIp = clientIpResolver.resolve(request);

        log.trace("Checking cashserver auth status for {}", clientIp);
        boolean isTrusted = trustedServerIpChecker.isTrusted(clientIp);
        log.trace("Cashserver auth result for {} is {}", clientIp, isTrusted);

        return isTrusted;
    }
}
