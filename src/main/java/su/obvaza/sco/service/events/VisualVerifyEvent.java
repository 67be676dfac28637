/*
 * Holds a VerifyStatus for the cash named by scoCashId. Only its class type distinguishes it from
 * the other VerifyStatus events.
 */
package su.obvaza.sco.service.events;

import assistant.Assistantmisc.VerifyStatus;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VisualVerifyEvent extends BaseEvent {
    private VerifyStatus verifyStatus;

    public VisualVerifyEvent(String scoCashId, VerifyStatus verifyStatus) {
        super(scoCashId);
        this.verifyStatus = verifyStatus;
    }
}
