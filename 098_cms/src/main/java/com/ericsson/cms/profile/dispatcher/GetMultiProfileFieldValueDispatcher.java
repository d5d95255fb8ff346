/*
 * Answers one request for several fields of a single profile or device. The dispatcher
 * configuration parameter PROFILE_TYPE decides whether the name comes from deviceName or
 * profileName, and which path prefix is used. buildFiledNameValueMapping turns the numbered field
 * parameters into paths under that name. Each path is read from the named PrepackProfile and
 * returned in an ACK under the matching numbered value parameter. An unknown type, no non-empty
 * field, or no profile with that name each produce a NACK instead.
 */
package com.ericsson.cms.profile.dispatcher;

import com.ericsson.cms.profile.model.PrepackProfile;
import com.ericsson.cms.profile.model.PrepackProfileFactory;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This dispatcher looks up the values of up to ten fields of a profile or device in one request.
 */
public class GetMultiProfileFieldValueDispatcher extends AbstractProfileMessageDispatcher
{
    public static final String MESSAGE_PARAMETER_FIELD_NAME = "field";
    public static final String MESSAGE_PARAMETER_PROFILE_NAME = "profileName"; 
    public static final String MESSAGE_PARAMETER_DEVICE_NAME = "deviceName";
    public static final String MESSAGE_PARAMETER_VALUE = "value";
    /**
     * Field parameters field1 through field10 are read, both ends inclusive.
     */
    public static final int MESSAGE_PARAMETER_COUNT =10;
    
    private static final String DISPATCHER_CONF_PROFILE_TYPE = "PROFILE_TYPE";
    private static final String CONTENT_PROCESSING_PROFILE = "content_processing";
    private static final String DEVICE_PROFILE = "devices";
    private static final String CONTENT_PROCESSING_PROFILE_PREFIX = "/profiles/profile";
    private static final String DEVICE_PROFILE_PREFIX = "/devices/device";
    
    private static final Logger LOGGER = Logger.getLogger(GetMultiProfileFieldValueDispatcher.class);
    
    public GetMultiProfileFieldValueDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }
    
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request)
    {

        String profileName;

        // An absent or unrecognised type falls to the else branch and yields a NACK.
        String type = getConfiguration().getParameterValue(DISPATCHER_CONF_PROFILE_TYPE);
        Map<String, String> incomingParamNameValueMap = null;
        Map<String, String> outgoingParamNameValueMap = new HashMap<String, String>();
        if (DEVICE_PROFILE.equals(type))
        {
            Util.validateRequired(request, new String[]{MESSAGE_PARAMETER_DEVICE_NAME});
            // The name parameter must be a String; any other type throws ClassCastException, which
            // the base send turns into a NACK.
            profileName = (String) request.getParameterValue(MESSAGE_PARAMETER_DEVICE_NAME);
            incomingParamNameValueMap = buildFiledNameValueMapping(request, DEVICE_PROFILE_PREFIX, profileName);
        }
        else if (CONTENT_PROCESSING_PROFILE.equals(type))
        {
            Util.validateRequired(request, new String[]{MESSAGE_PARAMETER_PROFILE_NAME});
            profileName = (String) request.getParameterValue(MESSAGE_PARAMETER_PROFILE_NAME);
            incomingParamNameValueMap = buildFiledNameValueMapping(request, CONTENT_PROCESSING_PROFILE_PREFIX, profileName);
        }
        else
        {
            LOGGER.error("adaptor configuration error, missing PROFILE_TYPE parameter in dispatcher!");
            return generateNackMessage(request, "adaptor configuration error, invalid request!");
        }
        
        // Reached when every field parameter is absent or empty.
        if(incomingParamNameValueMap == null || incomingParamNameValueMap.isEmpty()){
        	LOGGER.error("at least one of the "+ MESSAGE_PARAMETER_COUNT + " fields has values");
        	return generateNackMessage(request, "Invalid request, at least one field is not empty!");
        }
        
        
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        // The lookup is by name alone; the type chosen above affects only the paths and the log
        // text.
        PrepackProfile prepackProfile = PrepackProfileFactory.newInstance().getProfile(profileName);

        if (prepackProfile != null)
        {
        	for(Map.Entry<String, String> entry: incomingParamNameValueMap.entrySet()){
        		String fieldName = entry.getKey();
        		String xpath = entry.getValue();
        		
        		String value = prepackProfile.getProperty(xpath);
        		// Replaces every occurrence of field, so field3 yields value3 and field10 yields
        		// value10.
        		String outgoingParamName = fieldName.replace(MESSAGE_PARAMETER_FIELD_NAME, MESSAGE_PARAMETER_VALUE);
        		outgoingParamNameValueMap.put(outgoingParamName , value);
        	}
        	
            // Only fields sent non-empty get a value parameter in the reply, and their order
            // follows the HashMap.
            for ( Map.Entry<String, String> entry : outgoingParamNameValueMap.entrySet())
            {
            	LOGGER.debug(entry.getKey() + ": "+ entry.getValue());
                response.putValue(entry.getKey(), entry.getValue());
            }

            return response;
        }
        else
        {
            if (DEVICE_PROFILE.equals(type))
            {
                LOGGER.error("unable to find device with name: " + profileName);
            }
            else if (CONTENT_PROCESSING_PROFILE.equals(type))
            {
                LOGGER.error("unable to find profile with name: " + profileName);
            }
            return generateNackMessage(request, "No profile or device found with name: " + profileName);
        }

    }
    
    private Map<String, String> buildFiledNameValueMapping(WorkflowMessage request,String prefix, String profileName){
    	Map<String,String> fieldNVMap = new HashMap<String, String>();
    	
    	//Build name value mapping
    	for(int count = 1; count <= MESSAGE_PARAMETER_COUNT; count ++){
    		String name = MESSAGE_PARAMETER_FIELD_NAME + count;
    		String value = "";
    		
    		if(request.getParameterValue(name) != null){
    			// Each field parameter must be a String; any other type throws ClassCastException,
    			// which reaches the base send as a NACK.
    			value = (String) request.getParameterValue(name);
    			if(!value.isEmpty()){
    				value = prefix + "[@name='" + profileName + "']/" + value;
    			}
    		}
    		if(!value.isEmpty()){
    			fieldNVMap.put(name, value);
    		}
    	}
    	
    	return fieldNVMap;
    }

}
