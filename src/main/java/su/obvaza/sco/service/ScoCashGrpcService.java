/*
 * Operations run against one cash identified by id: status and info queries, confirming pending
 * verifications, voiding positions or the whole receipt, changing quantities, managing the event
 * subscription and the channel, and clearing the SSL configuration. Methods that take a username
 * act on behalf of that user.
 */
package su.obvaza.sco.service;

import assistant.Assistantmethods;
import assistant.Assistantmisc;

public interface ScoCashGrpcService {

    Assistantmethods.StatusResponse getScoCashStatus(final String scoCashId);

    void verifyAge(final String scoCashId);

    void verifyWeight(final String scoCashId);

    void visualVerify(final String scoCashId);

    void discountVerify(final String scoCashId);

    void customerEditVerify(final String scoCashId);

    void verifyAllError(final String scoCashId, final String username);

    void subscribe(final String scoCashId);

    void unSubscribe(final String scoCashId);

    boolean stornoPosition(final String scoCashId, final String username, final Integer position);

    boolean stornoCheck(final String scoCashId, final String username);

    boolean changeQuantity(final String scoCashId, final String username, final Integer position, final Assistantmisc.Quantity quantity);

    Assistantmethods.InfoResponse info(final String scoCashId);

    void confirmErrorMessage(final String scoCashId, final String username, final String errorId);

    void removeScoCashChannel(final String scoCashId);

    void clearSslCertificate(final String scoCashId, final String username);
}
