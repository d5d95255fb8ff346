package com.ericsson.cms.prepack.configmigration.cmd;

import com.ericsson.cms.prepack.configmigration.ConfigMigrationCriteria;
import com.ericsson.cms.prepack.configmigration.IConfigFileMigrator;
import com.ericsson.cms.prepack.configmigration.cmd.exception.ConfigMigrationValidationException;
import com.ericsson.cms.prepack.configmigration.cmd.po.ConfigMigrationSpecification;
import com.ericsson.cms.prepack.configmigration.cmd.po.ConfigMigrationStep;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This is the Configuration Migration tool.<br>
 * 
 * Tool Arguments:<br>
 * Usage: [options].<br>
 * The option list with details about the available arguments is printed when the arguments are invalid.
 * You can run the tool in two modes
 * 
 * 1. Normal Mode
 * 
 *         By providing input path, migration types and Output path.<br>
 * 
 * For example:<br>
 * <ul>
 * <li> Migrate all files under a subFolder1/sub2Folder with, input filter:<br>
 *      -i subFolder1/subFolder2 -f *.xml,*.txt</li>
 * <li> Migrate all files under a subFolder1/sub2Folder with specific configuration type:<br>
 *      -i subFolder1/subFolder2 -f *.xml,*.txt -c security </li>
 * <li> Migrate all files under a subFolder1/sub2Folder with specific configuration type and don't check config type:<br>
 *      -i subFolder1/subFolder2 -f *.xml,*.txt -c generic -sc </li>
 * <li> Migrate file /configurations/jvm-heapsize-1.0-u2.xml directly <br> 
 *      -i /configurations/jvm-heapsize-1.0-u2.xml</li>
 * </ul>
 * 
 * 2. Specification Mode.<br>
 * 
 * By providing a JSON specification file (option -s) to do multiple migrations, all the
 * parameters for tool are specified in the specification file To
 * do this: just provide a specification file as below:<br>
 * {<br>
 * "subSpecifications": [ "sub spec file1", "sub spec file2"...],<br>
 * "configMigrationSteps": [ step1, step2... ]<br>
 * } <br>
 * <br>
 * Notes: all paths can be absolute or relative, relative to the execute
 * location. <br>
 * If a specification has subSpecifications, then the steps from sub
 * specification will be executed first.
 */
public class ConfigMigrationTool {

    private static final Logger LOGGER = Logger.getLogger(ConfigMigrationTool.class);


    private static final String APPLICATION_CONTEXT = "config-upgrade-4.6/applicationContext-config-migration-main.xml";
    private static final String BEAN_ID_MIGRATOR = "configMigrator";
    private static final String BEAN_ID_MERGER = "configMerger";
    private static final String BEAN_ID_MOVER = "configMover";
    
    private static final String BEAN_ID_AVAIL_CONFIG_TYPE = "availableConfigTypes";

    /**
     * Main Method of the Configuration Migration Tool
     *
     * @param args Command Line Arguments.
     */
    public static void main(final String[] args) {

        // The Spring context is built before argument parsing, so a missing or broken context file
        // fails even a run with bad arguments, and the usage text is never printed.
        ApplicationContext context = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);
        // Keys are config type names; if two beans share a name, the later one in the list
        // replaces the earlier one.
        Map<String, ConfigurationType> allConfigTypes = getAllAvailabeConfigTypes(context);
        final ConfigMigrationToolArguments arguments = new ConfigMigrationToolArguments();
        final CmdLineParser parser = new CmdLineParser(arguments);
        ConfigMigrationSpecification fullSpec = null;
        try {
            parser.parseArgument(args);
            try {
                
                // The basic checks run after parsing, so the spec flag and the paths are already
                // set; a validation failure is rethrown as a CmdLineException so it gets the same
                // error message, usage output and exit code as a parse error.
                arguments.validateBasicArgumenets();
            } catch (final ConfigMigrationValidationException e) {
                throw new CmdLineException(parser, e.getMessage());
            }
            fullSpec = arguments.toConfigMigrationSpecification();
            // The config types are checked against the steps built by
            // toConfigMigrationSpecification, so in spec mode every step from every sub
            // specification is checked before any step runs.
            if (!validConfigTypes(fullSpec, allConfigTypes)) {
                throw new CmdLineException(parser, "Invalid Config Types! Valid config types are: " +
                        printAllConfigTypes(allConfigTypes));
            }

        } catch (final CmdLineException e) {
            System.err.println("ERROR: " + e.getMessage());
            System.err.println("Usage:");
            parser.printUsage(System.err);
            // System.exit ends the JVM here, so fullSpec is never used while still null after a
            // failed parse.
            System.exit(1);
        }

        // The map is keyed by the resolved enum, so each step finds its migrator by type rather
        // than by bean name.
        Map<MigrationType, IConfigFileMigrator> migratorMap = getConfigMigratorMapPerType(context);
        
