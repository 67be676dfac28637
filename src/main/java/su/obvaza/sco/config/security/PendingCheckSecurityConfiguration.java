package su.obvaza.sco.config.security;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.AuthorizationFilter;

@Configuration
@Order(Ordered.HIGHEST_PRECEDENCE)
@ConditionalOnProperty(prefix = "pending.check", name = "show", havingValue = "true")
public class PendingCheckSecurityConfiguration {

    @Bean
    public CashServerAuthService cashServerAuthService(
            ClientIpResolver clientIpResolver,
            TrustedServerIpChecker trustedServerIpChecker) {
        return new CashServerAuthService(clientIpResolver, trustedServerIpChecker);
    }

    /**
     * Security filter chain for the {@code /pending-check/**} endpoint.
     * <p>
     * Lets through only requests whose client IP is trusted, as checked by
     * {@link CashServerIpFilter}; CSRF, request cache, form login and HTTP basic are disabled.
     */
    @Bean
    public SecurityFilterChain pendingCheckFilterChain(
            HttpSecurity http,
            CashServerAuthService authService) throws Exception {

        // Because authorization permits every request, the IP filter placed before
        // AuthorizationFilter is the only check; with form login, HTTP basic and the request cache
        // off, these paths offer no login page or saved-request redirect.
        http.securityMatcher("/pending-check/**")
                .addFilterBefore(new CashServerIpFilter(authService), AuthorizationFilter.class)
                .authorizeHttpRequests(auth -> auth.anyRequest().permitAll())
                .csrf(AbstractHttpConfigurer::disable)
                .requestCache(AbstractHttpConfigurer::disable)
                .formLogin(AbstractHttpConfigurer::disable)
                .httpBasic(AbstractHttpConfigurer::disable);
        return http.build();
    }
}
