package su.obvaza.sco.service.events;

public class AdditionalStatusEvent extends BaseEvent {
    private String errorText;
    private AdditionalStatusType statusType;

    public AdditionalStatusEvent(String scoCashId, String errorText, AdditionalStatusType statusType) {
        super(scoCashId);
        this.errorText = errorText;
        this.statusType = statusType;
    }

    public String getErrorText() {
        return errorText;
    }

    public AdditionalStatusType getStatusType() {
        return statusType;
    }

    public void setErrorText(final String errorText) {
        this.errorText = errorText;
    }

    public void setStatusType(final AdditionalStatusType statusType) {
        this.statusType = statusType;
    }

    public enum AdditionalStatusType {
        ERROR, HELP
    }
}
