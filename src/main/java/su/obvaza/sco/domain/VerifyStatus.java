/*
 * Converts assistant verify statuses, given bare or inside an age-verify event, to this enum.
 * WARNING and ERROR carry over. Everything else, null included, becomes OK.
 */
package su.obvaza.sco.domain;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import java.util.Optional;

public enum VerifyStatus {
    OK,
    WARNING,
    ERROR,
    UNDEFINED;

    public static VerifyStatus from(Assistantmisc.VerifyStatus verifyStatus) {
        return switch (verifyStatus) {
            case WARNING -> WARNING;
            case ERROR -> ERROR;
            // OK, null and any other source constant land here, so neither from method ever
            // returns UNDEFINED.
            case null, default -> OK;
        };
    }

    public static VerifyStatus from(Assistantevents.AgeVerify ageVerify) {
        Assistantmisc.VerifyStatus verifyStatus = Optional.ofNullable(ageVerify)
                .map(Assistantevents.AgeVerify::getStatus)
                .orElse(Assistantmisc.VerifyStatus.OK);
        return from(verifyStatus);
    }

}
