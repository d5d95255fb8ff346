/*
 * Builds and runs the EPG manager's Camel context. When the bean starts, it checks the license,
 * loads configuration, swaps in custom ftp, sftp and properties components, creates the FTP temp
 * folder, binds the ejb component to JNDI, adds the ingest and export routes and starts the
 * context. Per-task routes are added through the route factory and removed by task type, and
 * removal cuts the task's FTP or SFTP connection: before stopping the route for ingest, after it
 * for export. On shutdown, each route is stopped and then the context.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.authorization.EPGLicenseUtils;
import com.ericsson.cms.epgmgmt.camel.FtpComponentExt;
import com.ericsson.cms.epgmgmt.camel.FtpConsumerExt;
import com.ericsson.cms.epgmgmt.camel.FtpEndpointExt;
import com.ericsson.cms.epgmgmt.camel.SFtpComponentExt;
import com.ericsson.cms.epgmgmt.camel.route.ExportRoute;
import com.ericsson.cms.epgmgmt.camel.route.FtpIngestRoute;
import com.ericsson.cms.epgmgmt.camel.routebuilder.RouteFactory;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.util.ConfigProperties;
import com.ericsson.cms.epgmgmt.util.ExportTaskUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.naming.InitialContext;

import org.apache.camel.CamelContext;
import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.Route;
import org.apache.camel.ServiceStatus;
import org.apache.camel.component.ejb.EjbComponent;
import org.apache.camel.component.file.remote.SftpConsumer;
import org.apache.camel.component.file.remote.SftpEndpoint;
import org.apache.camel.component.properties.PropertiesComponent;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class CamelManager implements ICamelManager {
	private CamelContext camelContext;
	private static Logger logger = Logger.getLogger(CamelManager.class);

	public static final String FTP_TO_DATABASE_DIRECT_ENDPOINT_URI = "direct:ftpToDatabase";
	/**
	 * The {{...}} placeholders are resolved through the Camel properties component that start
	 * registers.
	 */
	public static final String FTP_TO_DATABASE_URI = "ftp://{{ftp.username}}@{{dbserver}}:{{ftp.port}}/public/epgmanager?password={{ftp.password}}&ftpClient.remoteVerificationEnabled=false&fileName=Guidedata.xml&separator=UNIX&passiveMode=true&disconnect=true&stepwise=false";
	public static final String VALIDATION_URI = "validator:ETV_EPG.xsd";

	private FtpIngestRoute ftpIngestRoute;
	private ExportRoute exportRoute;
	private PropertiesComponent propertiesComponent;
	private RouteFactory routeFactory;

	/**
	 * Adds the FTP ingest and export routes to the camel context.
	 * 
	 * @throws Exception
	 */
	private void addFtpToDatabaseRoute() throws Exception {
		// Called from start before camelContext.start, so both routes begin running together with
		// the context.
		camelContext.addRoutes(ftpIngestRoute);
		camelContext.addRoutes(exportRoute);
	}

	/**
	 * Gives Camel's ejb component a default JNDI InitialContext. Any failure is only logged, and
	 * start carries on without it.
	 */
	private void intializeEjbContext() {
		try {
			logger.debug(" Intializing Ejb context for Camel");
			EjbComponent ejb = camelContext.getComponent("ejb",
					EjbComponent.class);
			InitialContext context = new InitialContext();
			ejb.setContext(context);

		} catch (Exception e) {
			logger.error(" Failed to initialize Ejb Context for Camel ", e);
		}

	}

	@Override
	public boolean isCamelRunning() {
		// A null context counts as Stopped through getCamelContextStatus, so this returns false
		// before injection.
		return getCamelContextStatus().equals(ServiceStatus.Started)
				|| getCamelContextStatus().equals(ServiceStatus.Starting);
	}

	@Override
	public void createTaskRoute(IJob job) throws Exception {
		camelContext.addRoutes(routeFactory.createTaskJobRoute(job));
	}

	@Override
	public void removeTaskRoute(Task task) throws Exception {
		// Task types other than INGEST and EXPORT have no route and are ignored.
		switch (task.getType()) {
		case INGEST:
			removeIngestRoute(task);
			break;
		case EXPORT:
			removeExportRoute(task);
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes the contents of the task's ingest work folder but keeps the folder itself. A folder
	 * that does not exist is skipped, and a delete failure propagates as IOException.
	 */
	private void cleanProviderWorkFolder(Task task) throws IOException {
		String folder = ConfigProperties.getWorkFolderForIngestTask(task);
		File workFolder = new File(folder);
		if (workFolder.exists())
			FileUtils.cleanDirectory(workFolder);
	}

	private void removeIngestRoute(Task task) throws Exception {
		String routeId = RouteBuilderUtils.getRouteId(task);
		Route route = camelContext.getRoute(routeId);
		// A missing route is logged and treated as already removed, so repeated removal does
		// nothing.
		if (route == null) {
			logger.info("try to remove route, but Route for task "
					+ task.getName() + " not found.");
			return;
		}
		// The consumer's connection is dropped first. The route is then stopped with a 2 second
		// timeout and removed, and finally the work folder is cleaned.
		forceCloseRunningFtpConsumer(route.getConsumer());
		stopRoute(routeId, 2, false);
		cleanProviderWorkFolder(task);
	}

	private void removeExportRoute(Task task) throws Exception {
		String routeId = RouteBuilderUtils.getRouteId(task);
		if (camelContext.getRoute(routeId) == null) {
			logger.info("try to remove route, but Route for task "
					+ task.getName() + " not found.");
			return;
		}
		// The route is stopped and removed before the endpoint's transfers for this route id are
		// halted, and no folder is cleaned.
		stopRoute(routeId, 2, false);
		forceCloseRunningFtpProducer(task);
	}

	private ServiceStatus getCamelContextStatus() {
		return (camelContext == null) ? ServiceStatus.Stopped : camelContext.getStatus();
	}

	/**
	 * Returns true only if the route stopped within the timeout and was then removed. Because of
	 * the short-circuit &&, removal is skipped when stopping fails, and a failure is logged rather
	 * than thrown.
	 */
	private boolean stopRoute(String routeId, int timeout, boolean gracefulclose)
			throws Exception {
		boolean success = false;

		success = camelContext.stopRoute(routeId, timeout, TimeUnit.SECONDS,
				gracefulclose);

		success = success && camelContext.removeRoute(routeId);
		if (!success) {
			logger.info("Unable to remove route for " + routeId);
		}
		return success;
	}

	/**
	 * Only the custom FTP consumer offers forceDisconnect, and an SFTP consumer is stopped
	 * instead, with errors logged. Any other consumer type is left alone.
	 */
	private void forceCloseRunningFtpConsumer(Consumer service) {
		if (service instanceof FtpConsumerExt) {
			FtpConsumerExt ftpConsumer = (FtpConsumerExt) service;
			ftpConsumer.forceDisconnect();
		} else if (service instanceof SftpConsumer) {
			SftpConsumer sftpConsumer = (SftpConsumer) service;
			try {
				sftpConsumer.stop();
			} catch (Exception e) {
				logger.error("Ingest Process Stoping SFTP failed: ", e);
			}
		}
	}

	private void forceCloseRunningFtpProducer(Task task) {
		// getEndpoint returns the endpoint already registered for this URI, or creates one.
		Endpoint e = (Endpoint) camelContext.getEndpoint(ExportTaskUtil
				.getEndpointUri(task.getEndpoint()));
		if (e instanceof FtpEndpointExt) {
			FtpEndpointExt ep = (FtpEndpointExt) e;
			String routeName = RouteBuilderUtils.getRouteId(task);
			// The custom FTP endpoint stops only the operations for this route id, while an SFTP
			// endpoint is stopped as a whole.
			ep.stopFtpOperations(routeName);
		} else if (e instanceof SftpEndpoint) {
			try {
				SftpEndpoint ep = (SftpEndpoint) e;
				ep.stop();
			} catch (Exception ex) {
				logger.error("Export Process Stoping SFTP failed: ", ex);
			}
		}
	}

	@PreDestroy
	public void stop() throws Exception {
		logger.info(" Stopping Camel for EPG Manager...");

		// These guards make shutdown do nothing when the context was never injected or is not
		// running.
		if (camelContext == null) {
			logger.error("Camelcontext is null");
			return;
		}
		if (camelContext.getStatus().equals(ServiceStatus.Stopped)) {
			logger.error("Camelcontext is not running");
			return;
		}

		List<Route> routes = camelContext.getRoutes();
		for (Route route : routes) {
			// Each route gets up to 5 seconds, the same limit the shutdown strategy uses, before
			// the context itself is stopped.
			camelContext.stopRoute(route.getId(), 5, TimeUnit.SECONDS, false);
		}
		camelContext.stop();
	}

	@PostConstruct
	public void start() throws Exception {
		// Without a license, nothing is configured or started and configuration is not loaded.
		if (!EPGLicenseUtils.isLicensed()) {
			logger.info(" EPG Manager is not licensed.");
			return;
		}

		logger.info(" Starting Camel for EPG Manager...");

		ConfigProperties.init();

		// This check runs after ConfigProperties.init, so a repeated call reloads configuration
		// but leaves a running context as it is.
		if (isCamelRunning()) {
			logger.error(" Attempt to restart Camel when its already running!");
			return;
		}

		logger.debug(" Creating default camelContext ");

		// On shutdown, Camel waits at most 5 seconds for in-flight work and then forces the stop.
		camelContext.getShutdownStrategy().setShutdownNowOnTimeout(true);
		camelContext.getShutdownStrategy().setTimeout(5);
		camelContext.getShutdownStrategy().setTimeUnit(TimeUnit.SECONDS);

		// The defaults are replaced so that ftp: and sftp: URIs use the custom classes and
		// placeholders resolve through the injected properties component. This is done before
		// routes are added so that their endpoints use these components.
		camelContext.removeComponent("ftp");
		camelContext.addComponent("ftp", new FtpComponentExt());
		camelContext.removeComponent("sftp");
		camelContext.addComponent("sftp", new SFtpComponentExt());
		camelContext.removeComponent("properties");
		camelContext.addComponent("properties", propertiesComponent);

		// forceMkdir also creates any missing parent folders, and it throws if the folder cannot
		// be made.
		FileUtils.forceMkdir(new File(ConfigProperties
				.getFtpTempFolderFromDatabase()));

		intializeEjbContext();

		// Create Routes
		addFtpToDatabaseRoute();

		// Camel only honours disableJMX when it is called before the context starts.
		camelContext.disableJMX();
		camelContext.start();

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
	public void setFtpIngestRoute(FtpIngestRoute ftpIngestRoute) {
		this.ftpIngestRoute = ftpIngestRoute;
	}

	public void setPropertiesComponent(PropertiesComponent propertiesComponent) {
		this.propertiesComponent = propertiesComponent;
	}

	@Autowired
	public void setPublishFilterParameter(PublishFilterSource publishFilterParameter) {
	}

	@Autowired
	public void setRouteFactory(RouteFactory routeFactory) {
		this.routeFactory = routeFactory;
	}
}
