package su.obvaza.sco.view.dialog;

import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.server.VaadinServletRequest;

import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;

/**
 * Диалоговое окно ошибки лицензии
 */
public class LicenceErrorDialog extends ConfirmDialog {

    /** Заголовок окна */
    private static final String HEADER = "Ошибка лицензии!";
    /** Надпись в случае если пользователь может перейти к настройкам лицензии */
    private static final String SERVICE_ROLE_ERROR_TXT = "Проверьте настройки лицензии в сервисном меню";
    /** Надпись в случае если пользователь не может перейти к настройкам лицензии */
    private static final String COMMON_ERROR_TXT = "Обратитесь к администратору";
    /** Надпись на кнопке в случае если пользователь может перейти к настройкам лицензии */
    private static final String SERVICE_ROLE_CONFIRM_TXT = "К настройкам";
    /** Надпись на кнопке в случае если пользователь не может перейти к настройкам лицензии */
    private static final String COMMON_CONFIRM_TXT = "Выход";

    /**
     * Конструктор класса
     * @param hasServiceRole Признак наличия роли у пользователя для доступа к сервисному меню
     * @param withConfirmBtn Признак отображения кнопки подтверждения
     */
    public LicenceErrorDialog(boolean hasServiceRole, boolean withConfirmBtn) {
        super();
        this.setHeader(HEADER);
        this.setText(hasServiceRole ? SERVICE_ROLE_ERROR_TXT : COMMON_ERROR_TXT);
        // The dialog cannot be dismissed with Esc or a cancel button, so the confirm button is the
        // only way out, and without it there is none.
        this.setCloseOnEsc(false);
        this.setCancelable(false);
        if (withConfirmBtn) {
            this.setConfirmButton(hasServiceRole);
        } else {
            // No confirm button is set here, so the dialog is only marked with this style class
            // for layout.
            this.setClassName("no-footer-dialog");
        }
    }

    /**
     * Метод настраивает кнопку подтверждения
     * @param hasServiceRole Признак наличия роли у пользователя для доступа к сервисному меню
     */
    private void setConfirmButton(boolean hasServiceRole) {
        String confirmTxt = hasServiceRole ? SERVICE_ROLE_CONFIRM_TXT : COMMON_CONFIRM_TXT;
        ComponentEventListener<ConfirmDialog.ConfirmEvent> listener = hasServiceRole
                ? serviceRoleConfirmListener()
                : commonConfirmListener();
        super.setConfirmButton(confirmTxt, listener);
    }

    /**
     * Метод возвращает слушатель действий после подтверждения
     * Если у пользователя есть доступ к сервисному меню, то его перебрасывает
     * на страницу ввода лицензии
     *
     * @return ComponentEventListener<ConfirmDialog.ConfirmEvent>
     */
    private static ComponentEventListener<ConfirmDialog.ConfirmEvent> serviceRoleConfirmListener() {
        // The path is relative and loads the whole page again, unlike in-app router navigation.
        return (ComponentEventListener<ConfirmDialog.ConfirmEvent>) event -> UI.getCurrent().getPage().setLocation("licence");
    }

    /**
     * Метод возвращает слушатель действий после подтверждения
     * Если у пользователя нет доступа к сервисному меню, то его разлогинивает и перебрасывает на корневую страницу
     *
     * @return ComponentEventListener<ConfirmDialog.ConfirmEvent>
     */
    private static ComponentEventListener<ConfirmDialog.ConfirmEvent> commonConfirmListener() {
        return (ComponentEventListener<ConfirmDialog.ConfirmEvent>) event -> {
            // The browser follows this location only after the response, so the logout below still
            // runs on the server first.
            UI.getCurrent().getPage().setLocation(".");
            SecurityContextLogoutHandler logoutHandler = new SecurityContextLogoutHandler();
            // Invalidating the session also drops the Vaadin session held in it, so the user
            // returns to the root page unauthenticated.
            logoutHandler.setInvalidateHttpSession(true);
            logoutHandler.logout(VaadinServletRequest.getCurrent().getHttpServletRequest(), null, null);
        };
    }

}
