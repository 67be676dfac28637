/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.exceptions;

import lombok.Getter;

import su.obvaza.licence.util.LicenceErrorCode;

@Getter
public class LicenceVerificationException extends Exception {

    private final LicenceErrorCode errorCode;

    public LicenceVerificationException(LicenceErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
