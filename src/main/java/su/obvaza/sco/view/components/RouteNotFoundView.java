/*
 * Error view that Vaadin's router shows when navigation raises NotFoundException. The page itself
 * is a React component rendered inside MainLayout. It is request-scoped, open to any authenticated
 * user under @PermitAll, and reports HTTP 404.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.react.ReactAdapterComponent;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.ErrorParameter;
import com.vaadin.flow.router.HasErrorParameter;
import com.vaadin.flow.router.NotFoundException;
import com.vaadin.flow.router.ParentLayout;

import jakarta.annotation.security.PermitAll;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.context.annotation.RequestScope;

import su.obvaza.sco.view.MainLayout;

@Tag("route-not-found-view")
@JsModule("./views/react/route-not-found.tsx")
@RequestScope
@PermitAll
@ParentLayout(MainLayout.class)
public class RouteNotFoundView extends ReactAdapterComponent implements HasErrorParameter<NotFoundException> {
    @Override
    public int setErrorParameter(BeforeEnterEvent beforeEnterEvent, ErrorParameter errorParameter) {
        // Only the status code is set; the error parameter is not passed on to the page.
        return HttpServletResponse.SC_NOT_FOUND;
    }
}
