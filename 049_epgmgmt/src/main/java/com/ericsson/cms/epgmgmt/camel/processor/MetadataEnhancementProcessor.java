/*
 * Runs the enhancement plugin for one exchange and splits its per-program results into clear and
 * conflicting ones. innerProcess reads the output file path from a header and the query parameters
 * from an exchange property, then calls the plugin executor. It trims each candidate to the
 * selected PROGRAM fields plus DATABASE_KEY and drops duplicates. A program left with one distinct
 * candidate is converted to ETV XML and written over the output file. A program left with several
 * is saved through the conflict data manager, and the job becomes CONFLICTED unless it was
 * canceled. The task field is set at the start of innerProcess and read by the later helpers, so
 * they depend on that call order.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.enhancement.EnhancementParameters;
import com.ericsson.cms.epgmgmt.camel.enhancement.EnhancementProgramLoader;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.service.IConflictDataManger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.component.file.GenericFileOperationFailedException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * Metadata Enhancement Processor will leverage the {@link AbstractPluginProcessor} for executing the plugin calls
 * to enhance the EPG master data.
 * The unambiguous enhancement results are stored to file with ETV format, and the conflicting ones are
 * persisted by the conflict data manager.
 * </p>
 */
public class MetadataEnhancementProcessor extends AbstractPluginProcessor {
    private static Logger logger = LoggerFactory.getLogger(MetadataEnhancementProcessor.class);

    /**
     * Overwritten on each innerProcess call and read later by processEnhancedPrograms and
     * processConflictData, so it always holds the task of the exchange being processed.
     */
    private Task task;
    /**
     * Key into the enhancement fields map that selects which fields are allowed to survive for
     * programs.
     */
    private static final String KEY_PROGRAM = "PROGRAM";
    /**
     * Injected through the Autowired setter and used only when at least one program has
     * conflicting candidates.
     */
    private IConflictDataManger conflictDataManger;

    /**
     * <p>
     * Process the enhancement data result from plugin based on different metadata and EPG master data scenario.
     * </p>
     * @param exchange
     *          - the message camel exchange.
     * @throws Exception
     *          - if there is any problem running this processor.
     */ 
    @Override
    protected void innerProcess(Exchange exchange) throws Exception {
        Message message = exchange.getIn();
        task = getJob().getTask();

        // The enhanced result is later written back to this same path, replacing the file that is
        // already there.
        String epgFileLocation = message.getHeader(Exchange.FILE_NAME_PRODUCED, String.class);
        // Null and empty paths are both rejected before the plugin runs.
        if (StringUtils.isEmpty(epgFileLocation)) {
            String msg = " Input file location " + epgFileLocation + "is invalid";
            throw new PluginFrameworkException(msg);
        }
        // The cast expects an earlier route step to have stored an EnhancementParameters under
        // this property.
        EnhancementParameters enhancementParameters = (EnhancementParameters) exchange
                .getProperty("ENHANCE_QUERY_CONDITIONS");
        if (!enhancementParameters.isValidParameter()) {
            throw new PluginFrameworkException(" Enhanceing parameter is invalid");
        }

        debugTaskHeaderInfo(message);
        // Each key is a program and each value is the list of candidate field maps the plugin
        // produced for it.
        Map<String, List<Map<String, String>>> enhancedPrograms = this.getPluginExecutor()
                .executePluginForEnhancement(exchange, enhancementParameters);

        // A copy is made so adding DATABASE_KEY does not change the set held by the parameters.
        Set<String> enhancementFieldSet = new HashSet<>(enhancementParameters.getEnhancementFieldsMap().get(KEY_PROGRAM));
        // Without this, the cleaning step would strip the key field from every candidate.
        enhancementFieldSet.add("DATABASE_KEY");
        Map<String, Set<Map<String, String>>> cleanedEnhancedPrograms = cleanUnseletedEnhancementField(enhancedPrograms, enhancementFieldSet);
        // The file is written inside this call, before conflicts are stored, so clear programs are
        // saved even when conflicts exist.
        Map<String, Set<Map<String, String>>> programsConflict = processEnhancedPrograms(cleanedEnhancedPrograms, epgFileLocation);
        if (!programsConflict.isEmpty()) {
            processConflictData(programsConflict);
        }
    }

