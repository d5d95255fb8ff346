package com.sysavio.workflow.device.utilities;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * GetPreference dispatcher implementation.
 * 
 *
 */
public class GetPreference extends AbstractMessageDispatcher {
	/** directory where preferences are stored. */
	protected final static String WORKFLOW_DIR = "workflow"; 
	/** default location of preferences directory. */
	protected final static String DEFAULT_LOCATION = "/opt/sysavio/cms"; 
	/** UESR parameter. */
	protected final static String USER = "user";
	/** KEY parameter. */
	protected final static String KEY = "key"; 
	/** VALUE response. */
	protected final static String VALUE = "value";
	/** product folder system property name. */
	protected final static String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	/** system user. */
	protected final static String SYSTEM_USER = "system";
	/** preference folder. */
	protected final static String PREFERENCES_FOLDER = "preferences";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetPreference.class));
	
	/**
	 * constructor.
	 * 
	 * @param conf
	 *            iDispatcher configuration.
	 * @param destination
	 *            IDestination.
	 */
	public GetPreference(IDispatcherConfiguration conf, IDestination destination) {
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
    	String key = getParameter(KEY);
    	logger.debug("User " + user + ", key " + key);
    	response.putValue(VALUE, getPreference(user, key));
    	return response;
    }
    
    /**
     * returns the preference with the key value.
     * @param user Option - if does not exist, return SystemUser.
     * @param key Key of the preference value to be returned.
     * @return the value or null if cannot be found in any file.
     * @throws IOException File IO Error.
     */
    protected String getPreference(String user, String key) throws IOException {
    	// Returns null when no user file defines the key.
    	return getPreferences(user).getProperty(key);
    }
    
    /** 
     * get the preferences with given user's name. The preferences are saved in the file with
     * file name <USER>.xml in the <DEFAULT_LOCATION>/<WORKFLOW_DIR>/<PREFERENCES_FOLDER> directory.
     * @param users group of user names separated by comma.
     * @return Properties to store the preferences. 
     * @throws IOException exception
     */
	protected Properties getPreferences(String users) throws IOException {
    	File dir = getRootDirectory();
    	Properties mergedProperties = new Properties();
    	logger.debug("Root directory " + dir.getAbsolutePath());
    	// A missing preferences directory gives empty properties, so every key resolves to null.
    	if (! dir.exists()) {
    		return mergedProperties;
    	}
    	
    	if (users == null || users.isEmpty()) {
    		users = SYSTEM_USER;
    	}
    	List<Properties> properties = new ArrayList<Properties>();
    	Set<Object> keys = new HashSet<Object>(); 
    	
		// The users value is comma-separated; files are consulted in this order and the first that
		// defines a key wins.
		String[] userList = users.split(",");
		String notExistsFiles = "";
    	for (String user: userList) {
    		File file = new File(dir, user + ".xml");
    		// Rejects names such as "../x" that would resolve outside the preferences directory.
    		if (!isInDirectory(dir, file)) {
    			throw new RuntimeException("Invalid user name: " + user);
    		}
        	// Missing files are collected so one exception can list all of them.
        	if (!file.exists()) {
        		notExistsFiles = notExistsFiles.isEmpty() ? file.getName() : 
        			notExistsFiles.concat("," + file.getName());
        	} else {   		
        		logger.debug("Preference file " + file.getAbsolutePath());
            	Properties prop = getPreferences(file);
            	if (!prop.isEmpty()) {
            		properties.add(prop);
            		keys.addAll(prop.keySet());
            	}
        	}
    	}
    	if (!notExistsFiles.isEmpty()) {
    		throw new RuntimeException("Can not find file(s): " + notExistsFiles);
    	}
    	
    	// A key is set only from the first file in user order that has it; later files cannot
    	// override it.
    	for (Object key: keys) {
    		String keyStr = (String)key;
    		for (Properties prop: properties) {
    			if (prop.containsKey(key) && !mergedProperties.containsKey(key)) {
    				logger.debug("key " + keyStr + ", value " + 
    						prop.getProperty(keyStr));
    				mergedProperties.setProperty(keyStr, prop.getProperty(keyStr));
    			}
    		}
    	}
    	return mergedProperties;
    }
    
    /**
     * checks whether the file lies within the given directory.
     * @param dir the directory.
     * @param file the file.
     * @return true if the file is located under the directory.
     */
    private boolean isInDirectory(File dir, File file) {
    	java.nio.file.Path base = dir.getAbsoluteFile().toPath().normalize();
    	java.nio.file.Path target = file.getAbsoluteFile().toPath().normalize();
    	// The directory itself is excluded so a name resolving to it is rejected.
    	return target.startsWith(base) && !target.equals(base);
    }
    
    /** 
     * gets the preference of the key value from the preference file.
     * @param preferencesFile File.
     * @return preferences.
     * @throws IOException File IO Error.
     */
    protected Properties getPreferences(File preferencesFile) throws IOException {
    	Properties preferences = new Properties();
    	InputStream stream = null;
    	try {
    		stream = new BufferedInputStream(new FileInputStream(preferencesFile));
			preferences.loadFromXML(stream);
	    } finally {
	    	try {
	    		if (stream != null) stream.close();
	    	} catch (IOException e) {
	    		// can ignore;
	    	}

	    }
    	return preferences;
    }
    
    /**
     * get the root directory of preferences.
     * @return File of the preferences directory.
     */
    protected File getRootDirectory() {
    	// Lookup order: system property, then dispatcher configuration, then DEFAULT_LOCATION.
    	String directory = System.getProperty(PRODUCT_DIR);
    	if (directory == null) {
    		directory = getConfiguration().getParameterValue(PRODUCT_DIR);
    	}
    	if (directory == null) {
    		directory = DEFAULT_LOCATION;
    	}
    	directory = directory + File.separator + WORKFLOW_DIR;
    	// Example: "/opt/sysavio/cms" becomes "/opt/sysavio/cms/workflow/preferences".
    	return new File(directory, PREFERENCES_FOLDER);
    }
}
