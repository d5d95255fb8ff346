/*
 * Exercises the PS adaptor base class through a small subclass whose command factory builds
 * in-memory commands. Requests are converted with WPCLConverter, filtered by canDeliver and
 * answered by transmit. The heart-beat test drives the command-based service directly and records
 * what its listener is told.
 */
package com.ericsson.ps.workflow.adaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.ps.workflow.adaptor.command.AbstractAdaptorCommandFactory;
import com.ericsson.ps.workflow.adaptor.command.IAdaptorCommand;
import com.ericsson.ps.workflow.adaptor.command.PSAdaptorException;
import com.ericsson.ps.workflow.adaptor.command.PSAdaptorRuntimeException;
import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.adaptor.conf.AdaptorConfigurationImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.HeartBeatListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The PS command-adaptor framework (007) is a library no adaptor of the tree
 * extends; an adaptor built on it here: a request of a supported UID runs its command and is
 * answered ACK with the command's values, a failing command NACK with its error, other UIDs are
 * not delivered, an adaptor without UIDs is refused at init; the command-based heart beat reports a
 * failing heart-beat command as a heart-beat failure.
 */
public class PSAdaptorFrameworkTest {

    /** A command that copies "name" into the ACK, or fails with the device's error. */
    static IAdaptorCommand command(final WorkflowMessage request, final String error) {
        // The anonymous command captures request and error from the enclosing call, so each
        // command built carries its own outcome.
        return new IAdaptorCommand() {
            public String getURL() {
                return null;
            }

            public void execute() throws PSAdaptorException {
                // A non-null error makes execute throw; the first test expects that to come back
                // as a NACK carrying the text in error-message.
                if (error != null) {
                    throw new PSAdaptorException(error);
                }
            }

            // Reads name from the original request, not the response, so a request with name
            // encoder is answered with greeting hello encoder.
            public void fillParametersInAckMessage(WorkflowMessage response) {
                response.putValue("greeting", "hello " + request.getValue("name"));
            }

            public void fillParametersInNackMessage(WorkflowMessage message) {
            }

            public int getCommandType() {
                return DEFAULT_COMMAND_TYPE;
            }
        };
    }

    /**
     * Adaptor whose supported UIDs are fixed at construction; with an empty list, init throws
     * PSAdaptorRuntimeException, as the first test checks.
     */
    static class GreetingAdaptor extends AbstractPSAdaptor {
        private final List<String> uids;

        GreetingAdaptor(String... uids) {
            this.uids = Arrays.asList(uids);
        }

        public AbstractAdaptorCommandFactory getCommandFactory() {
            return new AbstractAdaptorCommandFactory(this) {
                public IAdaptorCommand getCommand(String url, String uid, WorkflowMessage message) {
                    // Only UID 01PS02 gets a failing command (device busy); every other UID gets
                    // one that succeeds.
                    return command(message, "01PS02".equals(uid) ? "device busy" : null);
                }
            };
        }

        public List<String> getSupportedMessageUIDList() {
            // Returns a new ArrayList on each call, so a caller that changes the returned list
            // does not change the adaptor's UIDs.
            return new ArrayList<String>(uids);
        }
    }

    /**
     * Builds a request for uid carrying name=encoder, runs it through the adaptor and returns the
     * converted reply, or null when canDeliver refuses the UID.
     */
    private static WorkflowMessage send(GreetingAdaptor adaptor, String uid) throws Exception {
        WorkflowMessage m = new WorkflowMessage(new MessageUIDImpl(uid));
        m.putValue("name", "encoder");
        // The message is converted on the way in, and the reply is converted back on the way out.
        AdaptorRequestImpl request = new AdaptorRequestImpl(new WPCLConverter().convert(m));
        if (!adaptor.canDeliver(request)) {
            return null;
        }
        return new WPCLConverter().convert(adaptor.transmit(request).getMessage());
    }

    @Test
    public void commandsAnswerAckOrNackAndOnlyTheAdaptorsUidsAreDelivered() throws Exception {
        // 01PS01 should be ACKed and 01PS02 NACKed; 01PS03 is not in the list and should be
        // refused.
        GreetingAdaptor adaptor = new GreetingAdaptor("01PS01", "01PS02");
        // The adaptor is initialised with an empty configuration before any request is sent.
        adaptor.init(new AdaptorConfigurationImpl());

        WorkflowMessage ack = send(adaptor, "01PS01");
        assertEquals(WorkflowMessage.MessageType.ack, ack.getType());
        assertEquals("hello encoder", ack.getValue("greeting"));
        WorkflowMessage nack = send(adaptor, "01PS02");
        assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
        assertEquals("device busy", nack.getValue("error-message"));
        // send returns null only when canDeliver refuses, so this checks that 01PS03 is not
        // delivered at all, rather than answered.
        assertEquals(null, send(adaptor, "01PS03"));

        try {
            // An adaptor with no UIDs: init has to throw, otherwise fail ends the test.
            new GreetingAdaptor().init(new AdaptorConfigurationImpl());
            fail("an adaptor without message UIDs was initialised");
        } catch (PSAdaptorRuntimeException expected) {
        }
    }

    @Test
    public void aFailingHeartBeatCommandIsAHeartBeatFailure() {
        // The listener appends to this list; run is called on the test thread, so the entries
        // follow the order of the two runs.
        final List<String> beats = Collections.synchronizedList(new ArrayList<String>());
        // Heart-beat service whose command fails exactly when the connection string ends with
        // down, so changing the resource's string between runs flips the outcome.
        CommandBasedAdaptorHBS hbs = new CommandBasedAdaptorHBS() {
            public IAdaptorCommand getHeartbeatAdaptorCommand(String connectionString) {
                return command(new WorkflowMessage(new MessageUIDImpl("01PS00")),
                    connectionString.endsWith("down") ? "no answer from " + connectionString : null);
            }
        };
        Resource resource = new Resource();
        resource.setName("encoder");
        resource.setHeartbeatConnectionString("http://localhost:9/down");
        // The test later changes this same resource object and expects the second run to see the
        // new connection string.
        hbs.setResource(resource);
        hbs.addHeartBeatListener(new HeartBeatListener() {
            public void heartbeatSuccess(ResourceHeartBeatEvent event) {
                beats.add("alive");
            }

            public void heartbeatFailure(ResourceHeartBeatEvent event) {
                beats.add(event.getMessage());
            }
        });

        // Each run is invoked directly, so one listener call per run is expected: the first
        // against the down URL, the second against up.
        hbs.getHeartBeatCommand().run();
        resource.setHeartbeatConnectionString("http://localhost:9/up");
        hbs.getHeartBeatCommand().run();

        // Two runs give two entries: the failure message first, then alive.
        assertEquals(2, beats.size());
        assertTrue(beats.get(0), beats.get(0).contains("no answer from http://localhost:9/down"));
        assertFalse(beats.get(0).equals("alive"));
        assertEquals("alive", beats.get(1));
    }
}
