/*
 * Backs string-keyed Hazelcast maps with rows in the wfs.Distributed_CacheInfo table, where each
 * subclass owns the rows whose type column equals its cache type code. Reads run queries through a
 * fresh Hibernate session per call, while writes and deletes wrap JDBC statements in a Work object
 * that doWork runs before closing its session. Read failures are logged and yield null or empty
 * results, store swallows its errors, and delete and deleteAll rethrow theirs. getSession picks
 * the session factory for every operation and falls back to a second factory when the first fails.
 */
package com.ericsson.cms.prepack.cache.dao;

import com.hazelcast.core.MapStore;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;

public abstract class HazelCastMapStore implements MapStore<String, String>{

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(HazelCastMapStore.class));

	/**
	 * Set during superclass construction, before subclass instance fields exist. This works
	 * because each subclass returns a static field, already initialized when its class was loaded;
	 * an instance field would read 0 here.
	 */
	private int type = getCacheType();
	
	/**
	 * @return cache type
	 */
	protected abstract int getCacheType();

	@SuppressWarnings("unchecked")
	@Override
	public String load(String key) {
		String result = null;
		Session session = getSession();
		try {
			String sqlString = new StringBuilder()
					.append("select value from wfs.Distributed_CacheInfo where key=:key")
					.append(" and type=").append(type).toString();

			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("Loading object with sql: ").append(sqlString).toString());
			}

			// The key is bound but the type is concatenated. uniqueResult fails on more than one
			// matching row, and that error, like any other, is logged and gives null, the same
			// result as an absent key.
			Object row = session.createSQLQuery(sqlString).setParameter("key", key).uniqueResult();
			if (row != null)
				result = String.valueOf(row);
		} catch (Exception e) {
			logger.warn(new StringBuilder().append("No value found with key ").append(key)
					.append(", error: ").append(e.getMessage()).toString());
		} finally {		
			session.close();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> loadAll(Collection<String> keys) {
		Map<String, String> values = new HashMap<>();
		
		// Returns before touching the database, since an empty list would leave the in clause
		// empty.
		if (keys.isEmpty())
			return values;
		
		Session session = getSession();
		try {
			String sqlString = new StringBuilder()
					.append("select key, value from wfs.Distributed_CacheInfo where key in (:keys) and type=")
					.append(type).toString();

			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("Loading objects with sql: ").append(sqlString).toString());
			}
			
			// Each row is a key and value pair cast to String. If an error occurs partway, pairs
			// already put stay in the returned map.
			List<Object[]> rows = session.createSQLQuery(sqlString).setParameterList("keys", keys).list();
			if (rows != null) {
				for (Object[] row: rows) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder().append("Read a object with json string ").append(row[1])
								.toString());
					}
					values.put((String)row[0], (String)row[1]);
				}
			}
		} catch (Exception e) {
			logger.warn(new StringBuilder().append("Error occurs while trying to load all the value, ")
					.append(e.getMessage()).toString());
		} finally {
			session.close();
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<String> loadAllKeys() {
		Set<String> keys = new HashSet<>();
		Session session = getSession();
		try {
			String sqlString = new StringBuilder()
					.append("select distinct key from wfs.Distributed_CacheInfo where type=").append(type).toString();

			logger.debug(new StringBuilder().append("Loading keys with sql: ").append(sqlString).toString());
			
			// An error here leaves the set empty rather than failing the call.
			List<String> rows = session.createSQLQuery(sqlString).list();
			if (rows != null) {
				logger.debug(new StringBuilder().append("number of keys: ").append(rows.size()).toString());
				logger.debug(new StringBuilder().append("keys: ").append(rows).toString());
				keys.addAll(rows);
			}
		} catch (Exception e) {
			logger.warn(new StringBuilder().append("Error occurs while trying to load all the keys, ")
					.append(e.getMessage()).toString());
		} finally {		
			session.close();
		}
		return keys;
	}

	/**
	 * Failures are logged and rethrown, so the cache entry is kept when the row remains.
	 */
	@Override
	public void delete(final String key) {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("delete row with sql: delete from wfs.Distributed_CacheInfo where key=? and type=?");
			}

			Work work = new Work() {
				public void execute(Connection conn) throws SQLException {
					// Both values are bound as parameters, so the key needs no escaping.
					try (PreparedStatement statement = conn.prepareStatement("delete from wfs.Distributed_CacheInfo where key=? and type=?")) {
						statement.setString(1, key);
						statement.setInt(2, type);
						statement.executeUpdate();
					}
				}
			};
			doWork(work);
		} catch (Exception e) {			
			logger.warn(new StringBuilder().append("Error occurs while deleting row ").append(key).append(", ")
					.append(e.getMessage()).toString());
			throw e;
		}
	}

	public void deleteAll(final Collection<String> keys) {
		logger.debug(new StringBuilder().append("trying to delete all the rows with key in ").append(keys).toString());
		// Guards buildKeys, which fails on an empty collection.
		if (keys == null || keys.isEmpty())
			return;
		
		try {
			// For keys a and b this gives ?,? so the statement becomes key in (?,?) and type=?,
			// with a at index 1, b at 2 and the type at 3.
			String keysStr = buildKeys(keys);

			final String sqlString = new StringBuilder()
					.append("delete from wfs.Distributed_CacheInfo where key in (").append(keysStr).append(") and type=?").toString();

			logger.debug(new StringBuilder().append("delete row with sql: ").append(sqlString).toString());

			Work work = new Work() {
				public void execute(Connection conn) throws SQLException {
					try (PreparedStatement statement = conn.prepareStatement(sqlString)) {
						int index = 1;
						for (String k: keys)
							statement.setString(index++, k);
						// After the loop, index equals keys.size() + 1, the slot of the type
						// placeholder.
						statement.setInt(index, type);
						statement.executeUpdate();
					}
				}
			};
			doWork(work);
			
		} catch (Exception e) {			
			logger.warn(new StringBuilder().append("Error occurs while deleting rows, ").append(e.getMessage()).toString());
			throw e;
		}
	}

	/**
	 * Updates the row of an existing key and inserts one for a new key; any error is logged and lost.
	 */
	@Override
	public void store(final String key, final String value) {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"Saving object with sql insert into wfs.Distributed_CacheInfo (key, type, value) values (?, ?, ?)");
			}
			
			Work work = new Work() {
				public void execute(Connection conn) throws SQLException {
					// Updating first and inserting only when no row changed avoids adding a second
					// row for a key already stored.
					try (PreparedStatement update = conn.prepareStatement(
							"update wfs.Distributed_CacheInfo set value=? where key=? and type=?")) {
						update.setString(1, value);
						update.setString(2, key);
						update.setInt(3, type);
						if (update.executeUpdate() > 0)
							return;
					}
					try (PreparedStatement statement = conn.prepareStatement(
							"insert into wfs.Distributed_CacheInfo (key, type, value) values (?, ?, ?)")) {
						statement.setString(1, key);
						statement.setInt(2, type);
						statement.setString(3, value);
						statement.executeUpdate();
					}
				}
			};
			
			doWork(work);
		} catch (Exception e) {
			logger.error(new StringBuilder().append("Unable to save, error: ").append(e.getMessage()).toString());
		}
	}
	
	public void storeAll(Map<String, String> values) {
		// Each entry goes through store with its own session, so a failing entry is logged and the
		// rest are still written.
		for (Map.Entry<String, String> value: values.entrySet())
			store(value.getKey(), value.getValue());
	}
	
	/**
	 * Session.doWork throws only unchecked exceptions, so SQL errors from the Work reach the
	 * catch. There the running query is cancelled before the error is rethrown, and the session is
	 * closed in every case.
	 */
	private void doWork(Work work) {
		Session session = getSession();
		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			try {
				session.cancelQuery();
			} catch (Exception e1) {
				logger.error("Error while cancelling query: ", e1);
			}
			throw e;
		} finally {
			session.close();
		}
	}
	
	private Session getSession() {
		Session session = null;
		try {
			// Any failure with the first factory falls back to HibernateContext; only a
			// HibernateException from that fallback is logged before being rethrown.
			session = HibernateUtil.getSessionFactory().openSession();
		} catch (Exception e) {
			try {
				session = HibernateContext.getContext().getSessionFactory().openSession();
			} catch (HibernateException he) {
				logger.error("Error occurred while trying to acquire hibernate session...", he);
				throw he;
			}
		}
		return session;
	}
	
	/**
	 * Build one bind placeholder per key, comma separated
	 * @param keys keys 
	 * @return the placeholder string
	 */
	private String buildKeys(Collection<String> keys) {
		// Appends one ?, per key and then cuts at the last comma, so three keys give ?,?,?; with
		// no keys lastIndexOf returns -1 and substring throws.
		StringBuilder tempKeys = new StringBuilder();
		for (int i = 0; i < keys.size(); i++)
			tempKeys.append(new StringBuilder().append("?").append(",").toString());
		String keysStr = tempKeys.toString();
		int lastCommaIdx = keysStr.lastIndexOf(",");
		keysStr = keysStr.substring(0, lastCommaIdx);
		return keysStr;
	}
}
