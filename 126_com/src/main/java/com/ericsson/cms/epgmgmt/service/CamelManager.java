/*
 * Runs a single shared Apache Camel context that carries EPG guide data between this server, a
 * database server reached by FTP, and plugins for each provider and publisher. start loads the
 * configuration and creates the context if needed. It then registers a properties component and a
 * JNDI-backed ejb component, adds two fixed routes, and adds one route for each active provider
 * and publisher; stop shuts the context down and discards it. The ingest route uploads a file by
 * FTP and calls back into this bean's executeLoad and executeMerge, which run database stored
 * procedures. The export route runs the export procedures and pulls the resulting XML back by FTP.
 * Procedure failures are rethrown as typed exceptions, and the routes' onException clauses send
 * these to matching AlarmActivityLogManager methods without retry.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.exception.ExportToStagingException;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.exception.IngestException;
import com.ericsson.cms.epgmgmt.exception.MergeException;
import com.ericsson.cms.epgmgmt.exception.NormalizationRuleException;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.exception.ValidationRuleException;
import com.ericsson.cms.epgmgmt.util.ConfigProperties;
import com.ericsson.cms.epgmgmt.util.OnDemandFtpConsumer;

import java.util.List;
import java.util.Properties;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.camel.CamelContext;
import org.apache.camel.ServiceStatus;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.ejb.EjbComponent;
import org.apache.camel.component.properties.PropertiesComponent;
import org.apache.camel.component.properties.PropertiesResolver;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

/**
 * Registered as a JBoss service MBean under this object name, and started only after the named
 * configuration service; other beans reach it through ICamelManager.
 */