    /**
     * Strips every field not in enhancementFieldSet, then turns each candidate list into a set, so
     * identical candidates count once. The field maps are changed in place, not copied.
     */
    private Map<String, Set<Map<String, String>>> cleanUnseletedEnhancementField(
            Map<String, List<Map<String, String>>> enhancedPrograms, Set<String> enhancementFieldSet) {
        Map<String, Set<Map<String, String>>> enhancedProgramsSet = new HashMap<>();
        for (Map.Entry<String, List<Map<String, String>>> enhanceProgramsForSingleProgram : enhancedPrograms.entrySet()) {
            for (Map<String, String> enhanceProgramFields : enhanceProgramsForSingleProgram.getValue()) {
                // Removes keys in place, so the plugin's own maps lose the unselected fields.
                enhanceProgramFields.keySet().removeIf(e -> !enhancementFieldSet.contains(e));
            }
            // Example: candidates {TITLE=a, X=1} and {TITLE=a, X=2} with selected fields {TITLE}
            // both become {TITLE=a}, collapse to one element, and are not a conflict.
            Set<Map<String, String>> enhanceProgram = new HashSet<>(enhanceProgramsForSingleProgram.getValue());
            enhancedProgramsSet.put(enhanceProgramsForSingleProgram.getKey(), enhanceProgram);
        }
        return enhancedProgramsSet;
    }

    private Map<String, Set<Map<String, String>>> processEnhancedPrograms(
            Map<String, Set<Map<String, String>>> enhancedProgramsSet, String epgFileLocation) {
        // Fails only when the plugin returned no program at all; programs with empty candidate
        // lists pass this check.
        if (enhancedProgramsSet.isEmpty()) {
            String msg = "No EPG enhancement data was generated by the plugin.";
            throw new PluginFrameworkException(msg);
        }
        List<Map<String, String>> enhancedProgram = new ArrayList<>();
        Map<String, Set<Map<String, String>>> programsConflict = new HashMap<>();
        for (Map.Entry<String, Set<Map<String, String>>> enhanceProgram : enhancedProgramsSet.entrySet()) {
            // Exactly one distinct candidate goes to the file, more than one is a conflict, and an
            // empty set goes to neither.
            if (enhanceProgram.getValue().size() == 1) {
                enhancedProgram.add(enhanceProgram.getValue().iterator().next());
            } else if (enhanceProgram.getValue().size() > 1) {
                programsConflict.put(enhanceProgram.getKey(), enhanceProgram.getValue());
            }
        }
        // A new loader is built for each call and given the inherited activity logger and the
        // current task before converting.
        EnhancementProgramLoader enhancementProgramLoader = new EnhancementProgramLoader(null);
        enhancementProgramLoader.setActivityLogger(activityLogger);
        enhancementProgramLoader.setTask(task);
        String etvXMLdata = enhancementProgramLoader.convertToEtvPrograms(enhancedProgram);
        // Runs even when no program had a single candidate, so the file is rewritten with whatever
        // the loader produced for an empty list.
        writeToFile(etvXMLdata, epgFileLocation);
        return programsConflict;
    }

    private void processConflictData(Map<String, Set<Map<String, String>>> programsConflict) {
        try {
            // Entries for this task are deleted first so that conflicts from an earlier run of the
            // same task are not kept next to the new ones.
            conflictDataManger.deleteConflictedEntriesByTask(task);
            conflictDataManger.save(programsConflict, task);
        } catch (Exception e) {
            logger.error("ConflictDataManger update error:{}", e.getMessage());
            // The original exception is only logged; the thrown exception carries a fixed message.
            throw new PluginFrameworkException("Processing the enhancement data conflict error");
        }
        // A canceled job keeps its status rather than being switched to CONFLICTED.
        if (!getJob().isCanceled()) {
            getJob().setStatus(JobStatusEnum.CONFLICTED);
            logger.info("There are {} of programs enhancement data conflict.",programsConflict.size());
        }
    }

    private void writeToFile(String etvXMLdata, String epgFileLocation) {
        if (etvXMLdata == null) {
            String msg = " Generate Enhance epg data output stream is null";
            throw new GenericFileOperationFailedException(msg);
        }
        File parentDir = new File(epgFileLocation).getParentFile();
        // Missing parent directories are created, and failing to create them stops the write.
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            // Directory was not created
            throw new PluginFrameworkException(String.format("Failed to create %s", parentDir));
        }
        File fileLocation = new java.io.File(epgFileLocation);
        // Any existing file at the path is removed before the new content is written.
        if (fileLocation.exists()) {
            fileLocation.delete();
        }
        // try-with-resources closes the stream whether or not the write succeeds.
        try (OutputStream output = new FileOutputStream(epgFileLocation)) {
            IOUtils.write(etvXMLdata, output);
        } catch (IOException e) {
            logger.error(e.getMessage());
            throw new PluginFrameworkException(String.format("Failed to Write Enhanced epg data into %s",
                    epgFileLocation));
        }
    }


    public IConflictDataManger getConflictDataManger() {
        return conflictDataManger;
    }

    /**
     * Spring injects the conflict data manager through this setter.
     */
    @Autowired
    public void setConflictDataManger(IConflictDataManger conflictDataManger) {
        this.conflictDataManger = conflictDataManger;
    }

}
