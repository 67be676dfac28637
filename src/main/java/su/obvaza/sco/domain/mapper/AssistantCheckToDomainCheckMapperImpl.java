package su.obvaza.sco.domain.mapper;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import com.google.protobuf.ProtocolStringList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.AgeVerifyType;
import su.obvaza.sco.domain.Card;
import su.obvaza.sco.domain.Check;
import su.obvaza.sco.domain.Client;
import su.obvaza.sco.domain.DiffType;
import su.obvaza.sco.domain.Position;
import su.obvaza.sco.domain.PositionChanges;
import su.obvaza.sco.domain.Quantity;

@Component
public class AssistantCheckToDomainCheckMapperImpl implements AssistantCheckToDomainCheckMapper {

    @Override
    public Check toDomain(Assistantevents.Check check) {
        if ( check == null ) {
            return null;
        }

        Check check1 = new Check();

        // Changes and positions must be set before setPositionChanges runs, because it reads both
        // lists and writes the diff type and previous quantity onto the mapped positions.
        check1.setPositionsChangesList( positionChangesListToPositionChangesList( check.getPositionsChangesList() ) );
        check1.setPositionsList( positionListToPositionList( check.getPositionsList() ) );
        check1.setStatus( toCheckStatus( check.getStatus() ) );
        check1.setVerifiedAge( check.getVerifiedAge() );
        check1.setDiscVerify( check.getDiscVerify() );
        check1.setCardsList( cardListToCardList( check.getCardsList() ) );
        // Without an age-verify type the field is not set here, so setAgeVerifyType compares
        // against whatever value Check starts with.
        if ( check.hasAgeVerifyType() ) {
            check1.setAgeVerifyType( toDomain( check.getAgeVerifyType() ) );
        }

        // The two hooks write different fields: diff type, previous quantity and removed
        // positions, versus the age-verified flag. Their relative order therefore does not change
        // the result.
        setPositionChanges( check1 );
        setAgeVerifyType( check1 );

        return check1;
    }

    @Override
    public Position toDomainPosition(Assistantevents.Check.Position position) {
        if ( position == null ) {
            return null;
        }

        Position.PositionBuilder<?, ?> position1 = Position.builder();

        // The sum is converted from minor units, so 250 becomes 2.50. Price is copied unconverted.
        position1.sum( sumToBigDecimal( position.getSum() ) );
        position1.name( position.getName() );
        position1.number( position.getNumber() );
        if ( position.hasQuantity() ) {
            position1.quantity( toDomainQuantity( position.getQuantity() ) );
        }
        position1.weightError( position.getWeightError() );
        position1.price( position.getPrice() );
        position1.minAge( position.getMinAge() );
        position1.visualVerify( position.getVisualVerify() );
        // Tags are copied into a new ArrayList, so the domain position holds its own mutable list.
        ProtocolStringList protocolStringList = position.getTagsList();
        if ( protocolStringList != null ) {
            position1.tagsList( new ArrayList<String>( protocolStringList ) );
        }

        return position1.build();
    }

    @Override
    public Quantity toDomainQuantity(Assistantmisc.Quantity quantity) {
        if ( quantity == null ) {
            return null;
        }

        Quantity quantity1 = new Quantity();

        quantity1.setQuantity( quantity.getQuantity() );
        quantity1.setFractional( quantity.getFractional() );

        return quantity1;
    }

    @Override
    public Card toDomainCard(Assistantevents.Check.Card card) {
        if ( card == null ) {
            return null;
        }

        String number = null;
        Client client = null;
        String group = null;

        number = card.getNumber();
        // A card without a client gets a null client.
        if ( card.hasClient() ) {
            client = toDomainClient( card.getClient() );
        }
        group = card.getGroup() != null ? org.apache.commons.lang3.StringUtils.defaultIfEmpty( card.getGroup().getName(), "" ) : "";

        Card card1 = new Card( number, group, client );

        return card1;
    }

