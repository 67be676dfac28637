package su.obvaza.sco.service.pagination;

import java.util.List;

/**
 * Интерфейс для keyset-пагинации сущностей.
 * Поддерживает навигацию по страницам с учётом только ID (id < lastSeen / id > firstSeen),
 * без использования OFFSET.
 *
 * @param <T> тип сущности
 */
public interface KeySetPaginationService<T> {

    /**
     * Устанавливает размер страницы.
     *
     * @param pageSize новый размер страницы
     */
    void setPageSize(int pageSize);

    /**
     * Сбрасывает состояние пагинации (очищает курсор).
     */
    void reset();

    /**
     * Возвращает первую страницу результатов.
     *
     * @return результат с данными и общим количеством
     */
    PaginationResult<T> firstPage();

    /**
     * Возвращает следующую страницу результатов.
     *
     * @return результат с данными и общим количеством
     */
    PaginationResult<T> nextPage();

    /**
     * Возвращает предыдущую страницу результатов.
     *
     * @return результат с данными и общим количеством
     */
    PaginationResult<T> previousPage();

    /**
     * Обёртка для результата пагинации.
     *
     * @param content      список записей текущей страницы
     * @param totalCount   общее количество записей по условию фильтрации
     * @param pageSize     размер текущей страницы
     * @param <T>          тип сущности
     */
    record PaginationResult<T>(List<T> content, long totalCount, int pageSize) {}
}
