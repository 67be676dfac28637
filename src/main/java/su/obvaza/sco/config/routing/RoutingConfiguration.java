/*
 * Adds a Tomcat engine valve that redirects every request whose URI lacks the configured context
 * path to the same URI under that path, and passes all other requests on unchanged.
 */
package su.obvaza.sco.config.routing;

import jakarta.servlet.ServletException;

import java.io.IOException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RoutingConfiguration {
    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> webServerFactoryCustomizer(
            @Value("${server.servlet.context-path:/consultant-app}")
            String contextPath
    ) {
        return factory -> factory.addEngineValves(new ValveBase() {
            @Override
            public void invoke(Request request, Response response) throws IOException, ServletException {
                if (!request.getRequestURI().startsWith(contextPath)) {
                    String redirectUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + contextPath + request.getRequestURI();
                    response.sendRedirect(redirectUrl);
                } else {
                    // Without this hand-off to the next valve the request would never reach the
                    // application.
                    this.getNext().invoke(request, response);
                }
            }
        });
    }
}