        try {
            for (final ConfigMigrationStep step : fullSpec.getConfigMigrationSteps()) {
                System.out.println("Start Processing step. " + step);
                // The criteria expand the step's input path and filter into concrete files, using
                // the same config type map that validated the step.
                final ConfigMigrationCriteria criteria = step.toMigrationCriteria(allConfigTypes);
                // An empty match is not an error; the step is skipped and the run goes on to the
                // next step.
                if (criteria.getAllFiles().size() == 0) {
                    System.out.println("Skip this step since no input files can be found. InputPath: " +
                            step.getInputPath() + "; file filter: " + step.getFileFilter());
                    continue;
                }
                boolean fileNotExists = false;
                // Every listed file is checked before deciding, so all missing files are reported
                // at once, not just the first one.
                for (final File file : criteria.getAllFiles()) {
                    if (!file.exists()) {
                        fileNotExists = true;
                        System.out.println("Input file doesn't exists: " + file);
                    }
                }
                if (fileNotExists) {
                    System.out.println("Skip this step since input files can be found. InputPath: " +
                            step.getInputPath() + "; file filter: " + step.getFileFilter());
                    continue;
                }

                // determineMigrationType matches names exactly and case-sensitively; an unset type
                // (null) falls back to MIGRATION below.
                MigrationType migrationTypeForCurrentStep = MigrationType.determineMigrationType(step.getMigrationType());
                if (migrationTypeForCurrentStep == null) {
                    migrationTypeForCurrentStep = MigrationType.MIGRATION;
                }

                // The map only holds MIGRATION, so a step typed MERGE or FILEMOVE gets null here
                // and fails with a NullPointerException; that exception is not caught by the
                // ConfigMigrationException handler.
                final IConfigFileMigrator migrator = migratorMap.get(migrationTypeForCurrentStep);
                // The first ConfigMigrationException stops the whole run, and later steps are not
                // executed; steps that already finished stay applied.
                migrator.migrate(criteria);
            }

        } catch (final ConfigMigrationException e) {
            LOGGER.error(e);
            System.err.println("Error occurs during migrating configuration files: ");
            System.err.println(e);
            e.printStackTrace(System.err);

            System.exit(1);
        }
        System.out.println("Configuration Files Migration Completed!");
        // Exiting with 0 explicitly ends the JVM even if the Spring context still has non-daemon
        // threads running.
        System.exit(0);
    }

    /**
     * Builds the map from migration type to migrator bean, pairing the entries of the two arrays
     * by index; both arrays must stay the same length and in the same order.
     */
    private static Map<MigrationType, IConfigFileMigrator> getConfigMigratorMapPerType(ApplicationContext context) {
        Map<MigrationType, IConfigFileMigrator> migratorMap = new HashMap<MigrationType, IConfigFileMigrator>();
        // Each migration type has its migrator bean
        MigrationType[] types = new MigrationType[] { 
            MigrationType.MIGRATION, MigrationType.MERGE, MigrationType.FILEMOVE
            };
        String[] migratorBeanIds = new String[] { 
            BEAN_ID_MIGRATOR, BEAN_ID_MERGER, BEAN_ID_MOVER
            };
        for (int i = 0; i < types.length; i++) {
            migratorMap.put(types[i], (IConfigFileMigrator) context.getBean(migratorBeanIds[i]));
        }
        return migratorMap;
    }

    /**
     * Joins the config type names with ", ", for example "security, generic"; the order follows
     * HashMap iteration and is not stable.
     */
    private static String printAllConfigTypes(Map<String, ConfigurationType> allConfigTypes) {
        StringBuilder builder = new StringBuilder();
        for (String configType : allConfigTypes.keySet()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(configType);
        }
        return builder.toString();
    }

    /**
     * Returns false as soon as one step names a config type that is not in the map; a spec with no
     * steps passes.
     */
    private static boolean validConfigTypes(ConfigMigrationSpecification fullSpec,
            Map<String, ConfigurationType> availableConfigurationType) {
        for (ConfigMigrationStep step : fullSpec.getConfigMigrationSteps()) {
            if (!step.validateConfigurationType(availableConfigurationType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The bean is expected to be a List of ConfigurationType; the cast is unchecked, so a wrong
     * element type only fails inside the loop.
     */
    private static Map<String, ConfigurationType> getAllAvailabeConfigTypes(ApplicationContext context) {
        Map<String, ConfigurationType> configTypeMap = new HashMap<String, ConfigurationType>();
        @SuppressWarnings("unchecked")
        List<ConfigurationType> availableConfigTypes = (List<ConfigurationType>) context.getBean(BEAN_ID_AVAIL_CONFIG_TYPE);
        
        for (ConfigurationType configurationType : availableConfigTypes) {            
            configTypeMap.put(configurationType.getConfigTypeName(), configurationType);
        }
        
        return configTypeMap;
    }

}
