/*
 * Makes and refreshes site copies of titles. createTitleCopy builds a new Title linked to its
 * master by the original id, with the master's partner, content class and status.
 * overwriteTitleCopy reloads the master and replaces the copy's metadata but keeps the copy's root
 * asset id. Both use copyMetadata, which turns the master's asset into an XML document with the
 * internal specification's handler and builds new, unsaved assets from it. Each helper looks its
 * service up in the ServiceRegistry on every call.
 */
package com.sysavio.watchpoint.pmm.title.copy;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Date;
import java.util.List;

/**
 * Site copies of titles: a copy is a new title (its original id is the master's) whose metadata is
 * the master's metadata read back through the internal specification, so it gets assets of its own.
 */
public class TitleCopyService implements ITitleCopyService
{
	private final ITTVDataModelHandler assetDataModelHandler;

	public TitleCopyService(ITTVDataModelHandler assetDataModelHandler)
	{
		this.assetDataModelHandler = assetDataModelHandler;
	}

	@Override
	@Transactional
	public Title createTitleCopy(long titleId, boolean save) throws TitleCopyException
	{
		Title original = getTitleManager().get(titleId);
		Title copy = new Title();
		copy.setOriginalId(original.getId());
		copy.setPartnerId(original.getPartnerId());
		copy.setContentClassId(original.getContentClassId());
		copy.setStatus(original.getStatus());
		copy.setCreateDate(new Date());
		// Both times come from the same Date, so a new copy's modified time equals its creation
		// time.
		copy.setLastModifiedTime(copy.getCreateDate());
		copyMetadata(original, copy);
		// With save false the copy is returned unsaved, and the caller decides whether to persist
		// it.
		if (save) {
			getPersistenceService().save(copy);
		}
		return copy;
	}

	@Override
	@Transactional
	public Title overwriteTitleCopy(long copiedTitleId) throws TitleCopyException
	{
		Title copy = getTitleManager().getForUpdate(copiedTitleId);
		// Only a title with an original id is a copy, so a master cannot be overwritten here.
		if (copy.getOriginalId() == null) {
			throw new TitleCopyException("Title " + copiedTitleId + " is not a copy.");
		}
		Title original = getTitleManager().get(copy.getOriginalId());
		// Kept before copyMetadata replaces the copy's asset with a new tree.
		Asset previous = copy.getAsset();
		copyMetadata(original, copy);
		if (previous != null) {
			// The new root asset takes the old root asset's id, so the copy keeps the same root
			// asset id across overwrites.
			copy.getAsset().setId(previous.getId());
		}
		copy.setStatus(original.getStatus());
		copy.setLastModifiedTime(new Date());
		getPersistenceService().save(copy);
		return copy;
	}

	@Override
	@Transactional
	public Title getOriginalTitle(long copiedTitleId)
	{
		// Null when the title has no original id, that is when it is not a copy.
		Long originalId = getPersistenceService().getOriginalId(copiedTitleId);
		return originalId == null ? null : getTitleManager().get(originalId);
	}

	/** The copy gets a new asset tree with the original's metadata and the original's version. */
	private void copyMetadata(Title original, Title copy) throws TitleCopyException
	{
		// The internal specification is used whatever format the master came in, so the copy goes
		// through the internal format.
		ISpecHandler handler = getSpecificationManager().getInternalSpecification().getSpecHandler();
		try {
			// The round trip is asset to XML document to new assets; the first asset returned
			// becomes the copy's asset.
			List<Asset> assets = handler.createNewAssetWithoutSave(handler.convertAssetToXMLDocument(original.getAsset()));
			copy.setAsset(assets.get(0));
			// Records which version of the master's asset the copy holds.
			copy.setOriginalVersion(original.getAsset().getVersion());
		} catch (TranslationException | MetadataException e) {
			throw new TitleCopyException("Failed to copy the metadata of title " + original.getId(), e);
		}
	}

	private static ITitleManager getTitleManager()
	{
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	private static ITitlePersistenceService getPersistenceService()
	{
		return ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
	}

	private static ISpecificationManager getSpecificationManager()
	{
		return ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
	}

	@Override
	public String getServiceName()
	{
		return "Title Copy Service";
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
