package com.ericsson.cms.prepack.configmigration.cmd.po;

import com.ericsson.cms.prepack.configmigration.ConfigMigrationCriteria;
import com.ericsson.cms.prepack.configmigration.cmd.MigrationType;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/**
 * <b>ConfigMigrationStep</b> - migration step consists of details to be mapped
 * to <b>ConfigMigrationCriteria</b>.<br>
 * This may used to get data from JSON specification file.<br>
 * <br>
 * Multiple file filters can be specified, separated by comma.<br>
 * 
 * @see com.ericsson.cms.prepack.configmigration.ConfigMigrationCriteria
 */
public class ConfigMigrationStep {

	/**
	 * string name of migrationType, resolved to MigrationType when needed
	 */
	private String migrationType;

	/**
	 * the input file path
	 */
	private File inputPath;

	/**
	 * the output file path
	 */
	private File outputPath;

	/**
	 * file filter, use comma (for ex: ',') to separate each file filter
	 */
	private String fileFilter;

	/**
	 * name for specific config type
	 */
	private String specificConfigType;

	/**
	 * flag to skip configuration type checking during execution
	 */
	private boolean skipConfigTypeChecking;

	/**
	 * create new class instance with given details
	 * 
	 * @param migrationName
	 *            name for the migration step
	 * @param inputPath
	 *            path for the configuration migration criteria, only 1 is
	 *            allowed.
	 * @param outputPath
	 *            path for the configuration migration criteria, only 1 is
	 *            allowed.
	 * @param fileFilter
	 *            file filter could contains multiple filter, separated with
	 *            comma
	 * @param specificConfigType
	 *            specific config type.
	 * @param skipConfigTypeChecking
	 *            flag to skip config type checking
	 * @return new instance of ConfigMigrationStep
	 */
	public static ConfigMigrationStep createConfigMigrationStep(final String migrationName, final File inputPath,
			final File outputPath, final String fileFilter, final String specificConfigType,
			final boolean skipConfigTypeChecking) {
		ConfigMigrationStep step = new ConfigMigrationStep();
		step.setMigrationType(migrationName);
		// Null paths are skipped because the setters always wrap the string in a new File, and new
		// File(null) throws.
		if (inputPath != null) {
			step.setInputPath(inputPath.getPath());
		}
		if (outputPath != null) {
			step.setOutputPath(outputPath.getPath());
		}
		step.setFileFilter(fileFilter);
		step.setSpecificConfigType(specificConfigType);
		step.setSkipConfigTypeChecking(skipConfigTypeChecking);
		return step;
	}

	/**
	 * convert Migration steps strings into Configuration Migration Criteria
	 * 
	 * @param availableConfigurationType
	 *            available config types, keyed by name
	 * @return instance of ConfigMigrationCriteria
	 */
	public ConfigMigrationCriteria toMigrationCriteria(
			final Map<String, ConfigurationType> availableConfigurationType) {
		ConfigMigrationCriteria criteria = new ConfigMigrationCriteria();
		// Input path is passed even when null, unlike the output path, which is only set when
		// present.
		criteria.setInputfile(inputPath);
		if (outputPath != null) {
			criteria.setOutputFilePath(outputPath.getPath());
		}
		// Splits on every comma with no trimming, so "a, b" yields "a" and " b"; a blank or null
		// filter leaves the criteria's filters unset.
		if (fileFilter != null && !fileFilter.trim().isEmpty()) {
			criteria.setFileFilters(Arrays.asList(fileFilter.split(",")));
		}
		if (specificConfigType != null && !specificConfigType.trim().isEmpty()) {
			// An unknown name puts null into the criteria, so validateConfigurationType should
			// pass first; a null map throws here.
			criteria.setSpecificConfigType(availableConfigurationType.get(specificConfigType));
		}
		criteria.setSkipConfigTypeChecking(skipConfigTypeChecking);
		return criteria;
	}

	/**
	 * validate MigrationType field, must be one of value listed on MigrationType
	 * 
	 * @return true if steps is valid, false otherwise
	 */
	public boolean validateMigrationType() {
		// A missing or blank type counts as valid, matching validateOutputPath's fallback to
		// MIGRATION.
		if (migrationType == null || migrationType.trim().isEmpty()) {
			return true;
		}

		if (MigrationType.determineMigrationType(migrationType) == null) {
			return false;
		}
		return true;
	}

	/**
	 * validate OutputPath field, must not be null, except if the
	 * MigrationType has no output, which means no output path need to be
	 * specified
	 * 
	 * @return true if steps is valid, false otherwise
	 */
	public boolean validateOutputPath() {
		// An unknown or missing type falls back to MIGRATION, so its output rule applies; types
		// without output accept a null output path.
		MigrationType type = MigrationType.determineMigrationType(migrationType);
		if (type == null) {
			type = MigrationType.MIGRATION;
		}

		if (!type.isHasOutput()) {
			return true;
		}

		if (!(outputPath != null)) {
			return false;
		}

		return true;
	}

	/**
	 * validate SpecificConfigType field, must be one of the available config
	 * types
	 * 
	 * @return true if steps is valid, false otherwise
	 */
	public boolean validateConfigurationType(final Map<String, ConfigurationType> availableConfigurationType) {
		if (specificConfigType == null || specificConfigType.trim().isEmpty()) {
			return true;
		}

		// Lookup is by exact key, with no trimming or case folding, so " x" does not match "x".
		if (!availableConfigurationType.containsKey(specificConfigType)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The output path is appended only when set; the skip flag is never included.
		builder.append("MigrationType: " + migrationType);
		builder.append("; ");
		builder.append("inputPath: " + inputPath);
		builder.append("; ");
		builder.append("fileFilter: " + fileFilter);
		builder.append("; ");
		builder.append("specificConfigType: " + specificConfigType);
		if (outputPath != null) {
			builder.append("; ");
			builder.append("outputPath: " + outputPath);
		}
		return builder.toString();
	}

	public String getMigrationType() {
		return migrationType;
	}

	public void setMigrationType(final String migrationName) {
		this.migrationType = migrationName;
	}

	public String getFileFilter() {
		return fileFilter;
	}

	public void setFileFilter(final String fileFilter) {
		this.fileFilter = fileFilter;
	}

	public String getSpecificConfigType() {
		return specificConfigType;
	}

	public void setSpecificConfigType(final String specificConfigType) {
		this.specificConfigType = specificConfigType;
	}

	public File getInputPath() {
		return inputPath;
	}

	public void setInputPath(final String inputPath) {
		// Passing null throws NullPointerException from the File constructor.
		this.inputPath = new File(inputPath);
	}

	public File getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(final String outputPath) {
		// Passing null throws NullPointerException from the File constructor.
		this.outputPath = new File(outputPath);
	}

	public boolean isSkipConfigTypeChecking() {
		return skipConfigTypeChecking;
	}

	public void setSkipConfigTypeChecking(final boolean skipConfigTypeChecking) {
		this.skipConfigTypeChecking = skipConfigTypeChecking;
	}

}
