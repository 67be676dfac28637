/*
 * Wraps each call to a method carrying the auditing annotation. The method runs first, and only
 * after it returns normally is an audit record built from the annotation, the method's arguments
 * and the security context, then passed to the audit service. Argument values are exposed to SpEL
 * under their parameter names, so annotation attributes such as the user name and cash id are
 * expressions over those arguments. Cash and shop codes come from two maps keyed by cash id; they
 * are filled lazily from the shop service and refilled on a miss, under a lock on the aspect. When
 * the annotation gives no action text, an action set earlier through the audit context holder is
 * used, and the holder is cleared when the audit is skipped or when that value is read.
 */
package su.obvaza.sco.service.aspect;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

import su.obvaza.sco.annotations.Auditable;
import su.obvaza.sco.db.DbType;
import su.obvaza.sco.domain.Audit;
import su.obvaza.sco.domain.AuditActionType;
import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.service.AuditService;
import su.obvaza.sco.service.ShopService;
import su.obvaza.sco.service.context.AuditContextHolder;

/**
 * Aspect для автоматического сохранения аудита методов, помеченных аннотацией {@link Auditable}.
 *
 * <p><b>Особенности:</b></p>
 * <ul>
 *     <li>Использует SpEL для извлечения данных из аргументов метода</li>
 *     <li>Ошибка сохранения аудита не прерывает выполнение метода</li>
 *     <li>Не сохраняет аудит при работе с H2 и при результате метода {@code false}</li>
 *     <li>Для аутентификации имя пользователя из SpEL берётся только при непустом результате метода</li>
 * </ul>
 */
@Aspect
@Component
@RequiredArgsConstructor
@Slf4j
public class AuditAspect {

    private final AuditService auditService;
    private final ShopService shopService;

    /**
     * Compared with the H2 type name to switch auditing off; defaults to mysql when the property
     * is absent.
     */
    @Value("${db.type:mysql}")
    private String dbType;

    /**
     * One parser shared by all calls; each expression string is parsed again on every evaluation,
     * with no caching of parsed expressions.
     */
    private final ExpressionParser expressionParser = new SpelExpressionParser();

    /**
     * Cash id to shop code. It is filled together with the cash-code map by
     * initCashesAndShopsCache, and the two maps are always cleared and refilled as a pair.
     */
    private final Map<String, String> cashIdAndShopCodeMap = new ConcurrentHashMap<>();
    private final Map<String, String> cashIdAndCashCodeMap = new ConcurrentHashMap<>();
    /**
     * Set after the first full cache load has run, whether or not it found any cashes; volatile so
     * the unlocked check in ensureCacheInitialized sees the write made under the lock.
     */
    private volatile boolean cacheInitialized = false;

    /**
     * The advice binds the annotation instance as a parameter, so its attributes are read on each
     * call. The caller always gets the target's own result or its own exception, and audit
     * failures are only logged.
     */
    @Around("@annotation(auditable)")
    public Object audit(ProceedingJoinPoint joinPoint, Auditable auditable) throws Throwable {
        Object methodResult;
        // Exceptions from the target are rethrown unchanged, and no audit is attempted for them.
        try {
            methodResult = joinPoint.proceed();
        } catch (Throwable t) {
            log.debug("Method {} threw exception, skipping audit save", joinPoint.getSignature().getName(), t);
            throw t;
        }

        try {
            // A skipped save still clears the pending action in AuditContextHolder, as fillAction
            // would have done on a normal save.
            if (doNotSaveAudit(methodResult)) {
                AuditContextHolder.removeAction();
                return methodResult;
            }
            saveAudit(joinPoint, auditable, methodResult);
        } catch (Exception e) {
            log.warn("Failed to save audit for method {}: {}",
                    joinPoint.getSignature().toShortString(), e.toString());
        }

        return methodResult;
    }

