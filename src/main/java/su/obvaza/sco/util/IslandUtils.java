package su.obvaza.sco.util;

import lombok.experimental.UtilityClass;

import su.obvaza.sco.domain.ScoCash;

/**
 * Утилиты для работы с информацией об острове на кассе.
 * <p>
 * Класс предоставляет методы для получения читаемых представлений идентификатора
 * и названия острова.
 */
@UtilityClass
public class IslandUtils {

    /**
     * Возвращает идентификатор острова в виде строки.
     * <p>
     * Если идентификатор отсутствует (null), возвращается строка "Без острова".
     *
     * @param cash объект кассы (не null)
     * @return строковое представление ID острова или "Без острова"
     */
    public static String getIslandId(ScoCash cash) {
        return cash.getIslandId() == null ? Constants.DUMMY_ISLAND_ID : String.valueOf(cash.getIslandId());
    }
}
