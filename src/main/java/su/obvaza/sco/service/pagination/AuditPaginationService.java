package su.obvaza.sco.service.pagination;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import su.obvaza.sco.dao.repository.AuditRepository;
import su.obvaza.sco.domain.Audit;
import su.obvaza.sco.domain.mapper.AuditToDomainAuditMapper;

/**
 * Сервис пагинации аудита с поддержкой фильтрации и keyset-пагинации.
 *
 * <p>Расширяет {@link AbstractKeySetPaginationService}, предоставляя конкретную реализацию
 * для сущности {@link Audit}. Поддерживает фильтрацию по множеству полей и
 * навигацию по страницам без OFFSET-сдвига.</p>
 *
 * <p>Фильтры можно задать через {@link #applyFilters}. После этого все запросы
 * будут использовать эти условия.</p>
 */
@Service
@Scope("prototype")
public class AuditPaginationService extends AbstractKeySetPaginationService<Audit> {

    private String userName;
    private LocalDate dateStart;
    private LocalDate dateEnd;
    private String actionType;
    private String shopCode;
    private String cashCode;
    private String cashId;

    /** Репозиторий для выполнения запросов к БД. */
    private final AuditRepository auditRepository;
    /** Маппер для преобразования сущностей {@link su.obvaza.sco.dao.entity.Audit} в доменную модель {@link Audit}. */
    private final AuditToDomainAuditMapper mapper;

    public AuditPaginationService(AuditRepository auditRepository, AuditToDomainAuditMapper mapper) {
        this.auditRepository = auditRepository;
        this.mapper = mapper;
    }

    /**
     * Применяет набор фильтров и автоматически сбрасывает пагинацию.
     *
     * @param userName   имя пользователя
     * @param dateStart  начальная дата
     * @param dateEnd    конечная дата
     * @param actionType тип действия
     * @param shopCode   код магазина
     * @param cashCode   код кассы
     * @param cashId     идентификатор кассы
     */
    public void applyFilters(String userName, LocalDate dateStart, LocalDate dateEnd, String actionType,
                             String shopCode, String cashCode, String cashId) {
        this.userName = userName;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.actionType = actionType;
        this.shopCode = shopCode;
        this.cashCode = cashCode;
        this.cashId = cashId;
        reset(); // <- сброс курсора
    }

    /** {@inheritDoc} */
    @Override
    protected int extractId(Audit entity) {
        return entity.getId();
    }

    /** {@inheritDoc} */
    @Override
    protected List<Audit> loadFirst(int size) {
        List<su.obvaza.sco.dao.entity.Audit> result =  auditRepository.findDescByFiltersAndIdBiggerThan(
                userName, dateStart, dateEnd, actionType, shopCode, cashCode, cashId, 0L, size);
        return mapper.toDomain(result);
    }

    /** {@inheritDoc} */
    @Override
    protected List<Audit> loadNext(int size, Integer lastId) {
        List<su.obvaza.sco.dao.entity.Audit> result = auditRepository.findByFiltersAndIdLessThan(
                userName, dateStart, dateEnd, actionType, shopCode, cashCode, cashId, lastId, size);
        return mapper.toDomain(result);
    }

    /** {@inheritDoc} */
    @Override
    protected List<Audit> loadPrevious(int size, Integer firstId) {
        List<su.obvaza.sco.dao.entity.Audit> result = auditRepository.findByFiltersAndIdBiggerThan(
                userName, dateStart, dateEnd, actionType, shopCode, cashCode, cashId, firstId, size);
        Collections.reverse(result);
        return mapper.toDomain(result);
    }

    /** {@inheritDoc} */
    @Override
    protected long countTotal() {
        return auditRepository.countByFilters(
                userName, dateStart, dateEnd, actionType, shopCode, cashCode, cashId);
    }

}
