/*
 * Ingests a metadata file, or a metadata file with its package folder, into a saved title. Both
 * ingest methods may fail with a TitleValidationException as well as an ingest error. The
 * remaining methods send the ingested event and validate a title.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Ingests a metadata document (and its package of content files) into a title, with the title
 * licence limit checked first.
 */
public interface ITitleIngester extends Service
{
	ISavedTitle ingestMetadata(String metadataFilePath, String providerId, String contentClassName, ITitleActionSource source)
			throws TitleIngestException, TitleValidationException;

	/**
	 * The assets not in the package are passed as a separate list of strings.
	 */
	ISavedTitle ingestPackage(String metadataFilePath, String packageFolderPath, List<String> assetsNotInPackage,
			String providerId, String contentClassName, ITitleActionSource source)
			throws TitleIngestException, TitleValidationException;

	void sendIngestedEvent(Title title);

	/**
	 * Takes only the title id, where the overload above takes the Title.
	 */
	void sendIngestedEvent(Long titleId);

	List<TitleValidationMessage> validate(Title title);
}