@Service(objectName = "EpgManager:service=com.ericsson.cms.epgmgmt.service.CamelManager")
@Depends("Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
@Local(ICamelManager.class)
public class CamelManager implements ICamelManager, CamelMbean {

    /**
     * Static, so every instance of this bean and every caller of getCamelContext see the same
     * context. It is null before the first start and again after stop, and getCamelContextStatus
     * reports that as Stopped.
     */
    private static CamelContext camelContext;

    private static final Log logger = LogFactory.getLog(CamelManager.class);

    // ftp to put file from webgui to epgmanager
    public static final String FTP_TO_DATABASE_DIRECT_ENDPOINT_URI = "direct:ftpToDatabase";

    // ftp for consuming xml files exported from database contains merged data to file system
    public static final String FTP_FROM_DATABASE_DIRECT_ENDPOINT_URI = "direct:ftpFromDatabase";

    /*
     * This is the route definition for placing files on DB server.
     */

    public static final String FTP_TO_DATABASE_URI = "ftp://{{username}}@dbserver:{{port}}/public/epgmanager?password={{password}}&fileName=Guidedata.xml&separator=UNIX&passiveMode=true";
    /**
     * This is the download side of the export: a passive-mode FTP fetch of GuideDataOut.xml from
     * the outbox, where delete=true removes the remote file once it has been fetched.
     */
    public static final String FTP_FROM_DATABASE_URI = "ftp://{{username}}@dbserver:{{port}}//public/epgmanageroutbox?password={{password}}&fileName=GuideDataOut.xml&separator=UNIX&passiveMode=true&delete=true";

    /**
     * Route steps that call back into this same bean through its local JNDI name; each can be
     * overridden by the property under the matching *_URI_KEY.
     */
    private static final String INGEST_URI = "ejb:cms/CamelManager/local?method=executeLoad"; // executeLoad()
    private static final String MERGE_URI = "ejb:cms/CamelManager/local?method=executeMerge"; // executeMerge()
    private static final String EXPORT_TO_STG_URI = "ejb:cms/CamelManager/local?method=executeExportToStaging"; // executeExportToStaging()
    private static final String EXPORT_TO_XML_URI = "ejb:cms/CamelManager/local?method=executeExportToXML"; // executeExportToXML()

    // error handlers are java method calls
    private static final String INGEST_ERROR_HANDLER_URI = "ejb:cms/AlarmActivityLogManager/local?method=createIngestErrorLog(*)"; // executeLoad()
    private static final String MERGE_ERROR_HANDLER_URI = "ejb:cms/AlarmActivityLogManager/local?method=createMergeErrorLog(*)"; // executeMerge()
    private static final String PLUGINFRAMEWORK_ERROR_HANDLER_URI = "ejb:cms/AlarmActivityLogManager/local?method=createPluginFrameworkErrorLog(*)"; // provider or publisher plugin failure
    private static final String EXPORT_TO_STG_ERROR_HANDLER_URI = "ejb:cms/AlarmActivityLogManager/local?method=createExportToStagingErrorLog(*)"; // executeExportToStaging()
    private static final String EXPORT_TO_XML_ERROR_HANDLER_URI = "ejb:cms/AlarmActivityLogManager/local?method=createExportToXMLErrorLog(*)"; // executeExportToXML()
    private static final String WORKFLOW_ERROR_HANDLER_URI = "ejb:cms/AlarmActivityLogManager/local?method=createWorkflowErrorLog(*)"; // any exception thrown by workflow will land here

    /**
     * Unlike the handlers above, these two are used as written, with no property key to override
     * them.
     */
    private static final String VALIDATION_ERROR_HANDLER_URI = "ejb:cms/AlarmActivityLogManager/local?method=createValidationErrorLog(*)";
    private static final String NORMALIZATION_ERROR_HANDLER_URI = "ejb:cms/AlarmActivityLogManager/local?method=createNormalizationErrorLog(*)";

    /**
     * ${header.PROVIDER_ID} is evaluated for each exchange, while {{workfolder}} is filled once
     * when the route is configured. With workfolder /data and header PROVIDER_ID 42, the plugin's
     * second argument is /data/providerpluginoutbox/42.xml.
     */
    private static final String PROVIDER_PLUGIN_URI = "ejb:cms/EPGPluginManager/local?method=executePluginForProvider(*,{{workfolder}}/providerpluginoutbox/${header.PROVIDER_ID}.xml)";
    private static final String PUBLISHER_PLUGIN_URI = "ejb:cms/EPGPluginManager/local?method=executePluginForPublisher(*,{{workfolder}}/publisherpluginoutbox/${header.PUBLISHER_ID}.xml)";
    /**
     * The rule steps take the provider or publisher id from the exchange header, so the header set
     * by the sender decides whose rules run.
     */
    private static final String NORMALIZATION_RULES_FOR_PROVIDER_URI = "ejb:cms/EPGRulesNormalizer/local?method=applyProviderNormalizationRules(${header.PROVIDER_ID})";
    private static final String VALIDATION_RULES_FOR_PROVIDER_URI = "ejb:cms/EPGRulesValidator/local?method=applyValidationRules(${header.PROVIDER_ID})";
    private static final String NORMALIZATION_RULES_FOR_PUBLISHER_URI = "ejb:cms/EPGRulesNormalizer/local?method=applyPublisherNormalizationRules(${header.PUBLISHER_ID})";

    /**
     * Each key is passed to ConfigProperties.getPropertyValue, with the matching URI constant as
     * the default value.
     */
    private static final String FTP_TO_DATABASE_URI_KEY = "FTP_TO_DATABASE_URI";
    private static final String FTP_FROM_DATABASE_URI_KEY = "FTP_FROM_DATABASE_URI";
    private static final String INGEST_URI_KEY = "INGEST_URI";
    private static final String MERGE_URI_KEY = "MERGE_URI";
    private static final String PROVIDER_PLUGIN_URI_KEY = "PROVIDER_PLUGIN_URI";
    private static final String PUBLISHER_PLUGIN_URI_KEY = "PUBLISHER_PLUGIN_URI";
    private static final String EXPORT_TO_STG_URI_KEY = "EXPORT_TO_STG_URI";
    private static final String EXPORT_TO_XML_URI_KEY = "EXPORT_TO_XML_URI";

    /**
     * Keys for the error-handler URIs, looked up the same way for the onException targets.
     */
    private static final String INGEST_ERROR_HANDLER_URI_KEY = "INGEST_ERROR_HANDLER_URI";
    private static final String MERGE_ERROR_HANDLER_URI_KEY = "MERGE_ERROR_HANDLER_URI";
    private static final String EXPORT_TO_STG_ERROR_HANDLER_URI_KEY = "EXPORT_TO_STG_ERROR_HANDLER_URI";
    private static final String EXPORT_TO_XML_ERROR_HANDLER_URI_KEY = "EXPORT_TO_XML_ERROR_HANDLER_URI";
    private static final String PLUGINFRAMEWORK_ERROR_HANDLER_URI_KEY = "PLUGINFRAMEWORK_ERROR_HANDLER_URI";
    private static final String WORKFLOW_ERROR_HANDLER_URI_KEY = "WORKFLOW_ERROR_HANDLER_URI";

    /**
     * Transaction-scoped persistence context on which the execute* methods run their native
     * stored-procedure calls.
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /**
     * Supply the provider and publisher lists that start turns into routes.
     */
    @EJB
    IProviderManager providerManager;

    @EJB
    IPublisherManager publisherManager;

    /**
     * Order matters here. The properties and ejb components are registered before routes are
     * added, because the route builder resolves placeholders through the properties component and
     * the ejb endpoints need the JNDI context. The context is started before the provider and
     * publisher routes are added, so those routes start as they are added. A call while the
     * context is Started or Starting only logs and returns, but ConfigProperties.init still runs
     * first.
     */
    @Override
    public void start() throws Exception {
        try {
            logger.info(" Starting Camel for EPG Manager...");

            // get config properties
            ConfigProperties.init();

            if (isCamelRunning()) {
                logger.error(" Attempt to restart Camel when its already running!");
                return;
            } else {
                // A non-null context that is not running, for example one passed to
                // setCamelContext, is reused rather than replaced.
                if (camelContext == null) {
                    logger.debug(" Creating default camelContext ");
                    camelContext = new DefaultCamelContext();
                    camelContext.disableJMX();// no need for Camel JMX
                }

                initializePropertyComponent();

                intializeEjbContext();

                addFtpToDatabaseRoute();

                camelContext.start();
                startAllProviderRoutes();
                startAllPublisherRoutes();
            }
        } finally {

            // Runs on the early return and when an exception is thrown, so the resulting status is
            // logged in every case.
            logger.info(" Camel is " + getCamelContextStatus());

        }
    }

    @Override
    public CamelContext getCamelContext() {
        return camelContext;
    }

    /**
     * Replaces the static context that all callers share; start reuses it if it is not already
     * running.
     */
    @Override
    public void setCamelContext(CamelContext camelContext) {
        CamelManager.camelContext = camelContext;
    }

    /**
     * Must run after ConfigProperties.init, because the resolver returns that configuration
     * whenever it is asked, and the route builder calls parseUri while addRoutes is running.
     */
    private final void initializePropertyComponent() {

        // Camel properties component used to resolve {{...}} placeholders in endpoint URIs.
        PropertiesComponent pc = new PropertiesComponent();
        // the resolver always hands back the already loaded config properties
        pc.setPropertiesResolver(new PropertiesResolver() {
            @Override
            public Properties resolveProperties(CamelContext context, String... uri) throws Exception {
                return ConfigProperties.getConfigPropertyFile();
            }
        });
        // Since configProperties is already loaded, set location as blank.
        pc.setLocation("");
        camelContext.addComponent("properties", pc);

    }

    /**
     * Camel calls configure while addRoutes runs, so the properties component must already be on
     * the context. configure reads the configured URIs, resolves their placeholders, declares the
     * exception handlers and defines the ingest and export routes.
     */
    private final void addFtpToDatabaseRoute() throws Exception {

        camelContext.addRoutes(new RouteBuilder() {
            public void configure() throws Exception {

                String ftpFromDatabaseUri = ConfigProperties
                        .getPropertyValue(FTP_FROM_DATABASE_URI_KEY,
                                "ftp://{{username}}@dbserver:{{port}}//public/epgmanageroutbox?password={{password}}&fileName=GuideDataOut.xml&separator=UNIX&passiveMode=true&delete=true");
                String providerPluginUri = ConfigProperties.getPropertyValue(PROVIDER_PLUGIN_URI_KEY,
                        "ejb:cms/EPGPluginManager/local?method=executePluginForProvider(*,{{workfolder}}/providerpluginoutbox/${header.PROVIDER_ID}.xml)");
                String publisherPluginUri = ConfigProperties.getPropertyValue(PUBLISHER_PLUGIN_URI_KEY,
                        "ejb:cms/EPGPluginManager/local?method=executePluginForPublisher(*,{{workfolder}}/publisherpluginoutbox/${header.PUBLISHER_ID}.xml)");

                // Fetched from the context rather than built anew, so the custom resolver
                // registered in initializePropertyComponent is the one used.
                PropertiesComponent pc = (PropertiesComponent) CamelManager.this.getCamelContext().getComponent("properties");

                // parseUri substitutes the {{...}} placeholders now. The download URI is handed to
                // OnDemandFtpConsumer as a plain string rather than through to(), so it arrives
                // fully resolved.
                ftpFromDatabaseUri = pc.parseUri(ftpFromDatabaseUri);
                providerPluginUri = pc.parseUri(providerPluginUri);
                publisherPluginUri = pc.parseUri(publisherPluginUri);

                // define on exceptions
                onException(PluginFrameworkException.class).maximumRedeliveries(0).to(
                        ConfigProperties.getPropertyValue(PLUGINFRAMEWORK_ERROR_HANDLER_URI_KEY,
                                PLUGINFRAMEWORK_ERROR_HANDLER_URI)); // if plugin fails no need to retry

                // Camel matches each failure to the clause with the closest exception type, so
                // these specific clauses take precedence over the Exception.class catch-all. Each
                // sends the failed exchange once to its handler EJB, with no redelivery; clauses
                // declared in this builder cover the two routes defined below.
                onException(IngestException.class).maximumRedeliveries(0).to(
                        ConfigProperties.getPropertyValue(INGEST_ERROR_HANDLER_URI_KEY, INGEST_ERROR_HANDLER_URI)); // if ingest fails no need to retry

                onException(MergeException.class).maximumRedeliveries(0).to(
                        ConfigProperties.getPropertyValue(MERGE_ERROR_HANDLER_URI_KEY, MERGE_ERROR_HANDLER_URI)); // if merge fails no need to retry

                onException(ExportToStagingException.class).maximumRedeliveries(0).to(
                        ConfigProperties
                                .getPropertyValue(EXPORT_TO_STG_ERROR_HANDLER_URI_KEY, EXPORT_TO_STG_ERROR_HANDLER_URI)); // if export to staging fails no need to retry

                onException(ExportToXMLException.class).maximumRedeliveries(0).to(
                        ConfigProperties
                                .getPropertyValue(EXPORT_TO_XML_ERROR_HANDLER_URI_KEY, EXPORT_TO_XML_ERROR_HANDLER_URI)); // if export to XML fails no need to retry

                onException(NormalizationRuleException.class).maximumRedeliveries(0).to(NORMALIZATION_ERROR_HANDLER_URI); // if normalization fails no need to retry

                onException(ValidationRuleException.class).maximumRedeliveries(0).to(VALIDATION_ERROR_HANDLER_URI); // if validation fails no need to retry

                // Catch-all for exceptions with no closer clause. The ingest route that follows
                // handles one exchange at a time on a single-thread pool. Unless header IS_ETV is
                // true (an absent header counts as not true), the provider plugin runs first; then
                // the file is uploaded by FTP, loaded, merged, validated, normalized and merged
                // again.
                onException(Exception.class).maximumRedeliveries(0).to(
                        ConfigProperties.getPropertyValue(WORKFLOW_ERROR_HANDLER_URI_KEY, WORKFLOW_ERROR_HANDLER_URI)); // any other exception not defined will land here

                // Workflow for getting the uploaded xml to dbserver
                from(FTP_TO_DATABASE_DIRECT_ENDPOINT_URI).routeId("FTPPUT_AND_INGEST").startupOrder(0).threads(1, 1).choice().when(
                        simple("${in.header.IS_ETV} != true")).to(providerPluginUri).end()
                        .to(ConfigProperties.getPropertyValue(FTP_TO_DATABASE_URI_KEY, FTP_TO_DATABASE_URI))
                        .to(ConfigProperties.getPropertyValue(INGEST_URI_KEY, INGEST_URI))
                        .to(ConfigProperties.getPropertyValue(MERGE_URI_KEY, MERGE_URI))
                        .to(VALIDATION_RULES_FOR_PROVIDER_URI) // applying validation rules
                        .to(NORMALIZATION_RULES_FOR_PROVIDER_URI) // applying normalization rule for provider
                        .to(ConfigProperties.getPropertyValue(MERGE_URI_KEY, MERGE_URI)); // merging again after the rules

                // workflow for pulling the merged files from "database server" to "ftp dir of our choice" of this CMS server
                String localWorkDirectory = ConfigProperties.getPropertyValue("workfolder");
                // Without a workfolder property the download URI gets no localWorkDirectory
                // option; the problem is only logged, and route setup continues.
                if (localWorkDirectory == null) {
                    logger.fatal("Local temp folder to store exported XMLs from database not defined in config file");
                } else {
                    logger.trace("Setting local folder for exported file to " + localWorkDirectory);
                    // Example: workfolder /data with file.separator / appends
                    // &localWorkDirectory=/data/ftpfromdatabase to the download URI.
                    ftpFromDatabaseUri = ftpFromDatabaseUri + "&localWorkDirectory=" + localWorkDirectory
                            + System.getProperty("file.separator") + "ftpfromdatabase";
                }

                // Starts after the ingest route (startupOrder 1 against 0). It exports to staging,
                // applies publisher normalization and writes the XML. It then fetches the file
                // through OnDemandFtpConsumer with the resolved download URI, and runs the
                // publisher plugin unless IS_ETV is true.
                from(FTP_FROM_DATABASE_DIRECT_ENDPOINT_URI).routeId("EXPORT_AND_FTPGET").startupOrder(1)
                        .to(ConfigProperties.getPropertyValue(EXPORT_TO_STG_URI_KEY, EXPORT_TO_STG_URI))
                        .to(NORMALIZATION_RULES_FOR_PUBLISHER_URI) // applying normalization rule for publisher
                        .to(ConfigProperties.getPropertyValue(EXPORT_TO_XML_URI_KEY, EXPORT_TO_XML_URI)).process(
                                new OnDemandFtpConsumer(camelContext, ftpFromDatabaseUri)).choice().when(
                                simple("${in.header.IS_ETV} != true")).to(publisherPluginUri).end();

            }
        });
    }

    /**
     * Gives Camel's ejb component a JNDI InitialContext so that ejb: URIs such as
     * cms/CamelManager/local can be looked up; a failure here is only logged, and start carries
     * on.
     */
    private final void intializeEjbContext() {
        try {
            logger.debug(" Intializing Ejb context for Camel");
            // the ejb component looks up the local EJBs through a JNDI initial context
            EjbComponent ejb = camelContext.getComponent("ejb", EjbComponent.class);
            InitialContext context = new InitialContext();
            ejb.setContext(context);
        } catch (Exception e) {
            logger.error(" Failed to initialize Ejb Context for Camel " + e.getMessage());
        }
    }

    /**
     * Stopping also discards the context, so the next start builds a new one with freshly added
     * routes. With no context, or a context already Stopped, it only logs; any exception from
     * stopping is logged and not rethrown.
     */
    @Override
    public void stop() {
        try {
            logger.info(" Stopping Camel for EPG Manager...");

            if (camelContext == null) {
                logger.error("Camelcontext is null");
            } else if (camelContext.getStatus().equals(ServiceStatus.Stopped)) {
                logger.error("Camelcontext is not running");
            } else {

                camelContext.stop();
                camelContext = null;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            logger.info(" Camel is " + getCamelContextStatus());
        }
    }

    /**
     * Starting counts as running, so start called during startup returns early instead of setting
     * everything up again.
     */
    @Override
    public boolean isCamelRunning() {
        if (getCamelContextStatus().equals(ServiceStatus.Started) || getCamelContextStatus().equals(ServiceStatus.Starting)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inactive providers get no route. Any failure, including one from the route builder or from a
     * null context before start, is logged and swallowed, so the caller is not told that creation
     * failed.
     */
    @Override
    public void createProviderRoute(Provider p) {

        try {
            if (!p.isActive()) {
                logger.info(" Provider " + p.getName() + " is not active..skipping route creation");
                return;
            }
            ProviderRouteBuilder providerRouteBuilder = new ProviderRouteBuilder(p);
            camelContext.addRoutes(providerRouteBuilder);

            logger.trace(" Created route for provider " + p.getName());
        } catch (Exception e) {
            logger.error("Unable to create route for provider " + p.getName() + " " + e.getMessage());
        }
    }

    /**
     * The route id comes from ProviderRouteBuilder.getRouteName, which ties removal to the builder
     * that created the route, and a missing route only logs. The route is stopped first because
     * Camel removes only stopped routes.
     */
    @Override
    public void removeProviderRoute(Provider p) {
        try {
            String routeId = ProviderRouteBuilder.getRouteName(p);
            if (camelContext.getRoute(routeId) == null) {
                logger.info(" Route for provider " + p.getName() + " not found.");
                return;
            }

            camelContext.stopRoute(routeId);
            camelContext.removeRoute(routeId);
        } catch (Exception e) {
            logger.error("Unable to stop route for provider " + p.getName() + " " + e.getMessage());
        }
    }

    /**
     * Treats a missing context as Stopped, so callers need no null check.
     */
    private final ServiceStatus getCamelContextStatus() {
        if (camelContext == null) {
            return ServiceStatus.Stopped;
        }
        return camelContext.getStatus();
    }

    /**
     * The catch stops one failing provider from aborting the loop for the rest, in addition to
     * createProviderRoute's own catch.
     */
    private void startAllProviderRoutes() {
        logger.debug("starting all Provider routes");
        List<Provider> providers = providerManager.getProviders();

        for (Provider provider : providers) {

            try {
                createProviderRoute(provider);
            } catch (Exception e) {

                logger.error("Failed to start route for provider: " + provider.getName() + " due to " + e.getMessage());
            }

        }

    }

    /**
     * Same rules as createProviderRoute, applied to a publisher.
     */
    @Override
    public void createPublisherRoute(Publisher p) {

        try {
            if (!p.isActive()) {
                logger.info(" Publisher " + p.getName() + " is not active..skipping route creation");
                return;
            }
            PublisherRouteBuilder publisherRouteBuilder = new PublisherRouteBuilder(p);
            camelContext.addRoutes(publisherRouteBuilder);

            logger.trace(" Created route for publisher " + p.getName());
        } catch (Exception e) {
            logger.error("Unable to create route for publisher " + p.getName() + " " + e.getMessage());
        }
    }

    /**
     * Mirrors removeProviderRoute, with the id taken from PublisherRouteBuilder.getRouteName.
     */
    @Override
    public void removePublisherRoute(Publisher p) {
        try {
            String routeId = PublisherRouteBuilder.getRouteName(p);
            if (camelContext.getRoute(routeId) == null) {
                logger.info(" Route for publisher " + p.getName() + " not found.");
                return;
            }

            camelContext.stopRoute(routeId);
            camelContext.removeRoute(routeId);
        } catch (Exception e) {
            logger.error("Unable to stop route for publisher " + p.getName() + " " + e.getMessage());
        }
    }

    /**
     * Same loop as startAllProviderRoutes, over the publisher list.
     */
    private void startAllPublisherRoutes() {

        logger.debug("starting all Publisher routes");
        List<Publisher> publishers = publisherManager.getPublishers();

        for (Publisher publisher : publishers) {

            try {
                createPublisherRoute(publisher);
            } catch (Exception e) {
                logger.error("Failed to start route for publisher: " + publisher.getName() + " due to " + e.getMessage());
            }

        }

    }

    /**
     * Called by the ingest route through INGEST_URI. It runs the load procedure as an anonymous
     * PL/SQL block in the current transaction. Any failure becomes an IngestException, which the
     * route sends to the ingest error handler, and the original message is only logged. As this
     * method declares no throws clause, IngestException must be unchecked.
     */
    @Override
    public void executeLoad() {
        try {
            logger.info("Executing EPGMERGE.LOADTSTV()");
            Query query = entityManager.createNativeQuery("BEGIN EPGMERGE.LOADTSTV(); END;");
            query.executeUpdate();
        } catch (Exception e) {
            logger.error("EPGMERGE.LOADTSTV() failed " + e.getMessage());
            throw new IngestException("Failed to load EPG data to staging tables");
        }
    }

    /**
     * Called twice by the ingest route, before and after the rule steps; failures become a
     * MergeException, which is unchecked for the same reason as IngestException.
     */
    @Override
    public void executeMerge() {
        try {
            logger.info("Executing EPGMERGE.MERGETSTV()");
            Query query = entityManager.createNativeQuery("BEGIN EPGMERGE.MERGETSTV(); END;");
            query.executeUpdate();
        } catch (Exception e) {
            logger.error("EPGMERGE.MERGETSTV() failed " + e.getMessage());
            throw new MergeException("Failed to merge EPG data to production tables");
        }
    }

    /**
     * First step of the export route. Failures are logged with their cause and rethrown as
     * ExportToStagingException for the staging error handler.
     */
    @Override
    public void executeExportToStaging() throws ExportToStagingException {
        try {
            logger.info("Executing EPGEXPORT.EXPORTEPGDATA()");
            Query query = entityManager.createNativeQuery("BEGIN EPGEXPORT.EXPORTEPGDATA(); END;");
            query.executeUpdate();
        } catch (Exception e) {
            logger.error("EPGEXPORT.EXPORTEPGDATA() failed " + e.getMessage() + " " + e.getCause());
            throw new ExportToStagingException("Failed to export EPG data to staging tables");
        }
    }

    /**
     * Runs the procedure that comes just before the FTP fetch in the export route; failures become
     * an ExportToXMLException for the XML error handler.
     */
    @Override
    public void executeExportToXML() throws ExportToXMLException {
        try {
            logger.info("Executing EPGEXPORT.CREATEXML()");
            Query query = entityManager.createNativeQuery("BEGIN EPGEXPORT.CREATEXML(); END;");
            query.executeUpdate();
        } catch (Exception e) {
            logger.error("EPGEXPORT.CREATEXML() failed " + e.getMessage());
            throw new ExportToXMLException("Failed to export EPG data to XML");
        }
    }

}
