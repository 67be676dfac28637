package su.obvaza.sco.service.events;

import assistant.Assistantevents;

public class AgeVerifyEvent extends BaseEvent {
    private Assistantevents.AgeVerify ageVerify;

    public AgeVerifyEvent(String scoCashId, Assistantevents.AgeVerify ageVerify) {
        super(scoCashId);
        this.ageVerify = ageVerify;
    }

    public Assistantevents.AgeVerify getAgeVerify() {
        return ageVerify;
    }

    public void setAgeVerify(final Assistantevents.AgeVerify ageVerify) {
        this.ageVerify = ageVerify;
    }
}
