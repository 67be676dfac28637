/*
 * Confirmation dialog for one cash desk, listing the checks its current state still needs and
 * reporting the choice through a callback. Two signal effects tie it to that desk: one redraws the
 * list whenever the desk state or the weight error message changes, and the other closes the
 * dialog once a status arrives that is not PURCHASE. open stores the callback and an optional
 * single event to focus on, and redraws before showing.
 */
package su.obvaza.sco.view.dialog;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEffect;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.ListItem;
import com.vaadin.flow.component.html.UnorderedList;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.dom.Style;
import com.vaadin.signals.ValueSignal;

import io.micrometer.common.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import su.obvaza.sco.domain.ScoStatus;
import su.obvaza.sco.util.ConfirmCallback;
import su.obvaza.sco.view.eventbus.CashState;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.eventbus.event.CashEvent;
import su.obvaza.sco.view.eventbus.event.ConfirmEventType;
import su.obvaza.sco.view.eventbus.mapper.CashStateMapper;

public class ConfirmVerifyDialog extends Dialog {

    /**
     * LinkedHashMap keeps insertion order, so in the full list items appear in this fixed order
     * whatever order the events arrive in; event types absent here produce no item there.
     */
    private static final Map<ConfirmEventType, String> CONFIRM_MESSAGES = new LinkedHashMap<>();
    static {
        CONFIRM_MESSAGES.put(ConfirmEventType.AGE, "Проверка возраста покупателя");
        CONFIRM_MESSAGES.put(ConfirmEventType.WEIGHT, "Контроль веса");
        CONFIRM_MESSAGES.put(ConfirmEventType.VISUAL, "Визуальный контроль");
        CONFIRM_MESSAGES.put(ConfirmEventType.DISCOUNT, "Скидка по кнопке");
        CONFIRM_MESSAGES.put(ConfirmEventType.CUSTOMER_CHANGE, "Изменение чека покупателем");
    }

    private final String cashId;
    private final UnorderedList verifyListContainer;
    private ConfirmCallback callback;
    private CashEvent specificEvent; // null - все

    public ConfirmVerifyDialog(String cashId) {
        this.cashId = cashId;
        this.verifyListContainer = createVerifyListContainer();

        getHeader().add(new H3("Подтверждение действия"));
        add(verifyListContainer);
        getFooter().add(createButtons());

        // Реакция на изменения состояния стола
        var cashState = SignalUtil.getCashState(cashId);
        // renderMessage reads the desk state signal and, through suffixMessage, the weight error
        // signal, so a change in either reruns it while the dialog is attached.
        ComponentEffect.effect(this, () -> renderMessage(cashState));

        // Реакция на изменения статуса
        var scoStatusEvent = SignalUtil.getScoStatusEvent(cashId);
        ComponentEffect.effect(this, () -> {
            // A null status value leaves the dialog open.
            if (scoStatusEvent.value() != null && !ScoStatus.PURCHASE.equals(scoStatusEvent.value().status())) {
                close();
            }
        });
    }

    private void renderMessage(ValueSignal<CashState> cashState) {
        verifyListContainer.removeAll();
        verifyListContainer.add(createVerifyMessage(CashStateMapper.toCashEvents(cashState.value()), specificEvent));
    }

    public void open(ConfirmCallback callback, CashEvent specificEvent) {
        this.callback = callback;
        this.specificEvent = specificEvent;
        // для рериндера диалога при его повторном отргрытии
        renderMessage(SignalUtil.getCashState(cashId));
        super.open();
    }

    private static UnorderedList createVerifyListContainer() {
        var unorderedList = new UnorderedList();
        unorderedList.getStyle().setPaddingLeft("1em");
        return unorderedList;
    }

    private Component createButtons() {
        HorizontalLayout buttons = new HorizontalLayout();
        buttons.getStyle().setWidth("100%");
        buttons.getStyle().setDisplay(Style.Display.FLEX);
        buttons.getStyle().setJustifyContent(Style.JustifyContent.SPACE_BETWEEN);
        buttons.add(createCancelButton(), createConfirmButton());
        return buttons;
    }

    private List<Component> createVerifyMessage(List<CashEvent> verifies, CashEvent specificEvent) {
        // Example: events AGE and WEIGHT with specificEvent WEIGHT show only the weight item; with
        // specificEvent VISUAL, which is not current, both items are shown.
        if (specificEvent == null || verifies.stream().noneMatch(v -> v.equals(specificEvent))) {
            return createVerifyMessage(verifies);
        }
        return createVerifyMessage(specificEvent);
    }

    private List<Component> createVerifyMessage(List<CashEvent> verifies) {
        // Duplicate event types collapse in the set, giving one item per type.
        var needConfirms = verifies.stream().map(CashEvent::eventType).collect(Collectors.toSet());
        return CONFIRM_MESSAGES.entrySet().stream().map(entry -> {
            var eventType = entry.getKey();
            String message = entry.getValue();
            // Types that are not needed map to null and are filtered out below.
            return (Component) (needConfirms.contains(eventType) ? new ListItem(message + suffixMessage(eventType)) : null);
        })
            .filter(Objects::nonNull)
            .toList();
    }

    private List<Component> createVerifyMessage(CashEvent verify) {
        // Unlike the full list, an event type missing from the map still gets an item, with empty
        // text plus any suffix.
        return List.of(new ListItem(CONFIRM_MESSAGES.getOrDefault(verify.eventType(), "") + suffixMessage(verify.eventType())));
    }

    private String suffixMessage(ConfirmEventType eventType) {
        // The signal is read for every type, though only the weight check uses the suffix; an
        // error text x becomes " (x)".
        final String errorMessage = SignalUtil.getWeightErrorMessage(cashId).value();
        final String suffix = StringUtils.isNotEmpty(errorMessage) ? " (" + errorMessage + ")" : "";
        return ConfirmEventType.WEIGHT.equals(eventType) ? suffix : "";
    }

    private Component createConfirmButton() {
        final Button confirmButton = new Button();
        confirmButton.setText("Подтвердить");
        confirmButton.setThemeName("primary");
        confirmButton.addClickListener(event -> {
            // callback is null if the dialog was opened through the inherited open(); confirming
            // then only closes it.
            if (callback != null) {
                callback.onConfirm();
            }
            close();
        });
        return confirmButton;
    }

    private Component createCancelButton() {
        final Button cancelButton = new Button();
        cancelButton.setText("Отмена");
        cancelButton.setThemeName("tertiary");
        cancelButton.addClickListener(event -> close());
        return cancelButton;
    }
}
