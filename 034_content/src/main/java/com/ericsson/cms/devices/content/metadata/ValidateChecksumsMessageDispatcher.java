package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Validate metadata checksums message dispatcher
 *
 */
public class ValidateChecksumsMessageDispatcher extends ContentMessageDispatcher {


	//PARAMETERS
	/**
	 * IN. Discriminates the Title to be processed.
	 */
	protected static final String TITLE_ID = "titleId";

	/**
	 * IN. Discriminates the Asset in the Title to be processed.
	 */
	protected static final String ASSET_ID_LIST = "assetIdList";

	/**
	 * Response message parameter.
	 * Ids of the assets whose metadata checksum did not match with the original file(s).
	 */
	protected static final String MISMATCHED_ASSET_IDS = "mismatchedAssetIds";

	//FIELDS AND PROPERTIES
	private static final String FIELD_METADATA_CHECKSUM = "/Fields/Content/Checksum";
	private static final String FIELD_ASSET_ID = "/Fields/Identifier/Id";

	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(ValidateChecksumsMessageDispatcher.class));
	
	/**
	 * @see ContentMessageDispatcher#performOperation(WorkflowMessage, WorkflowMessage)
	 */
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage requestMessage, WorkflowMessage responseMessage) throws Exception {

		// Only the title id is required; a missing asset id list is allowed and yields an ack with
		// an empty mismatch list.
		Util.validateRequired(requestMessage, new String[] { TITLE_ID });

		long titleId = Util.getLongValue(requestMessage, TITLE_ID);
		
		List<Object> assetIdList = (List<Object>) requestMessage.getParameterValue(ASSET_ID_LIST);

		Title title = getTitle(titleId);

		// Failures from asset lookup or checksum comparison become a nack carrying the exception
		// message instead of propagating; failures in title resolution above still propagate.
		try {
			List<Asset> assetList = getAssetsByIds(title, assetIdList);

			List<Asset> mismatchedAssetList = getAssetsWithMismatchChecksums(assetList);

			return generateResponseWithAssetList(requestMessage, mismatchedAssetList);
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			return generateNackMessage(requestMessage, e.getMessage());
		}
	}

	/**
	 * Gets assets by ids from the title
	 * @param title Title parent
	 * @param assetIdList Asset ids to be retrieved
	 * @return Retrieved assets
	 * @throws Exception If an asset cannot be retrieved
	 */
	private List<Asset> getAssetsByIds(Title title, List<Object> assetIdList) throws Exception {
		List<Asset> assets = new ArrayList<Asset>();
		
		// No asset id list means nothing to check, not an error.
		if (null == assetIdList)
			return assets;
		
		for (Object obj: assetIdList) {
			// A null entry becomes "0", so it is looked up as asset id 0; a non-numeric entry
			// throws NumberFormatException and the whole request is nacked.
			long aid = Long.parseLong(ObjectUtils.toString(obj, "0"));
			Asset ast = getAsset(title, aid);
			
			assets.add(ast);
		}
		
		return assets;
	}
	
	/**
	 * Gets assets with mismatched checksums from a list of assets
	 * 
	 * @param assets List of assets
	 * 
	 * @return List of assets whose metadata and original file checksums don't match
	 */
	protected List<Asset> getAssetsWithMismatchChecksums(List<Asset> assets) {
		List<Asset> list = new ArrayList<Asset>();
		
		// Assets are compared independently; a null metadata checksum only matches an original
		// file whose checksum is also null, since StringUtils.equals treats two nulls as equal.
		for (Asset ast: assets) {
			String metadataChecksum = PrepackCommonUtil.nullSafeGetFieldValue(ast, FIELD_METADATA_CHECKSUM);
			
			List<File> files = ast.getDirectDescendantFiles();
			for (File f: files) {
				// Only original files are compared; an asset is added at most once, on its first
				// mismatching original file.
				if (f.isOriginal() && !StringUtils.equals(metadataChecksum, f.getChecksum())) {
					logger.debug("Got an asset with mismatched checksum: " + ast);
					list.add(ast);
					break;
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Generates a response with list of assets.  
	 * 
	 * @param request Request message
	 * @param assetList List of assets with mismatched checksums
	 * 
	 * @return Response
	 */
	private WorkflowMessage generateResponseWithAssetList(WorkflowMessage request, List<Asset> assetList) {
		List<Object> assetIds = new ArrayList<Object>();
		if (assetList != null) {
			for (Asset asset : assetList) {
				// Ids come from the metadata field, not the numeric request ids, so an asset
				// without that field contributes whatever nullSafeGetFieldValue returns for a
				// missing field.
				assetIds.add(PrepackCommonUtil.nullSafeGetFieldValue(asset, FIELD_ASSET_ID));
			}
		}
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(MISMATCHED_ASSET_IDS, assetIds);
		
		return response;
	}
}
