/*
 * Declares title operations for workflow callers. create, update, rollback and updateAndNotify
 * take the acting source as three strings: component name, entity name and source id. create and
 * update return SaveResult, whereas ITitleManager takes an ITitleActionSource and returns
 * ISavedTitle.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import java.util.Collection;
import java.util.List;
import org.w3c.dom.Document;
import com.sysavio.workflow.core.service.Service;

/**
 * Title operations for the workflow and the portal: approve, save, create and update with a source, roll back, look up by document.
 */
public interface ITitleService extends Service {

	/**
	 * Approve and disapprove take a primitive long id, return the Title and declare PMMException.
	 */
	Title approve(long titleID) throws PMMException;

	Title disapprove(long titleID) throws PMMException;

	List<Asset> findAssetsWithFileName(String fileURI, Asset asset);

	Title getTitle(Long id);

	Title getTitleForUpdate(Long id);

	Title getTitleByAssetId(Long assetId);

	Title getTitleForUpdateByAssetId(Long assetId);

	/**
	 * Overloads getTitle(Long) with a Document argument; the Collection return type lets one
	 * document yield several titles.
	 */
	Collection<Title> getTitle(Document doc);

	Document getMetadata(Long titleId, String specName) throws MetadataException, SearchException, TranslationException, TitleWithPartialSpecKeysException;

	void saveAsDraft(Title t);

	void save(Title t);

	List<TitleValidationMessage> validate(Title t, boolean isDraft) throws TitleValidationException;

	SaveResult create(Title t, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException;

	SaveResult update(Title t, String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException;

	/**
	 * Declares five checked exceptions, among them InvalidRevisionException and
	 * TitleValidationException, and calls the version a revision where ITitleManager.rollback says
	 * version.
	 */
	Title rollback(Long id, String revision, String sourceComponentName, String sourceEntityName, String sourceId) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException;

	Collection<Title> getCompleteTitles(List<Long> ids);

	/**
	 * Takes a list of TitleActions and a boolean named saveAsDraftIfValidationFails before the
	 * three source strings, and still declares TitleValidationException.
	 */
	SaveResult updateAndNotify(Title title, List<TitleActions> actions, boolean saveAsDraftIfValidationFails, String sourceComponentName, String sourceEntityName, String sourceId ) throws TitleValidationException;

	void setLookupKey(File metadataDocument, String key);
}
