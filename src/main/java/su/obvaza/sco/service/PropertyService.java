/*
 * Holds UI and pending-check settings read from Spring properties, each with a default used when
 * the key is absent, and exposes them through Lombok getters.
 */
package su.obvaza.sco.service;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Getter
public class PropertyService {

    /**
     * These confirmation flags default to true when the property is missing.
     */
    @Value("${ui.confirm.storno.check:true}")
    private Boolean confirmStornoCheck;

    @Value("${ui.confirm.storno.position:true}")
    private Boolean confirmStornoPosition;

    @Value("${ui.confirm.accept.error:true}")
    private Boolean confirmAcceptError;

    @Value("${ui.confirm.accept.age:true}")
    private Boolean confirmAcceptAge;

    @Value("${ui.confirm.accept.weight:true}")
    private Boolean confirmAcceptWeight;

    @Value("${ui.confirm.accept.visual:true}")
    private Boolean confirmAcceptVisual;

    @Value("${ui.confirm.accept.discount:true}")
    private Boolean confirmAcceptDiscount;

    @Value("${ui.confirm.accept.customer.change:true}")
    private Boolean confirmAcceptCustomerChange;

    @Value("${ui.confirm.accept.loyalty:true}")
    private Boolean confirmAcceptLoyalty;

    @Value("${disable.multitouch:true}")
    private Boolean multitouchDisabled;

    @Value("${show.card.details: true}")
    private Boolean showCardDetails;

    @Value("${markedgoods.storno.allowed: false}")
    private Boolean markedGoodsStornoAllowed;

    @Value("${sco.verifyEvents.weight.enable:true}")
    private Boolean weightVerifyEnabled;

    @Value("${pending.check.show:false}")
    private Boolean showPendingCheck;

    /**
     * Both timeouts are in seconds and are read by PendingCheckService with Duration.ofSeconds; by
     * default a check gets a warning after 30 s and is dropped after 3600 s.
     */
    @Value("${pending.check.warning.timeout:30}")
    private Integer pendingCheckWarningTimeout;

    @Value("${pending.check.expiration.timeout:3600}")
    private Integer pendingCheckExpirationTimeout;

    @Value("${ui.split.confirm.buttons:false}")
    private Boolean splitConfirmButton;
}
