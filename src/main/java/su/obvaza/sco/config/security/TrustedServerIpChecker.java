/*
 * Decides whether an IP string belongs to this machine or to the configured trusted host. The
 * host's addresses are resolved once at construction and kept in a fixed set. isTrusted then
 * parses the caller's string and accepts loopback addresses, any address bound to a local network
 * interface, or a member of that set.
 */
package su.obvaza.sco.config.security;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TrustedServerIpChecker {

  private final Set<InetAddress> trustedAddresses;

  public TrustedServerIpChecker(String trustedServerHost) {
    // If the host cannot be resolved here, the set stays empty for the object's lifetime and only
    // local addresses count as trusted.
    this.trustedAddresses = resolve(trustedServerHost);
  }

  public boolean isTrusted(String ip) {
    try {
      // A name that cannot be resolved yields false instead of an exception.
      InetAddress address = InetAddress.getByName(ip);
      return isLocalAddress(address) || trustedAddresses.contains(address);
    } catch (UnknownHostException e) {
      return false;
    }
  }

  private static Set<InetAddress> resolve(String host) {
    try {
      return Set.of(InetAddress.getAllByName(host));
    } catch (UnknownHostException e) {
      log.error("Unable to resolve host {}", host, e);
      return Set.of();
    }
  }

  private boolean isLocalAddress(InetAddress address) {
    if (address.isLoopbackAddress()) {
      return true;
    }
    try {
      // A non-null interface means the address is assigned to this machine, such as its own LAN
      // address.
      return NetworkInterface.getByInetAddress(address) != null;
    } catch (SocketException e) {
      log.error("Unable to determine whether address {} is local", address, e);
      return false;
    }
  }
}
