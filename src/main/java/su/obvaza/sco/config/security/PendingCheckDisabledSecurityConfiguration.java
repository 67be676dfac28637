package su.obvaza.sco.config.security;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Exempts {@code /pending-check/**} from authentication when the
 * {@code pending.check.show} property is {@code false} or missing.
 */
@Configuration
@Order(1)
@ConditionalOnProperty(prefix = "pending.check", name = "show", havingValue = "false", matchIfMissing = true)
class PendingCheckDisabledSecurityConfiguration {

    @Bean
    public SecurityFilterChain pendingCheckDisabledFilterChain(HttpSecurity http) throws Exception {
        // Requests outside this matcher fall through to other filter chains.
        http.securityMatcher("/pending-check/**")
                .authorizeHttpRequests(auth -> auth.anyRequest().permitAll())
                .csrf(AbstractHttpConfigurer::disable);
        return http.build();
    }
}
