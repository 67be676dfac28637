/*
 * Defines the publish-subscribe contract for cash events. A recipient is added with subscribe and
 * removed with unSubscribe, and the update methods announce a change reported for a cash; most of
 * them take the cash id and a payload from the assistant message types.
 */
package su.obvaza.sco.service;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.VerifyLicenceEvent;

public interface EventManagerService {

    void subscribe(Object recipient);
    void unSubscribe(Object recipient);

    void updateScoStatus(String scoCashId, Assistantevents.PosStatus posStatus);

    void updateScoCashCheck(String scoCashId, Assistantevents.Check check);

    void updateAgeVerifyStatus(String scoCashId, Assistantevents.AgeVerify ageVerify);

    void updateWeightErrorStatus(String scoCashId, Assistantmisc.WeightErrorType errorType);

    void updateAdditionalStatus(String scoCashId, String errorText, AdditionalStatusEvent.AdditionalStatusType statusType, AdditionalStatusEvent.SourceType sourceType, String errorId);

    void updateVisualVerifyStatus(String scoCashId, Assistantmisc.VerifyStatus verifyStatus);

    void updateDiscVerifyStatus(String scoCashId, Assistantmisc.VerifyStatus verifyStatus);

    /**
     * This is the only method without a cash id; the licence event is passed in already built.
     */
    void updateLicenceVerify(VerifyLicenceEvent verifyLicenceEvent);

    void updateStatusColor(String scoCashId, Assistantevents.StatusColor.Color statusColor);

    void verifyCustomerEdit(String scoCashId, Assistantevents.CustomerEditVerify customerEditVerify);

    void paymentError(String scoCashId, Assistantevents.PaymentError paymentError);
}
