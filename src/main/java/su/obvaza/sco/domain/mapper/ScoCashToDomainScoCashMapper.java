/*
 * Declares two-way mapping of ScoCash records and their CashIsland between persistence entities
 * and the domain model, singly or in bulk. Target properties without a source are ignored rather
 * than reported.
 */
package su.obvaza.sco.domain.mapper;

import java.util.List;
import java.util.Set;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.ScoCash;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface ScoCashToDomainScoCashMapper {

    ScoCash toDomain(su.obvaza.sco.dao.entity.ScoCash cash);

    List<ScoCash> toDomain(List<su.obvaza.sco.dao.entity.ScoCash> cash);

    su.obvaza.sco.dao.entity.ScoCash toDao(ScoCash cash);

    Set<su.obvaza.sco.dao.entity.ScoCash> toDao(List<ScoCash> cash);

    CashIsland toDomain(su.obvaza.sco.dao.entity.CashIsland island);

    su.obvaza.sco.dao.entity.CashIsland toDao(CashIsland island);

}
