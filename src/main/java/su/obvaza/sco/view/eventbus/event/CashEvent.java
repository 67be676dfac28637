package su.obvaza.sco.view.eventbus.event;

/**
 * Событие о необходимости подтверждения на кассе
 */
public record CashEvent(ConfirmEventType eventType,
                        boolean needConfirm) {

}
