package su.obvaza.sco.view.eventbus;

/**
 * Информация о текущем выбранном магазине
 */
public record ShopChangeEvent(String previousShopId,
                              String currentShopId) {

}
