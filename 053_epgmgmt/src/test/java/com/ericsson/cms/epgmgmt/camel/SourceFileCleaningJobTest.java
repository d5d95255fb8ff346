/*
 * Runs two end-to-end checks on the module's Spring context: the FTP cleaner bean deleting
 * selected files on a local Apache FtpServer, and the multi-file download processor handling a day
 * group whose folder is empty. Each test builds an unsaved Job for a provider task with the
 * helpers at the bottom and passes it in the EXCHANGE_JOB_PROPERTY exchange property. The checks
 * then read the job's error key or the exchange's grouped list.
 */
package com.ericsson.cms.epgmgmt.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.camel.processor.MultiFileDownloadProcessor;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.epgmgr.plugin.PluginAnalyseDataResult;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Housekeeping of provider source files: after an ingestion the module's FTP cleaner,
 * taken from the module context, deletes the ingested files and their done files on the
 * provider's FTP server (Apache FtpServer on localhost), leaving files the endpoint does not
 * select; a server that refuses the login marks the job's cleaning error. Downloading a batch
 * ingestion skips an earlier day whose files are absent.
 */
public class SourceFileCleaningJobTest {

    /**
     * A fresh folder per test, deleted by JUnit afterwards; it holds the FTP home and the day
     * folders.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ingestedFilesAndDoneFilesAreDeletedOnTheProviderServer() throws Exception {
        File home = tmp.newFolder("provider");
        File in = new File(home, "in");
        // guide1.xml and guide2.xml fully match include=guide.*xml; guide1.xml.done does not match
        // but goes with guide1.xml as its done file; readme.txt matches nothing and must survive.
        for (String name : new String[] { "guide1.xml", "guide1.xml.done", "guide2.xml", "readme.txt" }) {
            FileUtils.writeStringToFile(new File(in, name), name, "UTF-8");
        }
        // Port 0 lookup below gives a port no other server holds when it is read.
        int port = freePort();
        FtpServer server = EpgTestContext.ftpServer(home, port);
        server.start();
        try {
            // The bean id is spelled ftpFileCleanner in the context, and the lookup must use that
            // exact id.
            FtpFileCleaner cleaner = EpgTestContext.get().getBean("ftpFileCleanner", FtpFileCleaner.class);
            Job job = job();
            // clean returns the started consumer after its single deleting poll; stop releases its
            // FTP connection before the folder is checked.
            cleaner.clean(exchange(job), "ftp://epg@localhost:" + port + "/in?password=secret&passiveMode=true&include=guide.*xml")
                    .stop();

            assertFalse(new File(in, "guide1.xml").exists());
            assertFalse(new File(in, "guide1.xml.done").exists());
            assertFalse(new File(in, "guide2.xml").exists());
            assertTrue(new File(in, "readme.txt").exists());
            // A successful clean leaves the job's error key unset.
            assertNull(job.getJobEntity().getErrorKey());

            Job refused = job();
            // A wrong password with no reconnect attempts and throwExceptionOnConnectFailed makes
            // the login fail at once; the call still returns, and the failure appears only as the
            // job's error key.
            cleaner.clean(exchange(refused), "ftp://epg@localhost:" + port + "/in?password=wrong&maximumReconnectAttempts=0&throwExceptionOnConnectFailed=true").stop();
            assertEquals("Some errors happened when cleaning source files", refused.getJobEntity().getErrorKey());
        } finally {
            // Stopped in finally so the port and server threads are released even when an
            // assertion fails.
            server.stop();
        }
    }

    @Test
    public void batchDownloadSkipsAnEarlierDayWithoutFiles() throws Exception {
        File today = tmp.newFolder("today");
        FileUtils.writeStringToFile(new File(today, "guide.xml"), "guide", "UTF-8");
        DefaultCamelContext camel = new DefaultCamelContext();
        camel.start();
        try {
            // LinkedHashMap keeps insertion order, so the current identify's group comes first and
            // the earlier day second.
            Map<String, List<org.apache.camel.Endpoint>> groups = new LinkedHashMap<String, List<org.apache.camel.Endpoint>>();
            groups.put("20240102", Collections.singletonList(camel.getEndpoint("file:" + today + "?noop=true")));
            // The earlier day's folder is created empty; noop=true leaves read files in place.
            groups.put("20240101", Collections.singletonList(camel.getEndpoint("file:" + tmp.newFolder("yesterday") + "?noop=true")));
            PluginAnalyseDataResult analysed = new PluginAnalyseDataResult();
            // Marks the first group as the current identify, so the empty group is the earlier
            // day.
            analysed.setCurrentIdentify("20240102");
            Job job = job();
            job.getTask().addEndpoint(new Endpoint());
            Exchange exchange = exchange(job);
            exchange.setProperty("CAMEL_ENDPOINT", groups);
            exchange.setProperty("PLUGIN_ANALYSE_DATA_RESULT", analysed);

            EpgTestContext.get().getBean("multiFileDownloadProcessor", MultiFileDownloadProcessor.class).process(exchange);

            // Only the current day's single file ends up in the grouped list; the empty earlier
            // day adds nothing and raises no error.
            assertEquals(1, exchange.getProperty(Exchange.GROUPED_EXCHANGE, List.class).size());
        } finally {
            camel.stop();
        }
    }

    /**
     * Ids and names are set by hand; nothing in this class stores the provider or task.
     */
    private static Job job() {
        Provider provider = new Provider();
        provider.setId(7L);
        Task task = new ProviderTask();
        task.setId(11L);
        task.setName("daily guide");
        task.setPartner(provider);
        return new Job(task);
    }

    private static Exchange exchange(Job job) {
        // Each exchange gets its own unstarted DefaultCamelContext; the job travels in the
        // property the code under test reads it from.
        Exchange exchange = new DefaultExchange(new DefaultCamelContext());
        exchange.setProperty("EXCHANGE_JOB_PROPERTY", job);
        return exchange;
    }


    private static int freePort() throws Exception {
        // Binding to port 0 lets the OS choose a free port; try-with-resources closes the socket
        // so the FTP server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
