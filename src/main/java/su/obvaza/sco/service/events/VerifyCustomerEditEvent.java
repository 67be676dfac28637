/*
 * Holds a VerifyStatus for the cash named by scoCashId. It has the same shape as DiscVerifyEvent
 * and VisualVerifyEvent, so only the class type tells them apart.
 */
package su.obvaza.sco.service.events;

import assistant.Assistantmisc.VerifyStatus;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VerifyCustomerEditEvent extends BaseEvent {
    private VerifyStatus verifyStatus;

    public VerifyCustomerEditEvent(String scoCashId, VerifyStatus verifyStatus) {
        super(scoCashId);
        this.verifyStatus = verifyStatus;
    }
}
