package com.ericsson.cms.devices.content;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.DeviceServicesHost;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PMMService;
import com.sysavio.watchpoint.pmm.title.PmmTestServices;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestService;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * From behind the workflow licence check that keeps the title services off on the
 * started program: the 036 tests' template package (UtilApi: 01CM40 with provider TTV.COM, content
 * class Default) read by the content specification plug-ins is an ADI 1.1 title with the PACKAGE and
 * POSTER assets the tests look up; posted to CMAdaptorService with the title services registered as
 * TitleActivator registers them, its ingest reaches the title licence limit, which refuses it here;
 * 01CM04 for an unknown title is refused (NACK).
 */
public class TemplatePackageJobTest {

    private static final File TEMPLATE = new File("product/workflow/lib/content-management-template/ADI_TTV_474080.xml");
    private static DeviceServicesHost host;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestServices.start("template-package-test", 0);
        PmmTestServices.loadSpecificationPlugins();
        ServiceUtil.addService(new TitleIngestService());
        ServiceUtil.addService(new PMMService());
        host = new DeviceServicesHost();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        host.stop();
        ServiceUtil.removeService(ITitleIngestService.class);
        ServiceUtil.removeService(IPMMService.class);
        PmmTestServices.stop();
    }

    @Test
    public void theTemplateIsAnAdi11TitleWithItsPoster() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document doc = f.newDocumentBuilder().parse(TEMPLATE);
        ISpecificationManager specs = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        Asset root = specs.getSpecificationForDocument(doc).getSpecHandler().createNewAssetWithoutSave(doc).get(0);
        List<String> types = new ArrayList<String>();
        for (Asset a : root.getAllAssets(true)) {
            types.add(a.getAssetType());
        }
        assertEquals("CL1_1", specs.getSpecificationForDocument(doc).getAlias());
        assertTrue(types.toString(), types.contains("PACKAGE") && types.contains("TITLE") && types.contains("MOVIE") && types.contains("POSTER"));
        assertEquals("TTV_Poster_474080.bmp", root.getAllAssets(true).get(types.indexOf("POSTER")).getFirstField("/Fields/Content/Locator/Uri").getValue());
    }

    @Test
    public void itsIngestReachesTheTitleLicenceLimit() throws Exception {
        WorkflowMessage request = request("01CM40");
        request.setOrigin(new MessageKeyImpl("171381"));
        request.putValue("metadataPath", TEMPLATE.getAbsolutePath());
        request.putValue("providerId", "TTV.COM");
        request.putValue("contentClassName", "Default");
        WorkflowMessage answer = host.post(request, "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        String error = String.valueOf(answer.getValue("error-message"));
        assertTrue(error, error.contains("Cannot create master or series titles"));
    }

    /** 01CM04 (Test_04) for a title that does not exist is refused, not answered as a failed nationalization. */
    @Test
    public void nationalizingAnUnknownTitleIsRefused() throws Exception {
        WorkflowMessage request = request("01CM04");
        request.putValue("titleId", "-1");
        WorkflowMessage answer = host.post(request, "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        assertEquals(null, answer.getValue("result"));
    }
}
