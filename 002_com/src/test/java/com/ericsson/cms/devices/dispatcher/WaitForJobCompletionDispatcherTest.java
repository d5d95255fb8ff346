package com.ericsson.cms.devices.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** Solrafen transfer (job 14): waiting for a job asks the transfer server for its statistics until it is completed, then sends the 100% task update. */
public class WaitForJobCompletionDispatcherTest {

    @Test
    public void completedJobIsAcknowledged() throws Exception {
        String t = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types";
        final byte[] answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<t:GetStatisticsResponse xmlns:t=\"" + t + "\"><t:StatisticsResult><t:SessionStatistics>"
                + "<t:Status>completed</t:Status><t:ErrorCode>0</t:ErrorCode><t:ExpectedByteCount>100</t:ExpectedByteCount>"
                + "<t:BytesTransferred>100</t:BytesTransferred></t:SessionStatistics></t:StatisticsResult></t:GetStatisticsResponse>"
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        HttpServer solrafen = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        solrafen.createContext("/services/soap/FASPSessionNET-200911", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(answer); }
        });
        solrafen.start();
        ICommandExecutor executor = mock(ICommandExecutor.class);
        ServiceRegistry.getDefault().register("commandExecutor", executor);
        try {
            IDispatcherConfiguration conf = mock(IDispatcherConfiguration.class);
            when(conf.getParameterValue("retryTimes")).thenReturn("1");
            when(conf.getParameterValue("delay")).thenReturn("10");
            WaitForJobCompletionDispatcher dispatcher = new WaitForJobCompletionDispatcher(conf,
                    new HTTPDevice("http://127.0.0.1:" + solrafen.getAddress().getPort() + "/services/soap"));
            WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("AS0102"));
            request.putValue("jobID", "job-1");
            WorkflowMessage response = dispatcher.generateResponse(request);
            assertEquals(WorkflowMessage.MessageType.ack, response.getType());
            ArgumentCaptor<WorkflowMessage> update = ArgumentCaptor.forClass(WorkflowMessage.class);
            verify(executor).execute(update.capture());
            assertEquals("100", update.getValue().getCommand().getParameterValue("percent"));
        } finally {
            ServiceRegistry.getDefault().unregister("commandExecutor");
            solrafen.stop(0);
        }
    }
}
