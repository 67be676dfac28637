/*
 * Settings route whose template root shows the injected cash settings layout; it adds no logic of
 * its own.
 */
package su.obvaza.sco.view.control.tabs;

import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.sco.roles.Role;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.permission.RestrictedForRoles;

@Tag("settings-view")
@Route(value = "settings", layout = MainLayout.class)
@RolesAllowed("ROLE_SERVICE")
@RestrictedForRoles(Role.ROLE_ONLY_VIEW)
@JsModule("./views/settings-view.ts")
@Component
@Scope(value = "request", proxyMode = ScopedProxyMode.NO)
@PageTitle(value = "Obvaza:ConsultantApp")
public class SettingsView extends LitTemplate {

    @Id
    private VerticalLayout root;

    @Autowired
    public SettingsView(CashSettingsLayout cashSettingsLayout) {
        root.add(cashSettingsLayout);
    }

}
