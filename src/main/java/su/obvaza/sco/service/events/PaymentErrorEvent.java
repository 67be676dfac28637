/*
 * Carries a PaymentError message for one cash. The scoCashId is stored by BaseEvent, and both
 * fields have generated getters and setters.
 */
package su.obvaza.sco.service.events;

import assistant.Assistantevents.PaymentError;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PaymentErrorEvent extends BaseEvent {
    private PaymentError paymentError;

    public PaymentErrorEvent(String scoCashId, PaymentError paymentError) {
        super(scoCashId);
        this.paymentError = paymentError;
    }
}
