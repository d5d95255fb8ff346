/*
 * Integration test that copies a plug-in directory under target, patches its subscription port to
 * a free one, loads it through the plug-in host and starts a local test transfer server. Tests
 * build messages with send and post them to that server's URL, and every reply must be an ack. A
 * command executor registered in the service registry collects each message the plug-in hands to
 * the workflow engine into the shared executed queue. Each test clears that queue before the step
 * it checks. All tests share one server and its growing list of orders, so they read orders by
 * offset, never from index zero.
 */
package com.ericsson.cms.devices.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.pluginmanager.WatchPointPluginManager;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.InitializationListener;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.InitializationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.ResourceInitializationEvent;
import com.sysavio.workflow.resourcemanager.util.StrategyClassLoader;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.solrafen.SolrafenTransferServer;

/**
 * Solrafen file transfer: the Solrafen plug-in (product/workflow/plugins/com.ericsson.cms.devices.solrafen,
 * copied under target/ with a free subscription port) loaded as the workflow server loads it (from behind its licence
 * check); its messages go through the routing service to the transfer server stand-in; the workflow engine's command
 * executor records the task updates the dispatchers and the session observer send it.
 */
public class SolrafenPluginJobTest {

    /**
     * Static and unbounded, shared by every test; earlier tests leave messages in it, which is why
     * tests clear it first.
     */
    private static final BlockingQueue<WorkflowMessage> executed = new LinkedBlockingQueue<WorkflowMessage>();
    private static SolrafenTransferServer solrafen;
    private static WatchPointPluginManager plugins;
    /**
     * The port the plug-in's session observer uses, picked once at load time.
     */
    private static int observerPort;

    @BeforeClass
    public static void load() throws Exception {
        // Binding port 0 lets the operating system choose a free port; the socket closes at once
        // so the plug-in can bind that port later.
        try (ServerSocket free = new ServerSocket(0)) {
            observerPort = free.getLocalPort();
        }
        // Deleting first keeps files from an earlier run out of the fresh copy.
        File plugin = new File("target/dev10run_solrafen/com.ericsson.cms.devices.solrafen");
        FileUtils.deleteDirectory(plugin);
        FileUtils.copyDirectory(new File("product/workflow/plugins/com.ericsson.cms.devices.solrafen"), plugin);
        // The subscription properties carry the fixed port 33201. Replacing each occurrence with
        // the free port makes the observer URL that the subscription test expects match.
        File subscribe = new File(plugin, "messages/AS0103.properties");
        FileUtils.writeStringToFile(subscribe, FileUtils.readFileToString(subscribe, StandardCharsets.UTF_8)
                .replace("33201", String.valueOf(observerPort)), StandardCharsets.UTF_8);
        // Loads the patched copy, so the port edit above must come before this call.
        plugins = WorkflowPluginHost.load(plugin.getPath());
        // Port 0 lets the server choose its own port; tests reach it through getUrl.
        solrafen = new SolrafenTransferServer(0);
        solrafen.start();
        // Every message the plug-in passes to the engine is queued in executed and returned
        // unchanged.
        ServiceRegistry.getDefault().register("commandExecutor", new ICommandExecutor() {
            public WorkflowMessage execute(WorkflowMessage message) {
                executed.add(message);
                return message;
            }

            // Immediate execution goes through execute too, so both paths land in the one queue.
            public WorkflowMessage executeImmediate(WorkflowMessage message) {
                return execute(message);
            }
        });
    }

    @AfterClass
    public static void stop() {
        // Removes the executor from the shared default registry so later test classes do not find
        // it.
        ServiceRegistry.getDefault().unregister("commandExecutor");
        solrafen.stop();
    }

