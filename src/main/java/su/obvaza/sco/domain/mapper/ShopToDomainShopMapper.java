/*
 * Declares mapping of the http DTO Shop into the domain Shop, singly or as a list. Target
 * properties without a source are ignored rather than reported.
 */
package su.obvaza.sco.domain.mapper;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

import su.obvaza.sco.domain.Shop;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface ShopToDomainShopMapper {

    Shop toDomain(su.obvaza.sco.http.dto.Shop shop);

    List<Shop> toDomain(List<su.obvaza.sco.http.dto.Shop> shops);

}
