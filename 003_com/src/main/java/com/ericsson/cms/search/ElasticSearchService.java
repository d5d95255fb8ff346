/*
 * Keeps an ElasticSearch index of titles, with season sub-documents for series, in step with title
 * changes, and answers searches, counts and aggregations against that index. start must run first
 * to obtain the shared ElasticSearchConnection, and every operation checks for it through
 * validateElasticSearchConnection. Writes go through runCommandHA; when one fails, the title ID is
 * upserted into the mdm_elastic_search_failed_titles table so it can be synced later, and
 * clearSuccessfulTitleId removes it again. Reads go through runCommandOnce and rethrow the
 * command's own exception on failure. Two tracking-site operations run their command on a separate
 * background thread, so their failures are only logged.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.cmd.AdvancedSearchCommand;
import com.ericsson.cms.search.cmd.AssociateTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.ClusterWideSearchCountCommand;
import com.ericsson.cms.search.cmd.CountByTermSearchCommand;
import com.ericsson.cms.search.cmd.DeleteSeasonsCommand;
import com.ericsson.cms.search.cmd.DeleteSeasonsInBulkCommand;
import com.ericsson.cms.search.cmd.DeleteTitleCommand;
import com.ericsson.cms.search.cmd.DeleteTitleInBulkCommand;
import com.ericsson.cms.search.cmd.DeleteTrackingSiteTitleCommand;
import com.ericsson.cms.search.cmd.DeleteTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.DissociateTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.MultiFieldSearchCommand;
import com.ericsson.cms.search.cmd.QuickSearchCommand;
import com.ericsson.cms.search.cmd.SaveSeasonCommand;
import com.ericsson.cms.search.cmd.SaveSeasonInBulkCommand;
import com.ericsson.cms.search.cmd.SaveTitleCommand;
import com.ericsson.cms.search.cmd.SaveTitleInBulkCommand;
import com.ericsson.cms.search.cmd.TitleCountCommand;
import com.ericsson.cms.search.cmd.TotalDurationCommand;
import com.ericsson.cms.search.cmd.UpdateMasterTitleStatusCommand;
import com.ericsson.cms.search.cmd.UpdateSiteStatusCommand;
import com.ericsson.cms.search.cmd.UpdateSiteStatusesCommand;
import com.ericsson.cms.search.cmd.UpdateOfferRefferencedTitlesCommand;
import com.ericsson.cms.search.exception.TitleSearchException;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsRequest;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsResponse;
import org.elasticsearch.common.collect.Tuple;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.springframework.util.CollectionUtils;

/**
 * ElasticSearch based title search service.
 *
 */
public class ElasticSearchService implements IElasticSearchService {

