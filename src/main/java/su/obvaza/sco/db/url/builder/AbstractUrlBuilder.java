/*
 * Holds the four URL parts shared by the UrlBuilder implementations, with setters that return this
 * for chaining. Subclass build methods may overwrite these fields with defaults, which then
 * persist in the instance.
 */
package su.obvaza.sco.db.url.builder;

public abstract class AbstractUrlBuilder implements UrlBuilder {
	protected String host;
	protected String port;
	protected String file;
	protected String db;

	@Override
	public UrlBuilder host(String host) {
		this.host = host;

		return this;
	}

	@Override
	public UrlBuilder port(String port) {
		this.port = port;

		return this;
	}

	@Override
	public UrlBuilder file(String file) {
		this.file = file;

		return this;
	}

	@Override
	public UrlBuilder db(String db) {
		this.db = db;

		return this;
	}
}
