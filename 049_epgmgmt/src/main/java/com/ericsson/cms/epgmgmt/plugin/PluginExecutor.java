/*
 * Runs the ingest, enhancement, export, quick-export and delivery steps of EPG plugins from Camel
 * exchanges or direct calls, under one call pattern. A public entry point first resolves the Task
 * from the exchange through getTask, which rejects unknown tasks and inactive formats, and then
 * finds the plugin. For Camel routes the plugin comes from an exchange property; for publishers it
 * is loaded from the format's jar and bound to the exchange. It wires loggers, data sources and
 * job data into the plugin and builds its PluginProperty list from framework values and the task's
 * stored values. The plugin then runs under its own context class loader. Results and flags go
 * back into exchange properties or headers, and failures are logged and rethrown as
 * EPGPluginException or PluginFrameworkException.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.camel.enhancement.EnhancementParameters;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.export.ExportTaskHelper;
import com.ericsson.cms.epgmgmt.job.DefaultJobManagementImpl;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.ThreadLocalProgressMonitor;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.plugin.support.VariantResultFilesSupport;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IPrivilegedPlugin;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.simplelog.SimpleLoggerFactory;
import com.ericsson.cms.epgmgmt.util.ApplicationContextWrapper;
import com.ericsson.cms.epgmgmt.util.HttpEndpointUtil;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.misc.EpgFormatUtil;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.EndpointInfo;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;
import com.ericsson.epgmgr.plugin.IApiCallerEndpointFeature;
import com.ericsson.epgmgr.plugin.IAutoIngestionFeature;
import com.ericsson.epgmgr.plugin.ICustomizeEndpointProcessProviderPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerEnhancer;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisherExtend;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.IEPGTaskJobInfoManager;
import com.ericsson.epgmgr.plugin.IExtentionPropertiesFeature;
import com.ericsson.epgmgr.plugin.IInsidePluginReceiver;
import com.ericsson.epgmgr.plugin.ManagementFeature;
import com.ericsson.epgmgr.plugin.PluginAnalyseDataResult;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.ShareMemoryDBFeature;
import com.ericsson.epgmgr.plugin.StatusMonitor;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.apache.camel.Exchange;
import org.apache.camel.component.file.GenericFileOperationFailedException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Spring-managed executor whose fields are set once by setter injection and then only read.
 * Per-call data travels in the Camel Exchange or the method arguments, not in fields.
 */
