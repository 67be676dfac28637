package su.obvaza.sco.service;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import com.google.protobuf.Any;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.sco.service.events.AdditionalStatusEvent;

@Service
public class EventParser {

    private static final Logger log = LoggerFactory.getLogger(EventParser.class);

    @Autowired
    private EventManagerService eventManagerService;

    @SneakyThrows
    public void resendEventToRecipients(Any event, String scoCashId) {
        log.info("Receive new event {} for cash with id: {}", event.getTypeUrl(), scoCashId);
        if (event.is(Assistantevents.PosStatus.class)) {
            Assistantevents.PosStatus posStatusEvent = event.unpack(Assistantevents.PosStatus.class);

            log.debug("PosStatus event for cash with id: {} is: {}", scoCashId, posStatusEvent);
            eventManagerService.updateScoStatus(scoCashId, posStatusEvent);
        } else if (event.is(Assistantevents.Error.class)) {
            Assistantevents.Error errorEvent = event.unpack(Assistantevents.Error.class);

            log.debug("Error event for cash with id: {} is: {}", scoCashId, errorEvent);
            eventManagerService.updateAdditionalStatus(
                    scoCashId, errorEvent.getText(), AdditionalStatusEvent.AdditionalStatusType.ERROR);
        } else if (event.is(Assistantevents.Help.class)) {
            Assistantevents.Help helpEvent = event.unpack(Assistantevents.Help.class);

            log.debug("Help event for cash with id: {} is: {}", scoCashId, helpEvent);
            eventManagerService.updateAdditionalStatus(scoCashId,
                    helpEvent.getNeedHelp()
                            ? "Нужна помощь специалиста"
                            : "",
                    AdditionalStatusEvent.AdditionalStatusType.HELP);
        } else if (event.is(Assistantevents.WeightError.class)) {
            Assistantevents.WeightError unpack = event.unpack(Assistantevents.WeightError.class);
            log.debug("Weight event for cash with id: {} is: {}", scoCashId, unpack);
            Assistantmisc.WeightErrorType errorType = unpack.getType();
            eventManagerService.updateWeightErrorStatus(scoCashId, errorType);
        } else if (event.is(Assistantevents.AgeVerify.class)) {
            Assistantevents.AgeVerify ageVerifyEvent = event.unpack(Assistantevents.AgeVerify.class);

            log.debug("Age verify event for cash with id: {} is: {}", scoCashId, ageVerifyEvent);
            eventManagerService.updateAgeVerifyStatus(scoCashId, ageVerifyEvent);
        } else if (event.is(Assistantevents.VisualVerify.class)) {
            Assistantevents.VisualVerify visualVerify = event.unpack(Assistantevents.VisualVerify.class);

            log.debug("Visual verify event for cash with id: {} is: {}", scoCashId, visualVerify);
            eventManagerService.updateVisualVerifyStatus(scoCashId, visualVerify.getStatus());
        } else if (event.is(Assistantevents.Check.class)) {
            Assistantevents.Check checkEvent = event.unpack(Assistantevents.Check.class);

            log.debug("Check event for cash with id: {} is: {}", scoCashId, checkEvent);
            eventManagerService.updateScoCashCheck(scoCashId, checkEvent);
        }
    }
}
