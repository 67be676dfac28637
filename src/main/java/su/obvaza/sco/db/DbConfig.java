/*
 * Builds the application's DataSource and Hibernate physical naming strategy from properties, with
 * db.type choosing the database. For PostgreSQL, dataSource first connects to the maintenance
 * database "postgres". It looks the configured name up in pg_database and issues CREATE DATABASE
 * when it is absent, before any pool connection to that database is made. Credentials come from
 * spring.datasource.* when those are non-blank, otherwise from db.*. The JDBC URL is either
 * spring.datasource.url verbatim or assembled by the type's UrlBuilder inside
 * DataSourceFactoryImpl.
 */
package su.obvaza.sco.db;

import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.hibernate.boot.model.naming.PhysicalNamingStrategy;
import org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

import su.obvaza.sco.db.datasource.factory.DataSourceFactory;
import su.obvaza.sco.db.datasource.factory.DataSourceFactoryImpl;
import su.obvaza.sco.db.hibernate.PostgresPhysicalNamingStrategy;
import su.obvaza.sco.db.url.builder.PostgresUrlBuilder;

/**
 * Класс создаёт бин {@link DataSource} в зависимости от выбранной в настройках БД.<br>
 * Поддерживаемые БД: mysql, h2, postgreSQL<br>
 */
@Slf4j
@Configuration
public class DbConfig {
	/**
	 * Matched case-insensitively through DbType.getInstance; a value that matches no constant
	 * makes dataSource log and return null.
	 */
	@Value("${db.type:mysql}")
	private String dbType;

	/**
	 * When non-blank it becomes the pool's URL unchanged, and db.name and db.h2.file no longer
	 * shape it, though the PostgreSQL existence check below still uses db.host and db.port.
	 */
	@Value("${spring.datasource.url:}")
	private String springDatasourceUrl;

	@Value("${spring.datasource.username:}")
	private String dbSpringDatasourceUsername;

	@Value("${spring.datasource.password:}")
	private String dbSpringDatasourcePassword;

	@Value("${db.username:netroot}")
	private String dbUsername;

	@Value("${db.password:netroot}")
	private String dbPassword;

	@Value("${db.host:localhost}")
	private String dbHost;

	/**
	 * Blank lets each UrlBuilder substitute its own default port; the H2 builder never reads it.
	 */
	@Value("${db.port:}")
	private String dbPort;

	@Value("${db.name:consultant_app}")
	private String dbName;

	@Value("${db.h2.file:./h2storage}")
	private String dbH2File;

	@Bean
	public DataSource dataSource() {
		final var db = DbType.getInstance(dbType);

		if (db == null) {
			log.error("Database \"{}\" is not supported", dbType);

			return null;
		}

		// Username and password are chosen independently, so a blank spring username with a set
		// spring password pairs db.username with the spring password.
		final var username = StringUtils.hasText(dbSpringDatasourceUsername) ? dbSpringDatasourceUsername : dbUsername;
		final var password = StringUtils.hasText(dbSpringDatasourcePassword) ? dbSpringDatasourcePassword : dbPassword;

		if (DbType.POSTGRESQL.equals(db)) {
			// Starts true so that when the connection or query throws SQLException, the creation
			// step below is skipped rather than attempted.
			var isDatabaseExist = true;
			try(
					final var conn = DriverManager.getConnection(
							new PostgresUrlBuilder().host(dbHost).port(dbPort).db("postgres").build(),
							username,
							password
					);
					final var statement = conn.prepareStatement("SELECT EXISTS (SELECT 1 FROM pg_catalog.pg_database WHERE datname=?)")
			) {
				statement.setString(1, dbName);

				final var resultSet = statement.executeQuery();

				// An EXISTS query returns exactly one row, so a single next() positions on it.
				resultSet.next();

				isDatabaseExist = resultSet.getBoolean(1);
			} catch (SQLException e) {
				log.error("Error connecting to database: {}", e.getMessage());
			}

			if (!isDatabaseExist) {
				try(
						final var conn = DriverManager.getConnection(
								new PostgresUrlBuilder().host(dbHost).port(dbPort).db("postgres").build(),
								username,
								password
						);
						final var statement = conn.createStatement()
				) {
					// The name is formatted into the text because JDBC parameters cannot stand for
					// an identifier such as a database name.
					statement.executeUpdate(String.format("CREATE DATABASE %s", dbName));
				} catch(SQLException e) {
					// The error is only logged; execution continues and the DataSource is still
					// built.
					log.error("Error creating database \"{}\": {}", dbName, e.getMessage());
				}
			}
		}

		DataSourceFactory dataSourceFactory;

		// The four-argument constructor uses the URL as given; the other one has the type's
		// UrlBuilder assemble it from host, port, name and H2 file.
		if (StringUtils.hasText(springDatasourceUrl)) {
			dataSourceFactory = new DataSourceFactoryImpl(db, username, password, springDatasourceUrl);
		} else {
			dataSourceFactory = new DataSourceFactoryImpl(db, username, password, dbHost, dbPort, dbName, dbH2File);
		}

		final var dataSource = dataSourceFactory.getDataSource();

		if (dataSource == null) {
			log.error("Error creating DataSource been");

			return null;
		}

		return dataSource;
	}

	/**
	 * Создаём бин PhysicalNamingStrategy чтобы postgresql понял названия полей заключённое в "" в БД
	 */
	@Bean
	public PhysicalNamingStrategy physicalNamingStrategy() {
		// Same db.type lookup as dataSource; every non-PostgreSQL type, and an unknown one, gets
		// Hibernate's standard strategy, which leaves names as written.
		final var db = DbType.getInstance(dbType);

		if (DbType.POSTGRESQL.equals(db)) {
			return new PostgresPhysicalNamingStrategy();
		}

		return PhysicalNamingStrategyStandardImpl.INSTANCE;
	}
}
