package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata.AssetUtils;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Retrieves the Mediafirst movie title id for a cmsTitleId, either from the
 * title's MF_TITLE_IDS property or from the public id of the title's TITLE asset.
 */
public class GetMediafirstMovieTitleIdMessageDispatcher extends
		ContentMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger
			.getLogger(GetMediafirstMovieTitleIdMessageDispatcher.class));
	public static final String ERROR_MESSAGE = "error-message";
	private static final String PROPERTY_NAME = "MF_TITLE_IDS";
	private static final String TITLE_ID = "cmsTitleId";
	private static final String ENTRY_DELIMITER_DEFAULT = ";";
	private static final String MAP_DELIMITER_DEFAULT = ":";
	private static final String KEY = "MOVIE";
	private static final String ASSET_TYPE = "TITLE";
	private static final String PUBLIC_ID_XPATH = "/Fields/Identifier/PublicId";
	private static final String MF_TITLE_ID = "mfTitleId";

	/**
	 * Processes the request. Reads the MF_TITLE_IDS property of the title and
	 * returns the movie title id as "mfTitleId".
	 * 
	 * @param message
	 *            - Message from WatchPoint.
	 * @param response
	 *            - Initialized ACK message
	 * @return ACK message carrying the Mediafirst movie title id.
	 * @throws Exception
	 *             if fails
	 */
	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		this.validateRequired(message, new String[]{TITLE_ID});
		long titleId = Util.getLongValue(message, TITLE_ID);
		String mfMovieTitleIdString = EjbServicesProvider.getTitleManager()
				.getProperty(titleId, PROPERTY_NAME);
		String mfMovieTitleId;
		if (StringUtils.isNotBlank(mfMovieTitleIdString)) {
			String[] mfMovieTitleIdStringArray = mfMovieTitleIdString
					.split(ENTRY_DELIMITER_DEFAULT);
			// Only the first entry is checked, so a MOVIE pair in a later position falls through
			// to the asset lookup. The match is by substring, not by exact key.
			if (mfMovieTitleIdStringArray[0].contains(KEY)
					&& mfMovieTitleIdStringArray[0].split(MAP_DELIMITER_DEFAULT).length > 1) {
				// Takes the text after the first colon, e.g. "MOVIE: 123;SERIES:4" gives "123". An
				// entry holding MOVIE but no value after a colon falls through to the asset lookup.
				mfMovieTitleId = mfMovieTitleIdStringArray[0]
						.split(MAP_DELIMITER_DEFAULT)[1].trim();
				logger.debug("get mfMovieTitleId from mfMovieTitleIdString: "
						+ mfMovieTitleId);
			} else {
				mfMovieTitleId = getMfTitleIdFromAsset(titleId);
			}
		} else {
			logger.debug("NULL from mfMovieTitleIdString.");
			// A blank or null property means no stored id, so the asset is used instead.
			mfMovieTitleId = getMfTitleIdFromAsset(titleId);
		}
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(MF_TITLE_ID, mfMovieTitleId);
		return response;
	}

	// get mfTitleId from CMS asset
	private String getMfTitleIdFromAsset(long titleId) {
		Title title = null;
		try {
			title = EjbServicesProvider.getTitleManager().get(titleId);
		} catch (Exception ex) {
			logger.error("Exception while getting title.", ex);
			// A lookup failure is logged and swallowed, so the caller still gets an ACK carrying
			// an empty id rather than an error.
			return StringUtils.EMPTY;
		}
		if (title == null) {
			logger.debug("failed to get title: " + titleId);
			return StringUtils.EMPTY;
		}
		List<Asset> assetList = title.getAssets(ASSET_TYPE);
		// When several TITLE assets exist, only the first in list order is used.
		Asset asset = assetList.isEmpty() ? null : assetList.get(0);
		logger.debug("first asset in assetList: " + asset);
		String mfMovieTitleId = asset == null ? StringUtils.EMPTY : AssetUtils
				.getFieldValue(asset, PUBLIC_ID_XPATH);
		logger.debug("get mfMovieTitleId from asset: " + mfMovieTitleId);
		return mfMovieTitleId;
	}

}
