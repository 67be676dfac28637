/*
 * Copies id, code and name from the http DTO into a new domain Shop; the list form maps each
 * element in order.
 */
package su.obvaza.sco.domain.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.Shop;

@Component
public class ShopToDomainShopMapperImpl implements ShopToDomainShopMapper {

    @Override
    public Shop toDomain(su.obvaza.sco.http.dto.Shop shop) {
        if ( shop == null ) {
            return null;
        }

        Shop shop1 = new Shop();

        shop1.setId( shop.getId() );
        shop1.setCode( shop.getCode() );
        shop1.setName( shop.getName() );

        return shop1;
    }

    @Override
    public List<Shop> toDomain(List<su.obvaza.sco.http.dto.Shop> shops) {
        if ( shops == null ) {
            return null;
        }

        // A null list gives null, an empty list gives an empty list, and a null element gives a
        // null entry.
        List<Shop> list = new ArrayList<Shop>( shops.size() );
        for ( su.obvaza.sco.http.dto.Shop shop : shops ) {
            list.add( toDomain( shop ) );
        }

        return list;
    }
}
