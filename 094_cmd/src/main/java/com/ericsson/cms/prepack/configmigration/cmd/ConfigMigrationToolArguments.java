/*
 * Collects the tool's command-line options into annotated fields that args4j fills, validates
 * them, and turns them into a ConfigMigrationSpecification holding an ordered list of steps. With
 * -s, the -i path is a JSON specification file read through JsonFileLoader, and its
 * sub-specifications are followed recursively both when validating and when gathering steps.
 * Without -s, the remaining options form exactly one step. Call validateBasicArgumenets before
 * toConfigMigrationSpecification, because only the validation path reports a missing or unreadable
 * specification file as a validation error.
 */
package com.ericsson.cms.prepack.configmigration.cmd;

import com.ericsson.cms.prepack.common.util.JsonFileLoader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.configmigration.cmd.exception.ConfigMigrationValidationException;
import com.ericsson.cms.prepack.configmigration.cmd.po.ConfigMigrationSpecification;
import com.ericsson.cms.prepack.configmigration.cmd.po.ConfigMigrationStep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kohsuke.args4j.Option;

/**
 * The Arguments of the Configuration Migration tool.
 */
public class ConfigMigrationToolArguments {

    @Option(name = "-i", aliases = "--input", required = true,
        usage = "Input File or Directory Path")
    private File inputFilePath;

    /**
     * When set, -i names a specification file rather than the files to migrate, and the per-step
     * options -t, -o, -f, -c and -sc are not read.
     */
    @Option(name = "-s", aliases = "--spec", required = false,
        usage = "Indicate the input file is a specification file, to do config file migration in a batch.")
    private boolean specification = false;

    /**
     * Stays null when -t is not given; the caller then picks the MIGRATION migrator because
     * MigrationType.determineMigrationType returns null for it.
     */
    @Option(name = "-t", aliases = "--type", required = false,
        usage = "Migration Type, Options: MIGRATION / MERGE, default is MIGRATION")
    private String migrationType;

    @Option(name = "-o", aliases = "--outputFile", required = false,
        usage = "Output file path, mandatory when migration Type is MERGE")
    private File outputPath;

    @Option(name = "-f", aliases = "--filter", required = false,
        usage = "Comma separated Wildcard Expression list to filter files when input is directory")
    private String fileFilter;


    @Option(name = "-c", aliases = "--configType", required = false, usage = "Treat all the files as specific config type")
    private String specificConfigType;
    
    @Option(name = "-sc", aliases = "--skipConfigTypeChecking", required = false, 
            usage = "Whether to skip checking the config type for file and trust the specific config type.")
    private boolean skipConfigTypeChecking;


    /**
     * The existence of the input path is checked here only in single-step mode; in specification
     * mode the check applies to the spec file and to each sub-spec file instead.
     */
    public void validateBasicArgumenets() throws ConfigMigrationValidationException {

        if (isSpecification()) {
            validateSpecification(inputFilePath);
        } else if (!inputFileExists()) {
            throw new ConfigMigrationValidationException("Input File or Dir does not exists: " + inputFilePath);
        } else {
            // Builds the step from the same arguments toConfigMigrationSpecification uses later,
            // so the step that is validated matches the step that runs.
            final ConfigMigrationStep step =
                    ConfigMigrationStep.createConfigMigrationStep(migrationType, inputFilePath, outputPath, fileFilter,
                            specificConfigType, skipConfigTypeChecking);
            validateStep(step);
        }

    }

    /**
     * Sub-specification paths go straight into new File, so relative paths resolve against the
     * working directory, not against the folder of the parent spec. The first invalid step or spec
     * file stops validation with an exception.
     */
    public void validateSpecification(File specFile) throws ConfigMigrationValidationException {
        if (!specFile.exists()) {
            throw new ConfigMigrationValidationException("Spec File or Dir does not exists: " + specFile);
        }
        ConfigMigrationSpecification  spec = loadSpecificationFromFile(specFile);
        // A null here means JsonFileLoader threw ObjectLoadingException, which
        // loadSpecificationFromFile turns into null.
        if (spec == null) {
            throw new ConfigMigrationValidationException("Not a good specification file: " + specFile);
        }

        // Null step or sub-spec lists are allowed and skipped. The spec's own steps are validated
        // before its sub-specs, which is the reverse of the execution order.
        if (spec.getConfigMigrationSteps() != null) {
            for (final ConfigMigrationStep step : spec.getConfigMigrationSteps()) {
                validateStep(step);
            }
        }
        if (spec.getSubSpecifications() != null) {
            for (final String subSpecFile : spec.getSubSpecifications()) {
                validateSpecification(new File(subSpecFile));
            }
        }
    }

