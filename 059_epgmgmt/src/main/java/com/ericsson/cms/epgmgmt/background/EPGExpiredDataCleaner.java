/*
 * Purges expired data for every provider on each run. For each provider it derives a cutoff date
 * from the provider's expired-data-days setting. It then deletes rows older than the cutoff from
 * schedule, program and their dependent tables inside one transaction, removes from the image
 * store the files whose image rows are gone, and finally deletes those image_files rows. Each
 * table purge counts matching rows first and deletes only when the count is above zero, and both
 * statements share one condition string.
 */
package com.ericsson.cms.epgmgmt.background;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerSettingEnum;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;
import com.ericsson.cms.epgmgmt.graphic.ImageStoreManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class EPGExpiredDataCleaner implements Runnable {
    private static final String PROGRAM = "program";

    private static final String SCHEDULE = "schedule";

    private static final String PROGRAM_IMAGE = "program_image";

    private static final String STATION_IMAGE = "station_image";

    private static final String ENTITY_TYPE_P = "P";

    private static final String ENTITY_TYPE_S = "S";

    private static Logger logger = LoggerFactory.getLogger(EPGExpiredDataCleaner.class);

    public static final String SELECT_COUNT = "select count(1) ";

    public static final String DELETE = "delete ";

    /**
     * A program qualifies only when it is older than the cutoff and no schedule row of the same
     * provider still refers to it.
     */
    public static final String CONDITION_PROGRAM_SQL = " from program p " + " where p.update_date < ? and p.provider_id = ? "
            + " and not exists ( select 1 from schedule s where s.provider_id=p.provider_id and s.program_id = p.program_id )";

    public static final String COUNT_PROGRAM_SQL = SELECT_COUNT + CONDITION_PROGRAM_SQL;

    public static final String PURGE_PROGRAM_SQL = DELETE + CONDITION_PROGRAM_SQL;

    public static final String CONDITION_SCHEDULE_SQL = " from schedule where update_date < ? and provider_id = ? ";

    public static final String COUNT_SCHEDULE_SQL = SELECT_COUNT + CONDITION_SCHEDULE_SQL;

    public static final String PURGE_SCHEDULE_SQL = DELETE + CONDITION_SCHEDULE_SQL;

    /**
     * String.format fills in a table name. A row qualifies when it is older than the cutoff and
     * its program no longer exists for the provider.
     */
    public static final String CONDITION_TEMPLATE_SQL = " from %s se where update_date < ? " + " and provider_id = ? "
            + " and not exists (select program_id from program p"
            + " where p.provider_id = se.provider_id and p.program_id = se.program_id )";

    public static final String COUNT_TEMPLATE = SELECT_COUNT + CONDITION_TEMPLATE_SQL;

    public static final String PURGE_TEMPLATE = DELETE + CONDITION_TEMPLATE_SQL;

    /**
     * The two %s slots take the entity type and its image table in that order, for example S with
     * station_image. Only rows with a stored, ready file are returned.
     */
    public static final String QUERY_IMAGE_FILES = "select internal_file_id from image_files if where provider_id = ? "
            + " and entity_type='%s' and internal_file_id is not null and is_file_ready=1"
            + " and not exists(select 1 from %s p where p.provider_id = if.provider_id and p.image_id = if.image_id )";

    /**
     * Unlike QUERY_IMAGE_FILES, this matches rows whether or not a file is ready, and it binds
     * only the provider id.
     */
    public static final String CONDITION_IMAGE_FILES = " from image_files if where provider_id = ? "
            + " and entity_type='%s' and not exists(select 1 from %s p where p.provider_id = if.provider_id and p.image_id = if.image_id )";

    public static final String COUNT_IMAGE_FILES = SELECT_COUNT + CONDITION_IMAGE_FILES;

    public static final String PURGE_IMAGE_FILES = DELETE + CONDITION_IMAGE_FILES;

    /**
     * A row qualifies when it is older than the cutoff and no schedule with its id has a program
     * of the same provider.
     */
    public static final String CONDITION_SCHEDULE_GENERIC_SQL = " from schedule_generic sg where sg.update_date < ? "
            + " and sg.provider_id = ? and not exists (select 1 from schedule s, program p"
            + " where sg.schedule_id = s.schedule_id and s.program_id = p.program_id and sg.provider_id = p.provider_id)";

    public static final String COUNT_SCHEDULE_GENERIC_SQL = SELECT_COUNT + CONDITION_SCHEDULE_GENERIC_SQL;

    public static final String PURGE_SCHEDULE_GENERIC_SQL = DELETE + CONDITION_SCHEDULE_GENERIC_SQL;

    private JdbcTemplate jdbcTemplate;

    private IPartnerManager partnerManager;

    private ImageStoreManager imageStoreManager;

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        purgeProviderExpiredData();
    }

    private void purgeProviderExpiredData() {
        List<Provider> ps = partnerManager.getAllProviders(false);
        // One transaction manager is built over the JdbcTemplate's data source. Each provider's
        // row purge commits in its own transaction, and a runtime exception inside it rolls that
        // provider back and leaves the loop.
        TransactionTemplate txTemplate = new TransactionTemplate(
                new DataSourceTransactionManager(jdbcTemplate.getDataSource()));
        for (final Provider p : ps) {
            int history = getProviderExpiredDataDay(p);

            logger.info("******* Start to delete Provider[id={}, name={}] data, expired day: {}", p.getId(), p.getName(), history);

            Calendar cal = Calendar.getInstance();
            // The cutoff is now minus the setting in days: with 7, anything updated before this
            // moment seven days ago counts as expired.
            cal.add(Calendar.DAY_OF_YEAR, -history);
            final Date purgeDate = cal.getTime();

            txTemplate.execute(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    purgeProviderExpiredData(p, purgeDate);
                }
            });

            // Runs after the row purge and before purgeImageFilesTable, because it reads file ids
            // from the image_files rows that purgeImageFilesTable then deletes.
            deleteAllExpiredGraphicFiles(p);

            purgeImageFilesTable(p);
        }
    }

    private void deleteAllExpiredGraphicFiles(Provider p) {
        long providerId = p.getId();
        deleteGraphicFiles(String.format(QUERY_IMAGE_FILES, ENTITY_TYPE_S, STATION_IMAGE), providerId);
        deleteGraphicFiles(String.format(QUERY_IMAGE_FILES, ENTITY_TYPE_P, PROGRAM_IMAGE), providerId);
    }

    private void deleteGraphicFiles(final String sql, final long providerId) {
        ImageStore imageStore = imageStoreManager.getImageStore();
        // With no image store the files stay in place, but purgeImageFilesTable still removes
        // their rows afterwards.
        if (imageStore == null) {
            logger.info("Cannot find the image store info by the provider id : " + providerId);
            return;
        }
        List<String> imageIds = jdbcTemplate.query(sql, new Object[] { providerId }, new RowMapper<String>() {
            @Override
            public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                return rs.getString(1);
            }
        });

        // A failed removal is logged and the loop moves on to the next file.
        for (String imageId : imageIds) {
            try {
                imageStore.removeImageFile(String.valueOf(providerId), imageId);
            } catch (IOException ex) {
                logger.error("Remove image file failed.", ex);
            }
        }
    }

    /**
     * Schedule goes first because a program qualifies only once no schedule refers to it, so
     * programs whose schedules expire now are removed in the same run. The dependent tables are
     * purged after program, so they see those programs already gone.
     */
    @Transactional
    public void purgeProviderExpiredData(Provider p, Date purgeDate) {
        //purge schedule
        purgeTable(p, purgeDate, COUNT_SCHEDULE_SQL, PURGE_SCHEDULE_SQL, SCHEDULE);

        //purge program
        purgeTable(p, purgeDate, COUNT_PROGRAM_SQL, PURGE_PROGRAM_SQL, PROGRAM);

        //purge others
        purgeOtherTables(p, purgeDate);
    }

    private void purgeImageFilesTable(Provider p) {
        // purge station image files db rows
        int countStationImage = jdbcTemplate.queryForObject(String.format(COUNT_IMAGE_FILES, ENTITY_TYPE_S, STATION_IMAGE),
                new Object[] { p.getId() }, Integer.class);
        int result = 0;
        // The delete runs only when the count finds rows. result adds up the rows removed for both
        // entity types.
        if (countStationImage > 0) {
            result = jdbcTemplate.update(String.format(PURGE_IMAGE_FILES, ENTITY_TYPE_S, STATION_IMAGE), p.getId());
        }

        // purge program image files db rows
        int countProgramImage = jdbcTemplate.queryForObject(String.format(COUNT_IMAGE_FILES, ENTITY_TYPE_P, PROGRAM_IMAGE),
                new Object[] { p.getId() }, Integer.class);
        if (countProgramImage > 0) {
            result += jdbcTemplate.update(String.format(PURGE_IMAGE_FILES, ENTITY_TYPE_P, PROGRAM_IMAGE), p.getId());
        }

        logger.info("{} records have been deleted from table image_files", result);
    }

    private int getProviderExpiredDataDay(Provider p) {
        Object historyObj = p.getSettingValue(PartnerSettingEnum.ProviderExpiredDataDay.toString());

        int history = 31; // default

        // A missing setting makes toString throw, and a non-numeric one makes parseInt throw. Both
        // are caught and leave the 31-day default.
        try {
            history = Integer.parseInt(historyObj.toString());
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            logger.warn("Provider[id={}, name={}] has No expired data days setting. Use default value(31).", p.getId(), p.getName());
        }

        return history;
    }

    private void purgeOtherTables(Provider p, Date date) {
        // Each of these tables uses the program-based template, so rows belonging to programs
        // removed just before also qualify.
        String[] deleteTables = new String[] { "schedule_event_id", "schedule_series_attrib", "program_audio_comp", "program_cast",
                "program_credits", "program_generic", "program_rating", "program_subtitle_comp" };

        for (String table : deleteTables) {
            String countSql = String.format(COUNT_TEMPLATE, table);
            String deleteSql = String.format(PURGE_TEMPLATE, table);

            purgeTable(p, date, countSql, deleteSql, table);
        }

        // Purged last because its condition depends on both schedule and program rows.
        purgeTable(p, date, COUNT_SCHEDULE_GENERIC_SQL, PURGE_SCHEDULE_GENERIC_SQL, "schedule_generic");
    }

    private void purgeTable(Provider p, Date date, String countSql, String deleteSql, String tableName) {
        // Parameters bind in the order the condition uses them: cutoff date, then provider id.
        int count = jdbcTemplate.queryForObject(countSql, new Object[] { date, p.getId() }, Integer.class);

        // A zero count skips the delete. Otherwise the delete applies the same condition again, so
        // its row count can differ if data changed between the two statements.
        if (count == 0) {
            logger.info("No expired data found in table {}. ", tableName);
            return;
        }

        int result = jdbcTemplate.update(deleteSql, date, p.getId());

        logger.info("{} records have been deleted from table {}. ", result, tableName);
    }

    @Required
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Required
    @Autowired
    public void setImageStoreManager(ImageStoreManager imageStoreManager) {
        this.imageStoreManager = imageStoreManager;
    }

    @Required
    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

}
