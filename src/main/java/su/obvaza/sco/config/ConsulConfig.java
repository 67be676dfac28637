/*
 * Adds sco-assistant-consul.properties from the classpath to the Spring environment as a property
 * source.
 */
package su.obvaza.sco.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:sco-assistant-consul.properties")
public class ConsulConfig {
}
