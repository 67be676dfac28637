/*
 * Fixed palette of named colours, each holding a lowercase six-digit hex string with a leading '#'
 * that getHexCode returns.
 */
package su.obvaza.sco.util;

public enum ScoCashColor {
    SNOW              ("#fffafa"),
    PINK              ("#fce4ec"),
    LILAC             ("#f3e5f5"),
    LIGHT_STEEL_BLUE  ("#e8eaf6"),
    SKY_BLUE          ("#e3f2fd"),
    SKY_BLUE_LIGHT    ("#e1f5fe"),
    DARK_GREEN_SEA    ("#e8f5e9"),
    LIGHT_GREEN       ("#f1f8e9"),
    LEMON_CHIFFON     ("#fffde7"),
    PALE_GOLDENROD    ("#fff8e1"),
    MISTY_ROSE        ("#fbe9e7"),
    SILVER            ("#efebe9"),
    LIGHT_GRAY        ("#eceff1");

    /**
     * Set once per constant by the constructor, in CSS form such as "#fffafa".
     */
    private final String hexCode;

    ScoCashColor(String hexCode) {
        this.hexCode = hexCode;
    }

    public String getHexCode() {
        return hexCode;
    }
}
