/*
 * Ingests a title from a metadata file or a package folder. It asks the ingest service whether the
 * metadata matches existing titles. If none match, it creates a new title after a license check;
 * if one matches, it updates that title. It then normalizes the title, saves it, and sends a
 * NORMALIZED progress status. Package ingest also applies separately supplied content paths before
 * normalizing. Metadata ingest runs inside a helper so that, on any exception, the search index
 * can be resynchronized with whatever title was captured. Service dependencies are looked up on
 * first use and cached in instance fields.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * Services to ingest new or update existing title.
 *
 */
public class TitleIngester implements ITitleIngester {

    private static final Logger logger = Logger.getLogger(TitleIngester.class);
    /**
     * Event name passed to normalizeTitle in both ingest paths.
     */
    private static final String CONTENT_EVENT_NAME = "INGESTED";
    private ITitleIngestService titleIngestServiceInstance = null;
    private ITitleManager titleManagerInstance = null;
    private ITitleStatusService statusServiceInstance = null;

    @Transactional
    private ISavedTitle doIngestMetadata(String metadataFilePath, String providerId, String contentClassName, ITitleActionSource source,
        IntermediaIngestData intermediaIngestData) throws TitleIngestException, TitleValidationException {

        ContentMapping contentMapping = titleIngestService().getMappingForMetadata(metadataFilePath);
        // Rejecting duplicates first ensures the update branch below deals with a single existing
        // title.
        if (contentMapping.hasDuplicateMatches()) {
            throw new TitleIngestException("Title has multiple matches in the system. Content Mapping: " + contentMapping);
        }

        TitleIngestResult ingestResult;

        if (contentMapping.hasNoMatch()) {

            // License limits are checked only when a new master title would be created, not on
            // updates.
            checkLicense(contentClassName);

            ingestResult = titleIngestService().createTitleForMetadata(metadataFilePath, providerId, contentClassName, source);

        } else {

            // Takes the title id of the first matched title asset; the duplicate check above
            // leaves only one candidate title.
            Long titleId = contentMapping.getTitleAssets().iterator().next().getTitleId();

            ingestResult = titleIngestService().updateTitleForMetadata(metadataFilePath, titleId, source);

        }
        Title title = ingestResult.getSavedTitle().getTitle();
        // Recorded before normalizing and saving, so the caller's catch block can still reach the
        // title if those later steps fail.
        intermediaIngestData.setTitle(title);
        NormalizedItem normalizedItem = titleManager().normalizeTitle(title, CONTENT_EVENT_NAME);

        // Saved after normalization so that the stored title includes the normalization changes.
        ISavedTitle savedTitle = titleManager().save(title, source);

        statusService().sendStatus(title, ProgressStatusHelper.NORMALIZED, normalizedItem.
            getNormalizationChangeInfo(),
            true, source.getComponentName(), source.getEntityName(), source.getID());
        return savedTitle;
    }

    public ISavedTitle ingestMetadata(String metadataFilePath, String providerId, String contentClassName, ITitleActionSource source)
        throws TitleIngestException, TitleValidationException {
        // Created in the caller so the title set inside doIngestMetadata is still visible in the
        // catch block after a failure.
        IntermediaIngestData intermediaIngestData = new IntermediaIngestData();
        try {
            return doIngestMetadata(metadataFilePath, providerId, contentClassName, source, intermediaIngestData);
        } catch (Exception e) {
            // Resynchronize the search index with the title after a failed ingest
            titleManager().syncElasticSearch(intermediaIngestData.getTitle());
            // The same exception is rethrown after the sync, so callers still see the original
            // failure.
            throw e;
        }
    }

    /**
     * Use Package ingest
     */
    @Transactional
    public ISavedTitle ingestPackage(String metadataFilePath, String packageFolderPath, List<String> assetsNotInPackage, String providerId,
        String contentClassName, ITitleActionSource source) throws TitleIngestException, TitleValidationException {

        ContentMapping contentMapping = titleIngestService().getMappingForMetadata(metadataFilePath);
        if (contentMapping.hasDuplicateMatches()) {
            throw new TitleIngestException("Title has multiple matches in the system. Content Mapping: " + contentMapping);
        }

        TitleIngestResult ingestResult;

        if (contentMapping.hasNoMatch()) {

            checkLicense(contentClassName);

            ingestResult = titleIngestService().createTitleForPackage(metadataFilePath, packageFolderPath, providerId, contentClassName, source);

        } else {

            Long titleId = contentMapping.getTitleAssets().iterator().next().getTitleId();

            ingestResult = titleIngestService().updateTitleForPackage(metadataFilePath, packageFolderPath, titleId, source);

        }

        Title title = ingestResult.getSavedTitle().getTitle();

        // Each extra content path updates the title before normalization, so normalizing and
        // saving cover those changes as well.
        for (String assetPath : assetsNotInPackage) {
            titleIngestService().updateTitleForContent(assetPath, title, source);
        }

        NormalizedItem normalizedItem = titleManager().normalizeTitle(title, CONTENT_EVENT_NAME);

        ISavedTitle savedTitle = titleManager().save(title, source);

        statusService().sendStatus(title, ProgressStatusHelper.NORMALIZED, normalizedItem.
            getNormalizationChangeInfo(),
            true, source.getComponentName(), source.getEntityName(), source.getID());
        return savedTitle;
    }

    private ITitleStatusService statusService() {
        // Created on first use and reused for later calls on this instance.
        if (statusServiceInstance == null) {
            statusServiceInstance = new TitleStatusService();
        }
        return statusServiceInstance;
    }

    public void sendIngestedEvent(Title title) {
        RulesEngineFacade.sendIngestedEvent(title);
    }

    public void sendIngestedEvent(Long titleId) {
        RulesEngineFacade.sendIngestedEvent(titleId);
    }

    private ITitleIngestService titleIngestService() {
        if (titleIngestServiceInstance == null) {
            titleIngestServiceInstance = ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
        }
        return titleIngestServiceInstance;
    }

    @Transactional
    public List<TitleValidationMessage> validate(Title title) {
        try {
            return titleManager().validate(title, false);
        } catch (TitleValidationException e) {
            logger.error("Exception: ", e);
            return e.getMessages();
        }
    }

    private ITitleManager titleManager() {
        if (titleManagerInstance == null) {
            titleManagerInstance = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        }
        return titleManagerInstance;
    }

    private void checkLicense(String contentClassName) {
        // Check license limits
        LicenseManager.getInstance().canIngestMasterTitle(
            LicenseFilter.newBuilder().setContentClassName(contentClassName).build());
    }

    @Override
    public String getServiceName() {
        return "TitleIngester";
    }

    @Override
    public void start() {
        // nothing to do
    }

    @Override
    public void stop() {
        // nothing to do
    }

    /**
     * Used for passing intermediate data from doIngestMetadata() to ingestMetadata() so we can clean up after failed transaction
     */
    class IntermediaIngestData {

        /**
         * Stays null if ingest fails before the ingest result gives a title.
         */
        private Title title;

        public Title getTitle() {
            return title;
        }

        public void setTitle(Title title) {
            this.title = title;
        }
    }

}
