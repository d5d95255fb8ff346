package com.sysavio.workflow.util;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDevice;
import com.sysavio.workflow.comm.TCPDevice;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DeviceTypeUtil {

    private static final Logger logger = 
    	Logger.getLogger(DeviceTypeUtil.class);	
    
    /**
     * This method transforms a Resource into an IDevice.
     * 
     * Depending on the Resources ResourceConnectionType, this creates either
     * a TCPDevice or an HTTPDevice.
     * 
     * @param resource the resource to transform.
     * 
     * @return an IDevice derived from the Resource.
     */
    public static IDevice createDevice(Resource resource) {

        // need to return eventually either an HTTPDevice or a TCPDevice
        Object o = null;

        ResourceConnectionType rct = 
            resource.getResourceType().getConnectionType();
        
        logger.debug("Creating device for resource " + resource.getName());
        
        // Any other connection type leaves o as null, so null is returned.
        if (rct == ResourceConnectionType.URL) {
	    
            // as an HTTPDevice
            o = new HTTPDevice(resource.getConnectionString(), 
        	resource.getName());
            
        }
        else if (rct == ResourceConnectionType.IP_PORT) {
            
            // as a TCPDevice
            StringTokenizer st = 
        	new StringTokenizer(resource.getConnectionString(), ":");
            
            // first part is the IPAddress
            if(st.hasMoreTokens()) {
        	String ipAddress = st.nextToken();
        	// An empty connection string yields no tokens and a null result. A host with no ":"
        	// part leaves the port unset.
        	o = new TCPDevice(ipAddress, resource.getName());
            }
            
            // second part is the port
            if(st.hasMoreTokens()) {
        	String portNumberString = st.nextToken();
        	
        	// A non-numeric port throws NumberFormatException to the caller. Any tokens after the
        	// second are ignored.
        	int portNumber = Integer.parseInt(portNumberString);
        	((TCPDevice)o).setPort(portNumber);
            }
            
        }
        
        return (IDevice)o;
    }
    
    /**
     * This method creates a device from a connectionType String and a 
     * connectionString.
     * 
     * This is used as a transform for properties for the Workflow server,
     * into a Device for later use.
     * 
     * @param connectionType the ConnectionType associated with the device to
     * create
     * @param connectionString the ConnectionString associated with the device
     * to create
     *  
     * @return an IDevice constructed from the supplied connectionType and
     * connectionString.
     */
    public static IDevice createDevice(String connectionType, 
	    String connectionString) {

        // need to return eventually either an HTTPDevice or a TCPDevice
        Object o = null;

        logger.debug("Creating device for connectionType: " + connectionType + 
    	" connectionString: " + connectionString);
        
        // This throws NullPointerException when connectionType is null.
        if (connectionType.equals(ResourceConnectionType.URL.getDisplayName())) {
	    
            // as an HTTPDevice
            o = new HTTPDevice(connectionString);
            
        }
        else if (connectionType.equals(
	    ResourceConnectionType.IP_PORT.getDisplayName())) {
            
            // as a TCPDevice
            StringTokenizer st = 
        	new StringTokenizer(connectionString, ":");
            
            // first part is the IPAddress
            if(st.hasMoreTokens()) {
        	String ipAddress = st.nextToken();
        	// An empty connection string yields no token, so the cast on the port line is never
        	// reached and null is returned.
        	o = new TCPDevice(ipAddress);
            }
            
            // second part is the port
            if(st.hasMoreTokens()) {
        	String portNumberString = st.nextToken();
        	
        	int portNumber = Integer.parseInt(portNumberString);
        	((TCPDevice)o).setPort(portNumber);
            }
            
        }
        
        return (IDevice)o;
    }
    
    /**
     * This method creates a device from a connectionType String and a 
     * connectionString.
     * 
     * This is used as a transform for properties for the Workflow server,
     * into a Device for later use.
     * 
     * @param connectionType the ConnectionType associated with the device to
     * create
     * @param connectionString the ConnectionString associated with the device
     * to create
     * @param connectionOrigin a human-meaningful name that is associated with
     * the IDevice in it's constructor (used for logging/debugging)
     *  
     * @return an IDevice constructed from the supplied connectionType and
     * connectionString.
     */
    public static IDevice createDevice(String connectionType, 
	    String connectionString, String connectionOrigin) {

        // need to return eventually either an HTTPDevice or a TCPDevice
        Object o = null;

        logger.debug("Creating device for connectionType: " + connectionType + 
    	" connectionString: " + connectionString);
        
        // This works like the two-argument overload, but also passes connectionOrigin as the
        // device name.
        if (connectionType.equals(ResourceConnectionType.URL.getDisplayName())) {
	    
            // as an HTTPDevice
            o = new HTTPDevice(connectionString, connectionOrigin);
            
        }
        else if (connectionType.equals(
	    ResourceConnectionType.IP_PORT.getDisplayName())) {
            
            // as a TCPDevice
            StringTokenizer st = 
        	new StringTokenizer(connectionString, ":");
            
            // first part is the IPAddress
            if(st.hasMoreTokens()) {
        	String ipAddress = st.nextToken();
        	o = new TCPDevice(ipAddress, connectionOrigin);
            }
            
            // second part is the port
            if(st.hasMoreTokens()) {
        	String portNumberString = st.nextToken();
        	
        	// Port parse errors throw to the caller. createWorkflowDevice wraps them in a
        	// RuntimeException.
        	int portNumber = Integer.parseInt(portNumberString);
        	((TCPDevice)o).setPort(portNumber);
            }
            
        }
        
        return (IDevice)o;
    }
    
    /**
     * Reciprocal of the createDevice(connectionType, connectionString) method.
     * Takes a Device type and returns the connection string used to create it.
     * 
     * @param device the device for which a connection string is desired.
     * 
     * @return a String representing the connection string for the supplied
     * Device
     */
    public static String getConnectionString(IDevice device) {
	
	String result = null;
	
	if (device instanceof HTTPDevice) {
	    HTTPDevice httpDevice = (HTTPDevice)device;
	    result = httpDevice.getUrl();
	    
	}
	else if (device instanceof TCPDevice) {
	    TCPDevice tcpDevice = (TCPDevice)device;
	    // This rebuilds "ip:port", so it round-trips with the IP_PORT parsing above.
	    result = tcpDevice.getIP() + ":" + tcpDevice.getPort();
	}
	
	// Any other device type gives null.
	return result;
	
    }
    
    /**
     * This method return an IDevice representing the Workflow app for
     * conveying messages to the Adaptors.
     * 
     * @return the IDevice representing Workflow
     */
    public static IDevice createWorkflowDevice() {
        
        try {
            ApplicationProperties p = ApplicationProperties.getInstance();
            
            String connectionType = p.getProperty(
            	ApplicationPropertyKeys.SOURCE_CONNECTION_TYPE);
            
            String connectionString = p.getProperty(
            	ApplicationPropertyKeys.SOURCE_CONNECTION_STRING);
            
            String connectionOrigin = p.getProperty(
            	ApplicationPropertyKeys.SOURCE_NAME);
                    
            // A missing Source.ConnectionType causes a NullPointerException in createDevice, which
            // is rethrown below as a RuntimeException.
            IDevice device = createDevice(connectionType, connectionString,
        	connectionOrigin);
            
            return device;
            
        }
        catch (Exception e) {throw new RuntimeException(
            "Failed to create workflow device", e);           
        }
    }
}
