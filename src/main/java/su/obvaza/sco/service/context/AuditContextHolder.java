package su.obvaza.sco.service.context;

import lombok.experimental.UtilityClass;

/** The text of the audited action the current thread is doing, read by AuditAspect. */
@UtilityClass
public class AuditContextHolder {
    private final ThreadLocal<String> ACTION = new ThreadLocal<>();

    public void putAction(String action) {
        ACTION.set(action);
    }

    public String getAction() {
        return ACTION.get();
    }

    public void removeAction() {
        ACTION.remove();
    }
}
