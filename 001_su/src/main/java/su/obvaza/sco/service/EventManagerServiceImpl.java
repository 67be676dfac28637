package su.obvaza.sco.service;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import com.google.common.eventbus.EventBus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.AgeVerifyEvent;
import su.obvaza.sco.service.events.CheckEvent;
import su.obvaza.sco.service.events.PosStatusEvent;
import su.obvaza.sco.service.events.VisualVerifyEvent;
import su.obvaza.sco.service.events.WeightErrorEvent;

@Service
public class EventManagerServiceImpl implements EventManagerService {

    @Autowired
    private EventBus eventBus;

    @Override
    public void subscribe(Object object) {
        eventBus.register(object);
    }

    @Override
    public void unSubscribe(Object object) {
        eventBus.unregister(object);
    }

    @Override
    public void updateScoStatus(String scoCashId, Assistantevents.PosStatus posStatus) {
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
    public void updateAdditionalStatus(String scoCashId, String text, AdditionalStatusEvent.AdditionalStatusType type) {
        eventBus.post(new AdditionalStatusEvent(scoCashId, text, type));
    }

    @Override
    public void updateVisualVerifyStatus(String scoCashId, Assistantmisc.VerifyStatus verifyStatus) {
        eventBus.post(new VisualVerifyEvent(scoCashId, verifyStatus));
    }
}
