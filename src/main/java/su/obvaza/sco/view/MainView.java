/*
 * Root route view open to any authenticated user and kept one per UI; it renders nothing itself
 * and only refreshes the recorded device type through DeviceTypeUtils before each entry.
 */
package su.obvaza.sco.view;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import jakarta.annotation.security.PermitAll;

import org.springframework.stereotype.Component;

import su.obvaza.sco.util.DeviceTypeUtils;

@Route("")
@Component
@UIScope
@PermitAll
public class MainView extends Div implements BeforeEnterObserver {

    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        DeviceTypeUtils.updateDeviceType();
    }
}
