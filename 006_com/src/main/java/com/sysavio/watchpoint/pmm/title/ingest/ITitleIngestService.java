/*
 * Ingests metadata documents, package folders and content files into titles, and reports how files
 * map to title assets. The create methods take a provider id and a content class name; the update
 * methods take a title id.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import java.util.Collection;
import java.util.List;
import org.w3c.dom.Document;
import com.sysavio.workflow.core.service.Service;

/**
 * Ingest of metadata documents, packages and content files into titles.
 */
public interface ITitleIngestService extends Service {

	/**
	 * The ContentMapping tells whether no asset, one asset or several assets match.
	 */
	ContentMapping getMappingForMetadata(String metadataPath) throws TitleIngestException;

	ContentMapping getMappingForContent(String assetPath, String providerId);

	/**
	 * Takes the metadata path and the asset folder together, and the result lists each file's
	 * FileMapResult by path.
	 */
	TitleIngestResult createTitleForPackage(String metadataPath, String assetFolderPath, String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException;

	TitleIngestResult updateTitleForPackage(String metadataPath, String assetFolderPath, Long titleId, ITitleActionSource source) throws TitleIngestException;

	String getMetadataPathForPackage(String packageFolderPath) throws TitleIngestException;

	TitleIngestResult createTitleForMetadata(String metadataPath, String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException;

	/**
	 * Takes a parsed document and returns only the saved title, with no file mappings, unlike the
	 * path-based overload.
	 */
	ISavedTitle createTitleForMetadata(Document document, String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException;

	ISavedTitle updateTitleForMetadata(Document document, Long titleId, ITitleActionSource source) throws TitleIngestException;

	TitleIngestResult updateTitleForMetadata(String metadataPath, Long titleId, ITitleActionSource source) throws TitleIngestException;

	List<Asset> getContentAssets(Long titleId) throws TitleIngestException;

	/**
	 * Each TitleAssetMapping pairs an asset with the file paths expected for it.
	 */
	Collection<TitleAssetMapping> getUnmappedContentForTitle(Long titleId) throws TitleIngestException;

	TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long assetId) throws TitleIngestException;

	TitleIngestResult updateTitleForContent(String assetPath, Long titleId, ITitleActionSource source) throws TitleIngestException;

	/**
	 * Like the overload above, but names the asset the content belongs to.
	 */
	TitleIngestResult updateTitleForContent(String assetPath, Long titleId, Long assetId, ITitleActionSource source) throws TitleIngestException;

	/**
	 * Declares no checked exception, unlike its neighbours.
	 */
	String generateUnmappedContentPath(String contentFilePath, String providerId);

	/**
	 * Takes a loaded Title instead of its id.
	 */
	TitleIngestResult updateTitleForContent(String assetPath, Title title, ITitleActionSource source) throws TitleIngestException;
}
