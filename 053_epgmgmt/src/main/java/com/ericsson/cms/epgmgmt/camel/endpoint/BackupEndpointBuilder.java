package com.ericsson.cms.epgmgmt.camel.endpoint;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.job.Job;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Build Backup Endpoint
 */
public class BackupEndpointBuilder extends ExportEndpointBuilder {

	private ConfigPropertiesService configPropertiesService;

	/**
	 * @param configPropertiesService - the ConfigPropertiesService object
	 */
	@Autowired
	@Required
	public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
		this.configPropertiesService = configPropertiesService;
	}

	/**
	 * Get Backup Folder
	 * 
	 * @param job - the Job object
	 * @param sourceFile - the File object
	 * @param isReserveFolderStructure - the variable for reserve folder structure
	 * @return the String object for Backup folder
	 */
	public String getBackupFolder(Job job, File sourceFile, boolean isReserveFolderStructure) {
		// Without structure reservation, every file lands directly in the backup endpoint's
		// folder.
		Endpoint backupEndpoint = job.getTask().getBackupEndpoint();

		if (!isReserveFolderStructure) {
			return backupEndpoint.getFolder();
		} else {
			String backupFolderName = configPropertiesService.getBackupTempFoler(job.getTask());
			// The source file's parent path must start with the backup temp folder. That prefix is
			// cut off and the rest is kept, e.g. temp "/tmp/bk", parent "/tmp/bk/a/b", folder
			// "/backup" gives "/backup/a/b". A null parent or a shorter path throws.
			String sourceFilePath = sourceFile.getParent().substring(backupFolderName.length());
			return backupEndpoint.getFolder() + sourceFilePath;
		}
	}

	/**
	 * Get Backup Endpoint URI
	 * 
	 * @param job - the Job object
	 * @param sourceFile - the File object
	 * @param isReserveFolderStructure - the variable for reserve folder structure
	 * @return the String object for Backup Endpoint URI
	 * @throws URISyntaxException - if URI syntax is incorrect
	 */
	public String getBackupEndpointURI(Job job, File sourceFile, boolean isReserveFolderStructure) throws URISyntaxException {
		// Works on a clone so the folder and file name changes don't touch the task's own
		// endpoint.
		Endpoint backupEndpoint = job.getTask().getBackupEndpoint().clone();
		backupEndpoint.setFolder(getBackupFolder(job, sourceFile, isReserveFolderStructure));

		String sourceFileName = sourceFile.getName();
		if (backupEndpoint.isAppendTimestamp()) {
			// The timestamp goes between base name and extension, to the second: "guide.xml"
			// becomes "guide" + 14 digits + ".xml". A name without an extension still gets a
			// trailing ".".
			sourceFileName = FilenameUtils.getBaseName(sourceFileName) 
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ "." + FilenameUtils.getExtension(sourceFileName);
		}

		backupEndpoint.setFileName(sourceFileName);

		// Only the first URI is used. A folder containing ";" would produce several.
		return getEndpointURIs(backupEndpoint, job).get(0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getSftpAuthKeyOption(Job job) {
		Endpoint backupEndPoint = job.getBackupEndpoint();
		if (!backupEndPoint.isSftpAuthKeyRequired()){
			return "";
		}
		// Uses the job's backup endpoint and its own context key, so its cached key file is kept
		// apart from the main endpoint's "SFTP_KEY_TMP_FILE".
		return "&privateKeyFile=" + getPrivateKeyFilePath(job.getContext(), job.getId(), "BACKUP_SFTP_KEY_TMP_FILE", backupEndPoint);
	}

}
