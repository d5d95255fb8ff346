/*
 * Brings up the title and metadata part of a server node and tears it down again. start builds a
 * Spring context, the plugin manager and the Hibernate context, and registers a long run of
 * services through ServiceUtil. It then builds specifications and UI specifications from the
 * plugins, joins a cluster topic and a Hazelcast map, and queues post-start tasks. stop removes
 * the registered services and closes the Hibernate context. Between the two, the same instance
 * reacts to setting changes and to typed messages from other cluster members by refreshing local
 * caches, so the order of steps in start matters for every later registry lookup.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.ElasticSearchTitleSyncCleanupService;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.cms.service.api.backup.BackupHandler;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.mirovio.neptune.mbean.ThreadCountMonitor;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.hibernate.ContentClassOptionsProvider;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.content.lookupkey.LookupKeyManager;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.metadata.CustomFieldManager;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.content.metadata.MetadataServiceImpl;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.CompatibilityInfo;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.FieldAliasMappingReader;
import com.sysavio.metadatamanager.util.FileFieldMappingReader;
import com.sysavio.metadatamanager.util.XPathMappingReader;
import com.sysavio.metadatamanager.util.binder.ECMFAssetToDocConverter;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.service.INeptuneSettingChangeListener;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PMMService;
import com.sysavio.watchpoint.pmm.core.PostStart;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigurationReaderImpl;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfiguratorImpl;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.partner.PartnerUserManager;
import com.sysavio.watchpoint.pmm.schedule.DistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.IDistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.SchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.watchpoint.pmm.schedule.notify.ScheduleNotifierService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.activity.TitleActivityService;
import com.sysavio.watchpoint.pmm.title.compare.TitleCompareService;
import com.sysavio.watchpoint.pmm.title.conf.AssetTypesConfigurationService;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProvider;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProviderFactory;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.IAssetTypesConfigurationService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecificationBuilder;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.watchpoint.pmm.title.copy.TitleCopyService;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngester;
import com.sysavio.watchpoint.pmm.title.message.AggregateDistributionStatusConfiguration;
import com.sysavio.watchpoint.pmm.title.message.AggregateDistributionStatusProducer;
import com.sysavio.watchpoint.pmm.title.message.IAggregateDistributionStatusProducer;
import com.sysavio.watchpoint.pmm.title.message.IThumbnailGeneratorProducer;
import com.sysavio.watchpoint.pmm.title.message.ThumbnailGeneratorProducer;
import com.sysavio.watchpoint.pmm.title.resource.TitleResourceManager;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchService;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchWorkFactory;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.watchpoint.pmm.title.template.TitleTemplateProvider;
import com.sysavio.watchpoint.pmm.title.usagemonitor.ILicenseMonitor;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitorService;
import com.ericsson.cms.neptune.cluster.service.impl.DistributedTopic;
import com.ericsson.cms.neptune.cluster.service.impl.DistributedScheduler;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.management.JMException;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginRegistry;
import org.springframework.context.ApplicationContext;

/**
 * One instance serves as both the setting-change listener and the title topic subscriber;
 * onMessage relies on the cluster service field that start fills in.
 */
public class TitleActivator implements INeptuneSettingChangeListener, ITopicMessageListener<DistributedTitleMessage> {

    /**
     * Plugin id whose "rightsManager" extension point loadRightsManager reads.
     */
    private static final String PLUGIN_ID = "com.sysavio.metadata";
    /**
     * Alias of the internal specification; it is stored apart from the others and is not counted
     * against the licensed plugin limit.
     */
    private static final String INTERNAL_SPECIFICATION = "TTV";
    /**
     * Resolved against the product directory to form the plugin repository folder; for example
     * "/opt/cms" gives "/opt/cms/plugins/content" on a Unix file system.
     */
    public static final String CONTENT_PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator + "content";
    /**
     * Property key the plugin framework reads to find its plugin repositories.
     */
    public static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";
    // This is the system property name used to specify the product (cms) directory.
    public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    /**
     * Name under which the title topic is registered, later looked up in settingsChanged and
     * removed in stop.
     */
    public static final String DISTRIBUTED_TITLE_TOPIC_NAME = "TITLE_TOPIC";
    /**
     * Name of the distributed scheduler registered in start and removed by class in stop.
     */
    public static final String PLUGIN_SCHEDULER_NAME = "plugin-scheduler";