    /**
     * Reads alternating name and value arguments, e.g. send("AS0102", "jobID", "x") puts jobID=x;
     * an odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static WorkflowMessage send(String uid, Object... nameValues) throws Exception {
        WorkflowMessage m = new WorkflowMessage(new MessageUIDImpl(uid));
        for (int i = 0; i < nameValues.length; i += 2) {
            m.putValue((String) nameValues[i], nameValues[i + 1]);
        }
        m.setResponseDestination(new HTTPDevice("http://127.0.0.1:8080/workflow/services/AdaptorService"));
        WorkflowMessage reply = WorkflowPluginHost.send(m, solrafen.getUrl());
        // When the reply is not an ack, its error-message becomes the failure text, so a nack
        // shows the server's reason.
        assertEquals(reply.getValue("error-message"), WorkflowMessage.MessageType.ack, reply.getType());
        return reply;
    }

    /** AS0101 submits a push order of the files; AS0104 adds the request's settings and the device's rates. */
    @Test
    public void uploadsAreSubmittedWithAndWithoutTheSettings() throws Exception {
        List<String> files = new ArrayList<String>(Arrays.asList("/media/d10/a.ts", "/media/d10/b.ts"));
        // Orders from earlier tests stay on the server, so this count is the base offset. Job ids
        // follow it: with 3 earlier orders, the two submits must be job-4 and job-5.
        int n = solrafen.getOrders().size();
        String plain = send("AS0101", "userName", "cms", "password", "secret", "address", "vod.example", "remotePath",
                "/incoming", "localPaths", files).getValue("jobID");
        String set = send("AS0104", "userName", "cms", "address", "vod.example", "remotePath", "/incoming", "localPaths",
                files, "udpPort", "33001", "keyPath", "/keys/id_rsa").getValue("jobID");
        assertEquals(Arrays.asList("job-" + (n + 1), "job-" + (n + 2)), Arrays.asList(plain, set));
        // Order n is the plain AS0101 submit: a push with password login and target rate 100.
        String order = solrafen.getOrders().get(n);
        assertTrue(order, order.contains("<Path>/media/d10/a.ts</Path><Path>/media/d10/b.ts</Path>")
                && order.contains("<Operation>Push</Operation>") && order.contains("<TargetRate>100</TargetRate>")
                && order.contains("<Password>secret</Password>") && order.contains("<Method>Password</Method>"));
        // Order n+1 is the AS0104 submit: its UDP port becomes channel parameters, its key path
        // selects public-key login, and the rates 10000 and 1000 come from the device.
        order = solrafen.getOrders().get(n + 1);
        assertTrue(order, order.contains("<ChannelParameters><Port>33001</Port></ChannelParameters>")
                && order.contains("<TargetRate>10000</TargetRate><MinimumRate>1000</MinimumRate>")
                && order.contains("<Method>Public Key</Method></Methods><KeyPath>/keys/id_rsa</KeyPath>"));
    }

    /**
     * AS0102 polls the statistics of a submitted job (two files of 22500 bytes at 100 kbit/s: 3.6 s), sending
     * each new percentage as a task update, and 100 when completed; a job id never submitted is refused with the
     * transfer server's error.
     */
    @Test
    public void waitingForAJobSendsItsProgressUntilItCompletes() throws Exception {
        // Writes real files of 22500 bytes each. Together they hold 45000 bytes, or 360000 bits,
        // which take 3.6 s at 100 kbit/s, long enough for several polls.
        List<String> files = new ArrayList<String>();
        for (String name : new String[] { "a.ts", "b.ts" }) {
            File file = new File("target/dev10run_solrafen/media/" + name);
            FileUtils.writeByteArrayToFile(file, new byte[22500]);
            files.add(file.getAbsolutePath());
        }
        String job = send("AS0101", "userName", "cms", "password", "secret", "address", "vod.example", "remotePath", "/incoming",
                "localPaths", files)
                .getValue("jobID");
        // Drops anything queued during the submit, so only the AS0102 poll's messages are counted.
        executed.clear();
        // The loop reads the queue right after send returns, and the last update must be 100; so
        // this passes only if send returns after the poll has finished.
        send("AS0102", "jobID", job);
        List<Integer> percents = new ArrayList<Integer>();
        for (WorkflowMessage update : executed) {
            assertEquals("task-update", update.getCommand().getName());
            percents.add(Integer.valueOf(update.getCommand().getParameterValue("percent")));
        }
        // Needs at least two updates, a first below 100 and a last of exactly 100, with no
        // decrease; being equal to its sorted copy means the list never drops, e.g. [12, 57, 100].
        assertTrue(percents.toString(), percents.size() > 1 && percents.get(0) < 100 && percents.get(percents.size() - 1) == 100
                && percents.equals(percents.stream().sorted().collect(Collectors.toList())));

        // Built by hand rather than through send, because send asserts an ack and this call must
        // come back as a nack.
        WorkflowMessage unknown = new WorkflowMessage(new MessageUIDImpl("AS0102"));
        unknown.putValue("jobID", "job-14");
        unknown.setResponseDestination(new HTTPDevice("http://127.0.0.1:8080/workflow/services/AdaptorService"));
        unknown = WorkflowPluginHost.send(unknown, solrafen.getUrl());
        assertEquals(WorkflowMessage.MessageType.nack, unknown.getType());
        // The nack carries the server's error text for the unknown id unchanged.
        assertEquals("unknown job id job-14", unknown.getValue("error-message"));
    }

