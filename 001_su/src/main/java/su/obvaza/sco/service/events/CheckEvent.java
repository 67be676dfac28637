package su.obvaza.sco.service.events;

import assistant.Assistantevents;

public class CheckEvent extends BaseEvent {
    private Assistantevents.Check check;

    public CheckEvent(String scoCashId, Assistantevents.Check check) {
        super(scoCashId);
        this.check = check;
    }

    public Assistantevents.Check getCheck() {
        return check;
    }

    public void setCheck(final Assistantevents.Check check) {
        this.check = check;
    }
}
