/*
 * Carries a StatusColor Color value for the cash identified by scoCashId, which is stored through
 * BaseEvent.
 */
package su.obvaza.sco.service.events;

import assistant.Assistantevents.StatusColor.Color;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StatusColorEvent extends BaseEvent {
    private Color color;

    public StatusColorEvent(String scoCashId, Color color) {
        super(scoCashId);
        this.color = color;
    }
}
