/*
 * Mirrors the pending-confirmation flags of one cash's events into the state of a React icon bar.
 * The constructor looks up that cash's event list signal and registers an effect bound to this
 * component. Whenever the list or any event in it changes, each event's needConfirm flag is pushed
 * to the React state key for its type.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.ComponentEffect;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.react.ReactAdapterComponent;
import com.vaadin.signals.ListSignal;
import com.vaadin.signals.ValueSignal;

import java.util.Map;

import org.springframework.web.context.annotation.RequestScope;

import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.eventbus.event.CashEvent;
import su.obvaza.sco.view.eventbus.event.ConfirmEventType;

@Tag("action-icon-layout")
@JsModule("./views/react/components/action-icon-layout.tsx")
@RequestScope
public class ActionIconLayout extends ReactAdapterComponent {

  /**
   * Translates each confirmation type into the state property name that the React module reads.
   */
  private static final Map<ConfirmEventType, String> stateMap = Map.of(
      ConfirmEventType.VISUAL, "visualVerify",
      ConfirmEventType.AGE, "ageVerify",
      ConfirmEventType.WEIGHT, "weightVerify",
      ConfirmEventType.CUSTOMER_CHANGE, "customerChangeVerify",
      ConfirmEventType.DISCOUNT, "discountVerify");

  public ActionIconLayout(String cashId) {
    ListSignal<CashEvent> signals = SignalUtil.getCurrentCashEvents(cashId);
    ComponentEffect.effect(this, () -> {
      // Several events of the same type write the same key, so the last one in list order decides
      // that icon.
      for (ValueSignal<CashEvent> signal: signals.value()) {
        String state = stateMap.get(signal.value().eventType());
        setState(state, signal.value().needConfirm());
      }
    });
  }
}
