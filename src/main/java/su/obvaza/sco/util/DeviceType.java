package su.obvaza.sco.util;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import lombok.Getter;

import su.obvaza.sco.view.util.DeviceDetector;

/**
 * Enum для определения типа устройства пользователя на основе ширины экрана.
 * Поддерживает типы: PC (4 колонки), LAPTOP (4 колонки), TABLET (3 колонки), MOBILE (3 колонки).
 */
public enum DeviceType {

    /**
     * PC and LAPTOP override the getter to return 4; TABLET and MOBILE use the field value 3.
     */
    PC(1800, Integer.MAX_VALUE) {
        @Override
        public int getColumnsCount() {
            return 4;
        }
    },
    LAPTOP(1400, 1800) {
        @Override
        public int getColumnsCount() {
            return 4;
        }
    },
    TABLET(601, 1400),
    MOBILE(0, 600),
    ;

    private final int minWidth;
    private final int maxWidth;

    DeviceType(int minWidth, int maxWidth) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
    }

    /**
     * Возвращает тип устройства, соответствующий данной ширине экрана.
     *
     * @param screenWidth ширина экрана в пикселях
     * @return найденный {@link DeviceType} или {@code TABLET} по умолчанию
     */
    public static DeviceType getDeviceTypeByScreenWidth(int screenWidth) {
        // minWidth is inclusive and maxWidth exclusive, so 1800 falls in PC and 1799 in LAPTOP.
        // Constants are tried in declaration order and the first match wins; a width matching no
        // range yields TABLET.
        Optional<DeviceType> deviceType = Arrays.stream(DeviceType.values())
                .filter(device -> device.minWidth <= screenWidth && device.maxWidth > screenWidth)
                .findFirst();
        return deviceType.orElse(TABLET);
    }

    /**
     * Преобразует {@link DeviceDetector.DeviceType} в {@link DeviceType} конфигурации сетки.
     *
     * @param deviceType тип устройства от детектора
     * @return соответствующий {@link DeviceType}
     */
    public static DeviceType of(DeviceDetector.DeviceType deviceType) {
        if (Objects.equals(DeviceDetector.DeviceType.DESKTOP, deviceType)) {
            return PC;
        }
        // Other detector values map by constant name, so a name with no constant here throws
        // IllegalArgumentException, and a null argument throws NullPointerException.
        return DeviceType.valueOf(deviceType.name());
    }

    /**
     * Возвращает количество колонок, которое следует использовать для макета,
     * основанного на этом типе устройства.
     * <p>
     * Значения:
     * <ul>
     *   <li>{@code PC} → 4 колонки</li>
     *   <li>{@code LAPTOP} → 4 колонки</li>
     *   <li>{@code TABLET} → 3 колонки</li>
     *   <li>{@code MOBILE} → 3 колонки</li>
     * </ul>
     *
     * @return количество колонок для сетки
     */
    @Getter
    private final int columnsCount = 3;
}
