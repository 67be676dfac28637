/*
 * Checked licence exception with a warning flag; the one-argument constructor always sets the flag
 * to false, so the exception counts as an error.
 */
package su.obvaza.sco.service.licence.exceptions;

import lombok.Getter;

public class ConsultantAppLicenceException extends Exception {

    @Getter
    private final boolean isWarning;

    public ConsultantAppLicenceException(String message, boolean isWarning) {
        super(message);
        this.isWarning = isWarning;
    }

    public ConsultantAppLicenceException(String message) {
        super(message);
        this.isWarning = false;
    }
}
