/*
 * Builds a DataSource with Spring Boot's DataSourceBuilder from a DbType and credentials. The URL
 * is either given ready-made or joined from parts by the type's UrlBuilder.
 */
package su.obvaza.sco.db.datasource.factory;

import javax.sql.DataSource;

import org.springframework.boot.jdbc.DataSourceBuilder;

import su.obvaza.sco.db.DbType;

public class DataSourceFactoryImpl implements DataSourceFactory {
	private final DbType dbType;
	private final String username;
	private final String password;
	private String host;
	private String port;
	private String db;
	private String file;
	/**
	 * Set directly by the URL constructor; otherwise computed and kept by the first getDataSource
	 * call.
	 */
	private String url;

	public DataSourceFactoryImpl(DbType dbType, String username, String password, String host, String port, String db, String file) {
		this.dbType = dbType;
		this.username = username;
		this.password = password;
		this.host = host;
		this.port = port;
		this.db = db;
		this.file = file;
	}

	public DataSourceFactoryImpl(DbType db, String username, String password, String url) {
		this.dbType = db;
		this.username = username;
		this.password = password;
		this.url = url;
	}

	@Override
	public DataSource getDataSource() {
		if (url == null) {
			// Every part is passed, and each builder reads only what it uses: H2 reads file, MySQL
			// and PostgreSQL read host, port and db. The MySQL builder returns null for a blank
			// db, so url stays null and is rebuilt on the next call.
			url = dbType.getUrlBuilder().host(host).port(port).file(file).db(db).build();
		}

		return DataSourceBuilder
				.create()
				.url(url)
				.driverClassName(dbType.getDriverClassName())
				.username(username)
				.password(password)
				.build();
	}
}
