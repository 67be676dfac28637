package su.obvaza.sco.service.events;

/**
 * Событие проверки лицензии
 *
 * @param errorMessage - текст с ошибкой
 * @param isWarning    - признак того, что ошибка является предупреждением
 */
public record VerifyLicenceEvent(String errorMessage, boolean isWarning) {
}
