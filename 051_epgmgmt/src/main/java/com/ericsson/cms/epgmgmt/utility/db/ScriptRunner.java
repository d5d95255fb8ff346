package com.ericsson.cms.epgmgmt.utility.db;

import java.io.IOException;
import java.io.InputStream;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Tool to run SQL scripts.
 * 
 */
public class ScriptRunner {

	private static final Log LOGGER = LogFactory.getLog(ScriptRunner.class);

	/**
	 * Runs a SQL script (read in using the InputStream parameter).
	 * 
	 * @param dataSource
	 * @param is
	 *            - InputStream of the script.
	 * @param isSlashDelimiter
	 *            - If set true, then use '/' as delimiter instead
	 *            of ';' as delimiter.
	 * @throws IOException
	 */
	public void runScript(DataSource dataSource, final InputStream is,
			final boolean isSlashDelimiter) throws IOException {

		// IOUtils.toString reads with the platform default charset and leaves the stream open for
		// the caller to close.
		String fileContent = IOUtils.toString(is);
		runRawSql(dataSource, fileContent, isSlashDelimiter);
	}

	/**
	 * 
	 * @param dataSource
	 * @param sqls
	 *            Given sql string should not contains ending delimiter, Or it
	 *            will result in unrecognized sqls.
	 */
	public void runRawSql(DataSource dataSource, String sqls,
			final boolean isSlashDelimiter) {
		StopWatch watch = new StopWatch();
		watch.start();
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		String delimiter = getDelimiter(isSlashDelimiter);
		// Every delimiter character splits, including one inside a string literal or comment, so
		// scripts must not contain it there. Empty pieces are dropped, and stripAll trims each
		// statement.
		String[] statements = StringUtils.stripAll(StringUtils.split(sqls,
				delimiter));
		for (String statement : statements) {
			// A whitespace-only piece becomes empty after stripping and is skipped.
			if (!statement.isEmpty()) {
				// Statements run one by one; a failure throws and stops the rest, and earlier
				// statements are not rolled back here.
				int rowsAffected = jdbcTemplate.update(statement, new Object[0]);
				LOGGER.debug(rowsAffected + " rows affected by SQL: "
						+ statement);
			}
		}
		watch.stop();
		LOGGER.info("Done executing script in " + watch.getTime() + " ms.");
	}

	private String getDelimiter(boolean isSlashDelimiter) {
		if (isSlashDelimiter) {
			return "/";
		} else {
			return ";";
		}
	}
}
