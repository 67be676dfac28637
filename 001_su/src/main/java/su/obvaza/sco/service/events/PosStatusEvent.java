package su.obvaza.sco.service.events;

import assistant.Assistantevents;

public class PosStatusEvent extends BaseEvent {
    private Assistantevents.PosStatus posStatus;

    public PosStatusEvent(String scoCashId, Assistantevents.PosStatus posStatus) {
        super(scoCashId);
        this.posStatus = posStatus;
    }

    public Assistantevents.PosStatus getPosStatus() {
        return posStatus;
    }

    public void setPosStatus(final Assistantevents.PosStatus posStatus) {
        this.posStatus = posStatus;
    }
}