    // This is a list of the Spring context files to load.
    private static final String[] CONTEXT_CONFIG_FILES = {
            "MetadataBeansContext.xml", "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml",
            "META-INF/metadatamanager/MDM_DataSource.xml"
        };

    /**
     * Name of the Hazelcast map, shared by cluster members, that maps specification aliases to
     * specification names.
     */
    private static final String DST_METADATA_PLUGIN_MAP = "dstMetadataPluginMap";

    /**
     * Set in start from the cluster instance; addPluginsToDisCache needs it set before it runs.
     */
    private Map<String, String> dstMetadataPluginMap;

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleActivator.class));

    /**
     * Cluster service kept for onMessage, which asks it whether a message came from this member.
     */
    private IClusterService hzcs;

    /**
     * Started at the end of start and stopped in stop; failures of either are only logged.
     */
    private ThreadCountMonitor jvmThreadMonitor = new ThreadCountMonitor();

    /**
     * Lookup name passed to InjectionUtil to get the configuration service.
     */
    protected static final String CONF_SERVICE_LOCAL_NAME = "cms/ConfigurationService/local";
    /**
     * Settings group holding every backup key that syncBackupSettingsToKubeResrc reads.
     */
    protected static final String BACKUP_SETTINGS_GROUP = "com.ericsson.cms.backup";
    /**
     * One setting drives the schedule of all three database full-backup cron jobs.
     */
    protected static final String DB_FULL_BACKUP_CRONJOB_SETTING = "full_edb_backup_cron";
    /**
     * Cron job whose schedule and enabled flag come from the common backup settings.
     */
    protected static final String CMS_COMMON_BACKUP_CRONJOB = "cms-common-backup";

    /**
     * Order matters throughout: the Spring context must exist before the session factory and beans
     * are read from it, the plugin manager before specifications are built, and the services must
     * be registered before the later steps look them up in the registry.
     */
    public void start() {
        ApplicationContext context = initializeSpringContext();

        // The session factory comes from the helper instance that initializeSpringContext has just
        // created from the context files.
        ECMFAssetToDocConverter.init(ApplicationContextHelper.getInstance().getSessionFactory());

        // One messaging service is built from the Spring context and shared by both producers
        // registered below.
        RabbitMQService rabbitMQService = new RabbitMQService(context, new Class<?>[]{
            AggregateDistributionStatusConfiguration.class});

        ServiceUtil.addService(new AggregateDistributionStatusProducer(rabbitMQService));
        ServiceUtil.addService(new ThumbnailGeneratorProducer(rabbitMQService));

        // The "TTVSpecHandler" bean is handed to the persistence, copy and compare services below.
        ITTVDataModelHandler assetDataModelHandler = getAssetDataModelHandler(context);
        // Started before any specification work, since addMetadataFormatSpecifications,
        // initializeUISpecification, loadRightsManager and addPluginsToDisCache all read from this
        // plugin manager.
        PluginManager pluginManager = intializeMetadataPlugins();

        //The metadata manager database must be initialized before instantiating services
        //that interact with the metadata database.
        HibernateContext.getContext().initializeContext();
        //!!! Initialize service singletons so that they will be available to the services that depend on them
        // The partner services come before the index service, which keeps the partner manager it finds.
        ServiceUtil.addService(new ScheduleSearchService());
        ServiceUtil.addService(new PartnerUserManager());
        ServiceUtil.addService(new PartnerManager());
        ServiceUtil.addService(new ElasticSearchService());
        ServiceUtil.addService(new ContentClassServiceHibernate());
        ServiceUtil.addService(new LicenseMonitorService());
        ServiceUtil.addService(new MetadataConfigurationReaderImpl());
        ServiceUtil.addService(new MetadataConfiguratorImpl());
        ServiceUtil.addService(new ContentClassOptionsProvider());
        ServiceUtil.addService(new DefaultTitlePersistenceService(assetDataModelHandler));
        ServiceUtil.addService(new TitleSearchPersistenceService());
        ServiceUtil.addService(new TitleSearchService());
        ServiceUtil.addService(TitleSearchWorkFactory.createAssetInfoProvider());
        ServiceUtil.addService(new LookupKeyManager());
        // Registered before addMetadataFormatSpecifications and initializeUISpecification, which
        // look this manager up in the registry to store the built specifications.
        ServiceUtil.addService(new SpecificationManager());
        ServiceUtil.addService(new TitleManager());
        ServiceUtil.addService(new TitleFileManager());
        ServiceUtil.addService(TitleService.getInstance());
        ServiceUtil.addService(new TitleResourceManager());
        ServiceUtil.addService(new TitleAssetPropertyManager());
        ServiceUtil.addService(new TitleAssetResourceManager());
        ServiceUtil.addService(new TitleTemplateProvider());
        ServiceUtil.addService(new TitleCopyService(assetDataModelHandler));
        ServiceUtil.addService(new TitleCompareService(assetDataModelHandler));
        ServiceUtil.addService(new TitleActivityService());
        ServiceUtil.addService(new TitleIngestService());
        ServiceUtil.addService(new TitleIngester());
        ServiceUtil.addService(new PMMService());
        ServiceUtil.addService(AssetTypesConfigurationService.newInstance());
        ServiceUtil.addService(new MetadataServiceImpl());
        // initializeUISpecification looks this up to collect custom field groups, and a type 1
        // message reloads custom fields through it.
        ServiceUtil.addService(new CustomFieldManager());
        ServiceUtil.addService(new ElasticSearchTitleSyncCleanupService());
        // The scheduler gets its cluster service before it is registered.
        DistributedScheduler<Object> pluginScheduler = new DistributedScheduler<>(PLUGIN_SCHEDULER_NAME, 1);
        pluginScheduler.setClusterService(Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH));
        ServiceUtil.addService(pluginScheduler);
        ServiceUtil.addService(new LicenseAuditUsage());
        ServiceUtil.addService(new SchedulePersistenceService());
        ServiceUtil.addService(new DistSchedulePersistenceService());
        ServiceUtil.addService(new ScheduleNotifierService());

        // Builds and trims the metadata format handlers; addPluginsToDisCache later reads the same
        // trimmed handler map.
        addMetadataFormatSpecifications(pluginManager, context);
        initializeUISpecification(pluginManager);
        loadRightsManager(pluginManager);
        // Registers and subscribes the title topic; from here on, messages from other members
        // reach onMessage.
        initializeDistributedTopic();

        // Stored for onMessage and used here to reach the Hazelcast instance that holds the shared
        // map.
        hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        HazelcastInstance haz = hzcs.getInstance();
        dstMetadataPluginMap = haz.getMap(DST_METADATA_PLUGIN_MAP);

        // Must follow the map lookup above, since it writes into dstMetadataPluginMap.
        addPluginsToDisCache(pluginManager);

        logger.debug("Title services started");

        startJvmThreadMonitor();

        // Both tasks are queued with PostStart, which is started only after both are registered.
        PostStart.getInstance().register(this::checkOfferTargeted, true);

        PostStart.getInstance().register(this::syncBackupSettingsToKubeResrc, true);

        PostStart.getInstance().start();
    }

    /**
     * Looks up the site title manager by its local lookup name on each call and lets it check
     * targeted offers.
     */
    private void checkOfferTargeted() {
        logger.info("start to check targeted offer");
        ISiteTitleManager siteTitleManager =
                InjectionUtil.injectInstance("cms/SiteTitleManager/local", ISiteTitleManager.class);
        siteTitleManager.checkTargetedOffer();
    }

    /**
     * Copies backup settings into Kubernetes config maps and cron jobs, reading each value by key
     * from the group and passing it as-is. An IOException stops at the failing call, so earlier
     * updates stay applied and later ones are skipped.
     */
    protected void syncBackupSettingsToKubeResrc() {
        Map<String, String> backupSettings = getConfigurationService()
                .getProperties(BACKUP_SETTINGS_GROUP);
        // Without the group there is nothing to sync, so no resource is touched.
        if (backupSettings == null) {
            logger.warn("Backup-releated neptune settings doesn't exist");
            return;
        }
        try {
            // Retention limits go into the YAML file of the common config map, each under its own
            // key.
            logger.info("Start to sync backup Settings " + backupSettings + " to kube resources...");

            // Common cron-job CM section
            BackupHandler.updateConfigMapDataWithKey("cms-common-backup-restore-configmap", "backup_setting.yaml",
                    "maximum_retention_days", backupSettings.get("maximum_retention_days_cron"));
            BackupHandler.updateConfigMapDataWithKey("cms-common-backup-restore-configmap", "backup_setting.yaml",
                    "full_db_backup_retention_number",
                    backupSettings.get("full_db_backup_maximum_retention_number_cron"));

            // common-backup cron job
            BackupHandler.updateCronjobsSchedule(CMS_COMMON_BACKUP_CRONJOB,
                    backupSettings.get("commonbackup_inc_cron"));
            // The enabled flag is passed as the raw setting string.
            BackupHandler.changeCronjobsEnableStatus(CMS_COMMON_BACKUP_CRONJOB,
                    backupSettings.get("commonbackup_enable"));

            // Elasticsearch Application Backup cron-Job
            BackupHandler.updateCronjobsSchedule("cms-es-snapshot-backup-retention-application",
                    backupSettings.get("es_application_backup_inc_cron"));
            BackupHandler.changeCronjobsEnableStatus("cms-es-snapshot-backup-retention-application",
                    backupSettings.get("es_application_backup_enable"));

            // Elasticsearch Logging Backup cron-job
            BackupHandler.updateCronjobsSchedule("cms-es-snapshot-backup-retention-logging",
                    backupSettings.get("es_logging_backup_inc_cron"));
            BackupHandler.changeCronjobsEnableStatus("cms-es-snapshot-backup-retention-logging",
                    backupSettings.get("es_logging_backup_enable"));

            // Elasticsearch Retention CM section
            BackupHandler.updateConfigMapDataWithKey("cms-es-snapshot-retention-configmap", "es-retention.conf",
                    "es_application_retention_days",
                    backupSettings.get("es_application_backup_maximum_retention_days_cron"));
            // Both retention values go to the same config file, under separate keys.
            BackupHandler.updateConfigMapDataWithKey("cms-es-snapshot-retention-configmap", "es-retention.conf",
                    "es_logging_retention_days",
                    backupSettings.get("es_logging_backup_maximum_retention_days_cron"));

            // DB Full Backup Common section
            BackupHandler.updateCronjobsSchedule("cms-pg-metadata-manager-fullbackup",
                    backupSettings.get(DB_FULL_BACKUP_CRONJOB_SETTING));
            // Same setting value as the metadata manager job above.
            BackupHandler.updateCronjobsSchedule("cms-pg-workflow-fullbackup",
                    backupSettings.get(DB_FULL_BACKUP_CRONJOB_SETTING));
            BackupHandler.updateCronjobsSchedule("cms-pg-epg-fullbackup",
                    backupSettings.get(DB_FULL_BACKUP_CRONJOB_SETTING));
        } catch (IOException e) {
            logger.error("Failed to apply backup neptune setting changes to kube resources.", e);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see the interruption
            // after it is logged here.
            logger.error("Failed to apply backup neptune setting changes to kube resources and thread interrupted!", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A monitor that fails to start only logs an error, so start carries on without it.
     */
    private void startJvmThreadMonitor() {
        try {
            jvmThreadMonitor.start();
        } catch (JMException e) {
            logger.error("fail to start the thread count monitor:", e);
        }
    }

    /**
     * The topic gets its cluster service before being registered and subscribed, and this instance
     * becomes its listener.
     */
    private void initializeDistributedTopic() {
        // The workflow server's topic is also a Service, so callers' lookup(name) finds it.
        DistributedTopic<DistributedTitleMessage> distributedTitleTopic =
            new com.sysavio.workflow.core.service.internal.DistributedTopic<>(DISTRIBUTED_TITLE_TOPIC_NAME);
        distributedTitleTopic.setClusterService(Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH));
        ServiceUtil.addService(distributedTitleTopic);
        // Every message published on the topic now reaches onMessage, which drops the ones this
        // member sent itself.
        distributedTitleTopic.subscribe(this);
    }

    /**
     * Rebuilds the autofill provider list from the current configuration and sets the same list on
     * both the package and the series UI specifications. It expects both UI specifications to be
     * set in the manager already, which initializeUISpecification does before calling it.
     */
    private void updateAutofillProviders() {
        // The group is read on each call, so a changed setting takes effect the next time this
        // runs.
        String path = "com.ericsson.cms.contentmgmt.autofill";
        Map<String, String> props = getConfigurationService().getProperties(path);
        List<AutofillProvider> list = AutofillProviderFactory.createAutofillProviderList(props);
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        sm.getUISpecification(UISpecification.Type.PACKAGE).setAutofillProviders(list);
        sm.getUISpecification(UISpecification.Type.SERIES).setAutofillProviders(list);
    }

    /**
     * Builds the package UI specification first because the series one is built from it, stores
     * both, then layers custom field groups and autofill providers on top of them.
     */
    private void initializeUISpecification(PluginManager pluginManager) {
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        UISpecificationBuilder builder = new UISpecificationBuilder(pluginManager);

        UISpecification packageSpec = builder.buildPackageSpecification();
        UISpecification seriesSpec = builder.buildSeriesSpecification(packageSpec);

        sm.setUISpecification(UISpecification.Type.PACKAGE, packageSpec);
        sm.setUISpecification(UISpecification.Type.SERIES, seriesSpec);

        ICustomFieldManager cfm = ServiceRegistry.getDefault().lookup(ICustomFieldManager.class);
        // updateUISpecifications applies these groups, keyed by string, to the two specifications
        // stored just above.
        Map<String, List<CustomFieldGroup>> groups = cfm.getAllCustomFieldsForUISpec();
        sm.updateUISpecifications(groups);
        updateAutofillProviders();
    }

    /**
     * Plugins attached to the rightsManager extension point of the metadata plugin are turned into
     * the rights manager.
     */
    private void loadRightsManager(PluginManager pluginManager) {
        PluginRegistry registry = pluginManager.getRegistry();
        ExtensionPoint point = registry.getExtensionPoint(PLUGIN_ID, "rightsManager");

        RightsManagerFactory.createRightsManager(pluginManager, point);
    }

    /**
     * Services are removed by interface, by class or, for the topic, by its registered name. The
     * Hibernate context is closed only after the services are removed, and the thread monitor is
     * stopped last.
     */
    public void stop() {
        // Removed by the same name that settingsChanged uses to find it.
        ServiceUtil.removeService(DISTRIBUTED_TITLE_TOPIC_NAME);
        ServiceUtil.removeService(IElasticSearchService.class);
        ServiceUtil.removeService(ILicenseMonitor.class);
        ServiceUtil.removeService(ICustomFieldManager.class);
        ServiceUtil.removeService(IMetadataService.class);
        ServiceUtil.removeService(IPMMService.class);
        ServiceUtil.removeService(ITitleIngestService.class);
        ServiceUtil.removeService(ITitleActivityService.class);
        ServiceUtil.removeService(ITitleCompareService.class);
        ServiceUtil.removeService(ITitleCopyService.class);
        ServiceUtil.removeService(ITitleTemplateProvider.class);
        ServiceUtil.removeService(ITitleAssetResourceManager.class);
        ServiceUtil.removeService(ITitleAssetPropertyManager.class);
        ServiceUtil.removeService(ITitleResourceManager.class);
        ServiceUtil.removeService(ITitleService.class);
        ServiceUtil.removeService(ITitleFileManager.class);
        ServiceUtil.removeService(ITitleManager.class);
        ServiceUtil.removeService(ISpecificationManager.class);
        ServiceUtil.removeService(ILookupKeyManager.class);
        ServiceUtil.removeService(ITitleSearchService.class);
        ServiceUtil.removeService(ITitlePersistenceService.class);
        ServiceUtil.removeService(IContentClassService.class);
        ServiceUtil.removeService(IAssetTypesConfigurationService.class);
        ServiceUtil.removeService(IMetadataConfigurator.class);
        ServiceUtil.removeService(IMetadataConfigurationReader.class);
        ServiceUtil.removeService(DistributedScheduler.class);
        ServiceUtil.removeService(ILicenseUsageAudit.class);
        ServiceUtil.removeService(IScheduleNotifier.class);
        ServiceUtil.removeService(IDistSchedulePersistenceService.class);
        ServiceUtil.removeService(ISchedulePersistenceService.class);
        ServiceUtil.removeService(IScheduleSearchService.class);
        ServiceUtil.removeService(IPartnerManagement.class);
        ServiceUtil.removeService(IPartnerUserManager.class);
        ServiceUtil.removeService(IAggregateDistributionStatusProducer.class);
        ServiceUtil.removeService(IThumbnailGeneratorProducer.class);
        HibernateContext.getContext().closeContext();
        stopJvmThreadMonitor();
        logger.debug("Title services stopped");
    }

    /**
     * Sets up the static mapping readers and builds the metadata format specifications. It then
     * trims plugin handlers to the license limit, builds the title specifications from the
     * remaining handlers and stores them in the specification manager.
     */
    private void addMetadataFormatSpecifications(PluginManager pluginManager, ApplicationContext context) {
        //initialize the static mappings between data types and custom fields
        DataTypeMappingReader dt = DataTypeMappingReader.getInstance(pluginManager);
        ICustomFieldPersistenceService cfs = CustomFieldPersistenceService.getInstance(context);
        // Custom field data types are loaded from all stored groups so the mapping knows them
        // before specifications are built.
        dt.refreshCustomFieldDataTypeMap(cfs.getAllGroups());

        // These calls run for their side effect of creating the readers' shared instances; the
        // returned objects are not kept.
        FileFieldMappingReader.getInstance(pluginManager);
        FieldAliasMappingReader.getInstance(pluginManager);
        CompatibilityInfo.getInstance(pluginManager);
        XPathMappingReader.getInstance();
        new SpecificationBuilder(pluginManager, context).buildSpecifications();
        // Trimming happens between the two builders, so the title specifications below are built
        // only from handlers the license allows.
        checkMetadataPluginsAllowed();
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder builder = com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder.createInstance(pluginManager, SpecHandlerFactory.getHandlers());

        for (Specification specification : builder.buildSpecifications()) {
            // For example, a specification with alias "TTV" becomes the internal one, while any
            // other alias, say "ABC", is added as a normal specification.
            if (INTERNAL_SPECIFICATION.equals(specification.getAlias())) {
                sm.setInternalSpecification(specification);
            } else {
                sm.addSpecification(specification);
            }
        }
    }

    /**
     * Removes metadata handlers beyond the licensed count. Handlers are counted in the map's
     * iteration order and the internal one is never counted; each non-internal handler met after
     * the count passes maxCount is removed. Example: maxCount 2 and handlers TTV, A, B, C in that
     * order give counts 0, 1, 2, 3, so only C is removed.
     */
    private void checkMetadataPluginsAllowed() {
        // Enforce Licensed limit
        int maxCount = getMetadataPluginMaxCount();
        // A limit of zero or less means no trimming at all; getMetadataPluginMaxCount also returns
        // 0 for a missing or unreadable license value.
        if (maxCount > 0) {
            Map<String, ISpecHandler> map = SpecHandlerFactory.getHandlers();
            int count = 0;
            // Names are collected first and removed after the loop, since removing from the map
            // while iterating its values view would break that iteration; the sorted set also logs
            // them in name order and without duplicates.
            Set<String> keysToRemove = new TreeSet<>();

            for (ISpecHandler handler : map.values()) {
                // Don't include TTV specification in Metadata Plugin counting
                if (!INTERNAL_SPECIFICATION.equals(handler.getSpecName())) {
                    count++;
                }

                // The internal check is repeated so the internal handler is kept even when it
                // comes after the limit is reached.
                if ((count > maxCount) && !INTERNAL_SPECIFICATION.equals(handler.getSpecName())) {
                    keysToRemove.add(handler.getSpecName());
                }
            }

            if (!keysToRemove.isEmpty()) {
                logger.info("Your license only allows to load " + maxCount + " plugins.");

                for (String key : keysToRemove) {
                    logger.info("Removing " + key);
                    map.remove(key);
                }
            }
        }
    }

    /**
     * Reads the licensed metadata format limit. A null or empty value gives 0, and any exception,
     * including a NumberFormatException from a non-numeric value such as "ten", is logged and also
     * gives 0, which checkMetadataPluginsAllowed treats as no limit.
     */
    private int getMetadataPluginMaxCount() {
        try {
            final String metadataFormatCountLicenseKey = "MetadataFormats.MaxCount";
            ILicenseManager mgr =
                    (ILicenseManager)InjectionUtil.injectInstance("cms/LicenseManager/local",
                    ILicenseManager.class);
            String str = mgr.getProperty(metadataFormatCountLicenseKey);

            if (str != null && !str.isEmpty()) {
                return Integer.parseInt(str);
            } else {
                return 0;
            }
        } catch (Exception ex) {
            logger.error("Unable to get Metadata Plugin max count from the license manager.", ex);
            return 0;
        }
    }

    /**
     * Add all Specifications to the distributed cache, keyed by specification alias.
     *
     * @param pluginManager PluginMananger
     */
    private void addPluginsToDisCache(PluginManager pluginManager) {
        // Builds the specifications again from the current handler map, which by now holds only
        // the handlers left after license trimming.
        com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder builder = com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder.createInstance(pluginManager,
                SpecHandlerFactory.getHandlers());

        for (Specification specification : builder.buildSpecifications()) {
            String specAlias = specification.getAlias();
            // computeIfAbsent leaves an alias already in the shared map untouched, so the name
            // written first stays; for example, if alias "A" already maps to "Alpha", this
            // member's name for it is ignored.
            dstMetadataPluginMap.computeIfAbsent(specAlias, v->specification.getName());
        }
    }

    /**
     * The helper is created from the three context files; start later fetches the same helper
     * without arguments to get the session factory.
     */
    private ApplicationContext initializeSpringContext() {
        logger.debug("Initializing the Metadata Manager spring context...");
        ApplicationContextHelper helper = ApplicationContextHelper.getInstance(CONTEXT_CONFIG_FILES);
        logger.debug("Successfully initialized the Metadata Manager spring context.");
        return helper.getContext();
    }

    /**
     * Starts the plugin framework with a single property: the plugin repository folder under the
     * product directory.
     */
    private PluginManager intializeMetadataPlugins() {
        // The Java Plugin Framework Activator requires certain configuration properties at startup.
        // This method instantiates and configures the JPF plugin system.
        Properties properties = new Properties();

        String installFolder = System.getProperty(PRODUCT_DIR);
        // If the product directory property is unset, the null parent makes File treat the
        // relative plugin path on its own, so it resolves against the working directory.
        File pluginFolder = new File(installFolder, CONTENT_PLUGIN_FOLDER_RELATIVE_PATH);
        properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder.getAbsolutePath());

        JPFActivator jpfActivator = new JPFActivator();
        jpfActivator.start(properties);
        return jpfActivator.getPluginManager();
    }

    /**
     * The cast expects the bean named "TTVSpecHandler" to implement ITTVDataModelHandler;
     * otherwise a ClassCastException ends start.
     */
    private ITTVDataModelHandler getAssetDataModelHandler(ApplicationContext context) {
        return (ITTVDataModelHandler)context.getBean("TTVSpecHandler");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.neptune.configuration.service.INeptuneSettingChangeListener#settingsChanged(java.util.Map)
     */
    @Override
    public void settingsChanged(Map<String, String> props) {
        // Applies the change here first, then publishes a type 2 message so other members do the
        // same; onMessage skips the copy this member receives. The props argument is not read,
        // because updateAutofillProviders fetches the settings again from the configuration
        // service.
        updateAutofillProviders();
        // The topic is found by the name it was registered under in initializeDistributedTopic.
        DistributedTopic<DistributedTitleMessage>  topic = (DistributedTopic<DistributedTitleMessage>)ServiceRegistry.
                getDefault().lookup(DISTRIBUTED_TITLE_TOPIC_NAME);
        // 2: update autofill providers
        DistributedTitleMessage msg = new DistributedTitleMessage(2);
        topic.publish(msg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.neptune.cluster.service.ITopicMessageListener#onMessage(com.ericsson.cms.neptune.cluster.service.
     * ITopicMessageWrapper)
     */
    @Override
    public void onMessage(DistributedTitleMessage msg) {
        // Dispatches messages from other members by type: 1 reloads custom fields, 2 reloads
        // autofill providers, 3 updates one content class cache entry and 4 updates one container
        // cache entry, while any other type does nothing. Types 3 and 4 are cast to their message
        // subclasses, so a sender must use the matching class.
        logger.info("ITopicMessageListener: Got message " + msg.getMessageType() + " from " + msg.getSender());

        // Local messages and messages of type 5 are not handled here
        if (hzcs.isLocalMember(msg.getSender()) || msg.getMessageType() == 5) {
            logger.info("ITopicMessageListener: Skipping local message " + msg.getMessageType() + " from " + msg.getSender());
            return;
        }

        switch (msg.getMessageType()) {
        case 1: // update custom fields
            updateCustomFields();
            break;

        case 2: // update autofill providers
            this.updateAutofillProviders();
            break;

        case 3: // update content class cache
            ContentClassMessage ccm = (ContentClassMessage)msg;
            updateContentClassCache(ccm.getContentClassId(), ccm.isDelete());
            break;

        case 4: // update container cache
            ContainerCacheMessage cm = (ContainerCacheMessage)msg;
            updateContainerCache(cm.getOperation(), cm.getContextId(), cm.getContainer());
            break;

        default:
            break;
        }
    }

    /**
     * Locally reload custom field definitions
     */
    private void updateCustomFields() {
        // Reloads every custom field group, refreshes the data type mapping with them, then
        // rebuilds the custom fields of the UI specifications from the same list. Any failure is
        // logged and swallowed, so it does not propagate out of onMessage.
        try {
            // Update the DataTypeMappingReader with the new data
            ICustomFieldManager cfm = ServiceRegistry.getDefault().lookup(ICustomFieldManager.class);
            List<com.sysavio.metadatamanager.customfield.model.CustomFieldGroup> groups = cfm.getAllGroups();
            DataTypeMappingReader dt = DataTypeMappingReader.getInstance(null, null);
            dt.refreshCustomFieldDataTypeMap(groups);

            // Update the SpecificationManager with the new custom fields
            ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
            // Converts the model groups into the map form that updateUISpecifications takes, the
            // same form initializeUISpecification supplies at startup.
            sm.updateUISpecifications(CustomFieldManager.createCustomFieldMap(groups));
        } catch (Exception ex) {
            logger.error("Update custom fields Failed: ", ex);
        }
    }

    /**
     * Locally update content class cache item for the specified id
     * @param contentClassId of the changed item
     * @param isDelete True to remove the cache item, false to cause it to reload
     */

    private void updateContentClassCache(long contentClassId, boolean isDelete) {
        // Delegates to the content class service, passing isDelete on so it either drops or
        // reloads the entry for that id.
        IContentClassService ccService = ServiceRegistry.getDefault().lookup(IContentClassService.class);
        ccService.updateContentClassCache(contentClassId, isDelete);
    }

    /**
     * The container cache is found in the registry by its name. Operation 0 adds the container
     * under the context id, 1 removes that id, and any other value leaves the cache unchanged.
     */
    private void updateContainerCache(int type, long contextId, IContainer container) {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ICacheService<IContainer> svc = (ICacheService<IContainer>)registry.lookup("Container Cache");

        // 0: container added, 1: container removed
        if (type == 0) {
            svc.add(contextId, container);
        } else if (type == 1) {
            svc.remove(contextId);
        }
    }

    /**
     * Any exception from stopping is logged, so stop still reaches its final log line.
     */
    private void stopJvmThreadMonitor() {
        try {
            jvmThreadMonitor.stop();
        } catch (Exception e) {
            logger.error("fail to stop the thread count monitor:", e);
        }
    }

    /**
     * Looked up on each call rather than kept in a field.
     */
    private IConfigurationService getConfigurationService() {
        return InjectionUtil.injectInstance(CONF_SERVICE_LOCAL_NAME, IConfigurationService.class);
    }

}
