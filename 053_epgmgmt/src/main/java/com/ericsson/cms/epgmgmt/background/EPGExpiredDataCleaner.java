/*
 * Purges expired EPG data for every provider returned by partnerManager.getAllProviders(false) as
 * a Runnable. For each provider a cut-off date comes from its expired-days setting. One
 * transaction then deletes schedules and programs updated before that date, plus the dependent
 * rows left without a program. Afterwards, outside that transaction, image_files rows that are no
 * longer referenced are removed. Each SQL constant joins a count or delete prefix to a shared
 * condition, so a table's count query and its delete filter the same rows, and the delete runs
 * only when the count is positive.
 */
package com.ericsson.cms.epgmgmt.background;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerSettingEnum;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 *
 * The Class EPGExpiredDataCleaner is used to purge EPG obsolete data.
 *
 */
public class EPGExpiredDataCleaner implements Runnable{

    /**
     * The table name constants are used in log output; PROGRAM_IMAGE and STATION_IMAGE also fill
     * the referencing-table slot of the image_files condition.
     */
    private static final String PROGRAM = "program";

    /** The Constant SCHEDULE. */
    private static final String SCHEDULE = "schedule";

    /** The Constant PROGRAM_IMAGE. */
    private static final String PROGRAM_IMAGE = "program_image";

    /** The Constant STATION_IMAGE. */
    private static final String STATION_IMAGE = "station_image";

    /**
     * entity_type values in image_files: P rows are checked against program_image, S rows against
     * station_image.
     */
    private static final String ENTITY_TYPE_P = "P";
    private static final String ENTITY_TYPE_S = "S";

    /** The logger. */
    private static Logger logger = LoggerFactory.getLogger(EPGExpiredDataCleaner.class);

    /**
     * Prefixes joined to each CONDITION_ string; those conditions begin with a space, so the
     * concatenated SQL stays well formed.
     */
    public static final String SELECT_COUNT = "select count(1) ";

    /** The Constant DELETE. */
    public static final String DELETE = "delete ";

    /** The Constant CONDITION_PROGRAM_SQL. */
    public static final String CONDITION_PROGRAM_SQL = " from program p "
            + " where p.update_date < ? and p.provider_id = ? "
            + " and not exists ("
            + " select 1 from schedule s where s.provider_id=p.provider_id and s.program_id = p.program_id"
            + " )";

    /** The Constant COUNT_PROGRAM_SQL. */
    public static final String COUNT_PROGRAM_SQL = SELECT_COUNT + CONDITION_PROGRAM_SQL;

    /** The Constant PURGE_PROGRAM_SQL. */
    public static final String PURGE_PROGRAM_SQL = DELETE + CONDITION_PROGRAM_SQL;

    /** The Constant CONDITION_SCHEDULE_SQL. */
    public static final String CONDITION_SCHEDULE_SQL = " from schedule where update_date < ? and provider_id = ? ";

    /** The Constant COUNT_SCHEDULE_SQL. */
    public static final String COUNT_SCHEDULE_SQL = SELECT_COUNT + CONDITION_SCHEDULE_SQL;

    /** The Constant PURGE_SCHEDULE_SQL. */
    public static final String PURGE_SCHEDULE_SQL = DELETE + CONDITION_SCHEDULE_SQL;

    /** The Constant CONDITION_TEMPLATE_SQL. */
    public static final String CONDITION_TEMPLATE_SQL = " from %s se"
            + " where update_date < ? "
            + " and provider_id = ? "
            + " and not exists "
            + "(select program_id from program p where p.provider_id = se.provider_id and p.program_id = se.program_id "
            + ")";

    /** The Constant COUNT_TEMPLATE. */
    public static final String COUNT_TEMPLATE = SELECT_COUNT + CONDITION_TEMPLATE_SQL;

    /** The Constant PURGE_TEMPLATE. */
    public static final String PURGE_TEMPLATE = DELETE + CONDITION_TEMPLATE_SQL;