    /**
     * Shared by all instances and by the inner processor that runs on background threads.
     */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ElasticSearchService.class));

    /**
     * Resolved from the default ServiceRegistry when the instance is built, so the registry must
     * already hold an IPartnerManagement at that point; only fileSearch uses it, to turn a
     * provider ID into a partner ID.
     */
    private final IPartnerManagement partnerManager = ServiceRegistry.getDefault()
            .lookup(IPartnerManagement.class);

    /**
     * Set by start and left null if connecting fails. In that case every operation that calls
     * validateElasticSearchConnection fails with TitleSearchException rather than a
     * NullPointerException. stop closes the connection but does not clear this field.
     */
    private ElasticSearchConnection esConnection;

    /**
     * Handed to every single and bulk title save command when the command is built, and false by
     * default, so it has to be set before the saves that should use it.
     */
    private boolean cacheAssetsRequiringFiles = false;

    @Override
    public String getServiceName() {
        return ElasticSearchService.class.getSimpleName();
    }

    @Override
    public void start() {
        logger.info("Starting ElasticSearch service...");

        try {
            // Any exception here is logged and swallowed, so start always completes and the
            // service keeps running without a connection until restarted.
            esConnection = ElasticSearchConnection.getInstance();
        } catch (Exception ex) {
            logger.error("Could not connect to ElasticSearch.", ex);
        }

        logger.info("Started ElasticSearch service.");
    }

    public void setCacheAssetsRequiringFiles(boolean cache) {
        // Only affects save commands created after this call, because the value is copied into
        // each command's constructor.
        this.cacheAssetsRequiringFiles = cache;
    }

    @Override
    public void stop() {
        logger.info("Stopping ElasticSearch service...");
        if (esConnection != null) {
            esConnection.close();
        }
        logger.info("Stopped ElasticSearch service.");
    }

    @Override
    public boolean saveTitle(Title title) throws Exception {
        // The connection is checked before the arguments, so a missing connection throws even when
        // the title is null.
        validateElasticSearchConnection();
        if (title == null || title.getId() == null) {
            logger.error("Title is null or Title ID is null");
            return false;
        }

        // not save title into elasticsearch if title is already deleted
        if (!title.getIsActive()) {
            logger.warn("Title ID : " + title.getId() + " is already deleted");
            return false;
        }

        // The index type chosen from the title decides which index the document goes to and
        // whether the season step below runs.
        ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
        logger.info("Saving " + titleType + " title " + title.getId());
        // On failure the title is queued under its own type and false is returned, and the season
        // step is skipped.
        if (!esConnection.runCommandHA(new SaveTitleCommand(titleType, title, cacheAssetsRequiringFiles))) {
            saveFailedTitleId(titleType, title.getId());
            return false;
        }

        // Old season sub-documents are deleted before the current SEASON assets are written again,
        // so a season removed from the series also disappears from the index. Without the delete,
        // stale seasons would remain.
        if (titleType == ElasticSearchIndexType.SERIES) {
            DeleteSeasonsCommand deleteCommand = new DeleteSeasonsCommand(title.getId());
            if (!esConnection.runCommandHA(deleteCommand)) {
                saveFailedTitleId(titleType, title.getId());
                return false;
            }
            List<Asset> seasons = title.getAssets("SEASON");
            for (Asset season : seasons) {
                // A failed season save queues the series for later sync, but the loop carries on
                // and the method still returns true. True therefore means the title document
                // itself was written.
                if (!esConnection.runCommandHA(new SaveSeasonCommand(title, season))) {
                    saveFailedTitleId(titleType, title.getId());
                }
            }
        }

        return true;
    }

    /**
     * Returns how many titles failed rather than queueing them. For example, with 10 titles where
     * the bulk response reports 2 failures and 3 of the remaining 8 are series whose season delete
     * fails outright, the result is 2 + 3 = 5. Failed titles are removed from the caller's list,
     * so the list is changed on return.
     */
    @Override
    public int saveTitleInBulk(List<Title> titles) throws Exception {
        validateElasticSearchConnection();
        int failedCount = 0;

        SaveTitleInBulkCommand command = new SaveTitleInBulkCommand(titles, cacheAssetsRequiringFiles,
                                                                    esConnection.getTransportClient());
        if (!esConnection.runCommandHA(command)) {
            // The whole command failed, so every title counts as failed and the season step is
            // skipped.
            return titles.size();
        } else {
            List<Title> failedTitles = command.getFailedTitles();
            if (!CollectionUtils.isEmpty(failedTitles)) {
                failedCount += failedTitles.size();
                // Dropping the failed titles keeps the season step to titles whose main document
                // was written.
                titles.removeAll(failedTitles);
            }

            if (CollectionUtils.isEmpty(titles)) {
                return failedCount;
            }
        }

        // update the sub-document index in bulk.
        List<Title> seriesTitles = new ArrayList<>();
        for (Title title : titles) {
            ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
            if (titleType == ElasticSearchIndexType.SERIES) {
                seriesTitles.add(title);
            }
        }

        if (!CollectionUtils.isEmpty(seriesTitles)) {
            // Only series go on to the season step. Its count adds to the failures from the title
            // step.
            failedCount += updateSeasonInBulk(seriesTitles);
        }

        return failedCount;
    }

    /**
     * Deletes and then rewrites the season sub-documents of the given series in two bulk commands
     * and returns the number of failures. Titles that fail the delete are removed from the list
     * passed in, so they are not rewritten.
     */
    private int updateSeasonInBulk(List<Title> titles) throws Exception {
        DeleteSeasonsInBulkCommand deleteCommand;
        int failedCount = 0;

        // The map holds only titles that have SEASON assets. A series with none therefore sends
        // nothing to the delete command.
        deleteCommand = new DeleteSeasonsInBulkCommand(getTitleSeasonMap(titles), esConnection.getTransportClient());
        if (!esConnection.runCommandHA(deleteCommand)) {
            // If the delete command fails as a whole, every series counts as failed and no seasons
            // are written.
            return titles.size();
        } else {
            // drop the failed titles and update the sub-document index for the rest.
            List<Title> failedTitles = deleteCommand.getFailedTitles();
            if (!CollectionUtils.isEmpty(failedTitles)) {
                failedCount += failedTitles.size();
                titles.removeAll(failedTitles);
            }

            if (CollectionUtils.isEmpty(titles)) {
                return failedCount;
            }
        }

        // The map is rebuilt from the reduced list, so series whose delete failed are left out of
        // the save.
        SaveSeasonInBulkCommand saveSeasonCommand = new SaveSeasonInBulkCommand(getTitleSeasonMap(titles),
                                                                                esConnection.getTransportClient());
        if (!esConnection.runCommandHA(saveSeasonCommand)) {
            failedCount += titles.size();
        }

        // Titles that the bulk response reports as failed are added on top of any count already
        // made.
        List<Title> failedTitles = saveSeasonCommand.getFailedTitles();
        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedCount += failedTitles.size();
        }

        return failedCount;
    }

    /**
     * Null titles and titles without an ID return false without logging a queue entry. Otherwise
     * the index type is derived from the title and the typed overload does the work.
     */
    @Override
    public boolean deleteTitle(Title title) throws Exception {
        if (title == null) {
            return false;
        }
        if (title.getId() == null) {
            logger.error("Title ID is null");
            return false;
        }

        ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);

        return deleteTitle(titleType, title);
    }

    /**
     * The caller chooses the index type, and title must be non-null here because its ID is read
     * without a check.
     */
    @Override
    public boolean deleteTitle(ElasticSearchIndexType titleType, Title title) throws Exception {

        validateElasticSearchConnection();

        Long titleId = title.getId();

        logger.info("Deleting " + titleType + " title " + titleId);
        DeleteTitleCommand command = new DeleteTitleCommand(titleType, titleId);

        // A failed delete queues the title under the given type so a later sync can retry it.
        if (!esConnection.runCommandHA(command)) {
            saveFailedTitleId(titleType, titleId);
            return false;
        }

        // Season sub-documents of a series are deleted after the title document. If that delete
        // fails, the title is queued and false is returned even though the title document is
        // already gone.
        if (titleType == ElasticSearchIndexType.SERIES) {
            DeleteSeasonsCommand deleteCommand = new DeleteSeasonsCommand(titleId);
            if (!esConnection.runCommandHA(deleteCommand)) {
                saveFailedTitleId(titleType, titleId);
                return false;
            }
        }
        return true;
    }

    /**
     * Works like saveTitleInBulk: it returns a failure count, does not queue failures, and removes
     * the titles reported as failed from the caller's list.
     */
    @Override
    public int deleteTitleInBulk(List<Title> titles) throws Exception {
        validateElasticSearchConnection();
        int failedCount = 0;

        DeleteTitleInBulkCommand command = new DeleteTitleInBulkCommand(titles, esConnection.getTransportClient());
        if (!esConnection.runCommandHA(command)) {
            return titles.size();
        } else {
            List<Title> failedTitles = command.getFailedTitles();
            if (!CollectionUtils.isEmpty(failedTitles)) {
                failedCount += failedTitles.size();
                titles.removeAll(failedTitles);
            }

            if (CollectionUtils.isEmpty(titles)) {
                return failedCount;
            }
        }

        // update the sub-document index in bulk.
        List<Title> seriesTitles = new ArrayList<>();
        for (Title title : titles) {
            ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
            if (titleType == ElasticSearchIndexType.SERIES) {
                seriesTitles.add(title);
            }
        }

        if (!CollectionUtils.isEmpty(seriesTitles)) {
            // Season sub-documents are removed in one bulk command. If the command fails as a
            // whole, every remaining title is counted as failed, even though their title documents
            // were already deleted.
            DeleteSeasonsInBulkCommand deleteCommand = new DeleteSeasonsInBulkCommand(getTitleSeasonMap(titles),
                                                                                      esConnection.getTransportClient());
            if (!esConnection.runCommandHA(deleteCommand)) {
                failedCount += titles.size();
            }
        }

        return failedCount;
    }

    /**
     * Queues the title with lastmodified 0.
     */
    @Override
    public void saveFailedTitleId(ElasticSearchIndexType titleType, long titleId) {
        saveFailedTitleId(titleType, titleId, 0);
    }

    /**
     * Needs a current Hibernate session bound to the context, since it uses getCurrentSession and
     * does not open one.
     */
    @Override
    @Transactional
    public void saveFailedTitleId(final ElasticSearchIndexType titleType,
                                  final long titleId,
                                  final long lastModified) {

        // start time, used to log how long the insert took
        long startTime = System.currentTimeMillis();

        Session session = HibernateContext.getContext().getCurrentSession();
        // A PostgreSQL-style upsert keyed on title_id. title_type stores the enum ordinal, so
        // reordering the ElasticSearchIndexType constants changes the meaning of rows already
        // queued. On conflict only lastmodified is updated: a title first queued as SITE and later
        // as MASTER with lastModified 5 keeps SITE and gets lastmodified 5.
        String sql = String.format("INSERT INTO mdm_elastic_search_failed_titles(title_id,title_type,"
            + "lastmodified) VALUES (%d,%d,%d) ON CONFLICT (title_id) DO UPDATE SET lastmodified=%d", titleId,
            titleType.ordinal(), lastModified, lastModified);
        NativeQuery q = session.createNativeQuery(sql);
        q.executeUpdate();

        // The cost is the elapsed wall-clock time in milliseconds.
        logger.info("Saving title ID " + titleId + " for sync to es later. cost:" + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void clearSuccessfulTitleId(long titleId)
    {
        // Removes every queued row for the title. A title that was never queued simply gives a
        // count of 0.
        logger.info("Clearing any queued record for saving title ID " + titleId + " after successful syncing with ElasticSearch.");
        Session session = HibernateContext.getContext().getCurrentSession();
        
        // Delete any previously queued records for the title
        SQLQuery query = session.createSQLQuery("DELETE \n" + 
                                                "  FROM mdm_elastic_search_failed_titles where title_id = " + titleId + ";");
        int recordCount = query.executeUpdate();
        logger.info("\tNumber of records deleted from queue: " + recordCount);
    }

    @Override
    public void updateOfferReferenceTitles(Title title) throws Exception {
        validateElasticSearchConnection();
        // The titles an offer references carry the offer in their documents; a failed update is
        // queued for a later sync of the offer.
        if (!esConnection.runCommandHA(new UpdateOfferRefferencedTitlesCommand(title))) {
            saveFailedTitleId(ElasticSearchIndexType.MASTER, title.getId());
        }
    }

    /**
     * Read operations run their command with runCommandOnce. When it returns false, the exception
     * stored in the command is thrown unchanged.
     */
    @Override
    public TitleSearchResult quickSearch(String searchString, SearchParameters params) throws Exception {

        validateElasticSearchConnection();

        QuickSearchCommand command = new QuickSearchCommand(searchString, params);
        if (esConnection.runCommandOnce(command)) {
            return command.getSearchResult();
        } else {
            throw command.getException();
        }
    }

    @Override
    public TitleSearchResult quickSearchWithAdditionalFilters(String searchString,
                                                              SearchParameters params,
                                                              ExpNode rootNode) throws Exception {
        validateElasticSearchConnection();

        // rootNode adds criteria on top of the free-text search string.
        QuickSearchCommand command = new QuickSearchCommand(searchString, params, rootNode);
        if (esConnection.runCommandOnce(command)) {
            return command.getSearchResult();
        } else {
            throw command.getException();
        }
    }

    @Override
    public TitleSearchResult advancedSearch(ExpNode rootNode, SearchParameters params) throws Exception {
        validateElasticSearchConnection();

        // there may be avails related filter in this search expression
        final Map<Long, List<AVIMatchItem>> aviMatchItems;
        // Avail filters are extracted only for the MASTER index and a non-null expression. Other
        // searches pass the expression through untouched and get no match items.
        if (rootNode != null && params.getTitleIndexType() == ElasticSearchIndexType.MASTER) {
            Tuple<ExpNode,Map<Long, List<AVIMatchItem>>> pair = AVISearchHelper.getInstance().processAVIFilter(rootNode);
            rootNode = pair.v1();
            aviMatchItems = pair.v2();

            // A null expression after extraction means no title can satisfy the avail part, so an
            // empty result is returned without querying the index.
            if (rootNode == null) {
                return new TitleSearchResult(); // the avail filter already excludes all titles.
            }
        } else {
            aviMatchItems = null;
        }

        AdvancedSearchCommand command = new AdvancedSearchCommand(rootNode, params);
        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        // if there is avail related filter, put related matched items into the result
        if (aviMatchItems == null) {
            return command.getSearchResult();
        } else {
            TitleSearchResult result = command.getSearchResult();
            // Each row gets the match items for its ID, or an empty list. For example, with a map
            // {7: [a, b]}, row 7 receives [a, b] and row 8 receives an empty list.
            result.getRows().forEach( r -> r.setAviMatchItems(aviMatchItems.getOrDefault(r.getId(), Collections.emptyList())) );
            return result;
        }
    }

    @Override
    public long getClusterWideSearchCount(Set<String> fields, String value) throws Exception {
        validateElasticSearchConnection();

        ClusterWideSearchCountCommand command = new ClusterWideSearchCountCommand(fields, value);
        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        // Only the count of the command's result is returned.
        return command.getSearchResult().getCount();
    }

    @Override
    public Map<Long, Long> countSiteById(ExpNode rootNode, SearchParameters params)
        throws Exception {
        validateElasticSearchConnection();

        // The aggregation runs on distributionSiteId, so keys come back as site IDs in text form.
        CountByTermSearchCommand command = new CountByTermSearchCommand(
            "distributionSiteId", rootNode, params);
        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        Map<Long, Long> countBySite = new LinkedHashMap<>();
        Iterator<Entry<String, Long>> rawResults = command.getAggregationSearchResults().entrySet().iterator();
        while (rawResults.hasNext()) {
            Entry<String, Long> next = rawResults.next();
            // Each key is parsed to a Long, for example "12" with count 3 becomes 12 → 3, and the
            // insertion order of the raw map is kept. A key that is not numeric throws
            // NumberFormatException.
            countBySite.put(Long.valueOf(next.getKey()), next.getValue());
        }

        return countBySite;
    }

    @Override
    public List<Long> advancedSearchIds(ExpNode rootNode, SearchParameters params) throws Exception {
        validateElasticSearchConnection();

        AdvancedSearchCommand command = new AdvancedSearchCommand(rootNode, params);
        // Fetches IDs only, so getSearchResultIds is filled instead of full rows.
        command.setFetchIdsOnly(true);
        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        return command.getSearchResultIds();
    }

    @Override
    public void updateMasterTitleDistributionStatus(long titleId, String status) throws Exception {
        validateElasticSearchConnection();
        if (!esConnection.runCommandHA(new UpdateMasterTitleStatusCommand(titleId, status))) {
            // The status change is queued as a MASTER title if it cannot be written.
            saveFailedTitleId(ElasticSearchIndexType.MASTER, titleId);
        }
    }

    @Override
    public void updateSiteTitleStatus(long titleId, UpdateSiteStatusInfo siteInfo)
        throws Exception {

        logger.info("Updating " + siteInfo.siteType + " site title status: titleId =  " + titleId + ", siteId = "
            + siteInfo.siteId + ", status = " + siteInfo.status);

        validateElasticSearchConnection();
        if (!esConnection.runCommandHA(new UpdateSiteStatusCommand(titleId, siteInfo))) {
            // A failed site status update is queued under the SITE type.
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId);
        }
    }

    @Override
    public void updateSiteTitleStatuses(long titleId) throws Exception {
        // Passes null statuses, leaving it to UpdateSiteStatusesCommand to decide which statuses
        // to write.
        updateSiteTitleStatuses(titleId, null);
    }

    @Override
    public void updateSiteTitleStatuses(long titleId, SiteStatusCollection statuses) throws Exception {

        logger.info("Updating site title statuses: titleId =  " + titleId);

        validateElasticSearchConnection();
        if (!esConnection.runCommandHA(new UpdateSiteStatusesCommand(titleId, statuses))) {
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId);
        }
    }

    @Override
    public void deleteTrackingSiteTitle(long titleId, int trackingSiteId) throws Exception {

        logger.info("Deleting tracking site title: titleId = " + titleId + ", trackingSiteId = " + trackingSiteId);

        validateElasticSearchConnection();

        DeleteTrackingSiteTitleCommand command = new DeleteTrackingSiteTitleCommand(titleId, trackingSiteId);
        if (!esConnection.runCommandHA(command)) {
            // A failed delete is queued under the SITE type for the title.
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId);
        }
    }

    @Override
    public void deleteTrackingSiteTitles(int trackingSiteId, int distributionSiteId) throws Exception {

        logger.info("Deleting tracking site " + trackingSiteId + " with distribution site " + distributionSiteId);

        validateElasticSearchConnection();

        DeleteTrackingSiteTitlesCommand command = new DeleteTrackingSiteTitlesCommand(trackingSiteId, distributionSiteId);

        // The command runs on a new thread, so this method returns at once. Failures are only
        // logged by the processor and never reach the failed-titles table.
        Thread t = new Thread(new ElaticSearchProcessor(command));
        t.start();
    }

    @Override
    public void associateTrackingSiteTitles(int trackingSiteId, int distributionSiteId, Date statusUpdatedTime) throws Exception {

        logger.info("Associating tracking site " + trackingSiteId + " with distribution site " + distributionSiteId);

        validateElasticSearchConnection();

        // Runs on the caller's thread, but the boolean result is ignored and nothing is queued on
        // failure.
        esConnection.runCommandOnce(new AssociateTrackingSiteTitlesCommand(trackingSiteId, distributionSiteId, statusUpdatedTime));
    }

    @Override
    public void dissociateTrackingSiteTitles(int trackingSiteId, int distributionSiteId) throws Exception {

        logger.info("Dissociating tracking site " + trackingSiteId + " from distribution site " + distributionSiteId);

        validateElasticSearchConnection();

        DissociateTrackingSiteTitlesCommand command = new DissociateTrackingSiteTitlesCommand(trackingSiteId, distributionSiteId);

        // Runs in the background like deleteTrackingSiteTitles, so the caller cannot observe
        // success or failure.
        Thread t = new Thread(new ElaticSearchProcessor(command));
        t.start();
    }

    @Override
    public long getTitleCount(ExpNode rootNode, SearchParameters params) throws Exception {

        validateElasticSearchConnection();

        TitleCountCommand command = new TitleCountCommand(rootNode, params);

        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        // The count comes from the command after a successful run.
        return command.getTitleCount();
    }

    /**
     * Logs and throws TitleSearchException when start could not obtain a connection.
     */
    private void validateElasticSearchConnection() throws TitleSearchException {
        if (esConnection == null) {
            String msg = "ElasticSearch client is not initialized.";
            logger.error(msg);
            throw new TitleSearchException(msg);
        }
    }

    /**
     * A private runnable class implementing the thread logic for the delete and dissociate tracking site threads.
     *
     */
    private class ElaticSearchProcessor implements Runnable {

        /**
         * The command to run once on the background thread.
         */
        private final ElasticSearchConnection.Command cmd;

        public ElaticSearchProcessor(ElasticSearchConnection.Command cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            try {
                // The esConnection field of the outer service is read when the thread runs, not
                // when the processor is built. Both a false result and any exception are logged,
                // so the thread always ends without throwing.
                if (!esConnection.runCommandOnce(cmd)) {
                    logger.error("ElasticSearch command " + cmd.getClass().getSimpleName() + " failed.");
                }
            } catch (Exception ex) {
                logger.error("ElasticSearch command " + cmd.getClass().getSimpleName() + " failed.", ex);
            }
        }
    }

    @Override
    public double getTotalDuration(String providerId, Date startDate, Date endDate) throws Exception {

        validateElasticSearchConnection();
        TotalDurationCommand command = new TotalDurationCommand(providerId, startDate, endDate);

        if (!esConnection.runCommandOnce(command)) {
            // The same read pattern as the searches: the command's stored exception is thrown on
            // failure.
            throw command.getException();
        }
        return command.getTotalDuration();
    }

    @Override
    public FileSearchResult fileSearch(String fileName, String providerId) throws Exception {

        // An empty result is returned when the partner lookup throws PMMException, so callers get
        // no match rather than an error.
        FileSearchResult ret = new FileSearchResult();

        long partnerId;
        try {
            partnerId = getPartnerIdFromProviderId(providerId);
        } catch (PMMException e) {
            logger.error(e.getMessage(), e);
            return ret;
        }

        // search by the bare file name, without its path
        File file = new File(fileName);
        // Only the last path element is searched, for example "/in/a/movie.mpg" becomes
        // "movie.mpg", and that bare name is also what the results are processed against.
        fileName = file.getName();

        SearchParameters params = FileSearchHelper.createSearchParameters();
        ExpList rootNode = FileSearchHelper.createSearchCriteria(fileName, partnerId);

        // Goes through advancedSearch, which checks the connection and applies avail extraction if
        // the helper's parameters select the MASTER index.
        TitleSearchResult tsResult = advancedSearch(rootNode, params);

        ret = FileSearchHelper.processSearchResults(fileName, tsResult);
        return ret;
    }

    private long getPartnerIdFromProviderId(String aviProviderId) throws PMMException {
        // getSourceOrSelfPartner resolves the provider to its partner, and only that partner's ID
        // is used.
        Partner partner = partnerManager.getSourceOrSelfPartner(aviProviderId);
        return partner.getId();
    }

    @Override
    public TitleSearchResult multiFieldSearch(String searchString, SearchParameters params) throws TitleSearchException {
        validateElasticSearchConnection();
        MultiFieldSearchCommand command = new MultiFieldSearchCommand(searchString, params);
        if (!esConnection.runCommandOnce(command)) {
            // Unlike the other searches, the command's exception is wrapped in a
            // TitleSearchException.
            throw new TitleSearchException(command.getException());
        }
        return command.getSearchResult();
    }

    /**
     * Maps each title to its SEASON assets and leaves out titles that have none, so the bulk
     * season commands only see series with seasons.
     */
    private Map<Title, List<Asset>> getTitleSeasonMap(List<Title> titles){
        Map<Title, List<Asset>> seasons = new HashMap<>();
        for (Title title : titles) {
            List<Asset> assets = title.getAssets("SEASON");
            if (CollectionUtils.isEmpty(assets)) {
                continue;
            }
            seasons.put(title, assets);
        }
        return seasons;
    }

    @Override
    public String getElasticSearchIndexSetting(String index, String settingName) throws Exception {
        validateElasticSearchConnection();
        GetSettingsRequest request = new GetSettingsRequest().indices(index);
        request.names(new String[] { settingName });
        // Blocks on get until the cluster answers, and asks for the single named setting of the
        // single index.
        GetSettingsResponse getSettingsResponse = esConnection.getTransportClient().admin().indices() .getSettings(request).get();

        // The setting's value is read back for the same index name that was requested.
        return getSettingsResponse.getSetting(index, settingName);
    }
}
