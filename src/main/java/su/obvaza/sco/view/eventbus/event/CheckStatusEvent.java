package su.obvaza.sco.view.eventbus.event;

import su.obvaza.sco.domain.CheckStatus;

/**
 * Событие для информации о статусе чека
 */
public record CheckStatusEvent(CheckStatus status,
                               Boolean activePurchase) {

}
