/*
 * Runtime-retained method marker naming an audit action and its type, with an optional cash id and
 * user name that default to empty.
 */
package su.obvaza.sco.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import su.obvaza.sco.domain.AuditActionType;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Auditable {
    String action();
    AuditActionType actionType();
    String cashId() default "";
    String userName() default "";
}
