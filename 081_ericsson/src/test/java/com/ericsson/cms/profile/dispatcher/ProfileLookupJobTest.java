/*
 * Checks profile and preference look-ups through dispatchers in the form the adaptor receives
 * them. send marshals a WorkflowMessage to XML, posts it to the dispatcher in an HTTPMessage, and
 * unmarshals the XML answer. The same dispatcher class serves content-processing profiles, keyed
 * by profileName, and device profiles, keyed by deviceName, chosen by the PROFILE_TYPE parameter.
 * The generic preferences dispatcher reads numbered paths from a named file.
 */
package com.ericsson.cms.profile.dispatcher;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.ericsson.cms.profie.refactor.dispatcher.AbstractProfileMessageDispatcher;
import com.ericsson.cms.profie.refactor.dispatcher.GetGenericPreferencesMessageDispatcher;
import com.sysavio.workflow.adaptor.conf.DispatcherConfigurationImpl;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

/**
 * Job: prepack profile field look-up and generic preferences look-up. Workflow messages go to the
 * adaptor's dispatchers, which read the profile and preference files under the project's
 * product/workflow folder (profiles validated against the profile-loader schemas).
 */
public class ProfileLookupJobTest {

    @Test
    public void profileFieldsAndGenericPreferencesAreLookedUp() throws Exception {
        // Points the product directory at the project's product folder before any dispatcher is
        // created.
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());

        DispatcherConfigurationImpl conf = new DispatcherConfigurationImpl("profiles", getClass().getClassLoader());
        conf.addParameter("PROFILE_TYPE", "content_processing");
        WorkflowMessage request = WorkflowMessageFactory.createControlMessage("m1");
        request.putValue("profileName", "HD-Movie");
        request.putValue("field", "encoding/bitrate");
        WorkflowMessage response = send(new GetProfileFieldValueDispatcher(conf, null), request);
        assertEquals(WorkflowMessage.MessageType.ack, response.getType());
        // The encoding/bitrate of HD-Movie must come back as "8000" in the value field of an ACK.
        assertEquals("8000", response.getValue("value"));

        request.putValue("profileName", "SD-Movie");
        // The same request is reused with only profileName changed, and the look-up for SD-Movie
        // must answer with a NACK.
        assertEquals(WorkflowMessage.MessageType.nack, send(new GetProfileFieldValueDispatcher(conf, null), request).getType());

        conf = new DispatcherConfigurationImpl("devices", getClass().getClassLoader());
        conf.addParameter("PROFILE_TYPE", "devices");
        request = WorkflowMessageFactory.createControlMessage("m2");
        request.putValue("deviceName", "vod-server");
        request.putValue("field", "port");
        // Device profiles are keyed by deviceName rather than profileName; the port of vod-server
        // must be "21".
        assertEquals("21", send(new GetProfileFieldValueDispatcher(conf, null), request).getValue("value"));

        conf = new DispatcherConfigurationImpl("generic", getClass().getClassLoader());
        // This dispatcher is configured by its profile category, where the other two use
        // PROFILE_TYPE.
        conf.addParameter(AbstractProfileMessageDispatcher.PROFILE_CATEGORY, "PP_GENERIC_CONF_FILE");
        request = WorkflowMessageFactory.createControlMessage("m3");
        request.putValue("filename", "ingest");
        // path1 and path2 are answered as value1 and value2, so the number pairs each path with
        // its result.
        request.putValue("path1", "/ingest/defaults/provider");
        request.putValue("path2", "/ingest/defaults/licenseDays");
        response = send(new GetGenericPreferencesMessageDispatcher(conf, null), request);
        assertEquals(WorkflowMessage.MessageType.ack, response.getType());
        assertEquals("example.com", response.getValue("value1"));
        assertEquals("30", response.getValue("value2"));
    }

    private static WorkflowMessage send(AbstractDispatcher dispatcher, WorkflowMessage request) throws Exception {
        // The message makes a full XML round trip, so these checks also cover marshalling of both
        // the request and the answer.
        String xml = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(request));
        String answer = dispatcher.send(new HTTPMessage(new HTTPPayload(xml))).getPayload().getContent();
        return Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(answer));
    }
}
