package su.obvaza.sco.view.eventbus.event;

import java.util.Arrays;
import java.util.Objects;

public enum ConfirmEventType {

    //Возрастное ограничение на покупаемый товар
    AGE("age"),
    //визуальный контроль
    VISUAL("visual"),
    //весовой контроль
    WEIGHT("weight"),
    //проверка сдачи
    CUSTOMER_CHANGE("customer_change"),
    //проверка скидки
    DISCOUNT("discount"),
    //Не определено
    UNKNOWN("unknown");

    private final String name;

    ConfirmEventType(String name) {
        this.name = name;
    }

    /**
     * Matches on the lowercase code, not the constant name, and case-sensitively; null or
     * unmatched input gives UNKNOWN rather than throwing.
     */
    public static ConfirmEventType getByName(String name) {
        return Arrays.stream(values())
                .filter(event -> Objects.equals(name, event.name))
                .findFirst()
                .orElse(UNKNOWN);
    }

}
