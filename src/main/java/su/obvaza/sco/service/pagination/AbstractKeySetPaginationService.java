package su.obvaza.sco.service.pagination;

import java.util.List;

/**
 * Абстрактный базовый сервис для keyset-пагинации.
 *
 * <p>Keyset-пагинация позволяет эффективно переключаться между страницами данных без OFFSET-сдвига,
 * используя сравнение по полю ID (например, id < lastSeen для следующей страницы или id > lastSeen для предыдущей).</p>
 *
 * <p>Класс реализует общую логику управления состоянием курсора и делегирует конкретные операции загрузки и подсчёта
 * абстрактным методам, которые должны быть реализованы в подклассах.</p>
 *
 * @param <T> тип сущности, для которой выполняется пагинация
 */
public abstract class AbstractKeySetPaginationService<T> implements KeySetPaginationService<T> {
    /** Размер страницы по умолчанию — 10 записей. */
    protected int pageSize = 10;
    /** ID последней записи на текущей странице — используется как граница для перехода вперёд (id < lastSeenIdForward). */
    protected Integer lastSeenIdForward = null;
    /** ID первой записи на текущей странице — используется как граница для перехода назад (id > lastSeenIdBackward). */
    protected Integer lastSeenIdBackward = null;

    /**
     * Устанавливает новый размер страницы и сбрасывает состояние пагинации.
     *
     * @param pageSize новый размер страницы (ограничение на количество записей)
     */
    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        reset(); // При изменении размера сбрасываем курсор — начинаем с первой страницы
    }

    /**
     * Сбрасывает размер страницы к значению по умолчанию (10) и очищает курсор.
     */
    public void resetPageSize() {
        // Goes through setPageSize, so the cursor is cleared as well, not just the size.
        setPageSize(10);
    }

    /**
     * Сбрасывает курсор пагинации — очищает сохранённые ID границ страниц.
     * После сброса последующий вызов {@link #firstPage()} начнёт с самой первой (или последней, по логике фильтра) записи.
     */
    @Override
    public void reset() {
        lastSeenIdBackward = null;
        lastSeenIdForward = null;
    }

    /**
     * Загружает первую страницу данных.
     * Сбрасывает курсор и загружает {@code pageSize} записей, упорядоченных по ID (обычно DESC или ASC).
     *
     * @return результат пагинации с данными первой страницы и общим количеством записей
     */
    @Override
    public KeySetPaginationService.PaginationResult<T> firstPage() {
        reset(); // Начинаем с самого начала
        List<T> content = loadFirst(pageSize); // Делегируем загрузку подклассу
        updateKeysetMarkers(content); // Обновляем курсоры границ страницы
        // countTotal is a separate call made after the load, so it reflects the whole filter, not
        // the size of this page.
        long count = countTotal(); // Получаем общее количество записей (для отображения)
        return buildResult(content, count);
    }

    /**
     * Загружает следующую страницу данных.
     * Использует {@code lastSeenIdForward} как нижнюю границу (id < lastSeenIdForward).
     *
     * @return результат пагинации с данными следующей страницы
     */
    @Override
    public KeySetPaginationService.PaginationResult<T> nextPage() {
        // Before any firstPage call lastSeenIdForward is null, so loadNext must accept a null
        // bound. Example with DESC order: a page [30..21] leaves forward = 21, so this call loads
        // ids below 21.
        List<T> content = loadNext(pageSize, lastSeenIdForward);
        updateKeysetMarkers(content);
        long count = countTotal();
        return buildResult(content, count);
    }

    /**
     * Загружает предыдущую страницу данных.
     * Использует {@code lastSeenIdBackward} как верхнюю границу (id > lastSeenIdBackward).
     *
     * @return результат пагинации с данными предыдущей страницы
     */
    @Override
    public KeySetPaginationService.PaginationResult<T> previousPage() {
        // Markers are overwritten after either direction, so loadPrevious must return rows in the
        // same display order as loadFirst; if it returned them ascending, the first and last ids
        // would swap and the next step would move the wrong way.
        List<T> content = loadPrevious(pageSize, lastSeenIdBackward);
        updateKeysetMarkers(content);
        long count = countTotal();
        return buildResult(content, count);
    }

    /**
     * Создаёт объект результата пагинации.
     *
     * @param content  список записей текущей страницы
     * @param count    общее количество записей по условию фильтра
     * @return         объект {@link KeySetPaginationService.PaginationResult} с данными
     */
    protected KeySetPaginationService.PaginationResult<T> buildResult(List<T> content, long count) {
        // pageSize here is the requested size, not content.size(); a short last page still reports
        // the configured size.
        return new KeySetPaginationService.PaginationResult<>(content, count, pageSize);
    }

    /**
     * Обновляет состояние курсора на основе данных текущей страницы.
     *
     * <p>После загрузки страницы устанавливаются:</p>
     * <ul>
     *   <li>{@code lastSeenIdForward} — ID последней записи (для перехода вперёд).</li>
     *   <li>{@code lastSeenIdBackward} — ID первой записи (для перехода назад).</li>
     * </ul>
     *
     * <p>Если список пуст — курсоры не изменяются.</p>
     *
     * @param content список загруженных сущностей (может быть пустым)
     */
    protected void updateKeysetMarkers(List<T> content) {
        // An empty page keeps the old markers, so repeated nextPage past the end keeps querying
        // below the same id, and previousPage still loads relative to the last non-empty page.
        if (content.isEmpty()) {
            return;
        }
        // Последняя запись: нужен её ID для следующей страницы
        lastSeenIdForward = extractId(content.getLast());
        // Первая запись: нужен её ID для предыдущей страницы
        lastSeenIdBackward = extractId(content.getFirst());
    }

    /**
     * Извлекает уникальный идентификатор из сущности.
     * Используется для установки границ курсора.
     *
     * @param entity сущность, из которой извлекается ID
     * @return числовой ID сущности (например, {@code id})
     *
     * @implNote Должен возвращать тот же ID, по которому выполняется сортировка в запросах.
     */
    protected abstract int extractId(T entity);

    /**
     * Загружает первую страницу данных.
     * Реализация должна учитывать активные фильтры и возвращать записи,
     * отсортированные по ID в нужном порядке (обычно DESC).
     *
     * @param limit    максимальное количество записей
     * @return список сущностей первой страницы
     */
    protected abstract List<T> loadFirst(int limit);

    /**
     * Загружает следующую страницу данных.
     * Должен возвращать записи с {@code id < lastSeenId} (для DESC-сортировки).
     *
     * @param limit      максимальное количество записей
     * @param lastSeenId ID последней записи на текущей странице
     * @return список сущностей следующей страницы
     */
    protected abstract List<T> loadNext(int limit, Integer lastSeenId);

    /**
     * Загружает предыдущую страницу данных.
     * Должен возвращать записи с {@code id > firstSeenId} (для DESC-сортировки).
     *
     * @param limit       максимальное количество записей
     * @param firstSeenId ID первой записи на текущей странице
     * @return список сущностей предыдущей страницы
     */
    protected abstract List<T> loadPrevious(int limit, Integer firstSeenId);

    /**
     * Подсчитывает общее количество записей, удовлетворяющих текущим условиям фильтрации.
     * Значение передаётся в результат пагинации.
     *
     * @return общее количество записей
     */
    protected abstract long countTotal();
}
