/*
 * Wraps each request and, when its servlet path begins with the configured prefix, moves that
 * prefix from the servlet path onto the context path, then passes the wrapper down the chain in
 * either case.
 */
package su.obvaza.sco.config.routing;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.web.filter.OncePerRequestFilter;

@RequiredArgsConstructor
public class WrapRequestFilter extends OncePerRequestFilter {

    private final String context;

    @Override
    protected void doFilterInternal(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final FilterChain filterChain
    ) throws ServletException, IOException {
        ServletContextFacadeRequestWrapper wrapper = new ServletContextFacadeRequestWrapper(request);
        if (request.getServletPath().startsWith(context)) {
            wrapper.setContextPath(request.getContextPath() + context);
            // For example, prefix /app with an empty context path and servlet path /app/x gives
            // context path /app and servlet path /x, while servlet path /app alone becomes /.
            String newPath = request.getServletPath().substring(context.length());
            if (newPath.isEmpty()) {
                newPath = "/";
            }
            wrapper.setServletPath(newPath);
        }
        filterChain.doFilter(wrapper, response);
    }
}
