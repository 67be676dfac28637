/*
 * Maps each supported database to its JDBC driver class, a new UrlBuilder and a default port, and
 * resolves a configured name to a constant case-insensitively. Each constant overrides the three
 * abstract methods itself. The static map keyed by the lower-cased getDbType value is the lookup
 * behind getInstance.
 */
package su.obvaza.sco.db;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import su.obvaza.sco.db.url.builder.H2UrlBuilder;
import su.obvaza.sco.db.url.builder.MysqlUrlBuilder;
import su.obvaza.sco.db.url.builder.PostgresUrlBuilder;
import su.obvaza.sco.db.url.builder.UrlBuilder;

/**
 * Поддерживаемые БД:
 * <ul type="disc">
 * <li>{@link #MYSQL}</li>
 * <li>{@link #POSTGRESQL}</li>
 * <li>{@link #H2}</li>
 * </ul>
 */
@Getter
public enum DbType {
	/**
	 * {@link Driver} - "com.mysql.cj.jdbc.Driver"<br>
	 * {@link MysqlUrlBuilder}
	 */
	MYSQL("mysql") {
		@Override
		public String getDriverClassName() {
			return "com.mysql.cj.jdbc.Driver";
		}

		@Override
		public UrlBuilder getUrlBuilder() {
			// A fresh builder on each call matters because builders store and overwrite their
			// fields in build, so a shared one would carry values between callers.
			return new MysqlUrlBuilder();
		}

		@Override
		public String getDefaultPort() {
			return "3306";
		}
	},
	/**
	 * {@link Driver} - "org.postgresql.Driver"<br>
	 * {@link PostgresUrlBuilder}
	 */
	POSTGRESQL("postgresql") {
		@Override
		public String getDriverClassName() {
			return "org.postgresql.Driver";
		}

		@Override
		public UrlBuilder getUrlBuilder() {
			return new PostgresUrlBuilder();
		}

		@Override
		public String getDefaultPort() {
			return "5432";
		}
	},
	/**
	 * {@link Driver} - "org.h2.Driver"<br>
	 * {@link H2UrlBuilder}
	 */
	H2("h2") {
		@Override
		public String getDriverClassName() {
			return "org.h2.Driver";
		}

		@Override
		public UrlBuilder getUrlBuilder() {
			return new H2UrlBuilder();
		}

		@Override
		public String getDefaultPort() {
			// H2 has no network port here; H2UrlBuilder never reads one.
			return null;
		}
	};

	/**
	 * The key stored in ENUM_MAP, lower-cased there, and the text db.type is matched against.
	 */
	private final String dbType;

	DbType(String dbType) {
		this.dbType = dbType;
	}

	public abstract String getDriverClassName();

	public abstract UrlBuilder getUrlBuilder();

	public abstract String getDefaultPort();

	/**
	 * Filled once in the static block after all constants exist, then wrapped so it cannot be
	 * modified.
	 */
	private static final Map<String, DbType> ENUM_MAP;

	static {
		final Map<String, DbType> map = new ConcurrentHashMap<>();
		for (final DbType instance : DbType.values()) {
			map.put(instance.getDbType().toLowerCase(), instance);
		}
		ENUM_MAP = Collections.unmodifiableMap(map);
	}

	/**
	 * Lower-cases the argument, so "PostgreSQL" and "postgresql" both give POSTGRESQL; an unknown
	 * name gives null and a null name throws NullPointerException.
	 */
	public static DbType getInstance(String name) {
		return ENUM_MAP.get(name.toLowerCase());
	}
}
