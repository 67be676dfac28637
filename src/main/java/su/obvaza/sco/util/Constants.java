/*
 * Shared string constants: status and verification key names, drag-and-drop style names, an icon
 * folder path, and the placeholder shown when a cash desk has no island.
 */
package su.obvaza.sco.util;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Constants {
    public static final String CURRENT_STATUS = "current_status";
    public static final String CASH_NAME = "cash_name";
    public static final String VISUAL_VERIFY_NEEDED = "visual_verify_needed";
    public static final String AGE_VERIFY_NEEDED = "age_verify_needed";
    public static final String WEIGHT_VERIFY_NEEDED = "weight_verify_needed";
    public static final String WEIGHT_VERIFY_TEXT = "weight_verify_text";
    public static final String DISCOUNT_VERIFY_NEEDED = "discount_verify_needed";
    public static final String CUSTOMER_EDIT_VERIFY_NEEDED = "customer_edit_verify_needed";
    public static final String CHECK_NEED_TO_BE_CONFIRMED = "check_need_to_be_confirmed";
    public static final String PAYMENT_ERRORS_COUNT = "payment_errors_count";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String LOYALTY_ERROR = "loyalty_error";
    public static final String DROP_AREA_STYLE = "possible-drop-zone";
    public static final String DRAG_START_STYLE = "beginDrag";
    public static final String DROPPED_STYLE = "dropped";
    /**
     * The path ends in a slash, so an icon file name can be appended to it directly.
     */
    public static final String SVG_ICONS_PATH = "themes/myapp/icons/";
    /**
     * IslandUtils.getIslandId uses this text for a null island id, and
     * ScoCashStatus.getCashIslandName uses it for the "нет" island name; both constants hold the
     * same text.
     */
    public static final String DUMMY_ISLAND_NAME = "Без острова";
    public static final String DUMMY_ISLAND_ID = "Без острова";
}
