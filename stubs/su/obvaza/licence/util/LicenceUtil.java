/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.util;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.licence.objects.LicenceInputData;
import su.obvaza.licence.service.BaseLicenceService;

@UtilityClass
public class LicenceUtil {

    /**
     * Сбор данных для проверки лицензии
     *
     * @param licenceService сервис приложения, для которого проверяется лицензия
     * @param licenceString строка лицензии; если пустая, берётся лицензия, сохранённая в системе
     * @return данные для проверки лицензии
     */
    public static LicenceInputData createLicenceData(BaseLicenceService licenceService, String licenceString) {
        String licence = StringUtils.isBlank(licenceString) ? licenceService.getCurrentLicenceString() : licenceString;
        return LicenceInputData.builder()
                .licence(licence)
                .applicationName(licenceService.getApplicationName())
                .applicationVersion(licenceService.getApplicationVersion())
                .hardwareId(licenceService.getHardwareId())
                .build();
    }
}
