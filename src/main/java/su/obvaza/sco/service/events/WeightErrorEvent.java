/*
 * Carries a WeightErrorType for the cash named by scoCashId, stored through BaseEvent with
 * generated accessors.
 */
package su.obvaza.sco.service.events;

import assistant.Assistantmisc.WeightErrorType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeightErrorEvent extends BaseEvent {
    private WeightErrorType errorType;

    public WeightErrorEvent(String scoCashId, WeightErrorType errorType) {
        super(scoCashId);
        this.errorType = errorType;
    }
}
