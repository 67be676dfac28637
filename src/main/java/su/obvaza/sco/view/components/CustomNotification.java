/*
 * Static helper that builds, opens and returns a notification holding a text span and an inline
 * close button.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

public class CustomNotification extends Notification {

  public static Notification show(String text,
      int duration,
      Position position,
      NotificationVariant notificationVariant) {

    Notification notification = new Notification();
    // Vaadin keeps a notification with zero or negative duration open, so in that case the cross
    // button is the way to dismiss it.
    notification.setDuration(duration);
    notification.setPosition(position);
    notification.addThemeVariants(notificationVariant);

    Button closeButton = new Button(new Icon("lumo", "cross"));
    closeButton.addThemeVariants(ButtonVariant.LUMO_TERTIARY_INLINE);
    // The cross closes the notification that was built here, the same instance that is returned to
    // the caller.
    closeButton.addClickListener(event -> notification.close());

    Span span = new Span(text);
    span.setClassName("notificationSpan");

    HorizontalLayout layout = new HorizontalLayout(span, closeButton);

    notification.add(layout);
    notification.open();

    return notification;
  }
}
