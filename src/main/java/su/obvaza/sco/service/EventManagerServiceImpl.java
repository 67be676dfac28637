/*
 * Implements the event contract over a Guava EventBus. subscribe registers an object whose
 * @Subscribe methods then receive posted events matching their parameter type, and each update
 * method wraps its arguments in a dedicated event class and posts it. Callers and listeners know
 * only the bus, not each other, so the event classes are the shared vocabulary between them. When
 * no subscriber matches a posted event, Guava wraps the event in a DeadEvent instead of discarding
 * it silently.
 */
package su.obvaza.sco.service;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import com.google.common.eventbus.EventBus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.AgeVerifyEvent;
import su.obvaza.sco.service.events.CheckEvent;
import su.obvaza.sco.service.events.DiscVerifyEvent;
import su.obvaza.sco.service.events.PaymentErrorEvent;
import su.obvaza.sco.service.events.PosStatusEvent;
import su.obvaza.sco.service.events.StatusColorEvent;
import su.obvaza.sco.service.events.VerifyCustomerEditEvent;
import su.obvaza.sco.service.events.VerifyLicenceEvent;
import su.obvaza.sco.service.events.VisualVerifyEvent;
import su.obvaza.sco.service.events.WeightErrorEvent;

@Service
public class EventManagerServiceImpl implements EventManagerService {

    @Autowired
    private EventBus eventBus;

    @Override
    public void subscribe(Object recipient) {
        eventBus.register(recipient);
    }

    @Override
    public void unSubscribe(Object recipient) {
        // Guava throws IllegalArgumentException when the recipient was never registered, so each
        // call should be paired with an earlier subscribe.
        eventBus.unregister(recipient);
    }

    @Override
    public void updateScoStatus(String scoCashId, Assistantevents.PosStatus posStatus) {
        // Subscribers pick events by class, so a PosStatusEvent reaches only methods whose
        // parameter is that type or one of its supertypes.
        eventBus.post(new PosStatusEvent(scoCashId, posStatus));
    }

    @Override
    public void updateScoCashCheck(String scoCashId, Assistantevents.Check check) {
        eventBus.post(new CheckEvent(scoCashId, check));
    }

    @Override
    public void updateAgeVerifyStatus(String scoCashId, Assistantevents.AgeVerify ageVerify) {
        eventBus.post(new AgeVerifyEvent(scoCashId, ageVerify));
    }

    @Override
    public void updateWeightErrorStatus(String scoCashId, Assistantmisc.WeightErrorType errorType) {
        eventBus.post(new WeightErrorEvent(scoCashId, errorType));
    }

    @Override
    public void updateAdditionalStatus(String scoCashId, String errorText, AdditionalStatusEvent.AdditionalStatusType statusType, AdditionalStatusEvent.SourceType sourceType, String errorId) {
        eventBus.post(new AdditionalStatusEvent(scoCashId, errorText, statusType, sourceType, errorId));
    }

    @Override
    public void updateVisualVerifyStatus(String scoCashId, Assistantmisc.VerifyStatus verifyStatus) {
        eventBus.post(new VisualVerifyEvent(scoCashId, verifyStatus));
    }

    @Override
    public void updateDiscVerifyStatus(String scoCashId, Assistantmisc.VerifyStatus verifyStatus) {
        eventBus.post(new DiscVerifyEvent(scoCashId, verifyStatus));
    }

    @Override
    public void updateLicenceVerify(VerifyLicenceEvent verifyLicenceEvent) {
        // The licence event arrives already built and is posted unchanged.
        eventBus.post(verifyLicenceEvent);
    }

    @Override
    public void updateStatusColor(String scoCashId, Assistantevents.StatusColor.Color statusColor) {
        eventBus.post(new StatusColorEvent(scoCashId, statusColor));
    }

    @Override
    public void verifyCustomerEdit(String scoCashId, Assistantevents.CustomerEditVerify customerEditVerify) {
        // Only the status is taken from the message; subscribers receive nothing else from it.
        eventBus.post(new VerifyCustomerEditEvent(scoCashId, customerEditVerify.getStatus()));
    }

    @Override
    public void paymentError(String scoCashId, Assistantevents.PaymentError paymentError) {
        eventBus.post(new PaymentErrorEvent(scoCashId, paymentError));
    }

}
