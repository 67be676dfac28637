/*
 * Exposes icons from the custom-iconset defined in the bundled script as enum constants, usable
 * wherever Vaadin takes an IconFactory.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.icon.IconFactory;

import java.util.Locale;

@JsModule("./views/icons/iconset.ts")
public enum Iconset implements IconFactory {

    LOGOUT_ICON_BLACK,
    REFRESH_ICON,
    REFRESH_ICON_BLACK,
    APP_LOGO,
    OBVAZA_LOGO,
    SETTINGS_ICON,
    SETTINGS_ICON_BLACK,
    APP_LOGO_WHITE,
    APP_LOGO_BLACK,
    TRASH;

    @Override
    public Icon create() {
        // The icon name is the constant lowercased with a fixed locale, so APP_LOGO_WHITE becomes
        // app_logo_white.
        return new Icon(name().toLowerCase(Locale.ENGLISH));
    }

    public static final class Icon extends com.vaadin.flow.component.icon.Icon {
        Icon(String icon) {
            super("custom-iconset", icon);
        }
    }
}
