/*
 * Runs a shared Camel context for EPG ingest and export. start acts only when licensed and not
 * already running: it sets a five-second forced shutdown, swaps in the injected ftp, sftp and
 * properties components, binds an EJB naming context and adds the fixed ingest and export routes.
 * It then starts the context and blocks until it reports started. Per-task routes come from the
 * route factory and are removed by task type, which closes the task's FTP or SFTP connection and,
 * for ingest, empties its work folder. stop halts every route and then the context.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.authorization.EPGLicenseUtils;
import com.ericsson.cms.epgmgmt.camel.FtpComponentExt;
import com.ericsson.cms.epgmgmt.camel.FtpConsumerExt;
import com.ericsson.cms.epgmgmt.camel.FtpEndpointExt;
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

public class CamelManager implements ICamelManager, LifeCycle {

    private static Logger logger = LoggerFactory.getLogger(CamelManager.class);

    private CamelContext camelContext;

    public static final String FTP_CONNECT_FAIL_PROP = "ftp_connect_fail";
    public static final String RETRY_CURRENT_JOB_KEY = "retry_current_job";
    public static final String FTP_TO_DATABASE_DIRECT_ENDPOINT_URI = "direct:ftpToDatabase";
    public static final String VALIDATION_URI = "validator:ETV_EPG.xsd";

    private IngestRoute ftpIngestRoute;
    private ExportRoute exportRoute;
    private PropertiesComponent propertiesComponent;
    private RouteFactory routeFactory;
    private ConfigPropertiesService configPropertiesService;

    private FtpComponentExt ftpComponentExt;
    private SFtpComponentExt sftpComponentExt;

    /**
     * Called by start after the component swaps and before the context is started.
     */
    private void addFtpToDatabaseRoute() throws Exception {
        // Ftp ingestion route
        camelContext.addRoutes(ftpIngestRoute);
        // Export route
        camelContext.addRoutes(this.exportRoute);
    }

    /**
     * initialize the Ejb context for Camel
     */
    private void intializeEjbContext() {
        // Failures are logged and swallowed, so start goes on adding routes even when no naming
        // context could be built.
        try {
            logger.debug(" Intializing Ejb context for Camel");
            EjbComponent ejb = (EjbComponent) camelContext.getComponent("ejb", EjbComponent.class);
            InitialContext context = new InitialContext();
            ejb.setContext(context);
        }
        catch (Exception e) {
            logger.error(" Failed to initialize Ejb Context for Camel ", e);
        }
    }

    @Override
    public boolean isCamelRunning() {
        // A null context counts as Stopped through getCamelContextStatus, so this returns false
        // before the context is injected.
        return getCamelContextStatus().equals(ServiceStatus.Started)
                || getCamelContextStatus().equals(ServiceStatus.Starting);
    }

    @Override
    public void createTaskRoute(IJob job) throws Exception {
        // forceMkdir creates the temp folder and any missing parents and does nothing if it
        // already exists, so the task route finds the folder in place.
        FileUtils.forceMkdir(new File(configPropertiesService.getFtpTempFolderFromDatabase()));
        camelContext.addRoutes(routeFactory.createTaskJobRoute(job));
    }

    @Override
    public void removeTaskRoute(Task task) throws Exception {
        // Tasks that are neither ingest nor export leave the context untouched.
        if (TaskTypeEnum.isIngest(task.getType())) {
            removeIngestRoute(task);
        }
        else if (TaskTypeEnum.isExport(task.getType())) {
            removeExportRoute(task);
        }

    }

    private void cleanProviderWorkFolder(Task task) throws IOException {
        String folder = configPropertiesService.getWorkFolderForIngestTask(task);
        File workFolder = new File(folder);
        // cleanDirectory empties the folder but keeps it; a folder that does not exist is skipped
        // rather than treated as an error.
        if (workFolder.exists()) {
            FileUtils.cleanDirectory(workFolder);
        }
    }

    private void removeIngestRoute(Task task) throws Exception {
        String routeId = RouteBuilderUtils.getRouteId(task);
        Route route = camelContext.getRoute(routeId);
        // A missing route is only logged, so removing the same task a second time just logs and
        // returns.
        if (route == null) {
            logger.info(String.format("try to remove route, but Route for task %s not found.",
                    task.getName()));
            return;
        }
        // The ingest connection is cut before the route is stopped with a two-second timeout. The
        // work folder is emptied only after stopRoute returns, whatever its result.
        forceCloseRunningFtpConsumer(route.getConsumer());
        stopRoute(routeId, 2, false);
        cleanProviderWorkFolder(task);

    }

    private void removeExportRoute(Task task) throws Exception {
        String routeId = RouteBuilderUtils.getRouteId(task);
        Route route = camelContext.getRoute(routeId);
        if (route == null) {
            logger.info(String.format("try to remove route, but Route for task %s not found.",
                    task.getName()));
            return;
        }
        // Export runs in the opposite order: the route is stopped first, then the endpoint's FTP
        // or SFTP operations are closed.
        stopRoute(routeId, 2, false);
        forceCloseRunningFtpProducer(task);
    }

    private ServiceStatus getCamelContextStatus() {
        return (camelContext == null) ? ServiceStatus.Stopped : camelContext.getStatus();
    }

    private boolean stopRoute(String routeId, int timeout, boolean gracefulclose) throws Exception {
        // Because && short-circuits, removeRoute runs only when stopRoute returns true. A route
        // that fails to stop stays registered, and false is returned.
        boolean success = camelContext.stopRoute(routeId, timeout, TimeUnit.SECONDS, gracefulclose)
                && camelContext.removeRoute(routeId);
        if (!success) {
            logger.info(String.format("Unable to remove route for %s", routeId));
        }
        return success;
    }


    private void forceCloseRunningFtpConsumer(Consumer service) {
        // Only the extended FTP consumer and the SFTP consumer are closed here; other consumer
        // types are left as they are. An SFTP stop failure is logged and not rethrown.
        if (service instanceof FtpConsumerExt) {
            FtpConsumerExt ftpConsumer = (FtpConsumerExt) service;
            ftpConsumer.forceDisconnect();
        }
        else if (service instanceof SftpConsumer) {
            SftpConsumer sftpConsumer = (SftpConsumer) service;
            try {
                sftpConsumer.stop();
            }
            catch (Exception e) {
                logger.error("Ingest Process Stoping SFTP failed: ",e);
            }
        }
    }

    private void forceCloseRunningFtpProducer(Task task) {
        if (!task.getEndpoint().isRegularEndpoint()) {
            // only regular endpoints are closed here
            return;
        }
        // The endpoint is looked up in the context by the URI that ExportTaskUtil builds from the
        // task's endpoint. The extended FTP endpoint stops only the operations tied to this task's
        // route id, while an SFTP endpoint is stopped as a whole.
        Endpoint e = camelContext.getEndpoint(ExportTaskUtil.getEndpointUri(task.getEndpoint()));
        if (e instanceof FtpEndpointExt) {
            FtpEndpointExt ep = (FtpEndpointExt) e;
            String routeName = RouteBuilderUtils.getRouteId(task);
            ep.stopFtpOperations(routeName);
        }else if(e instanceof SftpEndpoint){
        	   try {
        		    SftpEndpoint ep = (SftpEndpoint) e;
					ep.stop();
				} catch (Exception e1) {
					logger.error("Export Process Stoping SFTP failed: ",e1);
				}
        	
        }
    }

    /**
     * Start Camel context.
     * 
     * @throws Exception
     */
    @Override
    public void start() throws Exception {
        // An unlicensed or already running manager only logs, so calling start twice does not add
        // components or routes again.
        if (!EPGLicenseUtils.isLicensed()) {
            logger.info(" EPG Manager is not licensed.");
        }
        else if (isCamelRunning()) {
            logger.error(" Attempt to restart Camel when its already running!");
        }
        else {
            logger.info(" Starting Camel for EPG Manager...");

            if (logger.isDebugEnabled()) {
                logger.debug(" Creating default camelContext ");
            }
            // On shutdown Camel waits at most five seconds for in-flight work and then forces the
            // stop.
            camelContext.getShutdownStrategy().setShutdownNowOnTimeout(true);
            camelContext.getShutdownStrategy().setTimeout(5L);
            camelContext.getShutdownStrategy().setTimeUnit(TimeUnit.SECONDS);
            // Each default component is removed before the injected one is added under the same
            // name, because addComponent rejects a name already in use.
            camelContext.removeComponent("ftp");
            camelContext.addComponent("ftp", ftpComponentExt);
            
            camelContext.removeComponent("sftp");
            camelContext.addComponent("sftp", sftpComponentExt);
            
          
            camelContext.removeComponent("properties");
            camelContext.addComponent("properties", this.propertiesComponent);
 
            intializeEjbContext();
            // Routes are added only after the components and the EJB context are in place, and JMX
            // is disabled before the context starts.
            addFtpToDatabaseRoute();

            camelContext.disableJMX();
            forceSyncCamelStartup(camelContext);
            logger.info("Finished the startup process of Camel Manager");
        }
    }

    @Override
    public void stop() throws Exception {
        logger.info(" Stopping Camel for EPG Manager...");
        // A null or already stopped context is logged and left alone, so stop after a skipped
        // start only logs.
        if (camelContext == null) {
            logger.error("Camelcontext is null");
            return;
        }
        if (camelContext.getStatus().equals(ServiceStatus.Stopped)) {
            logger.error("Camelcontext is not running");
            return;
        }

        // Each route gets up to five seconds to stop before the context itself is stopped.
        List<Route> routes = camelContext.getRoutes();
        for (Route route : routes) {
            camelContext.stopRoute(route.getId(), 5, TimeUnit.SECONDS, false);
        }
        camelContext.stop();
    }

    /**
     * Starts the context, then registers a listener whose callback counts the latch down. await
     * blocks the caller, with no timeout, until that callback runs.
     */
    private void forceSyncCamelStartup(CamelContext context) throws Exception {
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

    /**
     * Get Camel context.
     * 
     * @return Camel context
     */
    @Override
    public CamelContext getCamelContext() {
        return camelContext;
    }

    /**
     * Set Camel context.
     * 
     * @param camelContext
     *            Camel context
     */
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
     * Unlike the other setters this one is not autowired, so the properties component comes only
     * from explicit bean configuration.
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
}
