package su.obvaza.sco.util;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.VaadinSession;

import lombok.experimental.UtilityClass;

import org.springframework.security.core.context.SecurityContextHolder;

import su.obvaza.sco.roles.UserRoleUtils;

/**
 * Утилитный класс для управления определением типа устройства и перенаправлением пользователей
 * в зависимости от их ролей.
 *
 * <p>Используется для адаптации интерфейса под различные устройства (мобильные, планшеты, ПК)
 * и направления пользователей на соответствующие страницы.</p>
 */
@UtilityClass
public class DeviceTypeUtils {

    /**
     * Обновляет тип устройства пользователя и перенаправляет его на соответствующую страницу.
     *
     * <p>Если тип устройства не определён, выполняется клиентский запрос для его установки
     * на основе ширины окна браузера. В дальнейшем перенаправление происходит в зависимости
     * от ролей пользователя.</p>
     */
    public static void updateDeviceType() {
        if (VaadinSession.getCurrent().getAttribute(DeviceType.class) == null) {
            UI.getCurrent().accessSynchronously(() ->
                    UI.getCurrent().getPage().retrieveExtendedClientDetails(evt -> {
                VaadinSession.getCurrent().setAttribute(DeviceType.class, DeviceType.getDeviceTypeByScreenWidth(evt.getWindowInnerWidth()));
                UserRoleUtils.redirect(SecurityContextHolder.getContext().getAuthentication().getAuthorities());
            }));
        } else {
            UserRoleUtils.redirect(SecurityContextHolder.getContext().getAuthentication().getAuthorities());
        }
    }
}
