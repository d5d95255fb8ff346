/*
 * Manages the life cycle of one Camel context for EPG ingest and export work. start() checks the
 * license and running state, swaps in the custom ftp, sftp, ftps and properties components, gives
 * the ejb component a fresh JNDI context, adds the fixed ingest and export routes, and blocks
 * until the context reports it has started. Per-task and enhance routes are then added through the
 * route factory and removed by route id. Removing an ingest route disconnects its FTP-family
 * consumer and empties the task's work folder, while removing an export route stops the matching
 * endpoint's transfers. Every method works on the injected context, so the setters must run before
 * start().
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.authorization.EPGLicenseUtils;
import com.ericsson.cms.epgmgmt.camel.FtpComponentExt;
import com.ericsson.cms.epgmgmt.camel.FtpConsumerExt;
import com.ericsson.cms.epgmgmt.camel.FtpEndpointExt;
import com.ericsson.cms.epgmgmt.camel.FtpsComponentExt;
import com.ericsson.cms.epgmgmt.camel.FtpsConsumerExt;
import com.ericsson.cms.epgmgmt.camel.FtpsEndpointExt;
import com.ericsson.cms.epgmgmt.camel.SFtpComponentExt;
import com.ericsson.cms.epgmgmt.camel.route.ExportRoute;
import com.ericsson.cms.epgmgmt.camel.route.IngestRoute;
import com.ericsson.cms.epgmgmt.camel.routebuilder.RouteFactory;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.util.ExportTaskUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;

import org.apache.camel.CamelContext;
import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.Route;
import org.apache.camel.ServiceStatus;
import org.apache.camel.StartupListener;
import org.apache.camel.component.ejb.EjbComponent;
import org.apache.camel.component.file.remote.SftpConsumer;
import org.apache.camel.component.file.remote.SftpEndpoint;
import org.apache.camel.component.properties.PropertiesComponent;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Provides methods to handle life cycle management of camel routes in the context of EPG Manager.
 * 
 */
public class CamelManager implements ICamelManager, LifeCycle {
    private static Logger logger = LoggerFactory.getLogger(CamelManager.class);

    /**
     * Set by injection; getCamelContextStatus() and stop() tolerate null here, while the other
     * methods expect it to be set.
     */
    private CamelContext camelContext;

    public static final String FTP_CONNECT_FAIL_PROP = "ftp_connect_fail";
    public static final String RETRY_CURRENT_JOB_KEY = "retry_current_job";
    public static final String FTP_TO_DATABASE_DIRECT_ENDPOINT_URI = "direct:ftpToDatabase";

    /**
     * The "validator:" scheme selects Camel's validator component, which checks messages against
     * the named schema file.
     */
    public static final String VALIDATION_URI = "validator:" + "ETV_EPG.xsd";

    /**
     * Fixed routes registered once in start(), unlike the per-task routes produced by
     * routeFactory.
     */
    private IngestRoute ftpIngestRoute;
    private ExportRoute exportRoute;

    private PropertiesComponent propertiesComponent;
    private RouteFactory routeFactory;
    private ConfigPropertiesService configPropertiesService;

    /**
     * Registered in start() under the standard ftp, sftp and ftps names, replacing Camel's
     * defaults; the removal helpers below check for the FtpConsumerExt, FtpsConsumerExt and
     * FtpEndpointExt types.
     */
    private FtpComponentExt ftpComponentExt;
    private SFtpComponentExt sftpComponentExt;
    private FtpsComponentExt ftpsComponentExt;

    /**
     * Called from start() before the context is started, so both routes start together with the
     * context.
     */
    private void addFtpToDatabaseRoute() throws Exception {
        camelContext.addRoutes(ftpIngestRoute);
        camelContext.addRoutes(exportRoute);
    }

    /**
     * Any failure is logged and swallowed, so start() goes on even if the ejb component lacks a
     * JNDI context.
     */
    private void intializeEjbContext() {
        try {
            logger.debug(" Intializing Ejb context for Camel");
            // reinitialize the ejb component with a fresh initial context
            EjbComponent ejb = camelContext.getComponent("ejb", EjbComponent.class);
            InitialContext context = new InitialContext();
            ejb.setContext(context);
        } catch (final Exception e) {
            logger.error(" Failed to initialize Ejb Context for Camel ", e);
        }
    }

    /**
     * True while Started or Starting; because a null context counts as Stopped, this is false
     * before injection.
     */
    @Override
    public boolean isCamelRunning() {
        return getCamelContextStatus().equals(ServiceStatus.Started) || getCamelContextStatus().equals(ServiceStatus.Starting);
    }

    @Override
    public void createTaskRoute(final IJob job) throws Exception {
        // forceMkdir creates missing parents and does nothing if the folder exists; if it throws
        // an IOException, the route is never added.
        FileUtils.forceMkdir(new File(configPropertiesService.getFtpTempFolderFromDatabase()));
        camelContext.addRoutes(this.routeFactory.createTaskJobRoute(job));
    }

