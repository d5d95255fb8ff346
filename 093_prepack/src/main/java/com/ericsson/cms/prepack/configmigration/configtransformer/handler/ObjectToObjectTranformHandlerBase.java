package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.filewriter.FileWriterException;
import com.ericsson.cms.prepack.common.util.filewriter.ObjectToFileWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;

/**
 * The base class for file to file transform handler.
 */
public abstract class ObjectToObjectTranformHandlerBase<M, F extends ModificationDetectableFileLoader<M>, W, T extends ObjectToFileWriter<W>>
		extends ConfigTransformerHandlerBase {

	/**
	 * Loads the file, lets subclasses read extra parameters, transforms, and writes only when the
	 * transform returns non-null. A null return means nothing was written and the caller receives
	 * null.
	 */
	@Override
	public File transform(final File fromFile, final String toFilePath) throws ConfigMigrationException {

		F fileLoader = createFileLoader(fromFile);
		M fromObject = null;
		try {
			fromObject = fileLoader.getObject();
		} catch (ObjectLoadingException e) {
			// Load failures are wrapped so callers deal with a single exception type.
			throw new ConfigMigrationException(e);
		}

		// Runs after loading and before the transform, so subclasses can take values from the
		// loaded object.
		setExtraParameters(fromFile, fromObject);

		W toObject = tranfromFromObjectToObject(fromObject);
		if (toObject != null) {
			// write to file
			T fileWriter = createFileWriter();
			try {
				// Parent directories are created before writing so a target in a new directory can
				// be written.
				mkdirForFile(toFilePath);
				fileWriter.writeToFile(toObject, toFilePath);
			} catch (FileWriterException e) {
				throw new ConfigMigrationException(e);
			}
			return new File(toFilePath);
		}

		return null;
	}

	/**
	 * The hook to set extra parameters into the handler.
	 *
	 * @param fromFile
	 *            the config file to transform
	 * @param object
	 *            the object of the config file
	 */
	protected void setExtraParameters(final File fromFile, final M object) {
		// empty
	}

	/**
	 * Create the file loader.
	 *
	 * @param fromFile
	 *            the file to transform
	 * @return the object loader
	 */
	protected abstract F createFileLoader(File fromFile);

	/**
	 * Create the file writer.
	 * @return the file writer
	 */
	protected abstract T createFileWriter();

	/**
	 * Do the transformation
	 *
	 * @param object
	 *            the object to transform
	 * @return the transformed object
	 * @throws ConfigMigrationException
	 */
	protected abstract W tranfromFromObjectToObject(M object) throws ConfigMigrationException;

}
