/*
 * Fluent contract for collecting connection parts and assembling a JDBC URL; an implementation may
 * ignore parts it does not use.
 */
package su.obvaza.sco.db.url.builder;

public interface UrlBuilder {
	public UrlBuilder host(String host);
	public UrlBuilder port(String port);
	public UrlBuilder file(String file);
	public UrlBuilder db(String db);
	public String build();
}
