/*
 * Enables Spring's AspectJ annotation proxies so aspect beans can intercept other beans' methods.
 */
package su.obvaza.sco.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy
public class AopConfig {}
