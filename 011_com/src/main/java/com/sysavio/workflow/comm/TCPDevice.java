/*
 * Identifies a TCP device by IP address and port, with a name used in logs. The port is 0 when a
 * constructor without a port is used, and setPort can change it later.
 */
package com.sysavio.workflow.comm;

/**
 * A device reached over TCP at an IP address and port. Devices are equal when address and port
 * are equal.
 */
public class TCPDevice implements IDestination, ISource {

	private static final long serialVersionUID = 1L;

	private final String ip;

	private int port;

	private final String name;

	public TCPDevice(String ip) {
		this(ip, ip);
	}

	public TCPDevice(String ip, String name) {
		this.ip = ip;
		this.name = name;
	}

	public TCPDevice(String ip, int port, String name) {
		this(ip, name);
		this.port = port;
	}

	public String getIP() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The port takes part in equals and hashCode, so changing it on a device already held in a
	 * hash-based set or map leaves the device under its old hash.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TCPDevice)) {
			return false;
		}
		TCPDevice other = (TCPDevice) o;
		return port == other.port && (ip == null ? other.ip == null : ip.equals(other.ip));
	}

	@Override
	public int hashCode() {
		return (ip == null ? 0 : ip.hashCode()) * 31 + port;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
