/*
 * Creates the security helper beans: a client IP resolver tied to the nginx host, a trusted-server
 * checker tied to the cash server host, and a BCrypt password encoder.
 */
package su.obvaza.sco.config.security;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

@Configuration
public class SecurityBeanConfig {

  /**
   * The nginx host falls back to the Consul host, and then to localhost when neither property is
   * set.
   */
  @Bean
  public ClientIpResolver clientIpResolver(
      @Value("${su.obvaza.nginx.host:${spring.cloud.consul.host:localhost}}") String nginxHost) {
    return new ClientIpResolver(nginxHost);
  }

  @Bean
  public TrustedServerIpChecker trustedServerIpChecker(@Value("${cs.host:localhost}") String csHost) {
    return new TrustedServerIpChecker(csHost);
  }

  @Bean
  public BCryptPasswordEncoder passwordEncoder() {
    return new BCryptPasswordEncoder();
  }
}