public class PluginExecutor implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(PluginExecutor.class);

    /**
     * Property name under which the TruncateProduction ingestion setting is passed to provider
     * plugins as "true" or "false".
     */
    private static final String DELETE_BEFORE_INGEST = "DELETE_DATA_BEFORE_INGEST";

    /**
     * Marks a publisher run that has no ETV input file. It is passed to the plugin as the source
     * path and checked after the run to decide whether an input file must be deleted.
     */
    private static final String N_A = "N/A";

    /**
     * Compared case-insensitively with the task's format name in getPluginProperties to decide
     * whether configured property values are applied.
     */
    public static final String ETV_FORMAT = "ETV";

    /**
     * Main data source handed to ManagementFeature plugins as "dataSource". It is not autowired,
     * so it stays null unless setDataSource is called.
     */
    private DataSource ds;
    /**
     * In-memory data source handed to ManagementFeature plugins as "h2DataSource" and to
     * ShareMemoryDBFeature plugins as their memory DB.
     */
    private DataSource h2DataSource;
    private IEPGTaskJobInfoManager taskJobInfoManager;
    private ITaskManager taskManager;

    private IEPGMetadataManager metadataManager;
    private SimpleLoggerFactory simpleLoggerFactory;

    private IEPGPluginManager pluginManager;

    private ConfigPropertiesService configProperties;

    private PluginFactory pluginFactory;

    /**
     * Built in setApplicationContext and used to autowire the DefaultJobManagementImpl given to
     * privileged plugins, so that callback must have run before any privileged plugin executes.
     */
    private ApplicationContextWrapper contextWrapper;

    private ExportTaskHelper exportTaskHelper;

    private IActivityLogger activityLogger;

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    public void setTaskJobInfoManager(IEPGTaskJobInfoManager taskJobInfoManager) {
        this.taskJobInfoManager = taskJobInfoManager;
    }

    @Autowired
    public void setMetadataManager(IEPGMetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

    @Autowired
    public void setSimpleLoggerFactory(SimpleLoggerFactory simpleLoggerFactory) {
        this.simpleLoggerFactory = simpleLoggerFactory;
    }

    @Autowired
    public void setActivityLogger(IActivityLogger activityLogger) {
        this.activityLogger = activityLogger;
    }

    /**
     * The qualifier selects the bean named h2DataSource, so this setter does not receive the same
     * DataSource as setDataSource.
     */
    @Qualifier(value = "h2DataSource")
    @Autowired
    public void setH2DataSource(DataSource h2DataSource) {
        this.h2DataSource = h2DataSource;
    }

    @Autowired
    public void setConfigProperties(ConfigPropertiesService configPropertiesService) {
        this.configProperties = configPropertiesService;
    }

    /**
     * Spring calls this because the class implements ApplicationContextAware. The wrapper it
     * creates is the only route by which job management objects get their dependencies.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        contextWrapper = new ApplicationContextWrapper(applicationContext);
    }

    @Autowired
    public void setPluginManager(IEPGPluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @Autowired
    public void setPluginFactory(PluginFactory pluginFactory) {
        this.pluginFactory = pluginFactory;
    }

    @Autowired
    public void setExportTaskHelper(ExportTaskHelper exportTaskHelper) {
        this.exportTaskHelper = exportTaskHelper;
    }

    /**
     * Asks an IAutoIngestionFeature provider which data identifiers are missing for the task's
     * endpoint, and reports any gaps as a warning activity log and an email alert message. On
     * success it also stores the prepared property list in the exchange, where the file-based
     * branch of executePluginForProvider later reads it. Any exception is logged and rethrown
     * wrapped as PluginFrameworkException.
     */
    public PluginAnalyseDataResult analyseMissingDataForProvider(Exchange exchange) {
        Task task = getTask(exchange);
        IEPGManagerProvider ingestPlugin = getPlugin(exchange);
        String info = String.format("Starting data handling for Task[%s] based on Plugin [%s] ", task.getTaskIdPhase(),
                ingestPlugin.getFormat());
        logger.info(info);
        ingestLog(task, info);
        // Plugins without the auto-ingest feature get an empty result that only carries a comment.
        // The exchange's property list is not set on this path.
        if (!(ingestPlugin instanceof IAutoIngestionFeature)) {
            PluginAnalyseDataResult missingDataResult = new PluginAnalyseDataResult();
            missingDataResult.setComments("This plugin dose not support Auto-Ingest Missing Data");
            return missingDataResult;
        }
        // Properties are prepared before the try block, so a failure here, such as a missing EPG
        // format, propagates unwrapped.
        List<PluginProperty> ppList = preparedPluginProperties(task, ingestPlugin);
        try {
            Endpoint endpoint = task.getEndpoint();
            // Snapshot of the task's endpoint passed to the plugin: id, file name, feature type,
            // endpoint type and the endpoint's setting map.
            EndpointInfo endPointInfo = new EndpointInfo(endpoint.getId(), endpoint.getFileName(), endpoint.getEndpointFeatureType().toString(),
                    endpoint.getEndpointType().toString(), endpoint.getSettingMap());
            PluginAnalyseDataResult missingDataResult = ((IAutoIngestionFeature) ingestPlugin).analyseMissingData(this.taskJobInfoManager, ppList,
                    endPointInfo);
            // False when the plugin returned null, when its missing-data day setting is "No", or
            // when it reported no identifiers. Only a true result raises the warning and the email
            // alert.
            boolean isHasMissingData = isHasMissingData(task, missingDataResult);
            if (isHasMissingData) {
                String msg = String.format("Analyzing missing data for %s, PartnerId [%s]. There are missing data for dates %s.", missingDataResult
                        .getPluginKey(), task.getPartnerId(), missingDataResult.getMissingIdentifys().toString());
                logger.info(msg);
                this.activityLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.INGEST, msg, task.getPartnerId(), PartnerTypeEnum.Provider.toString());
                MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", msg, PluginLogComponent.INGEST));
            } else if (missingDataResult == null) {
                missingDataResult = new PluginAnalyseDataResult();
                missingDataResult.setComments("This plugin dose not support Auto-Ingest Missing Data");
            }
            // Stored under PLUGIN_PROPERTY_VALUE for the later file-ingest step, which reads the
            // list back instead of preparing it again.
            updatePluginPropertiesInExchange(exchange, ppList);
            return missingDataResult;

        } catch (Exception e) {
            handleUnkonwError(task, e);
        }
        return null;
    }

    /**
     * Writes the list that getPluginPropertyFromExchange reads. Both methods must use the same
     * exchange property key.
     */
    private void updatePluginPropertiesInExchange(Exchange exchange, List<PluginProperty> ppList) {
        exchange.setProperty("PLUGIN_PROPERTY_VALUE", ppList);
    }

    private List<PluginProperty> preparedPluginProperties(Task task, IEPGManagerProvider ingestPlugin) {
        return this.preparedPluginProperties(task, ingestPlugin, false);
    }

    /**
     * Builds a provider's or enhancer's property list in a fixed order, starting from the plugin's
     * declared properties. Then PROVIDER_ID, TASK_ID and PLUGIN_LOG_PATH are appended, followed by
     * the truncate flag. Stored task values whose property id maps to the chosen format are then
     * applied by name, and finally the metadata-enhancement file settings are appended. Entries
     * appended after the value overlay never receive stored values.
     */
    private List<PluginProperty> preparedPluginProperties(Task task, IEPGManagerProvider ingestPlugin, boolean isME) {
        List<PluginProperty> ppList = ingestPlugin.getProperties();

        // Appends to the list returned by getProperties. The true flag makes the partner entry
        // PROVIDER_ID instead of PUBLISHER_ID.
        ppList.addAll(this.createExtensionPluginProperty(task, true));
        ppList.add(createTruncateProductionToPluginProperty(task));

        EpgFormat format = this.metadataManager.getEpgFormat(task);
        // Enhancement runs filter stored values by the enhancer format rather than the task's EPG
        // format. The first lookup is still made and its result is discarded.
        if (isME) {
            format = this.metadataManager.getEnhancerFormat(task);
        }

        // Keeps only stored values whose property id resolves to the same framework format as the
        // chosen format's id.
        List<PluginPropertyValue> props = filterProperty(task.getPluginPropertyValues(), format.getId());

        setPluginProperties(props, ppList);
        // Runs after the overlay, so these settings reach the plugin exactly as stored in the
        // task.
        buildMEFilePluginPropertyFromTask(ppList, task);
        return ppList;
    }

    /**
     * Adds one property per task setting whose key is ENHANCE_METADATADATA_FILE or
     * GENERATE_ENHANCE_METADATADATA_FILE, carrying the setting value. Two settings with the same
     * key yield two entries, and a task without settings adds nothing.
     */
    private void buildMEFilePluginPropertyFromTask(List<PluginProperty> ppList, Task task) {
        if (Optional.ofNullable(task.getTaskSettings()).isPresent()) {
            task.getTaskSettings().stream().filter(taskSetting -> "ENHANCE_METADATADATA_FILE".equals(taskSetting.getKey()))
                    .forEach(taskSetting -> ppList.add(new PluginProperty("ENHANCE_METADATADATA_FILE", "", taskSetting.getSetting(), "",
                            "", "", "")));
            task.getTaskSettings().stream().filter(taskSetting -> "GENERATE_ENHANCE_METADATADATA_FILE".equals(taskSetting.getKey()))
                    .forEach(taskSetting -> ppList.add(new PluginProperty("GENERATE_ENHANCE_METADATADATA_FILE", "", taskSetting.getSetting(),
                            "", "", "", "")));
        }
    }

    /**
     * Reads the boolean TruncateProduction setting of the IngestionConfig group. It puts the
     * result, for example "false", as both value arguments of the DELETE_DATA_BEFORE_INGEST
     * property.
     */
    private PluginProperty createTruncateProductionToPluginProperty(Task task) {
        boolean deleteDataBeforeIngest = this.taskManager.getBooleanSetting(task, "IngestionConfig",
                "TruncateProduction");
        String deleteMark = Boolean.toString(deleteDataBeforeIngest);
        return new PluginProperty(DELETE_BEFORE_INGEST, deleteMark, deleteMark, "", "", "", "");
    }

    /**
     * Reads the plugin bound to the exchange, which bindPlugin writes for publishers. The cast
     * fails if the bound object is not a provider.
     */
    private IEPGManagerProvider getPlugin(Exchange exchange) {
        return (IEPGManagerProvider) exchange.getProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE");
    }

    private void bindPlugin(Exchange exchange, IEPGManagerPlugin plugin) {
        exchange.setProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE", plugin);
    }

    /**
     * Returns null when no earlier step stored the list.
     */
    @SuppressWarnings("unchecked")
    private List<PluginProperty> getPluginPropertyFromExchange(Exchange exchange) {
        return (List<PluginProperty>) exchange.getProperty("PLUGIN_PROPERTY_VALUE");
    }

    /**
     * Checks run in order and the first match decides. For example, a result whose config value is
     * "no" and which has three identifiers still returns false, because the case-insensitive "No"
     * check comes before the identifier check.
     */
    private boolean isHasMissingData(Task task, PluginAnalyseDataResult missingDataResult) {
        boolean hasMissdingData = true;
        if (missingDataResult == null) {
            String msg = "Plugin does not support Auto-Ingest Missing Data for Task" + task.getTaskIdPhase();
            logger.info(msg);
            this.ingestLog(task, msg);
            hasMissdingData = false;
        } else if ("No".equalsIgnoreCase(missingDataResult.getMissingDataDayConfigValue())) {
            String msg = "Plugin disabled the function of Auto-Ingest Missing data for Task" + task.getTaskIdPhase();
            logger.info(msg);
            this.ingestLog(task, msg);
            hasMissdingData = false;
        } else if (CollectionUtils.isEmpty(missingDataResult.getMissingIdentifys())) {
            String msg = "There is no missing data for task [" + task.getName() + "]";
            logger.info(msg);
            hasMissdingData = false;
        }
        return hasMissdingData;
    }

    /**
     * Converts provider input to the ETV file at etvFileLocation, choosing the input source by
     * endpoint type. Inside-plugin endpoints let the plugin fetch its own data, API-request and
     * HTTP GET endpoints pass a content string, and every other endpoint passes the files produced
     * by grouped exchanges. EPGPluginException is logged and rethrown, OutOfMemoryError and any
     * other Throwable are logged and wrapped in PluginFrameworkException.
     */
    public void executePluginForProvider(Exchange exchange, String etvFileLocation) throws Exception {
        Task task = this.getTask(exchange);
        IEPGManagerProvider ingestPlugin = getPlugin(exchange);

        List<File> inputFiles = null;
        List<PluginProperty> ppList = null;
        try {
            // Rejects plugin versions the plugin manager does not support before any job data is
            // injected or directories are created.
            this.checkPluginVersionIfFrameworkSupport(ingestPlugin);
            // The job must be present in the exchange, because injectJobInfoToPlugin reads its
            // task and id.
            IJob job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
            injectJobInfoToPlugin(ingestPlugin, job);
            makeParentFile(etvFileLocation, task);

            // The inside-plugin check comes first, so an endpoint type matching more than one
            // predicate takes this branch. The plugin must implement
            // ICustomizeEndpointProcessProviderPlugin, otherwise the cast fails and the error is
            // wrapped as unknown.
            if (isCustomizedEndPoint(task)) {
                ppList = this.preparedPluginProperties(task, ingestPlugin);
                logger.trace("Execute plugin for {} with {} plugin properties and 0 files.", task.toString(), ppList.size());
                ((ICustomizeEndpointProcessProviderPlugin) ingestPlugin).process(ppList);
            } else if (isApiCallerEndpoint(task)) {
                // For API-request endpoints the content comes from the job context, and the plugin
                // must implement IApiCallerEndpointFeature.
                String info = "Transfer the ingestion data from HTTP API Request to plugin[" + ingestPlugin.getFormat() + "].";
                logger.info(info);
                this.activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK, info, task.getPartner().getId(),
                        PartnerTypeEnum.Provider.toString());
                ppList = this.preparedPluginProperties(task, ingestPlugin);
                String ingestContent = this.extractIngestContentFromApiCaller(job);
                logger.trace("Execute plugin for {} with ingest content from REST API caller.", task.toString());
                executeContentIngest(ingestPlugin, ingestContent, etvFileLocation, ppList);
            } else if (isHttpGetEndpoint(task)) {
                String info = "Transfer the ingestion data from HTTP Get to plugin" + "[" + ingestPlugin.getFormat() + "].";
                logger.info(info);
                this.activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK, info, task.getPartner().getId(),
                        PartnerTypeEnum.Provider.toString());
                ppList = this.preparedPluginProperties(task, ingestPlugin);
                String ingestContent = HttpEndpointUtil.getIngestContent(job);
                logger.trace("Execute plugin for {} with ingest content from Http Get.", task.toString());
                executeContentIngest(ingestPlugin, ingestContent, etvFileLocation, ppList);
            } else {
                // Fails when any grouped exchange lacks an existing produced file, so no partial
                // file list reaches the plugin.
                inputFiles = extractFilesFromExchange(exchange);
                // An empty list raises a file-operation exception, which the Throwable catch below
                // wraps in PluginFrameworkException.
                if (CollectionUtils.isEmpty(inputFiles)) {
                    String infoStr = String.format("No files found for ingest Task%s. The current ingestion is canceled.", task.getTaskIdPhase());
                    throw new GenericFileOperationFailedException(infoStr);
                } else {
                    // Uses the list stored by analyseMissingDataForProvider, so that method must
                    // run earlier on the same exchange. Otherwise ppList is null, the trace logs a
                    // size of 0, and null goes to the plugin.
                    ppList = getPluginPropertyFromExchange(exchange);
                    logger.trace("Execute plugin for Task{} with {} plugin properties and {} files.", task.getTaskIdPhase(), getCollectionSize(ppList),
                            getCollectionSize(inputFiles));
                    executePlugin(ingestPlugin, inputFiles, etvFileLocation, ppList);
                    // Only reached when the plugin finished without throwing, so the stage-table
                    // flag reflects a completed run.
                    postHandlerForIngestion(exchange, ingestPlugin);
                }
            }
        } catch (EPGPluginException e) {
            // Plugin errors, including the version check failure, keep their own type when
            // rethrown. Only other failures are wrapped.
            handlePluginError(task, e);
        } catch (OutOfMemoryError oom) {
            handleOoMError(task, oom);
        } catch (Throwable t) {
            handleUnkonwError(task, t);
        }
    }

    /**
     * Runs an enhancer plugin with job data injected and properties filtered by the enhancer
     * format. It returns the plugin's generated data keyed by name as lists of field maps. Errors
     * follow the same log-and-rethrow pattern as provider runs, so in practice the trailing null
     * is not returned.
     */
    public Map<String, List<Map<String, String>>> executePluginForEnhancement(Exchange exchange, EnhancementParameters enhancementParameters)
            throws Exception {
        Task task = this.getTask(exchange);
        List<PluginProperty> ppList = null;
        IEPGManagerEnhancer enhancePlugin = (IEPGManagerEnhancer) exchange.getProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE");
        try {
            IJob job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
            injectJobInfoToPlugin(enhancePlugin, job);
            ppList = this.preparedPluginProperties(task, enhancePlugin, true);
            return executeEnhancerPlugin(enhancePlugin, enhancementParameters, ppList);
        } catch (EPGPluginException e) {
            handlePluginError(task, e);
        } catch (OutOfMemoryError oom) {
            handleOoMError(task, oom);
        } catch (Throwable t) {
            handleUnkonwError(task, t);
        }

        return null;
    }

    /**
     * Passes the enhancement field map, the query field map and the program query conditions from
     * the parameters to the plugin along with the properties.
     */
    private Map<String, List<Map<String, String>>> executeEnhancerPlugin(IEPGManagerEnhancer enhancePlugin, EnhancementParameters meParameters,
            List<PluginProperty> ppList) throws EPGPluginException {
        // Saves the caller's context loader so it can be put back in the finally block once the
        // plugin returns or throws.
        ClassLoader threadClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Plugin code that loads classes or resources through the thread context loader then
            // resolves them from the plugin's own class loader.
            Thread.currentThread().setContextClassLoader(enhancePlugin.getClass().getClassLoader());
            return enhancePlugin.generateEnhanceEpgData(meParameters.getEnhancementFieldsMap(), meParameters.getQueryFieldsMap(),
                    meParameters.getQueryConditionsPrograms(), ppList);
        } finally {
            if (threadClassLoader != null) {
                Thread.currentThread().setContextClassLoader(threadClassLoader);
            }
        }
    }

    /**
     * Same class loader swap as the enhancer call, used for file-based provider conversion to the
     * ETV output location.
     */
    private void executePlugin(IEPGManagerProvider ingestPlugin, List<File> inputFiles, String etvFileLocation, List<PluginProperty> ppList) {
        ClassLoader threadClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(ingestPlugin.getClass().getClassLoader());
            ingestPlugin.toETVFormat(inputFiles, etvFileLocation, ppList);
        } finally {
            if (threadClassLoader != null) {
                Thread.currentThread().setContextClassLoader(threadClassLoader);
            }
        }
    }

    /**
     * Content-based ingest for API-request and HTTP GET endpoints. The plugin must implement
     * IApiCallerEndpointFeature, otherwise a ClassCastException is thrown inside the
     * swapped-loader block.
     */
    private void executeContentIngest(IEPGManagerProvider ingestPlugin, String ingestContent, String etvFileLocation, List<PluginProperty> ppList) {
        ClassLoader threadClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(ingestPlugin.getClass().getClassLoader());
            ((IApiCallerEndpointFeature) ingestPlugin).process(ingestContent, etvFileLocation, ppList);
        } finally {
            if (threadClassLoader != null) {
                Thread.currentThread().setContextClassLoader(threadClassLoader);
            }
        }
    }

    /**
     * Quick-export path that also passes SQL templates. It needs a plugin implementing
     * IEPGManagerPublisherExtend, as the caller's cast requires.
     */
    private void executePluginExtend(IEPGManagerPublisherExtend plugin, String sourceETVFile, String targetFileLocation, List<PluginProperty> ppList,
            Map<String, String> sqlTemplates) {
        ClassLoader threadClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(plugin.getClass().getClassLoader());
            plugin.toEPGExport(sourceETVFile, targetFileLocation, ppList, sqlTemplates);
        } finally {
            if (threadClassLoader != null) {
                Thread.currentThread().setContextClassLoader(threadClassLoader);
            }
        }
    }

    /**
     * Standard publisher conversion from an ETV source path, which may be "N/A", to the target
     * location under the plugin's class loader.
     */
    private void executePlugin(IEPGManagerPublisher plugin, String sourceETVFile, String targetFileLocation, List<PluginProperty> ppList) {
        ClassLoader threadClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(plugin.getClass().getClassLoader());
            plugin.toEPGFormat(sourceETVFile, targetFileLocation, ppList);
        } finally {
            if (threadClassLoader != null) {
                Thread.currentThread().setContextClassLoader(threadClassLoader);
            }
        }
    }

    /**
     * Null-safe size for trace logging, so a missing exchange property list logs 0 instead of
     * failing.
     */
    private int getCollectionSize(List<?> collections) {
        return collections == null ? 0 : collections.size();
    }

    /**
     * Publishes the plugin's stage-table-loaded flag as the EXCHANGE_STAGETABLE_LOADED exchange
     * property. For other plugins the property is left untouched.
     */
    private void postHandlerForIngestion(Exchange exchange, IEPGManagerProvider ingestPlugin) {
        if (ingestPlugin instanceof ShareMemoryDBFeature) {
            ShareMemoryDBFeature plugin = (ShareMemoryDBFeature) ingestPlugin;
            boolean stageLoaded = plugin.isStageTableLoaded();
            exchange.setProperty("EXCHANGE_STAGETABLE_LOADED", stageLoaded);
        }
    }

    /**
     * Information-level ingest activity entry attributed to the task's partner as a provider.
     */
    private void ingestLog(Task task, String msg) {
        this.activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.INGEST, msg, task.getPartnerId(), PartnerTypeEnum.Provider.toString());
    }

    /**
     * Reads the request body stored in the job context under etvlite.ingest.data. A missing, empty
     * or whitespace-only value fails before the plugin is called.
     */
    private String extractIngestContentFromApiCaller(IJob job) {
        String ingsetContent = (String) job.getContext().get("etvlite.ingest.data");
        if (StringUtils.isBlank(ingsetContent)) {
            throw new PluginFrameworkException("The ingestion data is empty from the HTTP API Request.");
        }
        return ingsetContent;
    }

    /**
     * These three predicates classify the task's endpoint type through EndpointSchemaEnum, and
     * each needs a non-null endpoint.
     */
    private boolean isApiCallerEndpoint(Task task) {
        return EndpointSchemaEnum.isApiRequest(task.getEndpoint().getEndpointType());
    }

    private boolean isHttpGetEndpoint(Task task) {
        return EndpointSchemaEnum.isHttpGet(task.getEndpoint().getEndpointType());
    }

    private boolean isCustomizedEndPoint(Task task) {
        return EndpointSchemaEnum.isInsidePlugin(task.getEndpoint().getEndpointType());
    }

    /**
     * Throws EPGPluginException naming the format and version, for example "[Format: X,
     * Version:2]", when the plugin manager rejects the version.
     */
    private void checkPluginVersionIfFrameworkSupport(IEPGManagerPlugin ePlugin) {
        if (!this.pluginManager.isSupportVerion(ePlugin)) {
            String idPhase = "[Format: " + ePlugin.getFormat() + ", Version:" + ePlugin.getVersion() + "]";
            throw new EPGPluginException(String.format("The plugin version [%s] is not supported by current EPG framework.", idPhase));
        }
    }

    /**
     * Default export that uses the task's own format and decides from the exchange whether an ETV
     * input file is present.
     */
    public void executePluginForPublisher(Exchange exchange, String targetEpgFileLocation) {
        this.executePluginForPublisher(exchange, targetEpgFileLocation, false);
    }

    /**
     * Runs a publisher plugin in one of three modes. With isEtvExportForOtherFormat the activated
     * ETV publisher format is used and no input file is read. When the exchange marks the export
     * as non-ETV, the task's format is used and the plugin's folder is passed as PLUGIN_PATH.
     * Otherwise the exchange body must be an existing ETV file, which is deleted after a
     * successful run. The run fails unless result files exist at the target, and those results are
     * written into the exchange.
     */
    public void executePluginForPublisher(Exchange exchange, String targetEpgFileLocation, boolean isEtvExportForOtherFormat) {
        Task exportTask = getTask(exchange);
        try {
            // Stays "N/A" in the first two modes, which also tells the cleanup step below that
            // there is no input file to delete.
            String etvFileLocation = N_A;
            List<PluginProperty> pluginProperty = null;
            EpgFormat epgFormat;
            if (isEtvExportForOtherFormat) {
                epgFormat = metadataManager.getActivatedETVPublisherEpgFormat();
            } else if (!isEtvExportFile(exchange)) {
                epgFormat = metadataManager.getEpgFormat(exportTask);
                pluginProperty = createPluginProperty("PLUGIN_PATH", getPluginLocation(epgFormat.getJarName()));
            } else {
                // In this mode the message body must be a java.io.File. Any other body type fails
                // the cast and is reported as an unknown error.
                etvFileLocation = ((File) exchange.getIn().getBody()).getAbsolutePath();
                validatePublisherParameters(etvFileLocation);
                epgFormat = this.metadataManager.getEpgFormat(exportTask);
            }
            // Loads the publisher from the format's jar and binds it to the exchange after the
            // version check, so later steps such as getPlugin can read it back.
            IEPGManagerPublisher exportPlugin = getPublisherPlugin(epgFormat);
            this.checkPluginVersionIfFrameworkSupport(exportPlugin);
            bindPlugin(exchange, exportPlugin);
            IJob job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
            injectJobInfoToPlugin(exportPlugin, job);
            makeParentFile(targetEpgFileLocation, exportTask);

            // The PLUGIN_PATH entry is appended after the stored values have been applied, so
            // stored values never overwrite it.
            List<PluginProperty> ppList = getPluginProperties(exportTask, isEtvExportForOtherFormat, epgFormat, exportPlugin);
            if (pluginProperty != null) {
                ppList.addAll(pluginProperty);
            }
            logger.trace("Execute plugin for {} with {} plugin properties, input file name {} ,output file name {} ", exportTask.toString(), ppList.size(),
                    etvFileLocation, targetEpgFileLocation);
            // The plugin receives the task details extracted by the export helper before it runs.
            ExportTaskInfo exportTaskInfo = exportTaskHelper.extractTaskInfo(exportTask);
            exportPlugin.setExportTaskInfo(exportTaskInfo);

            executePlugin(exportPlugin, etvFileLocation, targetEpgFileLocation, ppList);
            // A run that completes without producing result files at the target is treated as a
            // failure, even when the plugin threw nothing.
            if (!VariantResultFilesSupport.generatedResultFiles(targetEpgFileLocation)) {
                throw new PluginFrameworkException("Plugin for Publisher " + exportTask + " did not create output file - " + targetEpgFileLocation);
            }
            // Result paths go into the exchange for later steps, such as deliverData, which reads
            // them back.
            VariantResultFilesSupport.populateResultToExchange(targetEpgFileLocation, exchange);

            setExportFolderFeature(exchange, exportPlugin);
            // Only a real ETV input file is removed. deleteQuietly ignores a failure to delete.
            if (!N_A.equals(etvFileLocation)) {
                FileUtils.deleteQuietly(new File(etvFileLocation));
            }

        } catch (EPGPluginException e) {
            handlePluginError(exportTask, e);
        } catch (OutOfMemoryError oom) {
            this.handleOoMError(exportTask, oom);
        } catch (Throwable t) {
            this.handleUnkonwError(exportTask, t);
        }
    }

    /**
     * A missing property counts as an ETV export. Only a value equal to the String "false" selects
     * the non-ETV mode.
     */
    private boolean isEtvExportFile(Exchange exchange) {
        return !"false".equals(exchange.getProperty("IS_EXPORT_ETV"));
    }

    /**
     * Publishes the plugin's folder-export setting as the IS_EXPORT_TO_FOLDER message header.
     */
    private void setExportFolderFeature(Exchange exchange, IEPGManagerPublisher exportPlugin) {
        boolean isFolder = isExportToFolderPlugin(exportPlugin);
        exchange.getIn().setHeader("IS_EXPORT_TO_FOLDER", isFolder);
    }

    /**
     * The attribute value must be a String, or absent. BooleanUtils treats "true", "on" and "yes"
     * in any case as true, and anything else, including null, as false.
     */
    private boolean isExportToFolderPlugin(IEPGManagerPublisher exportPlugin) {
        return BooleanUtils.toBoolean((String) exportPlugin.publishSettingAttribute().get("IS_EXPORT_TO_FOLDER"));
    }

    private IEPGManagerPublisher getPublisherPlugin(EpgFormat epgFormat) {
        return (IEPGManagerPublisher) getPlugin(epgFormat, TaskTypeEnum.EXPORT);
    }

    /**
     * Logs the task context and rethrows the same exception, so callers see the plugin's original
     * error.
     */
    private void handlePluginError(Task exportTask,  EPGPluginException e) {
        this.logError(exportTask, e);
        throw e;
    }

    /**
     * Wraps the OutOfMemoryError in PluginFrameworkException after logging, so the error reaches
     * the caller as an exception.
     */
    private void handleOoMError(Task exportTask, OutOfMemoryError oom) {
        this.logError(exportTask, oom);
        throw new PluginFrameworkException("Catch a OutOfMemory Error, No enough memory to execute the plugin", oom);
    }

    /**
     * The wrapper's message is the same text written to the error log.
     */
    private void handleUnkonwError(Task exportTask, Throwable t) {
        String msg = this.logError(exportTask, t);
        throw new PluginFrameworkException(msg, t);
    }

    /**
     * Builds a publisher's list in this order: PUBLISHER_ID, TASK_ID and PLUGIN_LOG_PATH first,
     * then the plugin's own properties with stored values applied. With isEtvExportForOtherFormat
     * set and a task format other than ETV, only the three framework entries are returned.
     */
    private List<PluginProperty> getPluginProperties(Task exportTask, boolean isEtvExportForOtherFormat, EpgFormat epgFormat,
            IEPGManagerPublisher exportPlugin) {
        List<PluginProperty> ppList = Lists.newArrayList();
        ppList.addAll(createExtensionPluginProperty(exportTask, false));
        // Example: for an ETV run on behalf of a task whose format name is "etv", the plugin
        // properties are still included, because the comparison ignores case.
        if (!(isEtvExportForOtherFormat) || exportTask.getFormatName().equalsIgnoreCase(ETV_FORMAT)) {
            ppList.addAll(exportPlugin.getProperties());
            List<PluginPropertyValue> props = filterProperty(exportTask.getPluginPropertyValues(), epgFormat.getId());
            setPluginProperties(props, ppList);
        }
        return ppList;
    }

    /**
     * Synchronous export outside a job, returning the produced files or an empty list. Without SQL
     * templates it uses the activated ETV publisher and requires an existing source ETV file. With
     * templates it uses the task's format and the extended export call. Partner and task id
     * properties are passed as "0", and no job id is injected.
     */
    public List<File> executePluginForQuickExporting(Task exportTask, String sourceETVFile, String targetFileLocation,
            Map<String, String> sqlTemplates) {
        // Checked outside the try block, so a missing partner surfaces as an unwrapped
        // IllegalArgumentException. The later null check on the format is inside the try and gets
        // wrapped.
        Assert.notNull(exportTask.getPartner(), "No related partner with this task ");
        List<File> files = null;
        try {
            EpgFormat format = this.metadataManager.getEpgFormat(exportTask);
            // A null template map switches to the activated ETV publisher format and validates the
            // source file. A non-null map, even an empty one, keeps the task's format.
            if (sqlTemplates == null) {
                format = metadataManager.getActivatedETVPublisherEpgFormat();
                validatePublisherParameters(sourceETVFile);
            }
            Assert.notNull(format, "Cannot find a valid EPG plugin for the task: " + exportTask.getTaskIdPhase());
            IEPGManagerPublisher exportPlugin = getPublisherPlugin(format);
            // With a null job id the plugin gets a no-op logger only when the task's partner id is
            // 0 or less.
            this.injectPlugin(exportPlugin, exportTask, null);
            List<PluginProperty> ppList = exportPlugin.getProperties();

            // Appends PUBLISHER_ID and TASK_ID with value "0" plus an empty PLUGIN_LOG_PATH to the
            // list returned by getProperties.
            ppList.addAll(createExtenionPluginProperty(false, "0", "0"));
            List<PluginPropertyValue> props = filterProperty(exportTask.getPluginPropertyValues(), format.getId());
            setPluginProperties(props, ppList);
            logger.trace("Execute plugin for {} with {} plugin properties, input file name {} ,output file name {} ", exportTask.toString(), ppList.size(),
                    sourceETVFile, targetFileLocation);
            logger.trace("sqlTemplates:" + (sqlTemplates != null));
            // The extended path also gives the plugin the export task details and needs a plugin
            // implementing IEPGManagerPublisherExtend.
            if (sqlTemplates != null) {
                ExportTaskInfo exportTaskInfo = exportTaskHelper.extractTaskInfo(exportTask);
                exportPlugin.setExportTaskInfo(exportTaskInfo);
                executePluginExtend((IEPGManagerPublisherExtend) exportPlugin, sourceETVFile, targetFileLocation, ppList, sqlTemplates);
            } else {
                executePlugin(exportPlugin, sourceETVFile, targetFileLocation, ppList);
            }

            // The folder setting decides how results are collected. Non-folder plugins must have
            // produced result files, otherwise filterResultFiles throws.
            boolean isFolder = isExportToFolderPlugin(exportPlugin);
            if (isFolder) {
                files = Collections.emptyList();
                processExportToFolderExchange(targetFileLocation);
            } else {
                files = filterResultFiles(targetFileLocation);
            }
        } catch (EPGPluginException e) {
            handlePluginError(exportTask, e);
        } catch (OutOfMemoryError oom) {
            handleOoMError(exportTask, oom);
        } catch (Throwable t) {
            handleUnkonwError(exportTask, t);
        }

        // Errors always throw from the catch blocks above, so the empty-list fallback only covers
        // a null files value.
        return (files == null ? Collections.<File> emptyList() : files);
    }

    private void processExportToFolderExchange(String targetFileLocation) {
        throw new UnsupportedOperationException("One know issue, Don't support Export to folder in Quick Export so far");
    }

    /**
     * Fails when nothing was produced at the target, otherwise returns the result files found
     * there.
     */
    private List<File> filterResultFiles(String targetEpgFileLocation) {
        if (!VariantResultFilesSupport.generatedResultFiles(targetEpgFileLocation)) {
            throw new PluginFrameworkException("Faile to execute Plugin for current Quick Exporting due to  no  output file -" + targetEpgFileLocation);
        }
        return VariantResultFilesSupport.listResultFiles(targetEpgFileLocation);
    }

    /**
     * Derives the partner and task id strings from the task, so the task must have a partner.
     */
    private List<PluginProperty> createExtensionPluginProperty(Task task, boolean isProvider) {
        String partnerIdStr = String.valueOf(task.getPartner().getId());
        String taskIdStr = String.valueOf(task.getId());
        return createExtenionPluginProperty(isProvider, partnerIdStr, taskIdStr);
    }

    /**
     * Returns the directory part of a slash-separated jar path. For example,
     * "plugins/guide/guide.jar" gives "plugins/guide".
     */
    private static String getPluginLocation(String jarName) {
        int index = jarName.lastIndexOf('/');
        return jarName.substring(0, index);
    }

    /**
     * Always returns three entries, in this order: the partner id under PROVIDER_ID or
     * PUBLISHER_ID, TASK_ID, and an empty PLUGIN_LOG_PATH. The id strings fill both value
     * arguments.
     */
    private List<PluginProperty> createExtenionPluginProperty(boolean isProvider, String partnerIdStr, String taskIdStr) {
        List<PluginProperty> pps = Lists.newArrayList();
        String partnerTypeKey = "PUBLISHER_ID";
        if (isProvider) {
            partnerTypeKey = "PROVIDER_ID";
        }
        PluginProperty partnerIdProperty = new PluginProperty(partnerTypeKey, partnerIdStr, partnerIdStr, "", "",
                "", "");
        pps.add(partnerIdProperty);
        PluginProperty taskIdProperty = new PluginProperty("TASK_ID", taskIdStr, taskIdStr, "", "", "",
                "");
        pps.add(taskIdProperty);

        PluginProperty pluginPathProperty = new PluginProperty("PLUGIN_LOG_PATH", "", "", "",
                "", "", "");
        pps.add(pluginPathProperty);

        return pps;
    }

    /**
     * Single-entry list whose value fills both value arguments, used for the PLUGIN_PATH property.
     */
    private List<PluginProperty> createPluginProperty(String key, String value) {
        List<PluginProperty> pps = Lists.newArrayList();
        pps.add(new PluginProperty(key, value, value, "", "", "", ""));
        return pps;
    }

    /**
     * Keeps values whose property id and the given format id resolve to the same framework format
     * through EpgFormatUtil. The input list must be non-null, and an empty input gives an empty
     * result.
     */
    private List<PluginPropertyValue> filterProperty(List<PluginPropertyValue> props, String formatId) {
        List<PluginPropertyValue> result = Lists.newArrayList();
        String passingFrameworkFromatId = EpgFormatUtil.getFrameworkFormat(formatId);
        for (PluginPropertyValue prop : props) {
            String pluginPropertyId = prop.getPluginProperty().getId();
            String frameworkFromatId = EpgFormatUtil.getFrameworkFormat(pluginPropertyId);
            if (frameworkFromatId.equals(passingFrameworkFromatId)) {
                result.add(prop);
            }
        }
        return result;
    }

    /**
     * Collects the produced file of each grouped exchange, in group order. It needs the
     * CamelGroupedExchange property to be present, and it throws on the first entry whose
     * CamelFileNameProduced header is empty or names a missing file.
     */
    @SuppressWarnings("unchecked")
    private List<File> extractFilesFromExchange(Exchange exchange) {
        List<Exchange> grouped = exchange.getProperty("CamelGroupedExchange", List.class);
        List<File> inputFiles = Lists.newArrayListWithCapacity(grouped.size());
        for (Exchange eachExchange : grouped) {
            String epgFileLocation = eachExchange.getIn().getHeader("CamelFileNameProduced", String.class);

            if (StringUtils.isEmpty(epgFileLocation) || !new File(epgFileLocation).exists()) {
                String msg = " Input file location " + epgFileLocation + "is invalid";
                logger.error(msg);
                throw new PluginFrameworkException(msg);
            }
            inputFiles.add(new File(epgFileLocation));
        }
        return inputFiles;
    }

    /**
     * Ingest task types load a provider from the format's jar file and all other types load a
     * publisher. A null result from the factory becomes an EPGPluginException.
     */
    private IEPGManagerPlugin getPlugin(EpgFormat format, TaskTypeEnum taskType) {
        File file = new File(format.getJarName());
        IEPGManagerPlugin plugin = taskType.isIngest() ? this.pluginFactory.getProviderPlugin(file) : this.pluginFactory.getPublisherPlugin(file);
        if (plugin == null) {
            throw new EPGPluginException(" PluginFactory returned null for " + format);
        }
        return plugin;
    }

    /**
     * Shared precondition of every exchange-based entry point: the task id from the route must
     * resolve to a task whose EPG format exists and is active. Otherwise EPGPluginException is
     * thrown before any plugin work starts.
     */
    private Task getTask(Exchange exchange) {
        long taskId = RouteBuilderUtils.getTaskId(exchange);
        Task task = this.taskManager.getTask(taskId);
        if (task == null) {
            throw new EPGPluginException(" Can not find task by the id : " + taskId);
        }
        EpgFormat epgFormat = this.metadataManager.getEpgFormat(task);
        if (epgFormat == null) {
            throw new EPGPluginException(String.format(" Can not find epgFormat for partner(id=%d). ", task.getId()));
        }
        if (!epgFormat.isActive()) {
            throw new EPGPluginException(" The plugin has been deactivated! " + epgFormat.getFormatName());
        }
        return task;
    }

    /**
     * A blank path and a path to a missing file are reported with different messages. Both throw
     * PluginFrameworkException.
     */
    private void validatePublisherParameters(String etvFileLocation) {
        if (StringUtils.isBlank(etvFileLocation)) {
            throw new PluginFrameworkException(" The Input ETV File is invalid,it's empty");
        }
        if (StringUtils.isBlank(etvFileLocation) || !new File(etvFileLocation).exists()) {
            throw new PluginFrameworkException(" Cannot find the Source ETV file in [" + etvFileLocation + "].");
        }
    }

    /**
     * Builds "Failed to execute plugin for [partner:task] cause". For example, partner "A", task
     * "B" and cause "boom" give "...[A:B] boom". It logs the message with the stack trace and
     * returns it for wrapping.
     */
    private String logError(Task task, Throwable t) {
        final String msg = String.format("Failed to execute plugin for [%s:%s] %s", task.getPartner().getName(), task.getName(), t.getMessage());
        logger.error(msg, t);
        return msg;
    }

    /**
     * For each stored value, the first property with the same name gets the configured value.
     * Values that match no name are ignored, and a later value for the same name overwrites an
     * earlier one.
     */
    private void setPluginProperties(Collection<?>values, List<PluginProperty> ppList) {
        for (Object ppv : values) {
            PluginPropertyValue value = (PluginPropertyValue) ppv;
            for (PluginProperty pp : ppList) {
                if (pp.getName().equals(value.getPluginProperty().getPropertyName())) {
                    pp.setConfiguredValue(value.getValue());
                    break;
                }
            }
        }
    }

    /**
     * Injects loggers and data sources keyed by the job's id and task. It then gives privileged
     * plugins a job-management object tied to this job and passes job-context extension properties
     * to plugins that accept them.
     */
    private void injectJobInfoToPlugin(IEPGManagerPlugin plugin, IJob job) {
        this.injectPlugin(plugin, job.getTask(), job.getId());

        // The job-management object is autowired through the application context after the job is
        // set, so it can reach Spring beans.
        if (plugin instanceof IPrivilegedPlugin) {
            DefaultJobManagementImpl jobManagement = new DefaultJobManagementImpl();
            jobManagement.setJob(job);
            contextWrapper.autowireBean(jobManagement);
            ((IPrivilegedPlugin) plugin).setJobManagement(jobManagement);
        }
        if (plugin instanceof IExtentionPropertiesFeature) {
            applyExtensionPropertiesToPlugin(plugin, job);
        }
    }

    /**
     * Wires loggers for the task's partner into the plugin, plus the optional data-source and
     * shared-memory features. A blank job id together with a partner id of 0 or less selects the
     * no-op logger.
     */
    private void injectPlugin(IEPGManagerPlugin plugin, Task task, String jobId) {
        // Example: a quick export with a null job id and partner id 0 gets the dummy logger. The
        // same call for partner id 7 logs to the activity log.
        boolean isQuickExporting = StringUtils.isBlank(jobId) && task.getPartnerId() <= 0;
        IEPGPluginLogger pluginLogger = isQuickExporting ? new DummyEPGPluginLogger() : new EPGPluginLogger(this.activityLogger);
        pluginLogger.setSourceId(task.getPartner().getId());
        pluginLogger.setSourceType(task.getPartner().getPartnerType().toString());
        // The factory is given this plugin logger before the simple logger for the task is
        // requested from it.
        this.simpleLoggerFactory.setPluginLogger(pluginLogger);
        plugin.setSimpleLogger(this.simpleLoggerFactory.getPluginSimpleLogger(task));
        plugin.setLogger(pluginLogger);
        plugin.setActivityLogger(activityLogger);

        // Management plugins get both data sources under fixed names, the job id, and a monitor
        // that forwards progress and warnings.
        if (plugin instanceof ManagementFeature) {
            ManagementFeature mgmtFeature = (ManagementFeature) plugin;
            mgmtFeature.addDataSource("dataSource", this.ds);
            mgmtFeature.addDataSource("h2DataSource", h2DataSource);
            mgmtFeature.setJobId(jobId);
            mgmtFeature.setStatusMonitor(new PluginExecutionMonitor());
        }

        // The shared-memory plugin uses the same H2 data source that postHandlerForIngestion later
        // asks about through isStageTableLoaded.
        if (plugin instanceof ShareMemoryDBFeature) {
            ShareMemoryDBFeature shareFeature = (ShareMemoryDBFeature) plugin;
            shareFeature.setMemoryDBDataSource(h2DataSource);
        }

    }

    /**
     * Reads a JSON object from the job context entry PLUGIN_EXTENTION_PROPERTS and hands it to the
     * plugin as a map. An absent, empty or blank value, or an empty context, leaves the plugin
     * without extension properties.
     */
    private void applyExtensionPropertiesToPlugin(IEPGManagerPlugin plugin, IJob job) {
        final Map<String, Object> jobContext = job.getContext();
        if (jobContext != null && !jobContext.isEmpty()) {
            // ObjectUtils.toString turns a missing entry into an empty string, which the blank
            // check below then skips.
            String extentionPropertiesJson = ObjectUtils.toString(jobContext.get("PLUGIN_EXTENTION_PROPERTS"));
            if (StringUtils.isBlank(extentionPropertiesJson)) {
                logger.trace("No extention properties got. Continue execution...");
                return;
            }
            try {
                final Map<String, Object> extProps = JsonUtil.parseJsonToMapWithExceptions(extentionPropertiesJson);
                logger.trace("Got extention properties: {}", extProps.keySet());
                ((IExtentionPropertiesFeature) plugin).setExtentionProperties(extProps);
            } catch (Exception e) {
                // Parse errors become EPGPluginException, which the callers' first catch logs and
                // rethrows unchanged.
                throw new EPGPluginException(e);
            }
        } else {
            logger.trace("No extention properties got. Continue execution...");
        }
    }

    /**
     * Ensures the output's parent directory exists. A path with no parent directory component
     * needs nothing.
     */
    private void makeParentFile(String fileLocation, Task task) {
        File parentDir = new File(fileLocation).getParentFile();
        if (parentDir != null) {
            // mkdirs is only called for a missing directory, because it also returns false when
            // the directory already exists.
            if (!parentDir.exists() && !parentDir.mkdirs()) {
                throw new PluginFrameworkException(String.format("Failed to create %s for %s", parentDir, task.toString()));
            }
        }
    }

    /**
     * Returns the main data source passed to management-feature plugins, or null if it was never
     * set.
     */
    public DataSource getDataSource() {
        return ds;
    }

    public void setDataSource(DataSource ds) {
        this.ds = ds;
    }

    /**
     * Status callback given to management plugins. Progress percentages go to
     * ThreadLocalProgressMonitor and warnings become email alert entries tagged with the PLUGIN
     * component.
     */
    private final class PluginExecutionMonitor implements StatusMonitor {

        @Override
        public void setProgress(int percentage) {
            ThreadLocalProgressMonitor.reportProgress(percentage);
        }

        @Override
        public void addWarningMessage(String warningMessage) {
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", warningMessage, PluginLogComponent.PLUGIN));
        }
    }

    /**
     * Delivers the result files recorded in the exchange, which executePluginForPublisher puts
     * there, through the task's publisher.
     */
    public void deliverData(Exchange exchange) {
        Task exportTask = getTask(exchange);
        List<File> exportedFiles = VariantResultFilesSupport.populateFilesFromExchange(exchange);
        this.deliverData(exportedFiles, exportTask);
    }

    /**
     * Hands the exported files and the publisher's properties to a plugin implementing
     * IInsidePluginReceiver. Only the activity logger is injected here. Plugin errors are rethrown
     * unchanged, and any other failure, including a failed cast, is wrapped.
     */
    public void deliverData(List<File> exportedFiles, Task exportTask) {
        EpgFormat epgFormat = this.metadataManager.getEpgFormat(exportTask);
        IEPGManagerPublisher exportPlugin = getPublisherPlugin(epgFormat);
        List<PluginProperty> ppList = getPluginProperties(exportTask, false, epgFormat, exportPlugin);
        logger.debug("Execute plugin for {} with {} plugin properties to delvier {} export files ", exportTask.toString(), ppList.size(), exportedFiles.size());
        // Set before the try block, so the plugin has its activity logger when deliverEPGData
        // runs.
        exportPlugin.setActivityLogger(this.activityLogger);
        try {
            ((IInsidePluginReceiver) exportPlugin).deliverEPGData(exportedFiles, ppList);
        } catch (EPGPluginException e) {
            handlePluginError(exportTask, e);
        } catch (Throwable t) {
            handleUnkonwError(exportTask, t);
        }
    }
}
