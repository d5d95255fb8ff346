package com.ericsson.cms.epgmgmt.graphic.crawler.jdbc;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.entity.ImageFilesPK;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * JDBC database operations, including lock records for processcing, retrieve
 * the records locked by the specified loader and write back file.
 */
public class DbOperations {
    // SQL: update IMAGE_FILES to lock records for the specified loader
    private static final String LOCK_IMAGE_FILES_FOR_DOWNLOAD_SQL = "update epgmanager.IMAGE_FILES iFile set iFile.LOCKED_BY=?, iFile.LOCKED_AT=?, iFile.UPDATE_DATE=? "
            + " where iFile.GROUP_ID=? and iFile.IS_FILE_READY=? and (iFile.LOCKED_BY is NULL or iFile.LOCKED_AT<?) "
            + " order by iFile.image_id desc limit ?";

    // SQL: query records locked by the specified loader
    private static final String GET_IMAGE_FILES_TO_DOWNLOAD_SQL = "select * from IMAGE_FILES where LOCKED_BY=? and GROUP_ID=? and IS_FILE_READY=? and LOCKED_AT=?";

    // SQL: to get current number of not ready images.
    private static final String GET_NOT_READY_IMAGE_FILE_COUNT = "select count(1) from IMAGE_FILES where IS_FILE_READY=0";

    // SQL: Get image file
    private static final String GET_IMAGE_FILE_SQL = "select * from IMAGE_FILES  where IMAGE_FILE_ID=? and PROVIDER_ID=? and ENTITY_TYPE=?";

    // SQL: Remove image file
    private static final String REMOVE_IMAGE_FILE_SQL = "delete from IMAGE_FILES where PROVIDER_ID=? and IMAGE_FILE_ID=? and ENTITY_TYPE=?";

    // SQL: write back crawling result for specified file
    private static final String FINISH_FILE_DOWNLOAD_SQL = "update IMAGE_FILES set INTERNAL_FILE_ID=?, IS_FILE_READY=?, LOCKED_BY=NULL, LOCKED_AT=NULL, UPDATE_DATE=? "
            + "where IMAGE_FILE_ID=? and PROVIDER_ID=? and ENTITY_TYPE=? and UPDATE_DATE=?";

    // JDBC template
    private JdbcTemplate jdbcTemplate;

    // RowMapper for IMAGE_FILE table.
    private RowMapper<ImageFiles> imageFilesRowMapper;

    // Semaphore limiting concurrent connections
    private Semaphore connSemaphore;

    // Default acquired timeout in millisecond for connection
    private long DEFAULT_ACQUIRE_TIMEOUT = 5000L;

    /**
     * Constructor.
     * 
     * @param connectionThreshold
     *            max number of connections allowed.
     */
    public DbOperations(int connectionThreshold) {
        init(connectionThreshold);
    }

    /**
     * Init method.
     * 
     * @param connectionThreshold
     *            initial constructor arguments.
     */
    private void init(int connectionThreshold) {
        // Permits equal connectionThreshold. Only getImageFile and removeImageFile take a permit;
        // the lock, query, count and batch methods do not. With 0 permits, every guarded call
        // waits 5000 ms and then fails.
        connSemaphore = new Semaphore(connectionThreshold);
    }

    /**
     * Get ImageFile.
     * 
     * @param imageFilePK
     *            ImageFilesPK
     * @return ImageFiles
     * @throws InterruptedException
     *             InterruptedException
     */
    public ImageFiles getImageFile(ImageFilesPK imageFilePK) throws InterruptedException {
        // try to acquire permits
        if (!connSemaphore.tryAcquire(DEFAULT_ACQUIRE_TIMEOUT, TimeUnit.MILLISECONDS)) {
            // Here null means the 5000 ms permit wait timed out. JdbcTemplate.queryForObject
            // throws EmptyResultDataAccessException rather than return null when no row matches.
            return null;
        }

        ImageFiles imageFiles = null;
        // The try opens only after a permit is held, so release is never called without a matching
        // acquire. The finally returns the permit even when the query throws.
        try {
            imageFiles = jdbcTemplate.queryForObject(GET_IMAGE_FILE_SQL,
                    new Object[] { imageFilePK.getImageFileId(), imageFilePK.getProviderId(), imageFilePK.getEntityType() },
                    imageFilesRowMapper);

        } finally {
            // Release permits
            connSemaphore.release();
        }
        return imageFiles;
    }

