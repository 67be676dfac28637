package su.obvaza.sco.config.routing;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import lombok.Setter;

/** A request whose context path and servlet path may be set. */
@Setter
public class ServletContextFacadeRequestWrapper extends HttpServletRequestWrapper {
    /**
     * Both fields start as the wrapped request's values. The setters change only what code reading
     * this wrapper sees.
     */
    private String contextPath;
    private String servletPath;

    public ServletContextFacadeRequestWrapper(HttpServletRequest request) {
        super(request);
        this.contextPath = request.getContextPath();
        this.servletPath = request.getServletPath();
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    @Override
    public String getServletPath() {
        return servletPath;
    }
}
