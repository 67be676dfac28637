package su.obvaza.sco.db.url.builder;

import static org.springframework.util.StringUtils.hasText;

import su.obvaza.sco.db.DbType;

public class PostgresUrlBuilder extends AbstractUrlBuilder {

	@Override
	public String build() {
		if (!hasText(host)) {
			host = "localhost";
		}

		if (!hasText(port)) {
			port = DbType.POSTGRESQL.getDefaultPort();
		}

		if (!hasText(db)) {
			db = "postgres";
		}

		return String.format("jdbc:postgresql://%s:%s/%s", host, port, db);
	}
}
