package su.obvaza.sco.util;

/**
 * Функциональный интерфейс, определяющий действие, выполняемое при подтверждении диалогового окна.
 */
@FunctionalInterface
public interface ConfirmCallback {

    /**
     * Метод, вызываемый при подтверждении пользователем.
     */
    void onConfirm();
}
