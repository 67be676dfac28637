/*
 * Confirm button for one cash. Its prefix is an ActionIconLayout showing which checks await
 * confirmation, and each click calls the callback's onConfirm.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dependency.CssImport;

import org.springframework.web.context.annotation.RequestScope;

import su.obvaza.sco.util.ConfirmCallback;

@RequestScope
@CssImport("./themes/myapp/remote-control/confirm-button.css")
public class ConfirmButton extends Button {

  public ConfirmButton(String cashId, ConfirmCallback callback) {
    setPrefixComponent(new ActionIconLayout(cashId));
    setText("Подтвердить");
    addClickListener(event -> callback.onConfirm());

    addClassName("confirm-enable");
  }
}
