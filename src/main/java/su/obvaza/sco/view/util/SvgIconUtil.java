/*
 * Builds SvgIcon objects from SVG files under icons/. Each public helper maps its argument to a
 * file name and delegates to getStyledIconByName, which lowercases the name, appends .svg and sets
 * a pixel size only when it is positive.
 */
package su.obvaza.sco.view.util;

import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.dom.Style;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.sco.domain.ScoStatus;

@UtilityClass
public final class SvgIconUtil {

  private static final String CLASSPATH = "icons/";

  public static SvgIcon getIconByName(String fileName) {
    return getStyledIconByName(fileName, 0, 0);
  }

  public static SvgIcon getIconByScoStatus(ScoStatus scoStatus, int width, int height) {
    return getStyledIconByName(scoStatus.name(), width, height);
  }

  public static SvgIcon getIconByCashType(String cashType, int width, int height) {
    return getStyledIconByName(cashType, width, height);
  }

  public static SvgIcon getIconBySslIsExists(boolean sslEsist) {
    return getStyledIconByName(sslEsist ? "ssl_green" : "ssl_red", 0, 0);
  }

  private static SvgIcon getStyledIconByName(String fileName, int width, int height) {
    // A null or empty name becomes an empty base name, giving the path icons/.svg.
    String iconName = "%s.svg".formatted(StringUtils.defaultIfEmpty(fileName, "").toLowerCase());
    String path = "%s%s".formatted(CLASSPATH, iconName);
    SvgIcon icon = new SvgIcon(path);
    Style style = icon.getElement().getStyle();
    // A size of zero or below leaves the style untouched, so the helpers that pass 0 keep the
    // icon's default dimensions.
    if (width > 0) style.setWidth("%spx".formatted(width));
    if (height > 0) style.setHeight("%spx".formatted(height));
    return icon;
  }

}
