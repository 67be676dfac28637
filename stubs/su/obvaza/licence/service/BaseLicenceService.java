/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.HexFormat;
import java.util.Locale;

import su.obvaza.licence.exceptions.LicenceVerificationException;
import su.obvaza.licence.objects.LicenceItem;
import su.obvaza.licence.util.SystemInfoUtil;

/**
 * Приложение, для которого проверяется лицензия.
 */
public abstract class BaseLicenceService {

    public abstract boolean isApplicationVersionCorrect(String serviceVersion, String licenseVersion);

    public abstract void checkFeatures(LicenceItem sourceLicenceItem) throws LicenceVerificationException;

    public abstract String getCurrentLicenceString();

    public abstract String getApplicationName();

    public abstract String getApplicationVersion();

    public abstract String getHardwareId();

    public abstract String getLicencePath();

    public abstract LocalDate getLastBuildDate();

    public abstract LocalDate getCurrentDate();

    /**
     * Идентификатор сервера (HID): SHA-256 от имени хоста, MAC-адресов физических интерфейсов
     * и архитектуры, первые 16 байт в виде XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX
     */
    protected String createProductKey() {
        String systemInfo = SystemInfoUtil.getHostName()
                + "|" + String.join(",", SystemInfoUtil.getMacAddresses())
                + "|" + System.getProperty("os.arch");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(systemInfo.getBytes(StandardCharsets.UTF_8));
            String hex = HexFormat.of().formatHex(digest, 0, 16).toUpperCase(Locale.ROOT);
            return String.join("-", hex.split("(?<=\\G.{4})"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 недоступен", e);
        }
    }
}
