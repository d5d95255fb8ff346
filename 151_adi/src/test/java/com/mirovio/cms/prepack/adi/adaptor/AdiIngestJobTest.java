package com.mirovio.cms.prepack.adi.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.title.PmmTestServices;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestService;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.internal.DeviceFactory;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.device.NasHost;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cmsapi.TitleIngestApi;
import stubs.contentserver.ContentServerFileManager;

/**
 * The ADI ingest plug-in (product/workflow/plugins/com.mirovio.cms.prepack.adi) is
 * loaded as the workflow server loads it; message 01AD01 goes through the routing service to
 * IngestTitleMessageDispatcher, which reads the ADI file on the NAS (content-server stand-in) and
 * POSTs it with the resource's credentials to the CMS title ingest API at the resource's connection
 * string (stand-in handing the document to the title services' TitleIngestService). The title
 * services (over PmmTestServices, schema pmm_test) load the content specification plug-ins, so
 * the document is taken as CableLabs ADI 1.1 (CL1_1); tried from behind the licence check: the
 * title licence limit (the host's cms/LicenseManager/local refuses here) refuses the new title and
 * the step answers NACK with that reason.
 */
public class AdiIngestJobTest {

	private static ContentServerFileManager nas;
	private static TitleIngestApi api;
	private static File adi;

	@BeforeClass
	public static void start() throws Exception {
		api = new TitleIngestApi(0);
		api.start();
		// the program's API address (settings, content server look-up) is the CMS API here
		System.setProperty("cms.api.app.url", api.getUrl());
		nas = NasHost.start();
		WorkflowPluginHost.load("product/workflow/plugins/com.mirovio.cms.prepack.adi");
		PmmTestServices.start("adi-ingest-test", 0);
		PmmTestServices.loadSpecificationPlugins();
		ServiceUtil.addService(new TitleIngestService());
		File credentials = Files.createTempDirectory("credentials").toFile();
		Files.write(new File(credentials, "PrepackADI.username").toPath(), "ingest".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(credentials, "PrepackADI.password").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
		System.setProperty("cms.external.credentials.dir", credentials.getPath() + File.separator);
		adi = File.createTempFile("title", ".xml");
		Files.write(adi.toPath(), ("<ADI><Metadata><AMS Provider=\"HBO\" Product=\"MOD\" Asset_Name=\"Film_1\""
			+ " Version_Major=\"1\" Version_Minor=\"0\" Description=\"A film\" Creation_Date=\"2026-12-17\""
			+ " Provider_ID=\"hbo.com\" Asset_ID=\"HBOP0000000000000001\" Asset_Class=\"package\"/></Metadata></ADI>")
			.getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stop() throws Exception {
		api.stop();
		ServiceUtil.removeService(ITitleIngestService.class);
		PmmTestServices.stop();
		nas.stop();
		System.clearProperty("cms.external.credentials.dir");
	}

	@Test
	public void theAdiFileIsPostedAsCL1_1AndTheLicenceRefusalComesBackAsNack() throws Exception {
		WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("01AD01"));
		request.putValue("metadataPath", adi.getAbsolutePath());
		request.putValue("providerId", "hbo.com");
		request.putValue("contentClass", "Default");
		IDestination resource = (IDestination) DeviceFactory.newInstance().createDevice(api.getUrl() + "/", "Prepack ADI");

		WorkflowMessage reply = RoutingServiceFactory.newInstance().createRoutingService().send(request,
			Collections.singletonList(resource));

		assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
		String reason = String.valueOf(reply.getValue("error-message"));
		assertTrue(reason, reason.contains("status code is 500"));
		assertTrue(reason, reason.contains("Cannot create master or series titles."));
	}
}
