/*
 * Routes one packed protobuf event from a cash to the matching EventManagerService update.
 * resendEventToRecipients tests the Any against each known message type in turn and unpacks the
 * first match. It then forwards either the whole message or only the fields it needs, always
 * together with the cash id. Error and Help events both become additional statuses and differ only
 * in type, source and id. An event of any other type reaches only the info log and changes
 * nothing.
 */
package su.obvaza.sco.service;

import assistant.Assistantevents.AgeVerify;
import assistant.Assistantevents.Check;
import assistant.Assistantevents.CustomerEditVerify;
import assistant.Assistantevents.DiscVerify;
import assistant.Assistantevents.Error;
import assistant.Assistantevents.Help;
import assistant.Assistantevents.PaymentError;
import assistant.Assistantevents.PosStatus;
import assistant.Assistantevents.StatusColor;
import assistant.Assistantevents.VisualVerify;
import assistant.Assistantevents.WeightError;
import assistant.Assistantmisc.WeightErrorType;

import com.google.protobuf.Any;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.sco.service.events.AdditionalStatusEvent;

@Service
@Slf4j
public class EventParser {

    /**
     * Every branch calls this single downstream service, and the parser keeps no state of its own.
     */
    @Autowired
    private EventManagerService eventManagerService;

    @SneakyThrows
    public void resendEventToRecipients(Any event, String cashId) {
        log.info("Receive new event {} for cash with id: {}", event.getTypeUrl(), cashId);
        // Any.is compares only the type URL, so each message type matches at most one branch and
        // the chain stops at the first match.
        if (event.is(PosStatus.class)) {
            PosStatus posStatusEvent = event.unpack(PosStatus.class);
            log.debug("PosStatus event for cash with id: {} is: {}", cashId, posStatusEvent);
            eventManagerService.updateScoStatus(cashId, posStatusEvent);
        } else if (event.is(Error.class)){
            Error errorEvent = event.unpack(Error.class);
            log.debug("Error event for cash with id: {} is: {}", cashId, errorEvent);
            // Maps the protobuf source enum onto AdditionalStatusEvent.SourceType by constant
            // name; valueOf throws IllegalArgumentException when no constant has that name, and
            // the status update is then never called.
            AdditionalStatusEvent.SourceType sourceType = AdditionalStatusEvent.SourceType.valueOf(errorEvent.getSource().name());
            String errorId = errorEvent.getId();
            eventManagerService.updateAdditionalStatus(cashId, errorEvent.getText(), AdditionalStatusEvent.AdditionalStatusType.ERROR, sourceType, errorId);
        } else if (event.is(Help.class)) {
            Help helpEvent = event.unpack(Help.class);
            log.debug("Help event for cash with id: {} is: {}", cashId, helpEvent);
            // A true needHelp sends a fixed help text and a false one sends an empty text, so both
            // states reach the status update instead of being skipped; help carries no source or
            // id, so UNDEFINED and an empty id are passed.
            eventManagerService.updateAdditionalStatus(cashId, (helpEvent.getNeedHelp() ? "Нужна помощь специалиста" : ""), AdditionalStatusEvent.AdditionalStatusType.HELP, AdditionalStatusEvent.SourceType.UNDEFINED, "");
        } else if (event.is(WeightError.class)) {
            WeightError weightErrorEvent = event.unpack(WeightError.class);
            log.debug("Weight event for cash with id: {} is: {}", cashId, weightErrorEvent);
            // Only the error type is passed on, and any other field of the weight error is dropped
            // here.
            WeightErrorType errorType = weightErrorEvent.getType();
            eventManagerService.updateWeightErrorStatus(cashId, errorType);
        } else if (event.is(AgeVerify.class)) {
            AgeVerify ageVerifyEvent = event.unpack(AgeVerify.class);
            log.debug("Age verify event for cash with id: {} is: {}", cashId, ageVerifyEvent);
            eventManagerService.updateAgeVerifyStatus(cashId, ageVerifyEvent);
        } else if (event.is(VisualVerify.class)) {
            VisualVerify visualVerify = event.unpack(VisualVerify.class);
            log.debug("Visual verify event for cash with id: {} is: {}", cashId, visualVerify);
            // Visual, discount and colour events hand over a single field, while age verify,
            // check, customer edit and payment error hand over the whole message.
            eventManagerService.updateVisualVerifyStatus(cashId, visualVerify.getStatus());
        } else if (event.is(DiscVerify.class)) {
            DiscVerify discVerify = event.unpack(DiscVerify.class);
            log.debug("Discount verify event for cash with id: {} is: {}", cashId, discVerify);
            eventManagerService.updateDiscVerifyStatus(cashId, discVerify.getStatus());
        } else if (event.is(Check.class)) {
            Check checkEvent = event.unpack(Check.class);
            log.debug("Check event for cash with id: {} is: {}", cashId, checkEvent);
            eventManagerService.updateScoCashCheck(cashId, checkEvent);
        } else if (event.is(StatusColor.class)) {
            StatusColor statusColorEvent = event.unpack(StatusColor.class);
            log.debug("Color change event for cash with id: {} is: {}", cashId, statusColorEvent);
            eventManagerService.updateStatusColor(cashId, statusColorEvent.getColor());
        } else if (event.is(CustomerEditVerify.class)) {
            CustomerEditVerify customerEditVerify = event.unpack(CustomerEditVerify.class);
            log.debug("Customer edit event for cash with id: {} is: {}", cashId, customerEditVerify);
            eventManagerService.verifyCustomerEdit(cashId, customerEditVerify);
        } else if (event.is(PaymentError.class)) {
            PaymentError paymentError = event.unpack(PaymentError.class);
            log.debug("Payment error event for cash with id: {} is: {}", cashId, paymentError);
            eventManagerService.paymentError(cashId, paymentError);
        }
    }

}
