package su.obvaza.sco.domain;

import assistant.Assistantevents;

import lombok.experimental.UtilityClass;

/** CSS colour of a register card's border for the colour the register reports. */
@UtilityClass
public class StatusColor {

    /**
     * A null or unlisted colour returns null, so callers must handle null.
     */
    public String getColor(Assistantevents.StatusColor.Color color) {
        return switch (color) {
            case GREEN -> "var(--basic-green-color)";
            case YELLOW -> "#ffd600";
            case RED -> "var(--soft-red-color)";
            case GREY -> "#d3d3d3";
            case null, default -> null;
        };
    }
}
