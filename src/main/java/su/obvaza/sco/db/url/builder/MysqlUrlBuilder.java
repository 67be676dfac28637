/*
 * Forms a MySQL URL that asks the server to create the database when missing. Blank host becomes
 * localhost and blank port 3306; a blank database name returns null.
 */
package su.obvaza.sco.db.url.builder;

import static org.springframework.util.StringUtils.hasText;

import su.obvaza.sco.db.DbType;

public class MysqlUrlBuilder extends AbstractUrlBuilder {

	@Override
	public String build() {
		if (!hasText(host)) {
			host = "localhost";
		}

		if (!hasText(port)) {
			port = DbType.MYSQL.getDefaultPort();
		}

		if (!hasText(db)) {
			return null;
		}

		return String.format("jdbc:mysql://%s:%s/%s?createDatabaseIfNotExist=true", host, port, db);
	}
}
