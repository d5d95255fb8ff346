/*
 * Runs the two title operations of the message handlers, finding the title, ingest and persistence
 * services in the default service registry on each call. metadataArrived turns an asset id into
 * its title id and, when update is set, updates that title from a metadata file, reporting the
 * match in a MetadataMapInfo. nationalizeAndSave loads a title for update, normalizes it for an
 * event and saves it with the nationalized action, folding any failure from those steps into a
 * NationalizeTitleInfo.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleActions;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * The title services of the workflow message handlers, over the title manager, title service and
 * ingest service.
 */
public class PMMService implements IPMMService
{
	private static final Logger logger = Logger.getLogger(PMMService.class);

	@Override
	@Transactional
	public MetadataMapInfo metadataArrived(String metadataPath, Long assetId, boolean update, String sourceComponentName,
			String sourceEntityName, String sourceId)
	{
		// A null asset id skips the lookup and gives TITLES_NOT_FOUND; a found title gives MAPPED
		// with its id as the list, e.g. 42 gives "42".
		Long titleId = assetId == null ? null : lookup(ITitlePersistenceService.class).getIdByAssetId(assetId);
		if (titleId == null) {
			return new MetadataMapInfo(MetadataMapInfo.Status.TITLES_NOT_FOUND, "", null);
		}
		if (update) {
			try {
				lookup(ITitleIngestService.class).updateTitleForMetadata(metadataPath, titleId,
						new TitleActionSource(sourceComponentName, sourceEntityName, sourceId));
			} catch (TitleIngestException e) {
				// An ingest failure is rethrown unchecked, so it leaves this method instead of
				// becoming a status.
				throw new PMMRuntimeException("Failed to update title " + titleId + " from " + metadataPath, e);
			}
		}
		return new MetadataMapInfo(MetadataMapInfo.Status.MAPPED, String.valueOf(titleId), null);
	}

	@Override
	public NationalizeTitleInfo nationalizeAndSave(Long titleId, String event, String sourceComponentName,
			String sourceEntityName, String sourceId)
	{
		// Outside the try, so a failure to load the title reaches the caller instead of the
		// result.
		Title title = lookup(ITitleManager.class).getForUpdate(titleId);
		try {
			NormalizedItem item = lookup(ITitleManager.class).normalizeTitle(title, event);
			lookup(ITitleService.class).updateAndNotify(item.getTitle(), Collections.singletonList(TitleActions.TITLE_NATIONALIZED_ACTION),
					true, sourceComponentName, sourceEntityName, sourceId);
			return new NationalizeTitleInfo(true, null);
		} catch (Exception e) {
			logger.error("Failed to nationalize title " + titleId, e);
			// Falls back to toString when the exception has no message, so a failed result always
			// has error text.
			return new NationalizeTitleInfo(false, e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	private static <T> T lookup(Class<T> type)
	{
		return ServiceRegistry.getDefault().lookup(type);
	}

	@Override
	public String getServiceName()
	{
		return "PMM Service";
	}

	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}
}
