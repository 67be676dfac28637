/*
 * Turns the verification flags of a CashState into a list of CashEvent values for the views, one
 * event per raised flag, each with needConfirm set to true.
 */
package su.obvaza.sco.view.eventbus.mapper;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import su.obvaza.sco.view.eventbus.CashState;
import su.obvaza.sco.view.eventbus.event.CashEvent;
import su.obvaza.sco.view.eventbus.event.ConfirmEventType;

/**
 * Маппер для состояния кассы во вьюхи
 */
@UtilityClass
public class CashStateMapper {


    /**
     * Events follow a fixed order: AGE, VISUAL, WEIGHT, DISCOUNT, CUSTOMER_CHANGE. For example,
     * ageVerify and weightVerify raised give [AGE, WEIGHT]. With no raised flag the list is empty,
     * and a null cashState throws NullPointerException.
     */
    public static List<CashEvent> toCashEvents(CashState cashState) {
        List<CashEvent> events = new ArrayList<>();

        //возрастное ограничение
        if (cashState.ageVerify()) {
            events.add(new CashEvent(ConfirmEventType.AGE, true));
        }
        //визуальный контроль
        if (cashState.visualVerify()) {
            events.add(new CashEvent(ConfirmEventType.VISUAL, true));
        }
        //весовой контроль
        if (cashState.weightVerify()) {
            events.add(new CashEvent(ConfirmEventType.WEIGHT, true));
        }
        //проверка скидки
        if (cashState.discountVerify()) {
            events.add(new CashEvent(ConfirmEventType.DISCOUNT, true));
        }
        //Проверка сдачи
        if (cashState.customerChangeVerify()) {
            events.add(new CashEvent(ConfirmEventType.CUSTOMER_CHANGE, true));
        }

        return events;
    }

}
