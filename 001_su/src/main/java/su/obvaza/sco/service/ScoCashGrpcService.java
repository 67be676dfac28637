package su.obvaza.sco.service;

import assistant.Assistantmethods;
import assistant.Assistantmisc;

public interface ScoCashGrpcService {

    Assistantmethods.StatusResponse getScoCashStatus(String scoCashId);

    void verifyAge(String scoCashId);

    void verifyWeight(String scoCashId);

    void verifyAllError(String scoCashId);

    void subscribe(String scoCashId);

    void unSubscribe(String scoCashId);

    void stornoPosition(String scoCashId, Integer position);

    void stornoCheck(String scoCashId);

    void changeQuantity(String scoCashId, Integer position, Assistantmisc.Quantity quantity);
}