    /**
     * Remove image file.
     * 
     * @param pk
     *            imageFilePK
     * @return boolean
     * @throws InterruptedException
     *             InterruptedException
     */
    public boolean removeImageFile(ImageFilesPK pk) throws InterruptedException {
        // try to acquire permit
        if (!connSemaphore.tryAcquire(DEFAULT_ACQUIRE_TIMEOUT, TimeUnit.MILLISECONDS)) {
            // The caller gets false both on a permit timeout and when no row was deleted, and
            // cannot tell them apart.
            return false;
        }

        try {

            int removeCount = jdbcTemplate.update(REMOVE_IMAGE_FILE_SQL, new Object[] { pk.getProviderId(), pk.getImageFileId(), pk.getEntityType() });
            // Any count of at least one returns true, including more than one row.
            if (removeCount <= 0) {
                return false;
            }
            return true;
        } finally {
            // Release permits
            connSemaphore.release();
        }

    }

    /**
     * Lock image file.
     * 
     * @param val
     *            Object[]
     * @return int
     */
    public int tryLockImageFileForDownload(Object[] val) {
        // val must hold, in order, LOCKED_BY, LOCKED_AT, UPDATE_DATE, GROUP_ID, IS_FILE_READY, a
        // cutoff time and a row limit. Rows that are unlocked, or whose LOCKED_AT is older than
        // the cutoff, are taken over, highest image_id first. Returns the number of rows locked.
        int lockCount = jdbcTemplate.update(LOCK_IMAGE_FILES_FOR_DOWNLOAD_SQL, val);
        return lockCount;
    }

    /**
     * @param val
     *            Object[]
     * @return List of ImageFiles
     */
    public List<ImageFiles> getLockedImageFiles(Object[] val) {
        // val must hold LOCKED_BY, GROUP_ID, IS_FILE_READY and LOCKED_AT. LOCKED_AT must be the
        // exact value passed when locking, so that only rows from that locking round are returned.
        return jdbcTemplate.query(GET_IMAGE_FILES_TO_DOWNLOAD_SQL, val, imageFilesRowMapper);
    }

    /**
     * @return long : current number of images not ready.
     */
    public long getNotReadyImageFilesCount() {
        // Counts not-ready rows across all groups and loaders, whether or not they are locked.
        return jdbcTemplate.queryForObject(GET_NOT_READY_IMAGE_FILE_COUNT, Long.class);
    }

    /**
     * @param records
     *            List of ImageFiles
     * @param fileStatus
     *            File status
     * @return int[]: indicates how many rows were affected for successful update
     *         of specified provider_id & image_id & entity_type.
     */
    public int[] updateImageFileDownloadStatusBatch(List<ImageFiles> records, int fileStatus) {
        List<Object[]> paramsList = new ArrayList<Object[]>();
        for (ImageFiles record : records) {
            // The WHERE clause matches UPDATE_DATE as it was read. If another loader has since
            // re-locked the row, which rewrites UPDATE_DATE, that entry updates 0 rows and leaves
            // the other lock in place. A successful write clears LOCKED_BY and LOCKED_AT.
            paramsList.add(new Object[] { record.getInternalFileId(), fileStatus, new Timestamp(System.currentTimeMillis()), record.getId().getImageFileId(),
                    record.getId().getProviderId(), record.getId().getEntityType(), record.getUpdateDate() });
        }
        // Counts are returned in the same order as records.
        return jdbcTemplate.batchUpdate(FINISH_FILE_DOWNLOAD_SQL, paramsList);
    }

    /**
     * Set JdbcTemplate.
     * 
     * @param jdbcTemplate
     *            JdbcTemplate
     */
    @Qualifier("jdbcTemplate")
    @Autowired
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Set ImageFilesRowMapper.
     * 
     * @param imageFilesRowMapper
     *            ImageFilesRowMapper
     */
    @Qualifier("imageFilesRowMapper")
    @Autowired
    public void setImageFilesRowMapper(RowMapper<ImageFiles> imageFilesRowMapper) {
        this.imageFilesRowMapper = imageFilesRowMapper;
    }

}
