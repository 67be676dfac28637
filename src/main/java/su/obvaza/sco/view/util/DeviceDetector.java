package su.obvaza.sco.view.util;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.server.WebBrowser;

public class DeviceDetector {
  public enum DeviceType {
    MOBILE, TABLET, DESKTOP
  }

  public enum ScreenOrientation {
    LANDSCAPE, PORTRAIT
  }

  public interface DeviceDetectionCallback {
    void onDetected(DeviceType deviceType, ScreenOrientation orientation);
  }

  public interface OnOrientationChangeCallback {
    void onOrientationChanged(ScreenOrientation orientation);
  }

  private DeviceDetector() {
    // Utility class
  }

  /**
   * Must run where VaadinSession.getCurrent() is set. deviceDetectionCallback fires twice: at once
   * with a user-agent guess and LANDSCAPE, then again with screen-based values, so it must
   * tolerate the repeat.
   */
  public static void detectDevice(UI ui, DeviceDetectionCallback deviceDetectionCallback, OnOrientationChangeCallback orientationChangeCallback) {
    // Изначально определяем тип устройства по User-Agent
    DeviceType initialDeviceType = getDeviceTypeFromUserAgent();
    ScreenOrientation initialOrientation = ScreenOrientation.LANDSCAPE; // Значение по умолчанию

    // Сообщаем о начальном определении. Если устройство - DESKTOP, этого скорее всего достаточно.
    deviceDetectionCallback.onDetected(initialDeviceType, initialOrientation);

    // Получаем более точные данные от клиента
    ui.getPage().retrieveExtendedClientDetails(details -> {
      // Уточняем тип устройства на основе разрешения экрана
      DeviceType accurateDeviceType = getDeviceType(initialDeviceType, details.getScreenWidth(), details.getScreenHeight());

      // Начальное определение ориентации
      ScreenOrientation accurateOrientation = (details.getScreenWidth() > details.getScreenHeight()) ?
          ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT;

      // Сообщаем о точном определении экрана
      ui.access(() -> deviceDetectionCallback.onDetected(accurateDeviceType, accurateOrientation));
    });

    // Слушатель для отслеживания изменений ориентации при изменении размера окна
    ui.getPage().addBrowserWindowResizeListener(event -> {
      // Equal width and height count as PORTRAIT.
      ScreenOrientation newOrientation = (event.getWidth() > event.getHeight()) ? ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT;
      // Передаем изменения ориентации в коллбэк
      ui.access(() -> orientationChangeCallback.onOrientationChanged(newOrientation));
    });
  }

  private static DeviceType getDeviceTypeFromUserAgent() {
    WebBrowser browser = VaadinSession.getCurrent().getBrowser();
    String userAgent = browser.getBrowserApplication().toLowerCase();

    // Checked before the mobile pattern, because tablet user agents can also contain "android" or
    // "mobile" and would otherwise be classed as MOBILE.
    if (userAgent.contains("ipad") || (userAgent.contains("android") && !userAgent.contains("mobile"))) {
      return DeviceType.TABLET;
    }

    if (userAgent.matches(".*(android|iphone|mobile).*")) {
      return DeviceType.MOBILE;
    }

    return DeviceType.DESKTOP;
  }

  private static DeviceType getDeviceType(DeviceType initialType, int screenWidth, int screenHeight) {
    // Для десктопных устройств нет смысла уточнять по разрешению.
    // Полученное первоначальное значение всегда и является верным.
    if (initialType != DeviceType.DESKTOP) {
      // Для остальных устройств (мобильные и планшеты) расчетное значение
      // дает больше информации, чем User-Agent, из-за возможных различий
      int diagonal = (int) Math.sqrt((double) screenWidth * screenWidth + screenHeight * screenHeight);

      // Example: 1024×768 gives a diagonal of 1280, so TABLET. 390×844 gives 929, so MOBILE. A
      // user-agent tablet can thus become MOBILE, and the reverse.
      if (diagonal > 1000) {
        return DeviceType.TABLET;
      } else {
        return DeviceType.MOBILE;
      }
    }
    return initialType;
  }
}
