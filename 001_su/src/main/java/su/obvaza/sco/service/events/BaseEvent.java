package su.obvaza.sco.service.events;

public class BaseEvent {
    private String scoCashId;

    public String getScoCashId() {
        return scoCashId;
    }

    public void setScoCashId(final String scoCashId) {
        this.scoCashId = scoCashId;
    }

    public BaseEvent(final String scoCashId) {
        this.scoCashId = scoCashId;
    }
}
