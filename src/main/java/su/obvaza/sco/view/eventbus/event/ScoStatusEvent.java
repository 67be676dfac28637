package su.obvaza.sco.view.eventbus.event;

import su.obvaza.sco.domain.ScoStatus;

/**
 * Событие для информации о статусе самокассы
 */
public record ScoStatusEvent(ScoStatus status) {

}
