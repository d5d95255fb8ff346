package com.ericsson.cms.sites.distribution;

import com.ericsson.cms.sites.distribution.jaxb.DistributionTemplates;
import com.ericsson.cms.sites.distribution.jaxb.DistributionTemplates.DistributionTemplate;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.process.Variable;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * This class provides two functionalities
 * <ul>
 * <li>It reads the configuration file from ECMS Configuration Service and fetches the list of distribution templates configuration.</li>
 * <li>It triggers the distribution for a title</li>
 * </ul>
 */
public class DistributionManager {

    private final static Logger logger = Logger.getLogger(DistributionManager.class);

    private static final String SITES_CONFIG_DIR = "site";
    private static final String CONFIG_FILE_PATH = "dist-templates.xml";
    
    private static final String VAR_SITEID = "siteId";
    private static final String VAR_TITLEID = "titleId";
    private static final String VAR_PROVIDERID = "providerId";

    private File configFile;
    private List<DistributionTemplate> templateConfigurations;
    private IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
            IConfigurationService.class);

	private static DistributionManager _instance;

    private DistributionManager() {
        this.configFile = configReaderService.getFile(SITES_CONFIG_DIR, CONFIG_FILE_PATH);

    }

	/**
     * Function to return the instance of DistributionManager.
     * 
     * @return The instance of DistributionManager.
     */
    public static synchronized DistributionManager getInstance() {
        if (_instance == null) {
            _instance = new DistributionManager();
        }
        return _instance;

    }


    /**
     * Function to read the distribution template configuration file from the configuration directory.
     * 
     * @return List of DistributionTemplate objects containing the distribution template configuration.
     */
    public List<DistributionTemplate> readTemplateConfigurations() {
        List<DistributionTemplate> templateList = null;
        if (!configFile.exists()) {
            return null;
        }
        templateList = unmarshal(configFile);
        // Returns null when the file is missing, but an empty list when it exists and cannot be
        // parsed, so callers must handle both results.
        return templateList;
    }

    /**
     * Function to load distribution templates from config xml file.
     * 
     * @param configFile File object of the distribution templates config xml file.
     * @return List of distribution template elements parsed from xml.
     */
    public List<DistributionTemplate> unmarshal(File configFile) {
        logger.debug("Loading distribution templates conf from file: " + configFile);
        List<DistributionTemplate> distTemplatesList = new ArrayList<DistributionTemplate>();
        try {
            // The JAXB context is built from the "jaxb" subpackage of this class's package, so the
            // generated classes must stay in that subpackage.
            JAXBContext jc = JAXBContext.newInstance(DistributionManager.class.getPackage().getName() + ".jaxb");
            Unmarshaller unmarshaller = jc.createUnmarshaller();
            // Parse without DTDs or external entities
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            // DTD support and external entities are switched off on the stream reader, so a
            // document that declares a DTD or entity is not expanded.
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            try (InputStream in = new FileInputStream(configFile)) {
                XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(in);
                // The root element must unmarshal to DistributionTemplates; any other root raises
                // a ClassCastException, which the catch below logs as a warning.
                DistributionTemplates distTemplates = (DistributionTemplates) unmarshaller.unmarshal(reader);
                distTemplatesList = distTemplates.getDistributionTemplate();
            }
        }
        catch (Exception e) {
            // Any parse or I/O failure is logged and the method returns the empty list created
            // above, never a partial list.
            logger.warn("Exception occured in loading distribution templates config from file: " + configFile, e);
        }
        return distTemplatesList;
    }

    public Set<TemplateInfo> getDistributionTemplateInfos() {
		// The set is ordered by template name, so two templates with the same name count as
		// duplicates and only the first one added is kept.
		Set<TemplateInfo> templateInfos = new TreeSet<>(templateComparator());
    	try {
			for(Template template: getTemplateList()){
				// Need to do a getTemplate() to get the right couple of information
				template = getTemplate(template.getId());
				TemplateInfo ti = new TemplateInfo();
				ti.setTemplateName(template.getName());
				ti.setTemplateId(template.getId());
				for (Variable variable : template.getVariables()) {
					// Only required variables are offered to the caller; optional ones are left to
					// the workflow defaults.
					if(!variable.getRequired()){
						continue;
					}
					String variableName = variable.getName();
					// siteId, titleId and providerId are left out because distribute() fills
					// siteId and titleId itself, and the caller never has to supply these three.
					if(!VAR_SITEID.equals(variableName) && !VAR_TITLEID.equals(variableName) && !VAR_PROVIDERID.equals(variableName)){
							String mappedName = variable.getDisplayname();
							TemplateVariable templateVariable = new TemplateVariable();
							templateVariable.setMappedName(mappedName);
							templateVariable.setDataType(getTemplateVariableDateType(variable.getType()));
							ti.addRequiredVariable(variableName, templateVariable);
					}
				}
				templateInfos.add(ti);
			}
		} catch (IOException e) {
			logger.warn("Failed to get distribution templates", e);
		}
        return templateInfos;
    }

    public Set<String> getDistributionTemplateNames() {
		Set<String> names = new HashSet<>();
    	try {
			Collection<Template> templates = getTemplateList();
			for (Template template : templates) {
				names.add(template.getName());
			}
		} catch (IOException e) {
			logger.warn("Failed to get distribution templates", e);
		}
        return names;
    }

	private TemplateVariableDataType getTemplateVariableDateType(String datatype) {
		TemplateVariableDataType templateVariableDataType = TemplateVariableDataType.STRING;
		// "INT" is checked literally because it does not match the INTEGER constant name; null or
		// any other type falls back to STRING.
		if("INT".equalsIgnoreCase(datatype)){
			return TemplateVariableDataType.INTEGER;
		} else if(TemplateVariableDataType.BOOLEAN.name().equalsIgnoreCase(datatype)){
			return TemplateVariableDataType.BOOLEAN;
		} else if(TemplateVariableDataType.DATE.name().equalsIgnoreCase(datatype)){
			return TemplateVariableDataType.DATE;
		}
		return templateVariableDataType;
	}

	
    /**
     * Function to trigger the distribution workflow for the title to the specified site. The required variables for the distribution workflow are supplied in the
     * required template variables map.
     * @param siteId Site Id of the destination site.
     * @param titleId Title Id of the title for distribution.
     * @param templateName Distribution template name.
     * @param requiredTemplateVariables Required metadata values for distribution workflow in a Map containing WPCL variable name as key and its value as value.
     */
	public void distribute(int siteId, long titleId, String templateName, String associatedResourceConnStr, Map<String, String> requiredTemplateVariables) {
		Map<String, String> allVariables = new HashMap<>();
		// The caller's values go in first so that siteId, titleId and associatedResource from the
		// arguments override any value with the same key.
		allVariables.putAll(requiredTemplateVariables);
		allVariables.put(VAR_SITEID, Integer.toString(siteId));
		allVariables.put(VAR_TITLEID, Long.toString(titleId));
		if (associatedResourceConnStr != null) {
			allVariables.put("associatedResource", associatedResourceConnStr);
		}
		 
		WorkflowMessage message = createWorkFlowMessage(templateName, allVariables);
		try {
			WorkflowCreationSender.send(message);
		} catch (Exception e) {
			// Any send failure is rethrown unchecked, so the caller learns that the workflow was
			// not created.
			throw new RuntimeException(e);
		}
	}

	private WorkflowMessage createWorkFlowMessage(String templateName, Map<String, String> variables) {
		 // The message is built as a WPCL "create" command naming the template in "_template", and
		 // every variable goes into the payload.
		 WorkflowMessage message = WorkflowMessageFactory.createControlMessage("SM0109");

	     // Use the WPCL Representation to generate the command...
	     WPCLCommand command = new WPCLCommand("create");
	     command.addParameter("_template", templateName);

	     message.setCommand(command);
	     WorkflowPayload payload = message.getPayload();
		 for (Entry<String, String> variable : variables.entrySet()) {
			 payload.putValue(variable.getKey(), variable.getValue());
		     }
		 return message;
	}


    /* Getter-Setters */
    public List<DistributionTemplate> getTemplateConfigurations() {
        // This is never assigned in this class, so it returns null unless set elsewhere.
        return templateConfigurations;
    }

    public void deleteConfigFile() {
        boolean success = configFile.delete();
        if (success) {
            logger.info("Config file has been deleted");
        }
        else {
            logger.info("Config file has NOT been deleted");
        }
    }

    private Template getTemplate(String id) throws IOException {
    	Templates request = request();
    	request.query().id(id);
		TemplateListResponse response = request.execute();
		// An unknown id gives null rather than an exception.
		if(response.getItems().isEmpty()){
			return null;
		}
		return response.getItems().get(0);
    }

    private List<Template> getTemplateList() throws IOException {
    	Templates request = request();
    	// The query only covers the "Distribution" category and is capped at 100 results, so any
    	// templates beyond the first 100 are not listed.
    	request.query().category("Distribution").count(100);
    	try {
			TemplateListResponse response = request.execute();
			return response.getItems();
		} catch (Exception e) {
			logger.error("Failed to get the template list. Exception: " + e.getMessage());
			return new ArrayList<Template>();
		}
    }

    private Templates request() {
    	return new API.Builder().build().templates();
    }

	private Comparator<TemplateInfo> templateComparator() {
		return new Comparator<TemplateInfo>() {
			
			@Override
			public int compare(TemplateInfo o1, TemplateInfo o2) {
				// Names are compared directly, so a template with a null name throws here when it
				// is added to the set.
				return o1.getTemplateName().compareTo(o2.getTemplateName());
			}
		};
	}

}
