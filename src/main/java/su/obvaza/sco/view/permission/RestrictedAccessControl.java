/*
 * Blocks navigation to views whose class carries RestrictedForRoles. When the current user holds
 * any listed role, the navigation is rerouted to the empty route. Views without the annotation
 * pass through.
 */
package su.obvaza.sco.view.permission;

import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterListener;

import java.util.Arrays;

import org.springframework.stereotype.Component;

import su.obvaza.sco.roles.UserRoleUtils;

@Component
public class RestrictedAccessControl implements BeforeEnterListener {

    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        var restricted = event.getNavigationTarget().getAnnotation(RestrictedForRoles.class);

        if (restricted != null) {
            var restrictedRoles = restricted.value();
            if (UserRoleUtils.hasAnyRoles(Arrays.asList(restrictedRoles))) {
                event.rerouteTo("");
            }
        }
    }
}
