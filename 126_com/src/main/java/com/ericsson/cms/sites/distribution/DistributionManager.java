package com.ericsson.cms.sites.distribution;

import com.ericsson.cms.sites.distribution.jaxb.DistributionTemplates;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.core.Datatype;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Class that does distribution related activities.
 *  - Reads Distribution template configuration
 *  - Retrieves template details from Workflow System
 *  - Streamlines the Distribution process by communicating with Workflow System.
 */
public class DistributionManager {

    /**
     * Static Logger
     */
    private static final Logger logger = Logger.getLogger(DistributionManager.class);

    /**
     * Configuration directory to read config file from.
     */
    private static final String SITES_CONFIG_DIR     = "site";

    /**
     * Configuration file containing distribution template configuration.
     */
    private static final String CONFIG_FILE_PATH = "dist-templates.xml";

    /**
     * Pre-requisite variables. To be excluded from required variables list during
     * initial template fetch from Workflow System. Expected to be supplied for every
     * distribute request.
     */
    /**
     * Site id variable.
     */
    private static final String VAR_SITEID = "siteId";
    /**
     * Title id variable.
     */
    private static final String VAR_TITLEID = "titleId";
    /**
     * Provider id variable.
     */
    private static final String VAR_PROVIDERID = "providerId";

    /**
     * Singleton.
     */
    private static DistributionManager _instance;

