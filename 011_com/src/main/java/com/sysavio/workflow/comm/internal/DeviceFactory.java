/*
 * Turns a connection string into a device: a string containing "://" must parse as a java.net.URL
 * and becomes an HTTPDevice, any other is split into host and port for a TCPDevice, and each
 * rejected string ends in MalformedURLException.
 */
package com.sysavio.workflow.comm.internal;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDevice;
import com.sysavio.workflow.comm.TCPDevice;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds devices from connection strings: a URL gives an {@link HTTPDevice}, "host:port" a
 * {@link TCPDevice}.
 */
public class DeviceFactory {

	protected DeviceFactory() {
	}

	public static DeviceFactory newInstance() {
		return new DeviceFactory();
	}

	public IDevice createDevice(String connectionString) throws MalformedURLException {
		return createDevice(connectionString, connectionString);
	}

	/**
	 * @throws MalformedURLException when the string is neither a URL nor "host:port"
	 */
	public IDevice createDevice(String connectionString, String name) throws MalformedURLException {
		if (connectionString == null) {
			throw new MalformedURLException("No connection string");
		}
		if (connectionString.contains("://")) {
			// This only validates: a string that java.net.URL rejects throws here, before any
			// device is built.
			new URL(connectionString);
			return new HTTPDevice(connectionString, name);
		}
		int colon = connectionString.lastIndexOf(':');
		// The split is at the last colon, so "db1:8080" gives host "db1" and port 8080, while
		// ":80" (index 0) or a string with no colon (-1) is rejected.
		if (colon <= 0) {
			throw new MalformedURLException("Not a URL or host:port: " + connectionString);
		}
		try {
			int port = Integer.parseInt(connectionString.substring(colon + 1));
			return new TCPDevice(connectionString.substring(0, colon), port, name);
		} catch (NumberFormatException e) {
			throw new MalformedURLException("Bad port in " + connectionString);
		}
	}
}
