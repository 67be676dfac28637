package su.obvaza.sco.domain;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ScoStatus {
    /**
     * status is the shown label. PURCHASE and FORMING share the same label, so the label does not
     * identify a constant.
     */
    ALL("Все статусы"),
    IDLE("Ожидание"),
    MENU("Меню"),
    PURCHASE("Покупка"),
    FORMING("Покупка"),
    PAYMENT("Оплата"),
    CLOSED("Закрыта"),
    LOCKED("Заблокирована"),
    OFFLINE("Нет связи"),
    LOADING("Загрузка"),
    HELP("Нужна помощь"),
    MESSAGE_TO_CONSULTANT("Сообщение консультанту"),
    PAYMENT_ERROR("Ошибка оплаты"),
    SCO_ERROR("Ошибка кассы"),
    RMK("РМК"),
    UNRECOGNIZED("Неизвестно");

    private final String status;
}
