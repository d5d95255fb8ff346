package com.ericsson.cms.prepack.configmigration.cmd.po;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>ConfigMigrationSpecification</b> - persistent object to present the
 * configuration migration specification. One configuration specification can
 * contains many configuration migration step, which is see as a mapping to each
 * configuration migration criteria.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigMigrationSpecification {

	/**
	 * the sub specifications which are linked to this specification.
	 */
	private List<String> subSpecifications;

	/**
	 * the configuration migration step, 1 step is mapped to one configuration
	 * migration criteria.
	 */
	private List<ConfigMigrationStep> configMigrationSteps;

	/**
	 * default constructor for ConfigMigrationSpecification
	 */
	public ConfigMigrationSpecification() {
	}

	/**
	 * creating new empty configuration specification, with configuration steps
	 * empty list, the steps could be added later
	 * 
	 * @return the new empty specification
	 */
	public static ConfigMigrationSpecification createEmptySpecification() {
		ConfigMigrationSpecification newSpec = new ConfigMigrationSpecification();
		// Only this factory fills the step list; the no-argument constructor used by JSON binding
		// leaves both lists null until set, so callers must handle null.
		newSpec.setConfigMigrationSteps(new ArrayList<ConfigMigrationStep>());
		return newSpec;
	}

	/**
	 * May be null when the JSON omits the field, since nothing initialises it.
	 */
	public List<String> getSubSpecifications() {
		return subSpecifications;
	}

	public void setSubSpecifications(final List<String> subSpecifications) {
		this.subSpecifications = subSpecifications;
	}

	public List<ConfigMigrationStep> getConfigMigrationSteps() {
		return configMigrationSteps;
	}

	/**
	 * The list is stored as given, so later changes by the caller show up in this specification.
	 */
	public void setConfigMigrationSteps(final List<ConfigMigrationStep> configMigrationSteps) {
		this.configMigrationSteps = configMigrationSteps;
	}

}
