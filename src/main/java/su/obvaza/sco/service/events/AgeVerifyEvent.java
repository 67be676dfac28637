/*
 * Pairs an AgeVerify message with the scoCashId of the cash it concerns, building on BaseEvent.
 */
package su.obvaza.sco.service.events;

import assistant.Assistantevents.AgeVerify;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AgeVerifyEvent extends BaseEvent {
    private AgeVerify ageVerify;

    public AgeVerifyEvent(String scoCashId, AgeVerify ageVerify) {
        super(scoCashId);
        this.ageVerify = ageVerify;
    }
}
