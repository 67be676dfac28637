package su.obvaza.sco.service.events;

import assistant.Assistantmisc;

public class WeightErrorEvent extends BaseEvent {
    private Assistantmisc.WeightErrorType errorType;

    public WeightErrorEvent(String scoCashId, Assistantmisc.WeightErrorType errorType) {
        super(scoCashId);
        this.errorType = errorType;
    }

    public Assistantmisc.WeightErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(final Assistantmisc.WeightErrorType errorType) {
        this.errorType = errorType;
    }
}
