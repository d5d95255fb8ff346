/*
 * Builds a new title from a workflow message, saves it, and replies with an acknowledgement that
 * carries the saved title's id. performOperation reads six boolean flags and the matching asset
 * ids. It starts a TitleBuilder with the provider and package ids, adds one asset for each true
 * flag, and builds the Title. createTitle then sets the content class, resolves the partner from
 * the provider id, applies content-class metadata and saves. Validation and content-class
 * persistence failures are turned into CreateTitleException.
 */
package com.ericsson.cms.devices.content.title;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CreateTitleException;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateSimpleTitleMessageDispatcher extends ContentMessageDispatcher
{
	/**
	 * Each value is the exact key read from incoming messages, so changing any of these strings
	 * breaks senders that use the current spelling.
	 */
	public static final String CREATE_TTILE_ASSET = "createTtileAsset";
	public static final String CREATE_MOVIE_ASSET = "createMovieAsset";
	public static final String CREATE_PREVIEW_ASSET = "createPreviewAsset";
	public static final String CREATE_ENCRYPTY_ASSET = "createEncryptyAsset";
	public static final String CREATE_POSTER_ASSET = "createPosterAsset";
	public static final String CREATE_BOXCOVER_ASSET = "createBoxcoverAsset";
	public static final String PROVIDER_ID = "providerId";
	public static final String PACKAGE_ASSET_ID = "packageAssetId";
	public static final String TITLE_ASSET_ID = "titleAssetId";
	public static final String MOVIE_ASSET_ID = "movieAssetId";
	public static final String PREVIEW_ASSET_ID = "previewAssetId";
	public static final String ENCRYPTED_ASSET_ID = "encryptedAssetId";
	public static final String POSTER_ASSET_ID = "posterAssetId";
	public static final String BOXCOVER_ASSET_ID = "boxcoverAssetId";
	public static final String CONTENT_CLASS_NAME = "contentClassName";
	public static final String TITLE_ID = "titleId";
	/**
	 * Content class used when contentClassName is null, empty or whitespace only.
	 */
	public static final long DEFAULT_CONTENT_CLASS_ID = 1L;

	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CreateSimpleTitleMessageDispatcher.class));

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
	{
		boolean createTtileAsset = Util.getBooleanValue(message, CREATE_TTILE_ASSET);
		boolean createMovieAsset = Util.getBooleanValue(message, CREATE_MOVIE_ASSET);
		boolean createPreviewAsset = Util.getBooleanValue(message, CREATE_PREVIEW_ASSET);
		boolean createEncryptyAsset = Util.getBooleanValue(message, CREATE_ENCRYPTY_ASSET);
		boolean createPosterAsset = Util.getBooleanValue(message, CREATE_POSTER_ASSET);
		boolean createBoxcoverAsset = Util.getBooleanValue(message, CREATE_BOXCOVER_ASSET);

		// The ids are read trimmed, and none is checked for blank in this method, so each one
		// reaches the builder as it arrived.
		String providerId = Util.getStringValueTrimmed(message, PROVIDER_ID);
		String packageAssetId = Util.getStringValueTrimmed(message, PACKAGE_ASSET_ID);
		String titleAssetId = Util.getStringValueTrimmed(message, TITLE_ASSET_ID);
		String movieAssetId = Util.getStringValueTrimmed(message, MOVIE_ASSET_ID);
		String previewAssetId = Util.getStringValueTrimmed(message, PREVIEW_ASSET_ID);
		String encryptedAssetId = Util.getStringValueTrimmed(message, ENCRYPTED_ASSET_ID);
		String posterAssetId = Util.getStringValueTrimmed(message, POSTER_ASSET_ID);
		String boxcoverAssetId = Util.getStringValueTrimmed(message, BOXCOVER_ASSET_ID);
		String contentClassName = Util.getStringValueTrimmed(message, CONTENT_CLASS_NAME);

		// The builder starts from the provider and package ids, and each add call below runs only
		// when its own flag is true.
		TitleBuilder titleBuilder = new TitleBuilder().createTitle(providerId, packageAssetId);

		if (createTtileAsset)
		{
			titleBuilder.addTitleAsset(titleAssetId);
		}

		if (createMovieAsset)
		{
			titleBuilder.addMovieAsset(movieAssetId);
		}

		if (createPreviewAsset)
		{
			titleBuilder.addPreviewAsset(previewAssetId);
		}

		if (createEncryptyAsset)
		{
			titleBuilder.addEncryptedAsset(encryptedAssetId);
		}

		if (createPosterAsset)
		{
			titleBuilder.addPosterAsset(posterAssetId);
		}

		if (createBoxcoverAsset)
		{
			titleBuilder.addBoxcoverdAsset(boxcoverAssetId);
		}

		Title title = titleBuilder.build();

		createTitle(title, providerId, contentClassName, message);

		// The response argument is ignored and replaced with a fresh acknowledgement built from
		// the request.
		response = WorkflowMessageFactory.createAckMessage(message);
		// The id is read only after createTitle has saved this same Title instance.
		response.putValue(TITLE_ID, title.getId());
		return response;
	}

	private void createTitle(final Title title, String providerId, String contentClassName, final WorkflowMessage request)
	{
		try
		{
			// isBlank covers null, empty and whitespace-only names; for example, "  " gives
			// content class id 1.
			if (StringUtils.isBlank(contentClassName))
			{
				title.setContentClassId(DEFAULT_CONTENT_CLASS_ID);
			} else
			{
				// A non-blank name goes to the content-class service, and the id it returns is set
				// on the title without any check.
				Long contentClassId = EjbServicesProvider.getContentClassService().getContentClassIdByName(
						contentClassName);
				title.setContentClassId(contentClassId);
			}

			// When no partner is found, getPartnerId throws CreateTitleException, so the metadata
			// step and the save never run.
			title.setPartnerId(getPartnerId(providerId));
			EjbServicesProvider.getContentClassService().applyContentClassMetadataForIngest(title);

			EjbServicesProvider.getTitleManager().save(title, getActionSource(request));
		} catch (TitleValidationException e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new CreateTitleException(e.getMessage(), e);
		} catch (ContentClassPersistenceException e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new CreateTitleException(e.getMessage(), e);
		}

	}

	/**
	 * Checks the provider, package and title asset ids in that order, so the error names the first
	 * blank one; for example, a blank provider id is reported even if the package id is blank too.
	 */
	private void validateMandatoryFields(String providerId, String packageAssetId, String titleAssetId)
	{
		if (StringUtils.isBlank(providerId))
		{
			throw new CreateTitleException("Failed to create title, provoider id can't be empty!");
		}

		if (StringUtils.isBlank(packageAssetId))
		{
			throw new CreateTitleException("Failed to create title, package asset id can't be empty!");
		}

		if (StringUtils.isBlank(titleAssetId))
		{
			throw new CreateTitleException("Failed to create title, title asset id can't be empty!");
		}
	}

	/**
	 * Maps a provider id to the id of its source-or-self partner. A PMMException and a null
	 * partner both produce the same CreateTitleException message, and the PMMException is logged
	 * but not attached as the cause.
	 */
	private Long getPartnerId(String providerId)
	{
		Partner sourceOrSelfPartner = null;
		try
		{
			sourceOrSelfPartner = EjbServicesProvider.getPartnerManagementService()
					.getSourceOrSelfPartner(providerId);

		} catch (PMMException e)
		{
			LOGGER.error("throw exception during getting source or self partner.", e);
			throw new CreateTitleException("Could not find any source or self partner with providerId " + providerId);
		}

		if (sourceOrSelfPartner == null)
		{
			throw new CreateTitleException("Could not find any source or self partner with providerId " + providerId);
		} else
		{
			return sourceOrSelfPartner.getId();
		}
	}
}