    @Override
    public void removeTaskRoute(final Task task) throws Exception {
        // A task type that is neither ingest nor export is ignored without error.
        if (TaskTypeEnum.isIngest(task.getType())) {
            removeIngestRoute(task);
        } else if (TaskTypeEnum.isExport(task.getType())) {
            removeExportRoute(task);
        }

    }

    @Override
    public void createEnhanceRoute(IJob job) throws Exception {
        // Enhance routes carry their own id (see getEnhanceRouteId), so they can sit beside the
        // task's main route.
        camelContext.addRoutes(this.routeFactory.createEnhanceTaskJobRoute(job));
    }

    @Override
    public void removeEnhanceRoute(Task task) throws Exception {
        // A missing route is only logged, so repeated removal does no harm; otherwise the route is
        // stopped with a 2-second non-graceful timeout and removed, with no FTP cleanup.
        String routeId = RouteBuilderUtils.getEnhanceRouteId(task);
        Route route = camelContext.getRoute(routeId);
        if (route == null) {
            logger.info(String.format("try to remove Enhance route, but Route for task %s not found.", task.getName()));
            return;
        }
        stopRoute(routeId, 2, false);
    }

    /**
     * Empties the task's ingest work folder but keeps the folder itself; a folder that does not
     * exist is skipped.
     */
    private void cleanProviderWorkFolder(Task task) throws IOException {
        String folder = configPropertiesService.getWorkFolderForIngestTask(task);
        File workFolder = new File(folder);
        if (workFolder.exists()) {
            FileUtils.cleanDirectory(workFolder);
        }
    }

    private void removeIngestRoute(final Task task) throws Exception {
        String routeId = RouteBuilderUtils.getRouteId(task);
        Route route = camelContext.getRoute(routeId);
        if (route == null) {
            logger.info(String.format("try to remove route, but Route for task %s not found.", task.getName()));
            return;
        }

        // The consumer is disconnected before the stop, and the work folder is cleared after
        // stopRoute returns even if it reported failure, since stopRoute signals failure by a
        // false result, not an exception.
        forceCloseRunningFtpConsumer(route.getConsumer());
        stopRoute(routeId, 2, false);
        this.cleanProviderWorkFolder(task);
    }

    /**
     * Here the order is the reverse of ingest: the route is stopped first and the producer side is
     * closed afterwards through the task's endpoint.
     */
    private void removeExportRoute(final Task task) throws Exception {
        String routeId = RouteBuilderUtils.getRouteId(task);
        if (camelContext.getRoute(routeId) == null) {
            logger.info(String.format("try to remove route, but Route for task %s not found.", task.getName()));
            return;
        }

        stopRoute(routeId, 2, false);
        forceCloseRunningFtpProducer(task);
    }

    private ServiceStatus getCamelContextStatus() {
        return this.camelContext == null ? ServiceStatus.Stopped : this.camelContext.getStatus();
    }

    private boolean stopRoute(final String routeId, final int timeout, boolean gracefulclose) throws Exception {
        // Timeout is in seconds; because && short-circuits, removeRoute is called only when the
        // stop succeeded. Both kinds of failure give the same log line and a false result, which
        // the callers here ignore.
        boolean success = this.camelContext.stopRoute(routeId, timeout, TimeUnit.SECONDS, gracefulclose);
        success = success && this.camelContext.removeRoute(routeId);
        if (!success) {
            logger.info(String.format("Unable to remove route for %s", routeId));
        }

        return success;
    }

    /**
     * Only the FTP, FTPS and SFTP consumer types are handled; any other consumer, including null,
     * is left alone.
     */
    private void forceCloseRunningFtpConsumer(final Consumer service) {
        if (service instanceof FtpConsumerExt) {
            FtpConsumerExt ftpConsumer = (FtpConsumerExt) service;
            ftpConsumer.forceDisconnect();
        } else if (service instanceof FtpsConsumerExt) {
            FtpsConsumerExt ftpsConsumer = (FtpsConsumerExt) service;
            ftpsConsumer.forceDisconnect();
        } else if (service instanceof SftpConsumer) {
            // SFTP has no forceDisconnect here, so the whole consumer is stopped and a failure is
            // only logged.
            SftpConsumer sftpConsumer = (SftpConsumer) service;
            try {
                sftpConsumer.stop();
            } catch (Exception e) {
                logger.error("Ingest Process Stoping SFTP failed: ", e);
            }
        }
    }

    private void forceCloseRunningFtpProducer(final Task task) {

        // Endpoints that are not regular are skipped before any endpoint lookup.
        if (!task.getEndpoint().isRegularEndpoint()) {
            return;
        }
 
        // FTP and FTPS endpoints stop only the operations tagged with this task's route id, while
        // an SFTP endpoint is stopped as a whole.
        Endpoint endpoint = camelContext.getEndpoint(ExportTaskUtil.getEndpointUri(task.getEndpoint()));
        if (endpoint instanceof FtpEndpointExt) {
            FtpEndpointExt ep = (FtpEndpointExt) endpoint;
            String routeName = RouteBuilderUtils.getRouteId(task);
            ep.stopFtpOperations(routeName);

        } else if (endpoint instanceof FtpsEndpointExt) {
            FtpsEndpointExt ep = (FtpsEndpointExt) endpoint;
            String routeName = RouteBuilderUtils.getRouteId(task);
            ep.stopFtpsOperations(routeName);

        } else if(endpoint instanceof SftpEndpoint){
            try{
                SftpEndpoint ep = (SftpEndpoint) endpoint;
                ep.stop();
            } catch (Exception e) {
                logger.error("Export Process Stoping SFTP failed: ", e);
            }
        }
    }

