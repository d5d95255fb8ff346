/*
 * Finds the special operation templates for the operation type given in "type". It walks a JSON
 * tree of installed components and looks, for each one, for a file named component_type in a fixed
 * config directory. send parses the installed-component file, which must hold a JSON object, and
 * collects the component names through the recursive getInstalledComponents. It reads the first
 * line of each matching non-empty file and joins those lines with commas into
 * "specialTemplatesToRun" on an ack response. The order of names follows HashSet iteration, so it
 * is not fixed between runs.
 */
package com.sysavio.workflow.device.utilities;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetSpecialOperationTemplatesPreference extends
	AbstractMessageDispatcher {

    private final static Logger logger = new TitleWoContextLogger(
	    Logger.getLogger(GetSpecialOperationTemplatesPreference.class));
    private final static String PARAM_TYPE = "type";
    private final static String PARAM_SPECIALTEMPLATESTORUN = "specialTemplatesToRun";

    private static final String INSTALLED_COMP_FILE_PATH = "/opt/sysavio/cms/conf/prepack/installedcomponent.json";
    private static final String SPECIAL_OPER_CONFIG_DIR = "/opt/sysavio/cms/conf/prepack/special-oper/";

    public GetSpecialOperationTemplatesPreference(IDispatcherConfiguration conf,
	    IDestination destination) {
	super(conf, destination);
    }

    @Override
    protected WorkflowMessage send() throws Exception {

	String opType = getParameter(PARAM_TYPE);

	ObjectMapper objectMapper = new ObjectMapper();
	File compFile = new File(INSTALLED_COMP_FILE_PATH);
	// If the file is missing or is not valid JSON, readTree throws and the exception leaves send
	// unhandled.
	JsonNode jroot = objectMapper.readTree(compFile);
	if (!jroot.isObject()) {
	    throw new IllegalStateException(
		    "Invalid installed component json: "
			    + INSTALLED_COMP_FILE_PATH);
	}

	StringBuilder specialTemplateNames = new StringBuilder();
	
	Set<String> components = getInstalledComponents(jroot);
	if (logger.isDebugEnabled()) {
	    logger.debug("Found these components in system: " + components);
	}

	for (String cmp : components) {
	    // For example, component "abc" with type "delete" is looked up as special-oper/abc_delete.
	    String operFileName = cmp + "_" + opType;
	    File operFile = new File(SPECIAL_OPER_CONFIG_DIR + operFileName);
	    // Absent or empty files are skipped, so components without a special operation add nothing
	    // to the result.
	    if (operFile.exists() && operFile.length() > 0) {
		try (BufferedReader br = new BufferedReader(new FileReader(
			operFile))) {
		    String tplName = br.readLine();
		    if (logger.isDebugEnabled()) {
			logger.debug("Found one special operation template to run: " + tplName + " in file: " + operFileName);
		    }
		    // Every name gets a comma after it, including the last one, which the check below
		    // removes.
		    specialTemplateNames.append(tplName).append(",");
		}
	    }
	}

	// Drops the single trailing comma left by the loop, so "t1,t2," becomes "t1,t2". When no file
	// matched, the builder is empty and lastIndexOf returns -1, so nothing is removed and the
	// value sent is an empty string.
	if (specialTemplateNames.lastIndexOf(",") >= 0 && specialTemplateNames.lastIndexOf(",") == specialTemplateNames.length() - 1) {
	    specialTemplateNames.deleteCharAt(specialTemplateNames.length() - 1);
	}
	WorkflowMessage response = createAckResponse();
	response.putValue(PARAM_SPECIALTEMPLATESTORUN, specialTemplateNames.toString());
	return response;
    }

    /**
     * Adds the node's own componentName, then recurses into each element of its subComponents
     * array. Results go into a set, so a name that appears at several levels is kept once. A null
     * or non-object node, including a nested array element that is not an object, contributes an
     * empty set.
     */
    private Set<String> getInstalledComponents(JsonNode jnode) {

	Set<String> values = new HashSet<>();
	if (null == jnode || !jnode.isObject()) {
	    return values;
	}

	JsonNode cmpName = jnode.get("componentName");
	if (cmpName != null && cmpName.isValueNode()) {
	    values.add(cmpName.textValue());
	}
	JsonNode subCmp = jnode.get("subComponents");
	if (subCmp != null && subCmp.isArray()) {
	    Iterator<JsonNode> cmps = subCmp.elements();
	    while (cmps.hasNext()) {
		values.addAll(getInstalledComponents(cmps.next()));
	    }
	}
	return values;
    }
}