    /**
     * Configuration Service.
     */
    private IConfigurationService configReaderService =
            InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);

    /**
     * Configuration file containing distribution template configuration.
     */
    private File configFile;

    /**
     * Currently loaded configuration.
     */
    private List<DistributionTemplates.DistributionTemplate> templateConfigurations;

    /**
     * Last modified time of loaded configuration.
     */
    private long loadedFileModifiedTime;

    /**
     * Constructor.
     */
    private DistributionManager() {
        // The file handle is resolved once, here; later edits to the file at the same path are
        // still picked up because loadConfigurationIfModified checks its timestamp on every call.
        this.configFile = configReaderService.getFile(SITES_CONFIG_DIR, CONFIG_FILE_PATH);
    }

    /**
     * Used to get distribution manager instance. Singleton.
     *
     * @return DistributionManager.
     */
    public static synchronized DistributionManager getInstance() {
        // The method is synchronized so that concurrent first calls cannot build two managers,
        // each with its own cached configuration.
        if (_instance == null) {
            _instance = new DistributionManager();
        }

        return _instance;
    }

    /**
     * Retrieves information of distribution templates supported in the system.
     *
     * @return Set<TemplateInfo>
     * @throws RuntimeException
     */
    public Set<TemplateInfo> getDistributionTemplatesInfo() throws RuntimeException {
        // Reload must run first, because fetchTemplateInfo iterates templateConfigurations, which
        // stays null until the first load.
        this.loadConfigurationIfModified();
        return this.fetchTemplateInfo();
    }

    /**
     * Retrieves distribution templates supported in the system.
     *
     * @return Set<String>
     * @throws RuntimeException
     */
    public Set<String> getDistributionTemplateNames() throws RuntimeException {
        Set<String> templateNames = new HashSet<String>();

        // Each call re-queries the Workflow System through getDistributionTemplatesInfo, so the
        // returned names reflect current template availability, not a cached list.
        for (TemplateInfo ti: getDistributionTemplatesInfo()) {
            templateNames.add(ti.getTemplateName());
        }

        return templateNames;
    }

    /**
     * Load configuration file if it is modified.
     *
     * @return if the configuration file is modified.
     *
     * @throws RuntimeException - If 'dist-templates.xml' is not found.
     */
    private boolean loadConfigurationIfModified() throws RuntimeException {

        boolean isConfigModified = false;

        // A missing file is a hard failure, unlike an unreadable one, which unmarshal only logs.
        if (!configFile.exists()) {
            throw new RuntimeException("File not found. Distribution templates config file: "
                    + configFile);
        }

        // The comparison is "not equal" rather than "newer", so restoring an older copy of the
        // file also triggers a reload. loadedFileModifiedTime starts at 0, so the first call
        // always loads.
        if (configFile.lastModified() != loadedFileModifiedTime) {
            this.templateConfigurations = this.unmarshal(configFile);
            // The timestamp is recorded after unmarshalling. A file that fails to parse still gets
            // its time stored, so it is not parsed again until it changes.
            loadedFileModifiedTime = configFile.lastModified();
            isConfigModified = true;
        }

        return isConfigModified;
    }

    /**
     * Unmarshal distribution template confuguration object
     * form configuration file.
     *
     * @param configFile file path.
     * @return List<DistributionTemplate>
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public List<DistributionTemplates.DistributionTemplate> unmarshal(File configFile) {
        logger.debug("Loading distribution templates conf from file: " + configFile);

        List<DistributionTemplates.DistributionTemplate> distTemplatesList =
                new ArrayList<DistributionTemplates.DistributionTemplate>();

        try {
            // The context is built from the "jaxb" subpackage beside this class, for example
            // com.ericsson.cms.sites.distribution.jaxb, so the generated classes must stay in that
            // package.
            JAXBContext jc = JAXBContext.newInstance(
                    DistributionManager.class.getPackage().getName() + ".jaxb");
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            // Read through a parser that does not resolve external entities.
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // With external entities disabled, DTD entity references in the config cannot pull in
            // other files or URLs during parsing.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = inputFactory.createXMLStreamReader(new StreamSource(configFile));

            DistributionTemplates distTemplates =
                    (DistributionTemplates) unmarshaller.unmarshal(reader);

            // If the root element has no templates, this is an empty list, so callers iterate
            // nothing rather than failing.
            distTemplatesList = distTemplates.getDistributionTemplate();

        } catch (Exception e) {
            // Any parse or binding error is swallowed and the empty list from above is returned,
            // which leaves the system with no distribution templates until the file changes.
            logger.warn("Exception occured in loading distribution templates config from file: "
                    + configFile, e);
        }

        return distTemplatesList;
    }

    /**
     * Genrate and fill template information.
     *
     * @return Set<TemplateInfo>
     * @throws RuntimeException
     */
    private Set<TemplateInfo> fetchTemplateInfo() throws RuntimeException {
        logger.debug("Fetching templates info from Workflow System");
        Set<TemplateInfo> templateInfos = new HashSet<TemplateInfo>();

        // Templates are resolved in file order. When two entries share a name, the later one is
        // the duplicate that gets dropped.
        for (DistributionTemplates.DistributionTemplate templateConf: this.templateConfigurations) {

            // Get template from Workflow System.
            WorkflowTemplate definition = this.getTemplate(templateConf.getTemplateName());

            // A null here means no Workflow System template has that exact name. The entry is
            // skipped, not fatal, so one bad entry does not hide the others.
            if (definition == null) {
                logger.error("Ignoring distribution template configuration. " +
                             "Either the template does not have " + VAR_TITLEID +
                             " as a start variable or the template" +
                             " is not found in Workflow System." +
                             " Template Name: " + templateConf.getTemplateName());
                continue;
            }

            // Create and fill template information.
            TemplateInfo ti = new TemplateInfo();
            ti.setTemplateName(templateConf.getTemplateName());
            ti.setAssociatedResourceGroupName(templateConf.getAssociatedResourceGroupName());

            // Only required start variables are exposed. Optional ones are left to their workflow
            // defaults.
            for (TaskVariable variable: definition.getStartTaskVariables()) {
                if (variable.isRequired()) {
                    String variableName = variable.getVariableName();
                    String mappedName = variable.getMappedName();
                    Datatype dataType = variable.getDatatype();

                    // siteId, titleId and providerId are excluded because distribute() supplies
                    // siteId and titleId itself and callers are not asked for them.
                    if (!VAR_SITEID.equals(variableName)
                            && !VAR_TITLEID.equals(variableName)
                            && !VAR_PROVIDERID.equals(variableName)) {
                        TemplateVariable templateVariable = new TemplateVariable();
                        templateVariable.setMappedName(mappedName);
                        templateVariable.setDataType(getTemplateVariableDateType(dataType));
                        // The key is the workflow variable name, and the mapped name travels in
                        // the TemplateVariable.
                        ti.addRequiredVariable(variable.getVariableName(), templateVariable);
                    }
                }
            }

            // Ignore duplicate configurations for a distribution template.
            if (!templateInfos.add(ti)) {
                // Whether two entries count as duplicates depends on TemplateInfo equality, not
                // just on a matching name.
                logger.error("Ignoring duplicate distribution template configuration."
                		+ " Template Name: " + ti.getTemplateName());
            }

        }

        return templateInfos;
    }

    /**
     * Get Workflow Template from Workflow system.
     *
     * @param name - Template Name.
     * @return WorkflowTemplate
     * @throws RuntimeException
     */
    private WorkflowTemplate getTemplate(String name) throws RuntimeException {
        // The provider is looked up on every call, so a service that is registered later is still
        // found.
        ITitleTemplateProvider service =
                (ITitleTemplateProvider) ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);

        if (service == null) {
            throw new RuntimeException("Unable to get ITitleTemplateProvider service");
        }

        // Every call fetches the whole template collection and scans it linearly.
        // fetchTemplateInfo therefore does one full fetch per configured template.
        Collection<WorkflowTemplate> allTitleTemplates = service.getTemplates();

        if (allTitleTemplates != null) {
            for (WorkflowTemplate template: allTitleTemplates) {
                // Matching is exact and case-sensitive. A template with a null name would throw
                // here.
                if (template.getName().equals(name)) {
                    return template;
                }
            }
        }

        return null;
    }

    /**
     * Convert Data type.
     *
     * @param datatype
     * @return TemplateVariableDataType
     */
    private TemplateVariableDataType getTemplateVariableDateType(Datatype datatype) {
        // Any datatype not listed below, such as text, falls back to STRING. A null datatype would
        // throw in the switch.
        TemplateVariableDataType templateVariableDataType = TemplateVariableDataType.STRING;

        switch (datatype) {
        case INT:
            templateVariableDataType = TemplateVariableDataType.INTEGER;
            break;

        case BOOLEAN:
            templateVariableDataType = TemplateVariableDataType.BOOLEAN;
            break;

        case DATE:
            templateVariableDataType = TemplateVariableDataType.DATE;
            break;

        default:
            break;
        }

        return templateVariableDataType;
    }

    /**
     * Distribute the title to the specified distribution site using the
     * specified distribution template.
     *
     * @param siteId - Site id
     * @param titleId - Title Id
     * @param templateName - Distribution template name.
     * @param requiredTemplateVariables
     */
    public void distribute(int siteId, long titleId, String templateName
            , String associatedResourceConnStr
            , Map<String, String> requiredTemplateVariables) {

        // Caller variables are copied first, so a siteId or titleId in requiredTemplateVariables
        // is overwritten by the explicit arguments.
        Map<String, String> allVariables = new HashMap<String, String>();
        allVariables.putAll(requiredTemplateVariables);
        allVariables.put(VAR_SITEID, Integer.toString(siteId));
        allVariables.put(VAR_TITLEID, Long.toString(titleId));
        // The associatedResource variable is added only when a connection string is given.
        // Otherwise it is absent rather than null.
        if (associatedResourceConnStr != null)
            allVariables.put("associatedResource", associatedResourceConnStr);

        // No providerId is added here, so it must arrive through requiredTemplateVariables if the
        // template needs it.
        WorkflowMessage message = createWorkFlowMessage(templateName, allVariables);
        IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();

        try {
            IMessage msg = convert(message);
            router.send(msg);

        } catch (Exception e) {
            // Marshalling and routing failures are rethrown unchecked, so the caller learns that
            // no workflow was started.
            throw new RuntimeException(e);
        }

    }

    /**
     * Create Workflow Message.
     *
     * @param templateName
     * @param variables
     * @return WorkflowMessage
     */
    private WorkflowMessage createWorkFlowMessage(String templateName
            , Map<String, String> variables) {

        // The control message id and the "create" command together ask the workflow engine to
        // start a new process from the named template.
        WorkflowMessage message = WorkflowMessageFactory
                .createControlMessage("SM0109");

        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template", templateName);
        message.setCommand(command);

        WorkflowPayload payload = message.getPayload();

        // Payload keys must match the template's start variable names, for example "titleId"
        // mapped to "42".
        for (Map.Entry<String, String> variable: variables.entrySet()) {
            payload.putValue(variable.getKey(), variable.getValue());
        }

        return message;
    }

    /**
     * Convert to IMessage.
     *
     * @param message WorkflowMessage
     * @return IMessage
     * @throws Exception
     */
    private IMessage convert(WorkflowMessage message) throws Exception {
        // The message is sent as XML text in a StringPayload. Attachments are carried alongside it
        // separately.
        Document document = Marshaller.newMarshaller().marshal(message);
        StringPayload payload = new StringPayload(XMLDocumentUtility.convertToString(document));

        return new MessageImpl(payload, message.getAttachment());
    }

}
