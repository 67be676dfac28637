package su.obvaza.sco.domain.mapper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.Audit;
import su.obvaza.sco.domain.AuditActionType;

@Component
public class AuditToDomainAuditMapperImpl implements AuditToDomainAuditMapper {

    @Override
    public Audit toDomain(su.obvaza.sco.dao.entity.Audit audit) {
        if ( audit == null ) {
            return null;
        }

        Audit.AuditBuilder audit1 = Audit.builder();

        audit1.id( audit.getId() );
        audit1.userName( audit.getUserName() );
        audit1.actionDate( audit.getActionDate() );
        audit1.shopCode( audit.getShopCode() );
        audit1.cashCode( audit.getCashCode() );
        audit1.cashId( audit.getCashId() );
        audit1.action( audit.getAction() );
        if ( audit.getActionType() != null ) {
            // Enum.valueOf throws IllegalArgumentException for a string that is not an exact
            // constant name, including one that differs only in case.
            audit1.actionType( Enum.valueOf( AuditActionType.class, audit.getActionType() ) );
        }

        return audit1.build();
    }

    @Override
    public List<Audit> toDomain(List<su.obvaza.sco.dao.entity.Audit> ac) {
        if ( ac == null ) {
            return null;
        }

        List<Audit> list = new ArrayList<Audit>( ac.size() );
        for ( su.obvaza.sco.dao.entity.Audit audit : ac ) {
            list.add( toDomain( audit ) );
        }

        return list;
    }

    @Override
    public su.obvaza.sco.dao.entity.Audit toDao(Audit audit) {
        if ( audit == null ) {
            return null;
        }

        su.obvaza.sco.dao.entity.Audit audit1 = new su.obvaza.sco.dao.entity.Audit();

        audit1.setId( audit.getId() );
        audit1.setUserName( audit.getUserName() );
        audit1.setActionDate( audit.getActionDate() );
        audit1.setShopCode( audit.getShopCode() );
        audit1.setCashCode( audit.getCashCode() );
        audit1.setCashId( audit.getCashId() );
        audit1.setAction( audit.getAction() );
        if ( audit.getActionType() != null ) {
            // A null action type leaves the entity's field unset.
            audit1.setActionType( audit.getActionType().name() );
        }

        return audit1;
    }

    @Override
    public Set<su.obvaza.sco.dao.entity.Audit> toDao(List<Audit> ac) {
        if ( ac == null ) {
            return null;
        }

        // The capacity avoids resizing at the default 0.75 load factor, with a floor of 16; 30
        // audits give 30 / 0.75 + 1 = 41. Entities the entity's equals treats as the same collapse
        // into one, and list order is kept.
        Set<su.obvaza.sco.dao.entity.Audit> set = new LinkedHashSet<su.obvaza.sco.dao.entity.Audit>( Math.max( (int) ( ac.size() / .75f ) + 1, 16 ) );
        for ( Audit audit : ac ) {
            set.add( toDao( audit ) );
        }

        return set;
    }
}