    /**
     * The migration type is checked first, so a step that fails both checks reports only the type
     * error.
     */
    private void validateStep(ConfigMigrationStep step) throws ConfigMigrationValidationException {
        if (!step.validateMigrationType()) {
            throw new ConfigMigrationValidationException("Invalid migration type: " + step.getMigrationType() +
                    ", valid types are: " + MigrationType.printAllAvailableMigrationType());

        } else if (!step.validateOutputPath()) {
            throw new ConfigMigrationValidationException(
                    "Output file path must be specified for migration type MERGE");
        }
    }

    public ConfigMigrationSpecification toConfigMigrationSpecification() {

        
        // Steps are added to the list the empty specification returns, so that list must accept
        // additions.
        final ConfigMigrationSpecification fullSpec = ConfigMigrationSpecification.createEmptySpecification();

        if (isSpecification()) {
            fullSpec.getConfigMigrationSteps().addAll(loadAndGetConfigMigrSteps(inputFilePath));
        } else {
            fullSpec.getConfigMigrationSteps().add(
                    ConfigMigrationStep.createConfigMigrationStep(migrationType, inputFilePath, outputPath, fileFilter,
                            specificConfigType, skipConfigTypeChecking));
        }

        return fullSpec;
    }


    /**
     * Flattens depth first, putting each sub-spec's steps ahead of the spec's own steps. For
     * example, spec A with subs [B, C] and steps [a1], where B has [b1] and C has [c1], yields
     * [b1, c1, a1]. A spec that fails to load comes back as null and is dereferenced here, so
     * validation must have passed first.
     */
    public List<ConfigMigrationStep> loadAndGetConfigMigrSteps(File specFile) {
        final List<ConfigMigrationStep> steps = new ArrayList<ConfigMigrationStep>();
        final ConfigMigrationSpecification spec = loadSpecificationFromFile(specFile);

        if (spec.getSubSpecifications() != null) {
            for (final String subSpecFile : spec.getSubSpecifications()) {
                steps.addAll(loadAndGetConfigMigrSteps(new File(subSpecFile)));
            }
        }

        if (spec.getConfigMigrationSteps() != null) {
            steps.addAll(spec.getConfigMigrationSteps());
        }
        return steps;
    }

    /**
     * The anonymous JsonFileLoader subclass supplies the target class and the file. Any
     * ObjectLoadingException is swallowed into a null return, and the caller decides how to report
     * it.
     */
    private ConfigMigrationSpecification loadSpecificationFromFile(final File specFile) {
        try {
            final ConfigMigrationSpecification  spec =
                    new JsonFileLoader<ConfigMigrationSpecification>() {
                        @Override
                        protected Class<ConfigMigrationSpecification> getBoundClass() {
                            return ConfigMigrationSpecification.class;
                        }

                        @Override
                        protected File getFile() {
                            return specFile;
                        }
                    }.getObject();
            return spec;
        } catch (final ObjectLoadingException e) {
            return null;
        }
    }


    /**
     * Relies on -i having been set; args4j enforces this because the option is marked required.
     */
    public boolean inputFileExists() {
        return inputFilePath.exists();
    }

    public File getInputFilePath() {
        return inputFilePath;
    }

    public void setInputFilePath(File inputFilePath) {
        this.inputFilePath = inputFilePath;
    }

    public String getFileFilter() {
        return fileFilter;
    }

    public void setFileFilter(String fileFilter) {
        this.fileFilter = fileFilter;
    }

    public String getMigrationType() {
        return migrationType;
    }

    public void setMigrationType(String migrationType) {
        this.migrationType = migrationType;
    }

    public String getSpecificConfigType() {
        return specificConfigType;
    }

    public void setSpecificConfigType(String specificConfigType) {
        this.specificConfigType = specificConfigType;
    }


    public boolean isSpecification() {
        return specification;
    }


    public void setSpecification(boolean specification) {
        this.specification = specification;
    }


    public File getOutputPath() {
        return outputPath;
    }


    public void setOutputPath(File outputPath) {
        this.outputPath = outputPath;
    }


    public boolean isSkipConfigTypeChecking() {
        return skipConfigTypeChecking;
    }


    public void setSkipConfigTypeChecking(boolean skipConfigTypeChecking) {
        this.skipConfigTypeChecking = skipConfigTypeChecking;
    }




}
