/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.util;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum LicenceErrorCode {

    OK("Лицензия действительна"),
    LICENCE_NOT_FOUND("Файл лицензии не найден или пуст"),
    LICENCE_INVALID("Лицензия недействительна: подпись лицензии не подтверждена"),
    MISSING_REQUIRED_FEATURES("Отсутствуют необходимые для лицензии модули");

    private final String errorText;

    public static boolean isOk(LicenceErrorCode errorCode) {
        return errorCode == OK;
    }

    public static boolean isError(LicenceErrorCode errorCode) {
        return !isOk(errorCode);
    }
}
