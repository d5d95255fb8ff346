/*
 * Answers a request for one field of a named device or content-processing profile. The
 * PROFILE_TYPE configuration parameter chooses the name parameter and the XPath prefix.
 * performOperation builds a path from the prefix, the quoted name and the field parameter, then
 * puts the value read from the PrepackProfile into an ack under the value key. An unknown profile
 * type, or a name with no matching profile, produces a nack instead.
 */
package com.ericsson.cms.profile.dispatcher;

import com.ericsson.cms.prepack.common.profile.entity.PrepackProfile;
import com.ericsson.cms.prepack.common.profile.util.PrepackProfileFactory;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetProfileFieldValueDispatcher extends AbstractProfileMessageDispatcher {
	// message parameters
	public static final String MESSAGE_PARAMETER_FIELD_NAME = "field";
	public static final String MESSAGE_PARAMETER_PROFILE_NAME = "profileName";
	public static final String MESSAGE_PARAMETER_DEVICE_NAME = "deviceName";
	public static final String MESSAGE_PARAMETER_VALUE = "value";
	
	// configuration parameters
	private static final String DISPATCHER_CONF_PROFILE_TYPE = "PROFILE_TYPE";
	private static final String CONTENT_PROCESSING_PROFILE = "content_processing";
	private static final String DEVICE_PROFILE = "devices";
	
	private static final String CONTENT_PROCESSING_PROFILE_PREFIX = "/profiles/profile";
	private static final String DEVICE_PROFILE_PREFIX = "/devices/device";

	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetProfileFieldValueDispatcher.class));
	
	public GetProfileFieldValueDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf,destination);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {
		// The field parameter is read before the type check and is appended unchanged after the
		// final slash of the path.
		Util.validateRequired(request, MESSAGE_PARAMETER_FIELD_NAME);
		String field = (String) request.getParameterValue(MESSAGE_PARAMETER_FIELD_NAME);
		
		String type = getConfiguration().getParameterValue(DISPATCHER_CONF_PROFILE_TYPE);
		
		String profileName;
		String fieldPath;
		if(DEVICE_PROFILE.equals(type)){
			Util.validateRequired(request, MESSAGE_PARAMETER_DEVICE_NAME);
			profileName = (String) request.getParameterValue(MESSAGE_PARAMETER_DEVICE_NAME);
			// With name tv1 and field resolution, this gives
			// /devices/device[@name='tv1']/resolution.
			fieldPath = DEVICE_PROFILE_PREFIX + "[@name=" + toXPathLiteral(profileName) + "]/" + field;
		}else if(CONTENT_PROCESSING_PROFILE.equals(type)){
			Util.validateRequired(request, MESSAGE_PARAMETER_PROFILE_NAME);
			profileName = (String) request.getParameterValue(MESSAGE_PARAMETER_PROFILE_NAME);
			fieldPath = CONTENT_PROCESSING_PROFILE_PREFIX + "[@name=" + toXPathLiteral(profileName) + "]/" + field;
		}else{
			// Any PROFILE_TYPE other than devices or content_processing, including a missing one,
			// ends here with a nack and no log entry.
			return generateNackMessage(request, "adaptor configuration error, invalid request!");
		}
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		
		PrepackProfile prepackProfile = PrepackProfileFactory.newInstance().getProfile(profileName);
		
		// The ack carries whatever getProperty returns for the path; this initial empty string is
		// overwritten before it is used.
		String value = "";
		if(prepackProfile != null){
			value = prepackProfile.getProperty(fieldPath);
			response.putValue(MESSAGE_PARAMETER_VALUE, value);
			
			return response;
		}else{
			if(DEVICE_PROFILE.equals(type)){
				LOGGER.error("unable to find device with name: " + profileName);
			}else if(CONTENT_PROCESSING_PROFILE.equals(type)){
				LOGGER.error("unable to find profile with name: " + profileName);
			}
			
			return generateNackMessage(request, "No profile or device found with name: " + profileName);
		}
	}

	/**
	 * Uses the same quoting rules as the multi-field dispatcher. A name with no apostrophe gets
	 * single quotes, and one with an apostrophe but no double quote gets double quotes. Otherwise
	 * it becomes a concat of apostrophe-free pieces with "'" between them, for example concat('a',
	 * "'", 'b"c') for a'b"c.
	 */
	private static String toXPathLiteral(String value) {
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		StringBuilder sb = new StringBuilder("concat(");
		String[] parts = value.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		return sb.append(')').toString();
	}
}
