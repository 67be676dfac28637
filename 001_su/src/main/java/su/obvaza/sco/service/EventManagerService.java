package su.obvaza.sco.service;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import su.obvaza.sco.service.events.AdditionalStatusEvent;

public interface EventManagerService {

    void subscribe(Object object);

    void unSubscribe(Object object);

    void updateScoStatus(String scoCashId, Assistantevents.PosStatus posStatus);

    void updateScoCashCheck(String scoCashId, Assistantevents.Check check);

    void updateAgeVerifyStatus(String scoCashId, Assistantevents.AgeVerify ageVerify);

    void updateWeightErrorStatus(String scoCashId, Assistantmisc.WeightErrorType errorType);

    void updateAdditionalStatus(String scoCashId, String text, AdditionalStatusEvent.AdditionalStatusType type);

    void updateVisualVerifyStatus(String scoCash, Assistantmisc.VerifyStatus verifyStatus);
}
