/*
 * Wraps every catalog, schema, table, sequence and column name Hibernate maps in identifier
 * quotes. PostgreSQL then keeps their exact case instead of folding unquoted names to lower case;
 * a column userName stays "userName" rather than becoming username. Null names, such as an absent
 * catalog, pass through as null.
 */
package su.obvaza.sco.db.hibernate;

import static org.hibernate.boot.model.naming.Identifier.quote;

import java.io.Serializable;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategy;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

public class PostgresPhysicalNamingStrategy implements PhysicalNamingStrategy, Serializable {

	@Override
	public Identifier toPhysicalCatalogName(final Identifier name, final JdbcEnvironment context) {
		return name != null ? quote(name) : null;
	}

	@Override
	public Identifier toPhysicalSchemaName(final Identifier name, final JdbcEnvironment context) {
		return name != null ? quote(name) : null;
	}

	@Override
	public Identifier toPhysicalTableName(final Identifier name, final JdbcEnvironment context) {
		return name != null ? quote(name) : null;
	}

	@Override
	public Identifier toPhysicalSequenceName(final Identifier name, final JdbcEnvironment context) {
		return name != null ? quote(name) : null;
	}

	@Override
	public Identifier toPhysicalColumnName(final Identifier name, final JdbcEnvironment context) {
		return name != null ? quote(name) : null;
	}
}
