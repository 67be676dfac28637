package su.obvaza.sco.service.events;

import assistant.Assistantmisc;

public class VisualVerifyEvent extends BaseEvent {
    private Assistantmisc.VerifyStatus verifyStatus;

    public VisualVerifyEvent(String scoCashId, Assistantmisc.VerifyStatus verifyStatus) {
        super(scoCashId);
        this.verifyStatus = verifyStatus;
    }

    public Assistantmisc.VerifyStatus getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(final Assistantmisc.VerifyStatus verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
