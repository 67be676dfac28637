/*
 * When the Vaadin service starts, registers a listener so that every new UI gets the shared
 * RestrictedAccessControl as a before-enter listener, which checks each navigation in that UI.
 */
package su.obvaza.sco.view.permission;

import com.vaadin.flow.server.ServiceInitEvent;
import com.vaadin.flow.server.VaadinServiceInitListener;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class RouteConfiguration implements VaadinServiceInitListener {

    private final RestrictedAccessControl roleBasedAccessControl;


    @Override
    public void serviceInit(ServiceInitEvent event) {
        event.getSource().addUIInitListener(uiInitEvent ->
                uiInitEvent.getUI().addBeforeEnterListener(roleBasedAccessControl));
    }
}