    @Override
    public void start() throws Exception {
        // Returns quietly when unlicensed or already running, so repeated calls do nothing.
        if (!EPGLicenseUtils.isLicensed()) {
            logger.info(" EPG Manager is not licensed.");
            return;
        }

        if (isCamelRunning()) {
            logger.error(" Attempt to restart Camel when its already running!");
            return;
        }

        logger.info(" Starting Camel for EPG Manager...");
        logger.debug(" Creating default camelContext ");

        // On shutdown each route gets 5 seconds, after which shutdownNowOnTimeout forces it down.
        camelContext.getShutdownStrategy().setShutdownNowOnTimeout(true);
        camelContext.getShutdownStrategy().setTimeout(5);
        camelContext.getShutdownStrategy().setTimeUnit(TimeUnit.SECONDS);

        // Each default is removed before its replacement is added under the same name, because
        // Camel's addComponent rejects a name already in use.
        camelContext.removeComponent("ftp");
        camelContext.addComponent("ftp", ftpComponentExt);

        camelContext.removeComponent("sftp");
        camelContext.addComponent("sftp", sftpComponentExt);

        camelContext.removeComponent("properties");
        camelContext.addComponent("properties", propertiesComponent);

        camelContext.removeComponent("ftps");
        camelContext.addComponent("ftps", ftpsComponentExt);


        // The ejb context and fixed routes are set up before startup so they are live as soon as
        // the context starts.
        intializeEjbContext();
        addFtpToDatabaseRoute();

        // Camel applies this setting only before the context starts, so it must precede
        // forceSyncCamelStartup.
        camelContext.disableJMX();

        // this is a synchronous operation, so the camelContext is in started state at the end of this method
        forceSyncCamelStartup(camelContext);

        logger.info("Finished the startup process of Camel Manager");
    }

    @Override
    public void stop() throws Exception {
        logger.info(" Stopping Camel for EPG Manager...");

        if (camelContext == null) {
            logger.error("Camelcontext is null");
            return;
        }

        if (camelContext.getStatus().equals(ServiceStatus.Stopped)) {
            logger.error("Camelcontext is not running");
            return;
        }

        // Each route gets a 5-second non-graceful stop before the context itself stops; the routes
        // stay registered.
        List<Route> routes = camelContext.getRoutes();
        for (Route route : routes) {
            camelContext.stopRoute(route.getId(), 5, TimeUnit.SECONDS, false);
        }

        camelContext.stop();
    }

    /**
     * The listener is added after start(); Camel calls a listener added to an already started
     * context at once with alreadyStarted true, so the latch still counts down. await() has no
     * timeout, so this waits until the listener fires.
     */
    private void forceSyncCamelStartup(CamelContext context) throws Exception {
        // this is a synchronous operation, so the camelContext is in started state at the end of the following method.
        final CountDownLatch startupCountDownLatch = new CountDownLatch(1);
        context.start();
        context.addStartupListener(new StartupListener() {

            @Override
            public void onCamelContextStarted(CamelContext context, boolean alreadyStarted) throws Exception {
                startupCountDownLatch.countDown();
            }
        });

        startupCountDownLatch.await();
    }

    @Override
    public CamelContext getCamelContext() {
        return camelContext;
    }

    @Autowired
    public void setCamelContext(CamelContext camelContext) {
        this.camelContext = camelContext;
    }

    @Autowired
    public void setExportRoute(ExportRoute exportRoute) {
        this.exportRoute = exportRoute;
    }

    @Autowired
    public void setFtpIngestRoute(IngestRoute ftpIngestRoute) {
        this.ftpIngestRoute = ftpIngestRoute;
    }

    /**
     * Unlike the other setters this one is not autowired, so the properties component must be
     * wired explicitly before start().
     */
    public void setPropertiesComponent(PropertiesComponent propertiesComponent) {
        this.propertiesComponent = propertiesComponent;
    }

    @Autowired
    public void setRouteFactory(RouteFactory routeFactory) {
        this.routeFactory = routeFactory;
    }

    @Autowired
    public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
        this.configPropertiesService = configPropertiesService;
    }

    @Autowired
    public void setFtpComponentExt(FtpComponentExt ftpComponentExt) {
        this.ftpComponentExt = ftpComponentExt;
    }

    @Autowired
    public void setSftpComponentExt(SFtpComponentExt sftpComponentExt) {
        this.sftpComponentExt = sftpComponentExt;
    }

    @Autowired
    public void setFtpsComponentExt(FtpsComponentExt ftpsComponentExt) {
        this.ftpsComponentExt = ftpsComponentExt;
    }

}