    /**
     * True when the configured db type equals the H2 name, or when the method returned
     * Boolean.FALSE. A void method yields null and is audited, as is any non-Boolean result.
     */
    private boolean doNotSaveAudit(Object methodResult) {
        boolean isWrongDb = StringUtils.equals(DbType.H2.getDbType(), dbType);
        boolean isNotSuccessOperation = methodResult != null &&
                methodResult.getClass().isAssignableFrom(Boolean.class) && methodResult == Boolean.FALSE;
        return isWrongDb || isNotSuccessOperation;
    }

    /**
     * Builds the record in a fixed order: user name, then shop and cash data for non-AUTH actions,
     * then the action text. A save follows only when the action text is not blank.
     */
    private void saveAudit(ProceedingJoinPoint joinPoint, Auditable auditable, Object methodResult) {
        Audit audit = Audit.builder()
                .actionType(auditable.actionType())
                .actionDate(LocalDateTime.now())
                .build();

        StandardEvaluationContext context = buildSpelContext(joinPoint);
        // AUTH actions skip the cash and shop lookup. For example, an AUTH call that returns null
        // makes the flag below false, so the SpEL user name is ignored in favour of the security
        // context.
        boolean isNotAuthAction = auditable.actionType() != AuditActionType.AUTH;
        boolean isNotAuthOrSuccessAuthAction = isNotAuthAction || methodResult != null;

        fillUserName(audit, auditable, context, isNotAuthOrSuccessAuthAction);
        if (isNotAuthAction) {
            fillShopAndCashInfo(audit, auditable, context);
        }
        fillAction(auditable, audit);

        // Example: a blank annotation action and nothing in the context holder leave the action
        // null, so nothing is saved and only a debug line is logged.
        if (StringUtils.isNotBlank(audit.getAction())) {
            auditService.save(audit);
        } else {
            log.debug("Skipping audit save because action is blank (method: {})",
                    joinPoint.getSignature().toShortString());
        }
    }

    /**
     * Maps each parameter name to its argument at the same index, so an expression such as #cashId
     * reads that argument. If the names are null, the context is returned with no variables.
     */
    private static StandardEvaluationContext buildSpelContext(ProceedingJoinPoint joinPoint) {
        StandardEvaluationContext context = new StandardEvaluationContext();
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String[] parameterNames = signature.getParameterNames();
        Object[] args = joinPoint.getArgs();

        if (parameterNames != null) {
            for (int i = 0; i < parameterNames.length; i++) {
                context.setVariable(parameterNames[i], args[i]);
            }
        }
        return context;
    }

    private void fillUserName(Audit audit,
                              Auditable auditable,
                              StandardEvaluationContext context,
                              boolean isNotAuthOrSuccessAuthAction) {
        String userName;
        // A SpEL value is used only if it is non-blank, and for AUTH only when the result is
        // non-null; otherwise the name comes from the authentication.
        if (StringUtils.isNotBlank(auditable.userName())) {
            String userNameFromSpEL = evaluateSpEL(auditable.userName(), context);
            userName = StringUtils.isNotBlank(userNameFromSpEL) && isNotAuthOrSuccessAuthAction ?
                    userNameFromSpEL : getCurrentUsername();
        } else {
            userName = getCurrentUsername();
        }
        audit.setUserName(userName);
    }

    /**
     * Reads the username from the authentication's details object, not its principal. It requires
     * an authentication whose details are a UserDetails; otherwise this throws, and audit logs the
     * failure and skips the record.
     */
    private static String getCurrentUsername() {
        UserDetails userDetails = (UserDetails) SecurityContextHolder.getContext()
                .getAuthentication().getDetails();
        return userDetails.getUsername();
    }

