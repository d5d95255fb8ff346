package com.sysavio.workflow.util;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A helper class to support replacing host names in URLs with a local IP address.
 * This is especially useful when trying to communication with multi-homed listening
 * servers.
 *
 */
public class HostnameResolver 
{
	private static Logger logger = Logger.getLogger(HostnameResolver.class);
	
	/**
	 * Replaces the host name in the given URL with a local, non-loopback IPv4 address.
	 * 
	 * Please note that if this method detects that the host has multiple IP addresses
	 * that it resolves the host name of the URL because there is no logical way to
	 * determine the NIC to route traffic.  If the system only detects one IP address,
	 * it will use that one, even though there can be multiple NICS which have
	 * virtual IPs that correspond to one IP.
	 * 
	 * @throws UnknownHostException  thrown when the host has multiple addresses
	 * and the hostname cannot be resolved. 
	 * @throws MalformedURLException 
	 * 
	 */
	public static String replaceURLWithIP(String urlValue) throws MalformedURLException, UnknownHostException
	{
		URL url = new URL(urlValue);
		
		List<String> addresses = getHostAddress();
		String ip = null;
		// With no local address or more than one, the URL's own host is resolved through DNS or the
		// hosts file. With exactly one, that address is used whatever the host name was.
		if (addresses.size() != 1)
		{
			ip = getIPByHostname(url.getHost());
		}
		else
		{
			// only one address can be found, so use it.
			ip = addresses.get(0);
		}
		// The port and path are kept. A port of -1 from the original URL stays as the default
		// port.
		URL updatedUrl = new URL(url.getProtocol(), ip, url.getPort(), url.getFile());
		return updatedUrl.toExternalForm();
	}
	
	/**
	 * Helper method to returns the host ip addresses, without the loopback. 
	 * 
	 * @return the IPv4 addresses of the local network interfaces
	 */
	private static List<String> getHostAddress()
	{
		List<String> addresses = new ArrayList<String>();
		try {
			InetAddress localhost = InetAddress.getByName("localhost");
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();  
			while(interfaces.hasMoreElements()){  
			    NetworkInterface ni = interfaces.nextElement();  
			    Enumeration<InetAddress> ips = ni.getInetAddresses();
			    while (ips.hasMoreElements())
			    {
			    	InetAddress ip = ips.nextElement();
			    	if (ip instanceof  Inet6Address)
			    		continue;
			    	logger.debug("Ethernet if " + ni.getDisplayName() + " IP "+ip.getHostAddress());
			    	// Only the address that "localhost" resolves to is excluded. Other loopback
			    	// addresses on the interface are kept.
			    	if (!ip.getHostAddress().equals(localhost.getHostAddress()))
			    		addresses.add(ip.getHostAddress());
			    }
			}
		}
		catch (IOException ex)
		{
			
		}
		// I/O errors are swallowed, so the list may be partial or empty.
		return addresses;
	}
	
	private static String getIPByHostname(String hostname) throws UnknownHostException
	{
		String ipAddress = null;
		try
		{
			ipAddress = InetAddress.getByName(hostname).getHostAddress();
		}
		catch (UnknownHostException ex)
		{
			// The lookup failure is logged and then rethrown to the caller.
			logger.error("[Configuration Error] " + hostname + " /etc/hosts" + " entry is missing");
			throw ex;
		}
		return ipAddress;	
	}
}
