package su.obvaza.sco.config.security;

import jakarta.servlet.http.HttpServletRequest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Resolves the real client IP address, accounting for reverse proxies.
 * Reads the "X-Forwarded-For" header only when the direct connection comes
 * from a local address or from one of the addresses of the trusted proxy host.
 */
@Slf4j
public final class ClientIpResolver {

    private static final String X_FORWARDED_FOR = "X-Forwarded-For";

    /**
     * Resolved once, in the constructor, so later DNS changes are not picked up. An unresolvable
     * host gives an empty set, and then only local addresses are treated as proxies.
     */
    private final Set<InetAddress> trustedProxyAddresses;

    public ClientIpResolver(final String trustedProxyHost) {
        this.trustedProxyAddresses = resolve(trustedProxyHost);
    }

    public String resolve(HttpServletRequest request) {
        InetAddress remote = parse(request.getRemoteAddr());
        if (remote == null) {
            return "";
        }

        // X-Forwarded-For is honoured only from local or trusted-proxy peers. From any other peer
        // the header is ignored and the socket address is used.
        if (isLocalAddress(remote) || trustedProxyAddresses.contains(remote)) {
            String forwardedIp = extractForwardedIp(request);
            if (forwardedIp != null) {
                log.debug("Request from trusted proxy {}, client IP: {}", remote.getHostAddress(), forwardedIp);
                return forwardedIp;
            }
        }

        return remote.getHostAddress();
    }

    /**
     * Parses the "X-Forwarded-For" header, returning the last IP, the one the trusted proxy appended
     * (entries to its left come from the client), or {@code null} if the header is absent or blank.
     */
    private static String extractForwardedIp(HttpServletRequest request) {
        String header = request.getHeader(X_FORWARDED_FOR);
        if (header == null || header.isBlank()) {
            return null;
        }
        String[] forwardedIps = header.split(",");
        return forwardedIps[forwardedIps.length - 1].trim();
    }

    /**
     * On failure this returns null, and resolve() then answers "".
     */
    private static InetAddress parse(String ip) {
        try {
            return InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            log.error("Unable to parse client ip: {}", ip, e);
            return null;
        }
    }

    private static Set<InetAddress> resolve(String host) {
        try {
            return Arrays.stream(InetAddress.getAllByName(host)).collect(Collectors.toSet());
        } catch (UnknownHostException e) {
            log.error("Unable to resolve remote address: {}", host, e);
            return Collections.emptySet();
        }
    }

    /**
     * Besides loopback, any address bound to one of this host's network interfaces counts as
     * local.
     */
    private boolean isLocalAddress(InetAddress address) {
        if (address.isLoopbackAddress()) {
            return true;
        }
        try {
            return NetworkInterface.getByInetAddress(address) != null;
        } catch (SocketException e) {
            log.error("Unable to determine whether address {} is local", address, e);
            return false;
        }
    }
}
