/*
 * Immutable client name parts plus organization, referenced from Card.
 */
package su.obvaza.sco.domain;

public record Client(String name, String patronymic, String lastName, String organization) {

}
