/*
 * Abstraction over producing a configured DataSource, implemented by DataSourceFactoryImpl.
 */
package su.obvaza.sco.db.datasource.factory;

import javax.sql.DataSource;

public interface DataSourceFactory {
	public DataSource getDataSource();
}
