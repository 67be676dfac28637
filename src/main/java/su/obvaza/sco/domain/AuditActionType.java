/*
 * Categories of audited actions; each constant carries a Russian display label exposed by Lombok's
 * getActionType getter.
 */
package su.obvaza.sco.domain;

import lombok.Getter;

@Getter
public enum AuditActionType {
    AUTH("Авторизация"),
    CHANGE("Изменение"),
    STORNO("Удаление"),
    CONFIRM("Подтверждение");

    private final String actionType;

    AuditActionType(String actionType) {
        this.actionType = actionType;
    }
}
