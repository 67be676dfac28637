package su.obvaza.sco.view.eventbus.event;

/**
 * Событие для информации о запросе помощи
 */
public record HelpEvent(String cashId,
                        boolean needHelp) {

}
