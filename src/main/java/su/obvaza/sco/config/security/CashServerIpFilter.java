/*
 * Servlet filter that lets a request continue only when CashServerAuthService accepts its origin,
 * and otherwise ends it with a 403 JSON error body.
 */
package su.obvaza.sco.config.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.filter.OncePerRequestFilter;

@Slf4j
@RequiredArgsConstructor
public class CashServerIpFilter extends OncePerRequestFilter {

    private final CashServerAuthService authService;

    @Override
    protected void doFilterInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain filterChain
    ) throws ServletException, IOException {

        if (!authService.checkAuth(request)) {
            // The log shows the direct peer address, which can differ from the forwarded IP that
            // was actually checked.
            log.warn("Untrusted IP: {}", request.getRemoteAddr());

            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.setContentType("application/json");
            // UTF-8 is set before getWriter is first called, so the writer encodes with it.
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            CustomHttpResponse resp = new CustomHttpResponse("ACCESS_DENIED", "Request origin is not trusted");
            response.getWriter().write(resp.asJsonString());
            response.getWriter().flush();

            // Returning without calling the chain keeps the rejected request away from all later
            // filters and from the endpoint.
            return;
        }

        filterChain.doFilter(request, response);
    }
}