    /** The resource type's initialisation strategy, made from the plug-in's descriptor as the resource container makes it, reports success. */
    @Test
    public void theTransferResourceInitialises() throws Exception {
        // AS01 is the resource type id declared in the plug-in's descriptor.
        ResourceTypeDescriptor type = plugins.getResourceTypeDescriptor("AS01");
        // Loads the strategy class named by the descriptor through the type's own class loader.
        InitializationStrategy init = StrategyClassLoader.loadInitializationStrategy(
                type.getManagement().getInitializationStrategyClass(), type.getClassLoader());
        Resource resource = new Resource(14L);
        resource.setName("solrafen-1");
        // Points the resource at the running test server, so initialisation contacts it.
        resource.setConnectionString(solrafen.getUrl());
        init.setResource(resource);
        // The queue, together with the 10 s poll below, lets the outcome arrive from another
        // thread. A failure is queued with its message, so the assertion shows that message.
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        init.addInitializationListener(new InitializationListener() {
            public void initializationSuccess(ResourceInitializationEvent event) {
                events.add("initialised");
            }

            public void initializationFailure(ResourceInitializationEvent event) {
                events.add("failed: " + event.getMessage());
            }
        });
        init.initializeResource();
        try {
            assertEquals("initialised", events.poll(10, TimeUnit.SECONDS));
        } finally {
            // Runs even when the assertion fails, so initialisation is stopped before the test
            // ends.
            init.stopInitializingResource();
        }
    }

    /**
     * AS0103 subscribes the session observer (this host, the subscription port) with the transfer server; the
     * server's events reach the workflow as AS0103 notifications: a task update, the task complete, and a NACK for a
     * failed file.
     */
    @Test
    public void sessionEventsOfASubscribedTransferReachTheWorkflow() throws Exception {
        // AS0103 with no values subscribes; the server records the observer URL built from this
        // host and the patched port.
        send("AS0103");
        assertEquals(Arrays.asList("http://127.0.0.1:" + observerPort + "/FASPSessionNETObserverPort"), solrafen.getObservers());
        executed.clear();
        // This Statistics event for t-15 has figures 200 and 100, and the expected list below
        // shows it becomes a task update at 50 percent, i.e. 100 of 200.
        assertEquals(200, solrafen.notifySession("Statistics", "t-15", 200, 100, 0, null));
        assertEquals(200, solrafen.notifySession("FileStop", "t-15", 200, 200, 0, null));
        // A FileError with code 7 and a description becomes a nack whose error-message is that
        // description.
        assertEquals(200, solrafen.notifySession("FileError", "t-16", 200, 20, 7, "disk full"));
        List<String> seen = new ArrayList<String>();
        for (WorkflowMessage m : executed) {
            assertEquals("AS0103", m.getMessageUID().getUID());
            // Flattens each message to id, type, command and, when present, percent and error
            // text, so one list comparison checks both order and content.
            seen.add(m.getValue("transferId") + " " + m.getType() + " " + m.getCommand().getName()
                    + (m.getCommand().getParameterValue("percent") == null ? "" : " " + m.getCommand().getParameterValue("percent"))
                    + (m.getValue("error-message") == null ? "" : " " + m.getValue("error-message")));
        }
        assertEquals(Arrays.asList("t-15 notification task-update 50", "t-15 notification task-complete",
                "t-16 nack task-complete disk full"), seen);
    }
}
