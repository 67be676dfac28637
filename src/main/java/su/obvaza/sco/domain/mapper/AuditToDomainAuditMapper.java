/*
 * Declares two-way mapping between persisted audit entities and domain audit records, for single
 * records and lists. Target properties with no matching source are ignored rather than reported.
 */
package su.obvaza.sco.domain.mapper;

import java.util.List;
import java.util.Set;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

import su.obvaza.sco.domain.Audit;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface AuditToDomainAuditMapper {

    Audit toDomain(su.obvaza.sco.dao.entity.Audit audit);

    List<Audit> toDomain(List<su.obvaza.sco.dao.entity.Audit> ac);

    su.obvaza.sco.dao.entity.Audit toDao(Audit audit);

    Set<su.obvaza.sco.dao.entity.Audit> toDao(List<Audit> ac);
}
