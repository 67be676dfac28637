/*
 * Static helper that opens a Vaadin notification styled with the Lumo error theme in the
 * bottom-end corner for five seconds, returning it so the caller can adjust or close it early.
 */
package su.obvaza.sco.view.control;

import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;

public class ErrorNotification extends Notification {

    public static Notification show(String text) {
        Notification notification = new Notification("");
        notification.setText(text);
        notification.setPosition(Position.BOTTOM_END);
        notification.setDuration(5000);
        notification.addThemeVariants(NotificationVariant.LUMO_ERROR);
        notification.open();
        return notification;
    }
}