    @Override
    public Client toDomainClient(Assistantevents.Check.Card.Client client) {
        if ( client == null ) {
            return null;
        }

        String lastName = null;
        String patronymic = null;
        String name = null;
        String organization = null;

        // A missing last name falls back to token 0 of the space-split full name. This applies
        // only when there are at least two tokens; otherwise the last name is empty.
        lastName = StringUtils.isNotEmpty( client.getLastName() ) ? client.getLastName() : client.getName().split( " " ).length > 1 ? client.getName().split( " " )[0] : "";
        // The patronymic falls back to token 2, so it needs three tokens; "Doe Jane" gives an
        // empty patronymic.
        patronymic = StringUtils.isNotEmpty( client.getMiddleName() ) ? client.getMiddleName() : client.getName().split( " " ).length > 2 ? client.getName().split(
                " " )[2] : "";
        // The name is token 1 whenever there are two or more tokens, even if the last-name field
        // is filled. Two spaces in a row yield an empty token, so "Doe  Jane" gives an empty name.
        name = client.getName().split( " " ).length > 1 ? client.getName().split( " " )[1] : client.getName();
        organization = client.getOrganization() != null ? org.apache.commons.lang3.StringUtils.defaultIfEmpty( client.getOrganization().getName(), "" ) : "";

        // The constructor argument order is name, patronymic, last name, organization.
        Client client1 = new Client( name, patronymic, lastName, organization );

        return client1;
    }

    @Override
    public AgeVerifyType toDomain(Assistantevents.Check.AgeVerifyType ageVerifyType) {
        if ( ageVerifyType == null ) {
            return null;
        }

        AgeVerifyType ageVerifyType1;

        // Only UNKNOWN and MAX_MESSENGER have targets; any other constant maps to null.
        switch ( ageVerifyType ) {
            case UNKNOWN: ageVerifyType1 = AgeVerifyType.UNKNOWN;
            break;
            case MAX_MESSENGER: ageVerifyType1 = AgeVerifyType.MAX_MESSENGER;
            break;
            default: ageVerifyType1 = null;
        }

        return ageVerifyType1;
    }

    protected DiffType diffTypeToDiffType(Assistantevents.Check.DiffType diffType) {
        if ( diffType == null ) {
            return null;
        }

        DiffType diffType1;

        // Each listed constant maps by name. A constant not listed throws IllegalArgumentException
        // instead of becoming null.
        switch ( diffType ) {
            case ADD: diffType1 = DiffType.ADD;
            break;
            case REMOVE: diffType1 = DiffType.REMOVE;
            break;
            case UPDATE: diffType1 = DiffType.UPDATE;
            break;
            case UNRECOGNIZED: diffType1 = DiffType.UNRECOGNIZED;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + diffType );
        }

        return diffType1;
    }

    protected PositionChanges positionChangesToPositionChanges(Assistantevents.Check.PositionChanges positionChanges) {
        if ( positionChanges == null ) {
            return null;
        }

        PositionChanges positionChanges1 = new PositionChanges();

        positionChanges1.setNumber( positionChanges.getNumber() );
        positionChanges1.setDiff( diffTypeToDiffType( positionChanges.getDiff() ) );
        // Without a quantity the change keeps a null quantity. On an UPDATE change, that null
        // makes toMap in setPositionChanges throw.
        if ( positionChanges.hasQuantity() ) {
            positionChanges1.setQuantity( toDomainQuantity( positionChanges.getQuantity() ) );
        }
        // The sum stays in minor units here; setPositionChanges divides it by 100 only when
        // building removed positions.
        positionChanges1.setSum( positionChanges.getSum() );
        positionChanges1.setName( positionChanges.getName() );

        return positionChanges1;
    }

    protected List<PositionChanges> positionChangesListToPositionChangesList(List<Assistantevents.Check.PositionChanges> list) {
        if ( list == null ) {
            return null;
        }

        // The list helpers return null for null input, keep order and size, and turn null elements
        // into null entries.
        List<PositionChanges> list1 = new ArrayList<PositionChanges>( list.size() );
        for ( Assistantevents.Check.PositionChanges positionChanges : list ) {
            list1.add( positionChangesToPositionChanges( positionChanges ) );
        }

        return list1;
    }

    protected List<Position> positionListToPositionList(List<Assistantevents.Check.Position> list) {
        if ( list == null ) {
            return null;
        }

        List<Position> list1 = new ArrayList<Position>( list.size() );
        for ( Assistantevents.Check.Position position : list ) {
            list1.add( toDomainPosition( position ) );
        }

        return list1;
    }

    protected List<Card> cardListToCardList(List<Assistantevents.Check.Card> list) {
        if ( list == null ) {
            return null;
        }

        List<Card> list1 = new ArrayList<Card>( list.size() );
        for ( Assistantevents.Check.Card card : list ) {
            list1.add( toDomainCard( card ) );
        }

        return list1;
    }
}
