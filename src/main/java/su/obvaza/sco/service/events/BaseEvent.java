/*
 * A common base holding the scoCashId that each event subclass here passes up through super.
 */
package su.obvaza.sco.service.events;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class BaseEvent {
    private String scoCashId;
}
