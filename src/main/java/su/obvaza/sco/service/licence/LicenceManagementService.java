package su.obvaza.sco.service.licence;

import java.time.LocalDate;

import su.obvaza.licence.objects.LicenceInfo;

/**
 * Manages the stored licence file and verifies the licence against this machine.
 */
public interface LicenceManagementService {

    /**
     * Сохранение файла данных лицензии
     *
     * @param data строка файла данных лицензии
     */
    void saveLicenceFile(String data);

    /**
     * Получить основную информацию о лицензии, в том числе код результата проверки лицензии
     *
     * @return информация о лицензии
     */
    LicenceInfo getCachedValidLicenceInfo();

    /**
     * Получить основную информацию о лицензии, в том числе код результата проверки лицензии
     *
     * @param licenceString строка лицензии для парсинга
     * @return информация о лицензии
     */
    LicenceInfo getLicenceInfo(String licenceString);

    /**
     * Hardware identifier of this machine that the licence is bound to.
     */
    String getHardwareId();

    /**
     * Current date used when checking licence expiry.
     */
    LocalDate getCurrentDate();

}
