/*
 * Connects CMS sites to a workflow engine that stores distribution templates, and starts
 * distribution workflows from them. A lazily created singleton resolves a local XML file of
 * template configurations once, which can be unmarshalled with JAXB or deleted. Template discovery
 * queries the workflow API for templates in the "Distribution" category, then fetches each one by
 * id to collect its required variables. distribute merges caller variables with the site and title
 * ids, builds a "create" control message, marshals it to an XML string and sends it through a new
 * SOAP router.
 */
package com.ericsson.cms.sites.distribution;

import com.ericsson.cms.sites.distribution.jaxb.DistributionTemplates;
import com.ericsson.cms.sites.distribution.jaxb.DistributionTemplates.DistributionTemplate;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.process.Variable;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class DistributionManager {

	private static final Logger logger = Logger.getLogger(DistributionManager.class);
	
	private static final String SITES_CONFIG_DIR = "site";
	private static final String CONFIG_FILE_PATH = "dist-templates.xml";
	
	private static final String VAR_SITEID = "siteId";
	private static final String VAR_TITLEID = "titleId";
	private static final String VAR_PROVIDERID = "providerId";
	
	/**
	 * Created on first getInstance call and kept for the life of the class loader.
	 */
	private static DistributionManager _instance;
	private File configFile;
	
	private List<DistributionTemplate> templateConfigurations;
	private IConfigurationService configReaderService;
	
	/**
	 * Private so instances only come from getInstance; the config file location is resolved here
	 * once, so later reads and deletes all act on the same File.
	 */
	private DistributionManager(){
	    this.configReaderService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
	    this.configFile = this.configReaderService.getFile(SITES_CONFIG_DIR, CONFIG_FILE_PATH);
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot each build an instance and overwrite one
	 * another.
	 */
	public static synchronized DistributionManager getInstance(){
		if (_instance == null){
			_instance = new DistributionManager();
		}
		return _instance;
	}
	
	public List<DistributionTemplate> readTemplateConfigurations(){
		List<DistributionTemplate> templateList = null;
		// A missing file gives null, while a file that exists but fails to parse gives an empty
		// list from unmarshal, so callers can tell the two cases apart.
		if(!this.configFile.exists()){
			return null;
		}
			templateList = unmarshal(this.configFile);
		return templateList;
	}

	/**
	 * Loads the dist configuration file
	 * @param configFile - included in config folder
	 */
	public List<DistributionTemplate> unmarshal(File configFile){
		logger.debug("Loading distribution templates conf from file: " + configFile);
		
		// Starts as an empty list so that any failure below still returns a non-null, empty
		// result.
		List<DistributionTemplate> distTemplatesList = new ArrayList<DistributionTemplate>();
		
		try{
			// The context is built from the package name plus ".jaxb", so the generated classes in
			// that package must stay resolvable by JAXB.
			JAXBContext jc = JAXBContext.newInstance(
					DistributionManager.class.getPackage().getName() + ".jaxb");
			
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			
			DistributionTemplates distTemplates = (DistributionTemplates)unmarshaller.unmarshal(configFile);
			distTemplatesList = distTemplates.getDistributionTemplate();
		}catch (Exception e){
			logger.warn("Exception occured in loading distribution templates config from file: "
					+ configFile, e);
		}
		return distTemplatesList;
	}
	
	/**
	 * Return all Distribution Templates available from the store
	 */
	public Set<TemplateInfo> getDistributionTemplateInfos(){
        // A TreeSet ordered by template name, so the result is sorted, and two templates with the
        // same name keep only the first one added.
        Set<TemplateInfo> templateInfos = new TreeSet<TemplateInfo>(
                templateComparator());
  
        try {
            // An IOException from the list or from any per-template fetch ends the whole loop, and
            // the templates collected so far are returned.
            Collection<Template> templates = getTemplateList();
            for (Template template : templates) {
                // Each listed template is fetched again by id, and its variables and name are read
                // from that second response.
                template = getTemplate(template.getId());

                TemplateInfo ti = new TemplateInfo();
                ti.setTemplateName(template.getName());
                ti.setTemplateId(template.getId());

               for (Variable variable : template.getVariables()) {
                    if (variable.getRequired()) {
                        String variableName = variable.getName();

                        // These three names are left out of the required variables offered to
                        // callers; distribute fills siteId and titleId itself.
                        if (VAR_SITEID.equals(variableName)
                                || VAR_TITLEID.equals(variableName)
                                || VAR_PROVIDERID.equals(variableName)) {                          

                            continue;
                        }

                        // The display name becomes the mapped name, while the real variable name
                        // is the key in the required-variable map.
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

	/**
	 * Uses only the single list query with no per-template fetch; names go into a HashSet, so
	 * duplicates collapse and order is not kept.
	 */
	public Set<String> getDistributionTemplateNames(){
	    Set<String> names = new HashSet<String>();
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

    /**
     * Matching ignores case: "int" or "INT" gives INTEGER, "boolean" gives BOOLEAN, "date" gives
     * DATE, and any other value, including null, falls back to STRING.
     */
    private TemplateVariableDataType getTemplateVariableDateType(String datatype) {
        TemplateVariableDataType templateVariableDataType = TemplateVariableDataType.STRING;

        if("INT".equalsIgnoreCase(datatype)) {
            return TemplateVariableDataType.INTEGER; 
        }
       
        if (TemplateVariableDataType.BOOLEAN.name().equalsIgnoreCase(datatype)) {
           return TemplateVariableDataType.BOOLEAN;
        }

        if (TemplateVariableDataType.DATE.name().equalsIgnoreCase(datatype)) {
            return TemplateVariableDataType.DATE;
        }

        return templateVariableDataType;
    }
    
	/**
	 * Starts a workflow from the named template for the given site and title.
	 * 
	 * @param siteId
	 * @param titleId
	 * @param templateName
	 * @param associatedResourceConnStr
	 * @param requiredTemplateVariables
	 */
	public void distribute(int siteId, long titleId, String templateName, String associatedResourceConnStr, Map<String, String> requiredTemplateVariables) {
	    // The caller's map is copied, so the caller's map is never changed.
	    Map<String, String> allVariables = new HashMap<String, String>();
	    allVariables.putAll(requiredTemplateVariables);
	    // These are put after putAll, so they override any siteId or titleId the caller passed;
	    // for example, siteId 7 and titleId 42 become the strings "7" and "42".
	    allVariables.put(VAR_SITEID, Integer.toString(siteId));
        allVariables.put(VAR_TITLEID, Long.toString(titleId));
        // The "associatedResource" variable is only set when a connection string is given;
        // otherwise it is left out of the payload.
        if (associatedResourceConnStr != null) {
            allVariables.put("associatedResource", associatedResourceConnStr);
        }
        
        WorkflowMessage message = createWorkFlowMessage(templateName, allVariables);
        // A new router is built for each call and not kept.
        IRoutingService router = new SoapRouter();
        try {
            IMessage msg = convert(message);
            router.send(msg);
        } catch (Exception e) {
            // Marshalling and send failures reach the caller as unchecked exceptions with the
            // cause kept.
            throw new RuntimeException(e);
        }
	}
	
    private WorkflowMessage createWorkFlowMessage(String templateName, Map<String, String> variables) {
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage("SM0109");

        WPCLCommand command = new WPCLCommand("create");
        // The "_template" parameter of the "create" command carries the template name, which picks
        // the template the workflow starts from.
        command.addParameter("_template", templateName);
        message.setCommand(command);

        WorkflowPayload payload = message.getPayload();
        // Every merged variable becomes a payload value under the same key.
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            payload.putValue(variable.getKey(), variable.getValue());
        }
        return message;
    }    
    
    private IMessage convert(WorkflowMessage message) throws Exception {
        // The message is marshalled to a DOM document and then to a string, and the string becomes
        // the payload; the message's attachment is carried across unchanged.
        Document document = Marshaller.newMarshaller().marshal(message);
        StringPayload payload = new StringPayload(XMLDocumentUtility.convertToString(document));
        return new MessageImpl(payload, message.getAttachment());
    }
	
	/**
	 * @return the templateConfigurations
	 */
	public List<DistributionTemplate> getTemplateConfigurations() {
		return templateConfigurations;
	}

	/**
	 * Deletes the file resolved in the constructor; after a successful delete,
	 * readTemplateConfigurations returns null.
	 */
	public void deleteConfigFile(){
		boolean success = this.configFile.delete();
		if(success){
			logger.info("Config file has been deleted");
		}else{
			logger.info("Config file has NOT been deleted");
		}
	}

	/**
	 * Returns the first item matching the id, or null when the response has no items.
	 */
	private Template getTemplate(String id) throws IOException {
        Templates request = request();
        request.query().id(id);
        TemplateListResponse response = request.execute();
        if (response.getItems().isEmpty()) {
            return null;
        }
        return response.getItems().get(0);
    }

    private List<Template> getTemplateList() throws IOException {
        Templates request = request();
        // Asks for at most 100 templates in the "Distribution" category in one request.
        request.query().category("Distribution").count(100);
        return request.execute().getItems();
    }

    /**
     * Each request gets a fresh API client from a default builder.
     */
    private Templates request() {
        return new API.Builder().build().templates();
    }
	
    /**
     * Compares templates by name only, which is what the TreeSet uses to order templates and to
     * treat them as equal.
     */
    private Comparator<TemplateInfo> templateComparator(){
        return new Comparator<TemplateInfo>() {
           @Override
           public int compare(TemplateInfo o1, TemplateInfo o2) {
               return o1.getTemplateName().compareTo(o2.getTemplateName());
           }          
        };
    }
}
