/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.objects;

import lombok.Builder;
import lombok.Getter;

/**
 * Данные для проверки лицензии: строка лицензии и сведения о приложении и машине.
 */
@Getter
@Builder
public class LicenceInputData {

    private final String licence;
    private final String applicationName;
    private final String applicationVersion;
    private final String hardwareId;
}
