/*
 * Immutable entry with id, display name, RTSP stream URL and parent name.
 */
package su.obvaza.sco.domain;

public record CashRemoteControlItem(String id, String name, String rtspUrl, String parentName) {
}
