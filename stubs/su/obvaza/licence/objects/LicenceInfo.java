/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.objects;

import lombok.Builder;
import lombok.Getter;

import su.obvaza.licence.util.LicenceErrorCode;

/**
 * Результат проверки лицензии: код результата и, если лицензия принята, её содержимое.
 */
@Getter
@Builder
public class LicenceInfo {

    private final LicenceItem licenceItem;
    private final LicenceErrorCode errorCode;
}
