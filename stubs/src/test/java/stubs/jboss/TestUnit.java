package stubs.jboss;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * A persistence unit of the program on Hibernate, as the host starts it, but on a schema of the
 * test's own (the machine's database "test" is shared): the schema is made afresh, its tables are
 * created from the unit's entities, and stop() drops it again.
 */
public final class TestUnit {

	private final String schema;
	private final PGSimpleDataSource dataSource = new PGSimpleDataSource();
	private final EntityManagerFactory emf;

	private TestUnit(String unit, String schema) throws SQLException {
		this.schema = schema;
		dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + schema);
		dataSource.setUser("postgres");
		sql("DROP SCHEMA IF EXISTS " + schema + " CASCADE", "CREATE SCHEMA " + schema);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("javax.persistence.nonJtaDataSource", dataSource);
		props.put("hibernate.default_schema", schema);
		// a fresh schema: sequences of other schemas must not count as existing
		props.put("hibernate.hbm2ddl.auto", "create");
		emf = Persistence.createEntityManagerFactory(unit, props);
	}

	/** Starts the persistence unit of this name on the schema of this name. */
	public static TestUnit start(String unit, String schema) throws SQLException {
		return new TestUnit(unit, schema);
	}

	public EntityManagerFactory emf() {
		return emf;
	}

	public PGSimpleDataSource dataSource() {
		return dataSource;
	}

	/** Runs these statements on the unit's schema, one after the other. */
	public void sql(String... statements) throws SQLException {
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	/** Closes the unit and drops its schema. */
	public void stop() throws SQLException {
		emf.close();
		sql("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
	}
}
