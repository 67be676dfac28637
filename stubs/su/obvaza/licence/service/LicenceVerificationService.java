/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.service;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.licence.objects.LicenceInfo;
import su.obvaza.licence.objects.LicenceInputData;
import su.obvaza.licence.util.LicenceErrorCode;

/**
 * Проверка лицензии. Ключа проверки подписи здесь нет, поэтому ни одна лицензия не принимается:
 * без файла (или с пустым) - LICENCE_NOT_FOUND, с любым содержимым - LICENCE_INVALID.
 */
@Slf4j
public class LicenceVerificationService {

    private final BaseLicenceService licenceService;

    public LicenceVerificationService(BaseLicenceService licenceService) {
        this.licenceService = licenceService;
    }

    public LicenceInfo getLicenceInfo(LicenceInputData licenceInputData) {
        LicenceErrorCode errorCode = StringUtils.isBlank(licenceInputData.getLicence())
                ? LicenceErrorCode.LICENCE_NOT_FOUND
                : LicenceErrorCode.LICENCE_INVALID;
        log.debug("Лицензия {} {} (HID '{}', файл {}) не принята: {}",
                licenceInputData.getApplicationName(), licenceInputData.getApplicationVersion(),
                licenceInputData.getHardwareId(), licenceService.getLicencePath(), errorCode.getErrorText());
        return LicenceInfo.builder()
                .errorCode(errorCode)
                .build();
    }
}
