/*
 * Mutable view holder that pairs a cash desk with its boolean property map and current status,
 * plus help and loyalty-error flags, all exposed through Lombok getters and setters.
 */
package su.obvaza.sco.util;

import assistant.Assistantmisc;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.ScoStatus;

/**
 * DTO для передачи состояния кассы в отображении
 */
@Getter
@Setter
public class ScoCashStatus {
    private ScoCash scoCash;
    private Map<String, Boolean> scoCashProperties;
    private ScoStatus currentPosStatus;
    private boolean isNeedHelp;
    private boolean isLoyaltyError;
    /**
     * The same four weight error types as in WeightErrorUtils; because the field is final it gets
     * a getter but no setter.
     */
    private final List<Assistantmisc.WeightErrorType> weightErrorTypesNeedToBeConfirm = List.of(
            Assistantmisc.WeightErrorType.REMOVED,
            Assistantmisc.WeightErrorType.NOT_ADDED,
            Assistantmisc.WeightErrorType.WRONG_WEIGHT,
            Assistantmisc.WeightErrorType.NOT_SCANNED);

    public ScoCashStatus(ScoCash scoCash, Map<String, Boolean> scoCashProperties, ScoStatus currentPosStatus) {
        this.scoCash = scoCash;
        this.scoCashProperties = scoCashProperties;
        this.currentPosStatus = currentPosStatus;
    }

    public String getCashIslandName() {
        // Only the exact name "нет" is replaced; any other value, including null, is returned
        // unchanged.
        return StringUtils.equals("нет", getScoCash().getCashIslandName()) ?
                Constants.DUMMY_ISLAND_NAME :
                getScoCash().getCashIslandName();
    }
}
