/*
 * Finds zero-byte content files in an origin directory and renames each one by appending
 * "_ZeroByte" to its path. Without a title id, every regular file in the directory is checked.
 * With a title id, only the files named by the URL fields of the title's original assets are
 * checked. The ids of assets whose file was zero bytes are returned as a CSV string in the
 * acknowledgement. In the no-title case that list is always empty.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class IgnoreZeroByteContentFile extends ContentMessageDispatcher {

	/**
	 * Request parameter keys, plus the reply key for the asset id list.
	 */
	private static final String TITLE_ID = "titleId";
	private static final String ORIGIIN_DIR = "originDir";
	private static final String IS_INCLUDE_ENCRYPTED = "isIncludeEncrypted";

	private static final String ASSET_ID_LIST = "assetIdList";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(IgnoreZeroByteContentFile.class));

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
			throws Exception {
		// origin dir
		String originDir = Util.getStringValueTrimmed(requestMessage, ORIGIIN_DIR);
		// Forwarded to PrepackCommonUtil.getOriginalAssets to decide which of the title's assets
		// are checked.
		boolean isIncludeEncrypted = Util.getBooleanValue(requestMessage, IS_INCLUDE_ENCRYPTED);

		List<Asset> assetList = new ArrayList<Asset>();

		Long titleId = Util.getLongValue(requestMessage, TITLE_ID);

		// With no title id only files are renamed and assetList stays empty, so the reply carries
		// an empty asset list.
		if (null == titleId) {
			handleContentFilesForNewTitle(originDir);
		} else {
			Title title = getTitle(titleId);

			for (Asset asset : PrepackCommonUtil.getOriginalAssets(title, isIncludeEncrypted)) {
				String fileName = getAssetFileName(asset);
				// Only assets whose file was found to be zero bytes are reported back.
				if (checkAndRenameZeroByteContentFile(originDir, fileName)) {
					assetList.add(asset);
				}
			}
		}

		return generateResponseWithAssetList(requestMessage, assetList);
	}

	/*
	 * This method is used for a non-existing title. For this case, no Asset
	 * metadata exists. Just to validate content file if it is zero byte
	 */
	public void handleContentFilesForNewTitle(String path) {

		// Fails fast with CMAdditionalException, after logging, when the path is not a directory.
		if (!RemoteContentNASFileUtil.isDirectory(path)) {
			String errMsg = "Unexpected Error: the path " + path + " is not a directory.";
			logger.error(errMsg);
			throw new CMAdditionalException(errMsg);
		}

		File[] fileList = RemoteContentNASFileUtil.listFiles(path, ".*");

		// A null listing is treated as an error rather than as an empty directory.
		if (fileList == null) {
			throw new CMAdditionalException("List file error: file list null.");
		}

		for (File file : fileList) {

			String filePath = PrepackCommonUtil.getFilePath(path, file.getName());

			// Directories and non-empty files are left alone, and a match such as "movie.ts"
			// becomes "movie.ts_ZeroByte" in the same directory.
			if (RemoteContentNASFileUtil.isFile(filePath) && RemoteContentNASFileUtil.length(filePath) == 0) {
				RemoteContentNASFileUtil.renameTo(filePath, filePath + "_ZeroByte");
			}

		}
	}

	/**
	 * Takes the text after the last File.separator in the URL field. With "/" as separator,
	 * "/media/a/movie.ts" gives "movie.ts". A value with no separator is returned whole, and null
	 * is returned when the field or its value is missing.
	 */
	private String getAssetFileName(Asset asset) {
		Field fileNameField = asset.getFirstField(FieldName.URL.toString());
		if (fileNameField != null && fileNameField.getValue() != null) {
			String fileNameValue = fileNameField.getValue();
			int pathSeperaterIndex = fileNameValue.lastIndexOf(File.separator);
			if (pathSeperaterIndex < 0) {
				return fileNameValue;
			} else {
				return fileNameValue.substring(pathSeperaterIndex + 1, fileNameValue.length());
			}
		}
		return null;
	}

	private boolean checkAndRenameZeroByteContentFile(String originDir, String fileName) {
		boolean isZeroByte = false;
		String contentFilePath = PrepackCommonUtil.getFilePath(originDir, fileName);
		String renamedContentFilePath = PrepackCommonUtil.getFilePath(originDir,
				fileName + "_ZeroByte");

		// All three checks must hold, so a missing path or a directory is never renamed.
		if (RemoteContentNASFileUtil.exists(contentFilePath) && RemoteContentNASFileUtil.isFile(contentFilePath)
				&& RemoteContentNASFileUtil.length(contentFilePath) == 0) {

			boolean success = RemoteContentNASFileUtil.renameTo(contentFilePath, renamedContentFilePath);
			// A failed rename is only logged and isZeroByte is still set, so the asset is reported
			// even though the file keeps its name.
			if (!success) {
				logger.error(
						new StringBuilder("Zero Byte File Rename Failed: from ").append(contentFilePath).append("to ")
								.append(renamedContentFilePath).toString());
			}
			isZeroByte = true;
		}
		return isZeroByte;
	}

	private WorkflowMessage generateResponseWithAssetList(WorkflowMessage request, List<Asset> assetList) {
		// Sized to the asset count since exactly one id is added per asset.
		List<Long> assetIds = new ArrayList<Long>(assetList.size());
		for (Asset asset : assetList) {
			assetIds.add(asset.getId());
		}
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		// The ids go into the reply in one string built by getCSVString.
		response.putValue(ASSET_ID_LIST, getCSVString(assetIds));
		return response;
	}
}
