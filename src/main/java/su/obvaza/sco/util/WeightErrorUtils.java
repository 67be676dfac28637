package su.obvaza.sco.util;

import assistant.Assistantmisc;

import java.util.EnumSet;

import lombok.experimental.UtilityClass;

/**
 * Утилитный класс для работы с ошибками взвешивания товара (тип {@link Assistantmisc.WeightErrorType}).
 * <p>
 * Предоставляет методы для определения, требует ли ошибка подтверждения от сотрудника,
 * а также для получения читаемого сообщения об ошибке, соответствующего коду.
 */
@UtilityClass
public class WeightErrorUtils {

    /**
     * Keep this set and the cases in getMessage in step, so every type needing confirmation has a
     * non-empty message.
     */
    private static final EnumSet<Assistantmisc.WeightErrorType> WEIGHT_ERROR_TYPES_TO_CONFIRM = EnumSet.of(Assistantmisc.WeightErrorType.REMOVED,
            Assistantmisc.WeightErrorType.NOT_ADDED,
            Assistantmisc.WeightErrorType.WRONG_WEIGHT,
            Assistantmisc.WeightErrorType.NOT_SCANNED
    );

    /**
     * Определяет, требуется ли подтверждение со стороны пользователя при ошибке взвешивания
     * указанного типа.
     *
     * @param weightErrorType тип ошибки взвешивания (например, {@link Assistantmisc.WeightErrorType#REMOVED})
     * @return {@code true}, если тип ошибки требует подтверждения, иначе {@code false}
     */
    public static boolean isNeedConfirmErrorType(Assistantmisc.WeightErrorType weightErrorType) {
        // EnumSet.contains returns false for null, so a null type counts as not needing
        // confirmation.
        return WEIGHT_ERROR_TYPES_TO_CONFIRM.contains(weightErrorType);
    }

    /**
     * Возвращает читаемое сообщение, соответствующее переданному типу ошибки взвешивания.
     * <p>
     * Сообщение описывает причину ошибки и используется при отображении пользователю.
     *
     * @param weightError тип ошибки взвешивания
     * @return описание ошибки на русском языке или пустая строка, если тип не поддерживается
     */
    public static String getMessage(Assistantmisc.WeightErrorType weightError) {
        // Unlike isNeedConfirmErrorType, switching on a null enum throws NullPointerException;
        // types without a case get an empty string.
        return switch (weightError) {
            case REMOVED -> "Товар был убран с платформы";
            case NOT_ADDED -> "Товар не добавлен";
            case WRONG_WEIGHT -> "Неверный вес товара";
            case NOT_SCANNED -> "В зоне упаковки неотсканированный товар";
            default -> "";
        };
    }
}
