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
 * Backup variant of the export builder: points the export endpoint logic at the task's backup
 * endpoint instead.
 */
public class BackupEndpointBuilder extends ExportEndpointBuilder {

	private ConfigPropertiesService configPropertiesService;

	@Autowired
	@Required
	public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
		this.configPropertiesService = configPropertiesService;
	}

	/**
	 * Utility method to generate the folder for backing up file. If reserveFolderStructure is set to false, the backup
	 * folder will just be the one setup in the backup end point, else, it will be included the relative folder
	 * structure.
	 */
	public String getBackupFolder(Job job, File sourceFile, boolean isReserveFolderStructure) {
		Endpoint backupEndpoint = job.getTask().getBackupEndpoint();
		if (!isReserveFolderStructure) {
			return backupEndpoint.getFolder();
		}
		// append the destination folder with the relative folder path in source folder.
		String backupFolderName = configPropertiesService.getBackupTempFoler(job.getTask());
		// Strips the temp-folder prefix from the parent path, e.g. temp "/tmp/bk" and parent
		// "/tmp/bk/a/b" give "/a/b". sourceFile must therefore lie under the backup temp folder,
		// or substring fails.
		String sourceFilePath = sourceFile.getParent().substring(backupFolderName.length());
		return backupEndpoint.getFolder() + sourceFilePath;
	}


	public String getBackupEndpointURI(Job job, File sourceFile, boolean isReserveFolderStructure) throws URISyntaxException {

		// Only the first URI is used, so only the first ";"-separated folder counts.
		return getEndpointURIs(cloneEndpoint(job, sourceFile,isReserveFolderStructure), job).get(0);

	}

	public String getBackupEndpointURI(Endpoint backupEndpoint, Job job) throws URISyntaxException {

		return getEndpointURIs(backupEndpoint, job).get(0);
	}


	/**
	 * Utility method to clone the back up endpoint based upon given parameters.
	 */
	public Endpoint cloneEndpoint(Job job, File sourceFile, boolean isReserveFolderStructure) {
		// Folder and file name below are set on this clone, not on the endpoint held by the task.
		Endpoint backupEndpoint = job.getTask().getBackupEndpoint().clone();
		backupEndpoint.setFolder(getBackupFolder(job, sourceFile, isReserveFolderStructure));
		String sourceFileName = sourceFile.getName();
		if (backupEndpoint.isAppendTimestamp()) {
			// "report.xml" becomes "report-" plus 14 timestamp digits plus ".xml"; a name without
			// extension keeps a trailing ".".
			sourceFileName = FilenameUtils.getBaseName(sourceFileName) + "-"
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "."
					+ FilenameUtils.getExtension(sourceFileName);
		}
		backupEndpoint.setFileName(sourceFileName);
		return backupEndpoint;
	}

	@Override
	protected String getSftpAuthKeyOption(Job job) {

		Endpoint backupEndPoint = job.getBackupEndpoint();

		if (!backupEndPoint.isSftpAuthKeyRequired()) {
			return "";
		}
		// The key file path is kept in the job context under this key, so the file is written once
		// per job.
		return "&privateKeyFile=" + getPrivateKeyFilePath(job.getContext(), job.getId(), "BACKUP_SFTP_KEY_TMP_FILE", backupEndPoint);
	}


}
