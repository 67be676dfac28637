/*
 * Immutable card with its number, group and owning client.
 */
package su.obvaza.sco.domain;

public record Card(String number, String group, Client client) {
}
