/*
 * Declares how an assistant check event becomes a domain Check, mapping positions, quantities,
 * cards, clients and the age-verify type field by field. Sums in minor units become two-place
 * decimals, and the check status is translated by hand. After the fields are copied, two
 * after-mapping hooks work on the finished Check. One marks positions named by an UPDATE change
 * and builds the removed-positions list from REMOVE changes. The other flags age-restricted
 * positions by the check's age-verify type. Both hooks read only the mapped Check, so its
 * positions and changes lists must be filled first.
 */
package su.obvaza.sco.domain.mapper;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.ValueMapping;

import su.obvaza.sco.domain.AgeVerifyType;
import su.obvaza.sco.domain.Card;
import su.obvaza.sco.domain.Check;
import su.obvaza.sco.domain.CheckStatus;
import su.obvaza.sco.domain.Client;
import su.obvaza.sco.domain.DiffType;
import su.obvaza.sco.domain.Position;
import su.obvaza.sco.domain.PositionChanges;
import su.obvaza.sco.domain.Quantity;
import su.obvaza.sco.domain.RemovedPosition;

@Mapper(componentModel = "spring")
public interface AssistantCheckToDomainCheckMapper {

    Check toDomain(Assistantevents.Check check);

    /**
     * Position sums go through sumToBigDecimal, which is selected by its "sum" name qualifier.
     */
    @Mapping(source = "sum", target = "sum", qualifiedByName = "sum")
    Position toDomainPosition(Assistantevents.Check.Position position);

    Quantity toDomainQuantity(Assistantmisc.Quantity quantity);

    /**
     * The group is the group's name, or an empty string when the group is null or its name is
     * empty.
     */
    @Mapping( target = "group", expression = "java(card.getGroup() != null " +
            " ?" +
            " org.apache.commons.lang3.StringUtils.defaultIfEmpty(card.getGroup().getName(), \"\")" +
            " : \"\")")
    Card toDomainCard(Assistantevents.Check.Card card);

    /**
     * When the last-name or middle-name field is empty, it is taken from the full name split on
     * single spaces, read as last name, first name, patronymic. The name target is token 1
     * whenever there are two or more tokens. Example: "Doe Jane Ann" with empty fields gives last
     * name Doe, name Jane and patronymic Ann. "Jane" alone gives name Jane with an empty last name
     * and patronymic.
     */
    @Mappings({
            @Mapping(target = "lastName", expression = "java(org.apache.commons.lang3.StringUtils.isNotEmpty( client.getLastName() ) " +
                    " ? client.getLastName()" +
                    " : client.getName().split(\" \").length > 1 ? client.getName().split(\" \")[0] : \"\" )"),
            @Mapping(target = "patronymic", expression = "java(org.apache.commons.lang3.StringUtils.isNotEmpty( client.getMiddleName() ) " +
                    " ? client.getMiddleName()" +
                    " : client.getName().split(\" \").length > 2 ? client.getName().split(\" \")[2] : \"\" )"),
            @Mapping(target = "name", expression = "java(client.getName().split(\" \").length > 1 ? client.getName().split(\" \")[1] : client.getName() )"),
            @Mapping(target = "organization", expression = "java(client.getOrganization() != null " +
                    " ?" +
                    " org.apache.commons.lang3.StringUtils.defaultIfEmpty(client.getOrganization().getName(), \"\")" +
                    " : \"\")")
    })
    Client toDomainClient(Assistantevents.Check.Card.Client client);

    /**
     * Source constants without a same-named target become null.
     */
    @ValueMapping(source = "<ANY_REMAINING>", target = "<NULL>")
    AgeVerifyType toDomain(Assistantevents.Check.AgeVerifyType ageVerifyType);

    @AfterMapping
    default void setPositionChanges( @MappingTarget Check check ) {
        // Collectors.toMap throws IllegalStateException if two UPDATE changes share a number, and
        // NullPointerException if one of them has no quantity.
        Map<Integer, Quantity> updateQuantityMap = check.getPositionsChangesList().stream()
                .filter( changes -> changes.getDiff() == DiffType.UPDATE )
                .collect( Collectors.toMap(
                        PositionChanges::getNumber,
                        PositionChanges::getQuantity
                                            ) );

        Stream<Position> updatedPositions = check.getPositionsList().stream()
                .filter( p -> updateQuantityMap.containsKey( p.getNumber() ) );

        updatedPositions.forEach( position -> {
            Quantity changedQuantity = updateQuantityMap.get( position.getNumber() );
            position.setDiffType( DiffType.UPDATE );
            position.setPreviousQuantity( changedQuantity.getQuantity() );
        } );

        List<RemovedPosition> removedPositions = check.getPositionsChangesList().stream().filter( changes -> changes.getDiff() == DiffType.REMOVE )
                .map( pc -> RemovedPosition.builder()
                        .name( pc.getName() )
                        .quantity( pc.getQuantity() )
                        .sum( BigDecimal.valueOf( pc.getSum().intValue() ).divide( BigDecimal.valueOf( 100 ) ).setScale( 2 ) )
                        .build() )
                .toList();
        check.setRemovedPositions( removedPositions );
    }

    @Named("sum")
    default BigDecimal sumToBigDecimal( Integer positionSum ) {
        BigDecimal sum = BigDecimal.valueOf( positionSum.intValue() );
        // An int divided by 100 never has more than two decimals, so setScale(2) only pads and
        // never needs a rounding mode. For example, 12345 gives 123.45, and 500 gives 5, padded to
        // 5.00.
        return sum.divide( BigDecimal.valueOf( 100 ) ).setScale( 2 );
    }

    default CheckStatus toCheckStatus( Assistantevents.Check.Status status ) {
        if ( status == Assistantevents.Check.Status.FORMING ) {
            return CheckStatus.PURCHASE;
        }
        // Every other constant needs a same-named CheckStatus, or valueOf throws
        // IllegalArgumentException.
        return CheckStatus.valueOf( status.name() );
    }

    @AfterMapping
    default void setAgeVerifyType( @MappingTarget Check check ) {
        boolean checkVerifiedWithMax = Objects.equals( AgeVerifyType.MAX_MESSENGER, check.getAgeVerifyType() );
        for ( Position position : check.getPositionsList() ) {
            // Positions with no age limit keep whatever flag they already had.
            if ( position.getMinAge() > 0 ) {
                position.setAgeVerifiedWithMax( checkVerifiedWithMax );
            }
        }
    }

}
