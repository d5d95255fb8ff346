package com.ericsson.cms.epgmgmt.util;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.epgmgmt.camel.processor.HttpFilePreservationInterceptor;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointAuthenticationType;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The guide of an HTTP GET provider task (what the plug-in executor asks HttpEndpointUtil for) is
 * fetched and a copy kept in the folder of the task's backup endpoint.
 */
public class HttpFilePreservationJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fetchedGuideIsKeptInTheTasksFolder() throws Exception {
        HttpServer provider = serve("<ETV><STATION/></ETV>");
        try {
            File kept = new File(tmp.getRoot(), "kept");

            assertEquals("<ETV><STATION/></ETV>", HttpEndpointUtil.getIngestContent(new Job(guideTask(provider, kept))));

            File[] files = kept.listFiles();
            assertEquals(1, files.length);
            assertEquals(true, files[0].getName().matches("http-get-\\d{14}\\.xml"));
            assertEquals("<ETV><STATION/></ETV>", FileUtils.readFileToString(files[0], StandardCharsets.UTF_8));
        } finally {
            provider.stop(0);
        }
    }

    /** Two fetches within the same second each keep their copy. */
    @Test
    public void fetchesInTheSameSecondKeepTheirCopies() throws Exception {
        HttpServer provider = serve("<ETV/>");
        try {
            File kept = new File(tmp.getRoot(), "kept");
            ProviderTask task = guideTask(provider, kept);

            HttpEndpointUtil.getIngestContent(new Job(task));
            HttpEndpointUtil.getIngestContent(new Job(task));

            assertEquals(2, kept.listFiles().length);
        } finally {
            provider.stop(0);
        }
    }

    /** A streamed HTTP body whose copy cannot be written (the file's path is too long) still reaches the route. */
    @Test
    public void streamedBodyStaysWhenItsCopyCannotBeWritten() throws Exception {
        File root = tmp.getRoot();
        while (root.getPath().length() < 3800) {
            root = new File(root, String.join("", java.util.Collections.nCopies(200, "d")));
        }
        // the intercept folder still fits in the path limit of 4095, its content file does not
        root = new File(root, String.join("", java.util.Collections.nCopies(4040 - root.getPath().length() - 1, "e")));
        String before = FilePreservationUtil.getPreserveDir();
        FilePreservationUtil.setPreserveDir(root.getPath());
        try {
            HttpFilePreservationInterceptor interceptor = new HttpFilePreservationInterceptor();
            interceptor.setPreserveBackupFiles(true);
            Exchange exchange = new DefaultExchange(new DefaultCamelContext());
            exchange.getIn().setBody(new ByteArrayInputStream("<ETV/>".getBytes(StandardCharsets.UTF_8)));

            interceptor.process(exchange);

            assertEquals("<ETV/>", exchange.getIn().getBody(String.class));
        } finally {
            FilePreservationUtil.setPreserveDir(before);
        }
    }

    /** A local HTTP provider answering /guide.xml with the given guide. */
    private static HttpServer serve(String guideText) throws Exception {
        HttpServer provider = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        provider.createContext("/guide.xml", exchange -> {
            byte[] guide = guideText.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, guide.length);
            exchange.getResponseBody().write(guide);
            exchange.close();
        });
        provider.start();
        return provider;
    }

    /** An HTTP GET task of provider 7 on the given server, with its backup endpoint in the kept folder. */
    private static ProviderTask guideTask(HttpServer provider, File kept) {
        Endpoint http = new Endpoint();
        http.setEndpointType(EndpointSchemaEnum.httpget);
        http.setAuthenticationType(EndpointAuthenticationType.Basic);
        http.setHttpUrl("http://localhost:" + provider.getAddress().getPort() + "/guide.xml");
        Endpoint backup = new Endpoint();
        backup.setFolder(kept.getPath());
        Provider partner = new Provider();
        partner.setId(7L);
        ProviderTask task = new ProviderTask();
        task.setPartner(partner);
        task.setId(3L);
        task.setEndpoint(http);
        task.setBackupEndpoint(backup);
        return task;
    }
}
