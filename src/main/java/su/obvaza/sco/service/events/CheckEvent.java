/*
 * Wraps a Check message together with the scoCashId of its cash, which is set through the
 * BaseEvent constructor.
 */
package su.obvaza.sco.service.events;

import assistant.Assistantevents.Check;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckEvent extends BaseEvent {
    private Check check;

    public CheckEvent(String scoCashId, Check check) {
        super(scoCashId);
        this.check = check;
    }
}
