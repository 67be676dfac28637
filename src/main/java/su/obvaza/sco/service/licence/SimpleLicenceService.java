/*
 * Supplies the product-specific inputs that BaseLicenceService uses to verify a licence. These are
 * the licence file path and its content, the application name, the major.minor version, the
 * hardware id, the build date and the current date. The current date comes from the cash server's
 * system info and falls back to the local clock. Required features and version compatibility are
 * checked by two overridden hooks.
 */
package su.obvaza.sco.service.licence;

import java.time.LocalDate;
import java.time.ZoneId;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;
import org.springframework.ui.ModelMap;

import su.obvaza.licence.exceptions.LicenceVerificationException;
import su.obvaza.licence.objects.LicenceExtendedFeature;
import su.obvaza.licence.objects.LicenceItem;
import su.obvaza.licence.service.BaseLicenceService;
import su.obvaza.licence.util.LicenceErrorCode;
import su.obvaza.licence.util.LicenceFileUtil;
import su.obvaza.licence.util.SystemInfoUtil;
import su.obvaza.sco.http.client.CashServerApiNoAuthImpl;
import su.obvaza.sco.service.licence.utils.LicenceUtils;

@Slf4j
@Service
public class SimpleLicenceService extends BaseLicenceService {

    private static final String LICENCE_PATH = "/opt/artixcs-consultant-app/licence/licence.li4";
    private static final String TYPE_OF_PRODUCT = "CONSULTANT_APP";
    private static final String FEATURE_NAME = "consultantappshopamount";

    private final String productKey;
    private final BuildProperties buildProperties;
    private final CashServerApiNoAuthImpl cashServerApi;

    public SimpleLicenceService(BuildProperties buildProperties, CashServerApiNoAuthImpl cashServerApi) {
        this.buildProperties = buildProperties;
        this.cashServerApi = cashServerApi;
        // Computed once at construction by the inherited createProductKey, and returned unchanged
        // by getHardwareId afterwards.
        this.productKey = createProductKey();
        log.info("Идентификатор сервера (HID): '{}'", productKey);
        log.info(SystemInfoUtil.getPrettySystemInformation());
    }

    /**
     * Проверка мажорной части версии
     */
    @Override
    public boolean isApplicationVersionCorrect(String serviceVersion, String licenseVersion) {
        // Both versions must be exactly digits, a dot, then digits. For example, "2.5" against
        // "2.9" compares "2" with "2" and passes, while "2.5.1" fails the format check and returns
        // false.
        if (serviceVersion == null || licenseVersion == null
                || isNotValidVersionFormat(licenseVersion) || isNotValidVersionFormat(serviceVersion)) {
            return false;
        }
        String serviceMajorVersion = serviceVersion.split("\\.")[0];
        String licenseMajorVersion = licenseVersion.split("\\.")[0];
        return StringUtils.equals(serviceMajorVersion, licenseMajorVersion);
    }

    private static boolean isNotValidVersionFormat(String licenseVersion) {
        return !licenseVersion.matches("^\\d+\\.\\d+$");
    }

    /**
     * Проверка признаков лицензии
     */
    @Override
    public void checkFeatures(LicenceItem sourceLicenceItem) throws LicenceVerificationException {
        // Passes when at least one extended feature is named FEATURE_NAME, and otherwise throws
        // with MISSING_REQUIRED_FEATURES.
        boolean allFeaturesExists = sourceLicenceItem.getExtendedFeatures().stream()
                .map(LicenceExtendedFeature::getName)
                .anyMatch(featureName -> FEATURE_NAME.equals(featureName));
        if (!allFeaturesExists) {
            throw new LicenceVerificationException(LicenceErrorCode.MISSING_REQUIRED_FEATURES, "Отсутствуют необходимые для лицензии модули (" + FEATURE_NAME + ")");
        }
    }

    /**
     * Строка текущей лицензии, сохраненной в системе
     */
    @Override
    public String getCurrentLicenceString() {
        return LicenceFileUtil.getLicenceFromFile(LICENCE_PATH);
    }

    /**
     * Имя модуля, для которого проверяется лицензия
     */
    @Override
    public String getApplicationName() {
        return TYPE_OF_PRODUCT;
    }

    /**
     * Версия модуля, для которого проверяется лицензия
     */
    @Override
    public String getApplicationVersion() {
        // A null or empty build version becomes an empty string before the major.minor part is
        // extracted.
        String version = StringUtils.defaultIfEmpty(buildProperties.getVersion(), StringUtils.EMPTY);
        return LicenceUtils.extractMajorMinorVersion(version);
    }

    /**
     * Уникальный идентификатор машины в системе
     */
    @Override
    public String getHardwareId() {
        return productKey;
    }

    /**
     * Путь к файлу лицензии на текущей машине
     */
    @Override
    public String getLicencePath() {
        return LICENCE_PATH;
    }

    /**
     * Дата сборки
     */
    @Override
    public LocalDate getLastBuildDate() {
        // Converts the build instant to a date in the JVM's default time zone, so near midnight
        // the result can differ between zones.
        return LocalDate.ofInstant(buildProperties.getTime(), ZoneId.systemDefault());
    }

    @Override
    public LocalDate getCurrentDate() {
        return getCsSystemDate();
    }

    private LocalDate getCsSystemDate() {
        // The local date is the fallback. It is returned when the server reply lacks the date key,
        // or when the call, the cast or the parse throws.
        LocalDate expirationDate = LocalDate.now();
        try {
            String date = "date";
            ModelMap csSystemInfo = cashServerApi.getCsSystemInfo();
            if (csSystemInfo.containsKey(date)) {
                // LocalDate.parse accepts only ISO year-month-day text, so any other form throws
                // and the local date is returned instead.
                expirationDate = LocalDate.parse((String) csSystemInfo.get(date));
            }
            return expirationDate;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return expirationDate;
        }
    }

    public void saveLicenceFile(String data) {
        // Writes to the same LICENCE_PATH that getCurrentLicenceString reads, so the next
        // verification sees the new content.
        LicenceFileUtil.saveLicenceFile(data, LICENCE_PATH);
    }

}
