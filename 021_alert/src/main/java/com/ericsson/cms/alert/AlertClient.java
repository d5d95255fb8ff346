/*
 * Sends one command-line string as a single UDP datagram to the alert server on port 4489, exiting
 * with status 0 on success and 1 on any failure. main must call init before sendMessage, because
 * init resolves the host into the address field that the packet targets.
 */
package com.ericsson.cms.alert;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;

public class AlertClient {
	
	private static final Logger logger = Logger.getLogger(AlertClient.class.getName());
	// The alert server host ("Alerts" on an installed system) comes from a setting, localhost by default.
	private static final String ALERT_SERVER_HOSTNAME = System.getProperty("cms.alert.server.host", "localhost");
	private static final int ALERT_SERVER_PORT = 4489;
	/**
	 * Stays null until init runs.
	 */
	private InetAddress address = null;
	
	private void init() {
		try {
			address = InetAddress.getByName(ALERT_SERVER_HOSTNAME);
			logger.info("The Alert server ip: " + address.toString() + ", port: " + ALERT_SERVER_PORT);
		} catch (IOException ioe) {
			logger.error("Error while getting the alert server address: ", ioe);
			// Rethrowing unchecked lets main's catch log it and exit with status 1.
			throw new RuntimeException(ioe);
		}
	}
	
	public void sendMessage(String msg) {	
		DatagramSocket socket = null;		
		DatagramPacket outPacket = null;			
	
		try {
			socket = new DatagramSocket();
			// getBytes uses the platform default charset, so non-ASCII text may encode differently
			// between hosts.
			byte[] outBuf = msg.getBytes();
			outPacket = new DatagramPacket(outBuf, 0, outBuf.length, address, ALERT_SERVER_PORT);
			socket.send(outPacket);	
		} catch (IOException ioe) {
			logger.error("Error while sending the msg to alert server: ", ioe);
			throw new RuntimeException(ioe);
		}
	}	
	
	public static void main(String[] args) {
		// With no arguments this throws outside the try, so neither the error log nor the explicit
		// exit codes apply.
		String msg = args[0];	
		
		try {
			AlertClient alertClient = new AlertClient();
			alertClient.init();
			logger.info("The incoming alert message: " + msg);
			alertClient.sendMessage(msg);
			
			System.exit(0);
		} catch (Exception e) {
			logger.error("Error happen while calling the alert client: ", e);
			System.exit(1);
		} 
	}	
}
