/*
 * Carries an error or help notice for one cash, with its text, identifier, kind and source. The
 * two nested enums limit the kind and the source to fixed sets of values.
 */
package su.obvaza.sco.service.events;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AdditionalStatusEvent extends BaseEvent {
    private String errorText;
    private AdditionalStatusType statusType;
    private SourceType sourceType;
    private String errorId;

    public AdditionalStatusEvent(String scoCashId, String errorText, AdditionalStatusType statusType, SourceType sourceType, String errorId) {
        super(scoCashId);
        this.errorText = errorText;
        this.statusType = statusType;
        this.sourceType = sourceType;
        this.errorId = errorId;
    }

    public enum AdditionalStatusType {
        ERROR,
        HELP
    }
    
    public enum SourceType {
        UNDEFINED,
        LOYALTY
    }
}
