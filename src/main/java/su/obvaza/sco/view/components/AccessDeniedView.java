/*
 * Serves as the routing error view for AccessDeniedException. It renders a React module inside
 * MainLayout and answers with HTTP 403.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.react.ReactAdapterComponent;
import com.vaadin.flow.router.AccessDeniedException;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.ErrorParameter;
import com.vaadin.flow.router.HasErrorParameter;
import com.vaadin.flow.router.ParentLayout;
import com.vaadin.flow.server.auth.AnonymousAllowed;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.context.annotation.RequestScope;

import su.obvaza.sco.view.MainLayout;

/**
 * Anonymous access is allowed so that users who are not logged in can still be shown the denial
 * page.
 */
@Tag("access-denied-view")
@JsModule("./views/react/access-denied.tsx")
@RequestScope
@AnonymousAllowed
@ParentLayout(MainLayout.class)
public class AccessDeniedView extends ReactAdapterComponent
    implements HasErrorParameter<AccessDeniedException> {

  @Override
  public int setErrorParameter(
      BeforeEnterEvent beforeEnterEvent, ErrorParameter errorParameter) {
    // The event and error parameter are ignored; only the status code is decided here, and the
    // React module draws the page.
    return HttpServletResponse.SC_FORBIDDEN;
  }
}
