package com.sysavio.workflow.device.utilities;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * GetPreferences dispatcher implementation.
 * 
 *
 */
public class GetPreferences extends GetPreference {
	/** UESR parameter. */
	protected final static String USER = "user";
	/** KEY parameter. */
	protected final static String KEY1 = "key1"; 
	/** KEY parameter. */
	protected final static String KEY2 = "key2"; 
	/** KEY parameter. */
	protected final static String KEY3 = "key3"; 
	/** KEY parameter. */
	protected final static String KEY4 = "key4"; 
	/** KEY parameter. */
	protected final static String KEY5 = "key5"; 
	/** KEY parameter. */
	protected final static String KEY6 = "key6"; 
	/** KEY parameter. */
	protected final static String KEY7 = "key7"; 
	/** KEY parameter. */
	protected final static String KEY8 = "key8"; 
	/** KEY parameter. */
	protected final static String KEY9 = "key9"; 
	/** KEY parameter. */
	protected final static String KEY10 = "key10"; 
	/** VALUE response. */
	protected final static String VALUE1 = "value1";
	/** VALUE response. */
	protected final static String VALUE2 = "value2";
	/** VALUE response. */
	protected final static String VALUE3 = "value3";
	/** VALUE response. */
	protected final static String VALUE4 = "value4";
	/** VALUE response. */
	protected final static String VALUE5 = "value5";
	/** VALUE response. */
	protected final static String VALUE6 = "value6";
	/** VALUE response. */
	protected final static String VALUE7 = "value7";
	/** VALUE response. */
	protected final static String VALUE8 = "value8";
	/** VALUE response. */
	protected final static String VALUE9 = "value9";
	/** VALUE response. */
	protected final static String VALUE10 = "value10";

    /**
	 * logger.
	 */
	private static final Logger logger = 
    new TitleWoContextLogger(Logger.getLogger(GetPreferences.class));
	
	/**
	 * constructor.
	 * 
	 * @param conf
	 *            iDispatcher configuration.
	 * @param destination
	 *            IDestination.
	 */
	public GetPreferences(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
	}

    /**
     * {@inheritDoc}
     */
    protected WorkflowMessage send() throws Exception {
    	// generate response message
    	WorkflowMessage response = createAckResponse();
    	// get parameters from request
    	String user = getRequest().getValue(USER);
    	// All files are read once and the same merged properties serve all ten keys.
    	Properties properties = getPreferences(user);
    	// Key parameters that are missing or blank in the request are skipped.
    	storePreferenceInResponse(response, user, 
    			properties, KEY1, VALUE1);
    	storePreferenceInResponse(response, user, 
    			properties, KEY2, VALUE2);
    	storePreferenceInResponse(response, user, 
    			properties, KEY3, VALUE3);
    	storePreferenceInResponse(response, user, 
    			properties, KEY4, VALUE4);
    	storePreferenceInResponse(response, user, 
    			properties, KEY5, VALUE5);
    	storePreferenceInResponse(response, user, 
    			properties, KEY6, VALUE6);
    	storePreferenceInResponse(response, user, 
    			properties, KEY7, VALUE7);
    	storePreferenceInResponse(response, user, 
    			properties, KEY8, VALUE8);
    	storePreferenceInResponse(response, user, 
    			properties, KEY9, VALUE9);
    	storePreferenceInResponse(response, user, 
    			properties, KEY10, VALUE10);
    	
    	return response;
    }
    
	/**
	 * @param response
	 * @param user
	 * @param properties
	 * @throws IOException 
	 */
	protected void storePreferenceInResponse(WorkflowMessage response, 
			String user, Properties properties, String keyName, String valueName) throws IOException {
		// A key that is missing or blank in the request is skipped.
		String key = getRequest().getValue(keyName);
    	if (key == null || key.trim().length() == 0) {
    		return;
    	}
    	logger.debug("User " + user + ", key " + key);
    	response.putValue(valueName, properties.getProperty(key));
	}
}