    private void fillShopAndCashInfo(Audit audit,
                                     Auditable auditable,
                                     StandardEvaluationContext context) {
        // The first call loads the whole cache, even when this call turns out to have no cash id.
        ensureCacheInitialized();

        String cashId = evaluateSpEL(auditable.cashId(), context);
        // Without a cash id, the record keeps no cash or shop fields.
        if (StringUtils.isBlank(cashId)) {
            return;
        }
        audit.setCashId(cashId);

        // Each lookup may reload on a miss. A cash id the shop service does not know therefore
        // triggers two full reloads and leaves both codes null.
        String cashCode = getCachedValue(cashIdAndCashCodeMap, cashId);
        String shopCode = getCachedValue(cashIdAndShopCodeMap, cashId);
        audit.setCashCode(cashCode);
        audit.setShopCode(shopCode);
    }

    /**
     * Double-checked read: the unlocked get serves hits. A miss takes the aspect's lock, rechecks,
     * and reloads both maps once before returning null.
     */
    private String getCachedValue(Map<String, String> map, String key) {
        String value = map.get(key);
        if (value != null) {
            return value;
        }

        synchronized (this) {
            value = map.get(key);
            if (value == null) {
                initCashesAndShopsCache();
                value = map.get(key);
            }
        }
        return value;
    }

    /**
     * Parse and evaluation errors come back as null rather than as an exception; non-null values
     * become text through toString.
     */
    private String evaluateSpEL(String expression, StandardEvaluationContext context) {
        try {
            Expression expr = expressionParser.parseExpression(expression);
            Object value = expr.getValue(context);
            return value != null ? value.toString() : null;
        } catch (Exception e) {
            log.debug("SpEL evaluation failed for expression: {}", expression, e);
            return null;
        }
    }

    /**
     * A non-blank action on the annotation wins and leaves the holder untouched. Otherwise the
     * holder's value is used if it is not blank, and in that branch the holder is cleared either
     * way.
     */
    private static void fillAction(Auditable auditable, Audit audit) {
        String actionFromAnnotation = auditable.action();
        if (StringUtils.isNotBlank(actionFromAnnotation)) {
            audit.setAction(actionFromAnnotation);
            return;
        }

        String actionFromContext = AuditContextHolder.getAction();
        if (StringUtils.isNotBlank(actionFromContext)) {
            audit.setAction(actionFromContext);
        }
        AuditContextHolder.removeAction();
    }

    /**
     * Runs the full load once per aspect instance; later misses are handled by getCachedValue,
     * which reloads on demand.
     */
    private void ensureCacheInitialized() {
        if (cacheInitialized) {
            return;
        }
        synchronized (this) {
            if (!cacheInitialized) {
                initCashesAndShopsCache();
                cacheInitialized = true;
            }
        }
    }

    /**
     * Clears both maps first, then refills them shop by shop. An exception stops the loop and is
     * only logged, and whatever was loaded up to that point is kept.
     */
    private void initCashesAndShopsCache() {
        try {
            cashIdAndShopCodeMap.clear();
            cashIdAndCashCodeMap.clear();
            List<Shop> shopsWithScoCashes = shopService.getShopsWithScoCashes();
            if (CollectionUtils.isNotEmpty(shopsWithScoCashes)) {
                for (Shop shop : shopsWithScoCashes) {
                    List<Cash> cashList = shopService.findScoCashesByShopId(shop.getId());
                    if (CollectionUtils.isNotEmpty(cashList)) {
                        // Collectors.toMap throws on a duplicate cash id within one shop's list,
                        // and on a null code in the cash-code map; the catch then ends the reload.
                        // An id repeated across shops keeps the later shop's code through putAll.
                        cashIdAndShopCodeMap.putAll(cashList.stream()
                                .collect(Collectors.toMap(Cash::getId, c -> shop.getCode())));
                        cashIdAndCashCodeMap.putAll(cashList.stream()
                                .collect(Collectors.toMap(Cash::getId, Cash::getCode)));
                    }
                }
            }
        } catch (Exception e) {
            log.warn("Failed to initialize audit cache: {}", e.toString());
        }
    }
}