    /** The Constant CONDITION_IMAGE_FILES. */
    public static final String CONDITION_IMAGE_FILES = " from image_files if"
            + " where provider_id = ? "
            + " and entity_type='%s'"
            + " and not exists(select 1 from %s p where p.provider_id = if.provider_id and p.image_id = if.image_id )";

    /** The Constant COUNT_IMAGE_FILES. */
    public static final String COUNT_IMAGE_FILES = SELECT_COUNT + CONDITION_IMAGE_FILES;

    /** The Constant PURGE_IMAGE_FILES. */
    public static final String PURGE_IMAGE_FILES = DELETE + CONDITION_IMAGE_FILES;

    /** The Constant CONDITION_SCHEDULE_GENERIC_SQL. */
    public static final String CONDITION_SCHEDULE_GENERIC_SQL = " from schedule_generic sg"
            + " where sg.update_date < ? " + " and sg.provider_id = ?"
            + " and not exists (select 1 from schedule s, program p where sg.schedule_id = s.schedule_id "
            + "and s.program_id = p.program_id and sg.provider_id = p.provider_id)";

    /** The Constant COUNT_SCHEDULE_GENERIC_SQL. */
    public static final String COUNT_SCHEDULE_GENERIC_SQL = SELECT_COUNT + CONDITION_SCHEDULE_GENERIC_SQL;

    /** The Constant PURGE_SCHEDULE_GENERIC_SQL. */
    public static final String PURGE_SCHEDULE_GENERIC_SQL = DELETE + CONDITION_SCHEDULE_GENERIC_SQL;

    /**
     * Also supplies the DataSource for the per-run transaction manager, so the purge transaction
     * runs on the same database as the statements.
     */
    private JdbcTemplate jdbcTemplate;

    private IPartnerManager partnerManager;

    @Override
    public void run() {
        purgeProviderExpiredData();
    }


