/*
 * Base class for loaders that cache an object parsed from a file and parse it again when the
 * file's modification time changes. getObject in UpdateDetectableObjectLoader calls isLoadObject,
 * which compares File.lastModified with the stored stamp, and then calls loadObject. loadObject
 * checks that the file exists, hands parsing to the subclass's loadFile, and records the new
 * stamp.
 */
package com.ericsson.cms.prepack.common.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;

import org.apache.log4j.Logger;

public abstract class ModificationDetectableFileLoader<T> extends UpdateDetectableObjectLoader<T> {

	private long lastModifiedMillSeconds = 0;

	private boolean detectModification = true;

	private static final Logger logger = new TitleWoContextLogger(Logger
			.getLogger(ModificationDetectableFileLoader.class));

	public ModificationDetectableFileLoader() {
		super();
	}

	@Override
	protected boolean isLoadObject() {
		File file = getFile();
		// && binds before ||, so with detection off a load happens only while no object is held; a
		// null file never triggers a load.
		return file != null && (object == null || detectModification && file.lastModified() != lastModifiedMillSeconds);
	}

	@Override
	protected T loadObject() throws ObjectLoadingException {
		T fileObject = null;
		File file = getFile();
		if (!(file.exists())) {
			logger.error("The file is not found and can not be loaded: " + file.getPath());
			throw new ObjectLoadingException("The file is not found and can not be loaded: " + file.getPath());
		}
		logger.debug("File is new or has been modified. Start Loading file: " + file.getPath());
		fileObject = loadFile(file);
		logger.debug("Finished loading file " + file.getPath());
		// note that the object is not returned before the modify stamp is updated
		lastModifiedMillSeconds = file.lastModified();
		return fileObject;
	}

	public void forceRefresh() throws ObjectLoadingException {
		File file = getFile();
		super.object = loadFile(file);
		lastModifiedMillSeconds = file.lastModified();
	}

	/**
	 * Installs an object built by the caller without parsing and stamps the file's current time,
	 * so that object is kept until the file changes; postObjectUpdated is not called.
	 */
	public void forceRefresh(T latestObject) {
		File file = getFile();
		super.object = latestObject;
		lastModifiedMillSeconds = file.lastModified();
	}

	/**
	 * @param detectModification
	 *            the detectModification to set
	 */
	public void setDetectModification(boolean detectModification) {
		this.detectModification = detectModification;
	}

	protected abstract T loadFile(File file) throws ObjectLoadingException;

	protected abstract File getFile();
}
