/*
 * Copies ScoCash and CashIsland fields between entity and domain model without converting any
 * values. Each ScoCash mapping calls the CashIsland overload for its nested island, so the island
 * becomes a new object on the other side and a null island stays null. Both ScoCash forms are
 * built through builders and islands through setters. The list-to-set mapping keeps list order in
 * a LinkedHashSet.
 */
package su.obvaza.sco.domain.mapper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.ScoCash;

@Component
public class ScoCashToDomainScoCashMapperImpl implements ScoCashToDomainScoCashMapper {

    @Override
    public ScoCash toDomain(su.obvaza.sco.dao.entity.ScoCash cash) {
        if ( cash == null ) {
            return null;
        }

        ScoCash.ScoCashBuilder scoCash = ScoCash.builder();

        scoCash.id( cash.getId() );
        scoCash.ip( cash.getIp() );
        scoCash.name( cash.getName() );
        scoCash.code( cash.getCode() );
        scoCash.parentId( cash.getParentId() );
        scoCash.type( cash.getType() );
        scoCash.showCash( cash.isShowCash() );
        scoCash.rtspUrl( cash.getRtspUrl() );
        scoCash.islandId( cash.getIslandId() );
        // Overload resolution picks the CashIsland method from the argument type. islandId is
        // copied separately, so it is never checked against the nested island's id.
        scoCash.cashIsland( toDomain( cash.getCashIsland() ) );

        return scoCash.build();
    }

    @Override
    public List<ScoCash> toDomain(List<su.obvaza.sco.dao.entity.ScoCash> cash) {
        if ( cash == null ) {
            return null;
        }

        List<ScoCash> list = new ArrayList<ScoCash>( cash.size() );
        for ( su.obvaza.sco.dao.entity.ScoCash scoCash : cash ) {
            list.add( toDomain( scoCash ) );
        }

        return list;
    }

    @Override
    public su.obvaza.sco.dao.entity.ScoCash toDao(ScoCash cash) {
        if ( cash == null ) {
            return null;
        }

        su.obvaza.sco.dao.entity.ScoCash.ScoCashBuilder scoCash = su.obvaza.sco.dao.entity.ScoCash.builder();

        scoCash.id( cash.getId() );
        scoCash.ip( cash.getIp() );
        scoCash.code( cash.getCode() );
        scoCash.name( cash.getName() );
        scoCash.parentId( cash.getParentId() );
        scoCash.showCash( cash.isShowCash() );
        scoCash.type( cash.getType() );
        scoCash.rtspUrl( cash.getRtspUrl() );
        scoCash.islandId( cash.getIslandId() );
        // This nests the island the same way in the other direction, through the CashIsland toDao
        // overload.
        scoCash.cashIsland( toDao( cash.getCashIsland() ) );

        return scoCash.build();
    }

    @Override
    public Set<su.obvaza.sco.dao.entity.ScoCash> toDao(List<ScoCash> cash) {
        if ( cash == null ) {
            return null;
        }

        // The set is sized to avoid rehashing at load factor 0.75, with a minimum of 16; 12 items
        // give 12 / 0.75 + 1 = 17. Entities that are equal under the entity's equals collapse into
        // one.
        Set<su.obvaza.sco.dao.entity.ScoCash> set = new LinkedHashSet<su.obvaza.sco.dao.entity.ScoCash>( Math.max( (int) ( cash.size() / .75f ) + 1, 16 ) );
        for ( ScoCash scoCash : cash ) {
            set.add( toDao( scoCash ) );
        }

        return set;
    }

    @Override
    public CashIsland toDomain(su.obvaza.sco.dao.entity.CashIsland island) {
        if ( island == null ) {
            return null;
        }

        CashIsland cashIsland = new CashIsland();

        // Only id and name are copied.
        cashIsland.setId( island.getId() );
        cashIsland.setName( island.getName() );

        return cashIsland;
    }

    @Override
    public su.obvaza.sco.dao.entity.CashIsland toDao(CashIsland island) {
        if ( island == null ) {
            return null;
        }

        su.obvaza.sco.dao.entity.CashIsland cashIsland = new su.obvaza.sco.dao.entity.CashIsland();

        cashIsland.setId( island.getId() );
        cashIsland.setName( island.getName() );

        return cashIsland;
    }
}