    /**
     * Purge provider expired data.
     */
    private void purgeProviderExpiredData() {
        // false is passed as given to getAllProviders; an empty list makes the run do nothing.
        List<Provider> ps = partnerManager.getAllProviders(false);
        // A fresh TransactionTemplate gives each provider's table purge its own transaction; an
        // exception rolls back that provider and, being uncaught, ends the loop, with earlier
        // providers already committed.
        TransactionTemplate txTemplate = new TransactionTemplate(
                new DataSourceTransactionManager(jdbcTemplate.getDataSource()));
        for (final Provider p : ps) {
            int history = getProviderExpiredDataDay(p);
            logger.info("******* Start to delete Provider[id={}, name={}] data, expired day: {}", p.getId(),
                    p.getName(), history);
            // A run at noon with history 31 gives a cut-off of noon 31 days earlier; rows whose
            // update_date is before that instant qualify.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -history);
            final Date purgeDate = cal.getTime();
            txTemplate.execute(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    purgeProviderExpiredData(p, purgeDate);
                }
            });
            // Runs after the provider's transaction has committed and outside it. It has no date
            // condition, so it removes every unreferenced image_files row of the provider.
            purgeImageFilesTable(p);
        }
    }

    /**
     * Purge provider expired data.
     *
     * @param p the p
     * @param purgeDate the purge date
     */
    @Transactional
    public void purgeProviderExpiredData(Provider p, Date purgeDate) {
        // Schedules go first because the program condition keeps any program still referenced by a
        // schedule of the same provider; deleting expired schedules first lets their programs
        // qualify in the same run.
        purgeTable(p, purgeDate, COUNT_SCHEDULE_SQL, PURGE_SCHEDULE_SQL, SCHEDULE);
        purgeTable(p, purgeDate, COUNT_PROGRAM_SQL, PURGE_PROGRAM_SQL, PROGRAM);
        // Must follow the program purge, because the dependent tables are cleaned where the row's
        // program no longer exists for the provider.
        purgeOtherTables(p, purgeDate);
    }

    private void purgeImageFilesTable(Provider p) {

        // Station images are checked with entity_type S against station_image, then program images
        // with P against program_image; each delete runs only if its count is positive, and the
        // two update counts are summed for the log.
        int countStationImage = jdbcTemplate.queryForObject(String.format(COUNT_IMAGE_FILES, ENTITY_TYPE_S, STATION_IMAGE), new Object[] {p.getId()},
                Integer.class);
        int result = 0;
        if (countStationImage > 0) {
            result = jdbcTemplate.update(String.format(PURGE_IMAGE_FILES, ENTITY_TYPE_S, STATION_IMAGE), new Object[] {p.getId()});
        }

        int countProgramImage = jdbcTemplate.queryForObject(String.format(COUNT_IMAGE_FILES, ENTITY_TYPE_P, PROGRAM_IMAGE), new Object[] {p.getId()},
                Integer.class);
        if (countProgramImage > 0) {
            result += jdbcTemplate.update(String.format(PURGE_IMAGE_FILES, ENTITY_TYPE_P, PROGRAM_IMAGE), new Object[] {p.getId()});
        }
        logger.info("{} records have been deleted from table image_files", result);
    }


    /**
     * Gets the provider expired data day.
     *
     * @param p the p
     * @return the provider expired data day
     */
    private int getProviderExpiredDataDay(Provider p) {
        // A null setting or a non-numeric value such as "abc" throws inside the try, which is
        // caught and leaves the default of 31 days; a setting of "45" yields 45.
        Object historyObj = p.getSettingValue(PartnerSettingEnum.ProviderExpiredDataDay.toString());
        int history = 31;
        try {
            history = Integer.parseInt(historyObj.toString());
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            logger.warn("Provider[id={}, name={}] has No expired data days setting. Use default value(31).", p.getId(), p.getName());
        }
        return history;
    }

    /**
     * Purge other tables.
     *
     * @param p 
     * @param date out of date
     */
    private void purgeOtherTables(Provider p, final Date date) {
        // Each listed table is purged with the template condition, which removes rows updated
        // before the date whose program_id no longer matches a program of the provider.
        final String[] deleteTables = new String[] { "schedule_event_id", "schedule_series_attrib", "program_audio_comp",
        "program_cast", "program_credits", "program_generic", "program_rating", "program_subtitle_comp" };

        for (final String table : deleteTables) {

            String countSql = String.format(COUNT_TEMPLATE, table);
            String deleteSql = String.format(PURGE_TEMPLATE, table);
            purgeTable(p, date, countSql, deleteSql, table);
        }
        // schedule_generic uses its own condition: a row is kept only while its schedule still
        // joins to a program of the same provider, so this purge runs after the schedule and
        // program purges.
        purgeTable(p, date, COUNT_SCHEDULE_GENERIC_SQL, PURGE_SCHEDULE_GENERIC_SQL, "schedule_generic");
    }

    private void purgeTable(Provider p, final Date date, String countSql, String deleteSql, String tableName) {
        // Both statements bind the date and then the provider id, matching the placeholder order
        // in the conditions. When the count is 0 no delete is issued; otherwise the delete's own
        // update count is logged.
        int count = jdbcTemplate.queryForObject(countSql, new Object[] { date, p.getId() }, Integer.class);
        if (count == 0) {
            logger.info("No expired data found in table {}. ", tableName);
            return;
        }
        int result = jdbcTemplate.update(deleteSql, new Object[] { date, p.getId() });
        logger.info("{} records have been deleted from table {}. ", result, tableName);
    }


    /**
     * Sets the jdbcTemplate.
     *
     * @param jdbcTemplate the new jdbcTemplate
     */
    @Required
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Sets the partnerManager.
     *
     * @param partnerManager the new partnerManager
     */
    @Required
    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

}
