/*
 * Wraps a PosStatus message with the scoCashId of the cash it reports on, which is stored through
 * BaseEvent.
 */
package su.obvaza.sco.service.events;

import assistant.Assistantevents.PosStatus;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PosStatusEvent extends BaseEvent {
    private PosStatus posStatus;

    public PosStatusEvent(String scoCashId, PosStatus posStatus) {
        super(scoCashId);
        this.posStatus = posStatus;
    }
}
