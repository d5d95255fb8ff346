/*
 * Turns an incoming message into a workflow message, passes it to the subclass's generateResponse,
 * and returns the reply marshalled to XML inside an HTTP message. A failure while converting the
 * request or serializing the reply is raised as a DispatcherException. A failure inside
 * generateResponse is logged and turned into a NACK that carries the error text, so the caller
 * still gets a reply. Subclasses also get the destination URL and a static builder for an
 * IScpTransfer order document, which runs every value through escapeXml before putting it into the
 * markup.
 */
package com.ericsson.cms.devices.dispatcher;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class SolrafenMessageDispatcher extends AbstractDispatcher {

	private final static Logger logger = new TitleWoContextLogger(
			Logger.getLogger(SolrafenMessageDispatcher.class));

	public SolrafenMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Runs three stages in a fixed order: conversion, response generation, serialization. Only the
	 * middle stage recovers from errors. The NACK it builds goes through the same serialization
	 * stage, so a reply that cannot be marshalled surfaces as a DispatcherException from the third
	 * block, whether it is a normal reply or a NACK.
	 */
	public IMessage send(IMessage msg) throws DispatcherException {

		WorkflowMessage message = null;
		WorkflowMessage response = null;
		
		try {			
			message = getWorkflowMessage(msg);
		} catch (Throwable e) {			
			String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}

		try {  
			response = generateResponse(message);
			logger.debug("Received response" + response);
		} catch (Throwable e) {			
			logger.error("", e);
			String errorMessage = "Failed to perform operation, error: "
					+ e.getMessage();			
			// message is non-null here, because a failed conversion has already left the method
			// through the first catch.
			response = generateNackMessage(message, errorMessage);				
		}
		
		try {
			// The reply is marshalled to a DOM document first and then flattened to a string,
			// because the HTTP payload carries the XML as text.
			Document responseDocument = Marshaller.newMarshaller().marshal(
					response);
			String responseValue = XMLDocumentUtility
					.convertToString(responseDocument);
			HTTPPayload httpPayload = new HTTPPayload(responseValue);
			HTTPMessage responseMsg = new HTTPMessage(httpPayload);
			logger.debug("Generated message: " + responseMsg);
			return responseMsg;
		} catch (Throwable e) {
			String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}		
	}

	/**
	 * Subclasses return the reply for the request and may throw; send turns anything thrown into a
	 * NACK.
	 */
	protected abstract WorkflowMessage generateResponse(WorkflowMessage request);	

	private WorkflowMessage getWorkflowMessage(IMessage message)
			throws Exception {		
		// A new converter is built on each call, and any exception it throws goes to send, which
		// wraps it.
		WorkflowMessage wpMessage = new WPCLConverter().convert(message);
		return wpMessage;

	}

	/**
	 * The NACK is derived from the request and carries the text under the key "error-message". The
	 * upload dispatcher builds its own NACK with the same key for an empty job ID.
	 */
	protected WorkflowMessage generateNackMessage(WorkflowMessage request,
			String errorMessage) {
		WorkflowMessage response = WorkflowMessageFactory
				.createNackMessage(request);
		response.putValue("error-message", errorMessage);
		return response;
	}

	/**
	 * Returns an empty string when the destination is not an HTTPDevice. For example, the upload
	 * dispatcher then gets "" and, because it does not end with "/", builds the URL
	 * "/JobNET-200601".
	 */
	protected String getDestinationURL() {
		String url = "";
		if (getDestination() instanceof HTTPDevice) {
			url = ((HTTPDevice) getDestination()).getUrl();
		}
		return url;
	}
	
	/**
	 * Escapes the five XML special characters so that values cannot break the order markup. For
	 * example, a&b becomes a&amp;b. Null stays null and is then concatenated as the text "null".
	 */
	private static String escapeXml(final String value) {
		if (value == null) {
			return null;
		}
		// The builder starts at the input length and grows as entities such as "&amp;" make the
		// output longer.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the order XML by concatenation in a fixed element sequence. Each optional group is
	 * left out when all of its fields are null; otherwise the group is written with only its
	 * non-null children. LocalLocation, RemoteLocation with its Address and Authentication, and
	 * WidgetData are written on every call. localPaths and remotePaths are iterated with for-each,
	 * so a null array throws NullPointerException and an empty one gives an empty Files element.
	 * The positional parameters must be passed in exactly the order shown, because every one of
	 * them is a String or String array.
	 */
	protected static String createIScpTransferString (
			// ApplicationData
			final String agent, final String token, final String cookie, 
			// ChannelParameters
			final String udpPort, final String datagramSize, final String autoDetectPathMTU,
			// FileParameters
			final String createPath, final String resumeCheck, 
			// LinkParameters
			final String remoteCapacity, final String localCapacity, final String autoDetectCapacity,
			// LocalLocation
			final String[] localPaths,
			// Operation
			final String operation,
			// PrivateData
			final String privateDataKey,
			// RateParameters
			final String policy, final String targetRate, final String targetRateAsPercent,
			final String minimumRate, final String minimumRateAsPercent, final String bandwidthCap,
			final String lockPolicy, final String lockTargetRate, final String lockMinimumRate,
			// RemoteLocation
			final String address, final String sshPort, final String userName, 
			final String password, final String keyPath,
			final String[] remotePaths,
			// RetryParameters
			final String retryCount, final String retryBaseInterval, final String retryMaximumInterval, 
			// SecurityParameters
			final String encryptionCipher) {
			// The Version element is fixed at 2 for every order.
			String s = "<Order>";
	 //<Version>
					s += "<Version>2</Version>";
	 //<Agent>
					if (agent != null) 
							s += "<Agent>" + escapeXml(agent) + "</Agent>";
							// <ApplicationData>
							if (token != null || cookie != null) {
							// For example, a null token with cookie "abc" gives
							// <ApplicationData><Cookie>abc</Cookie></ApplicationData>.
							s += "<ApplicationData>";
							if (token != null) 
							s += "<Token>" + escapeXml(token) + "</Token>";
							if (cookie != null) 
							s += "<Cookie>" + escapeXml(cookie) + "</Cookie>";
							s += "</ApplicationData>";
							}
							// <ChannelParameters>
							if (udpPort != null || datagramSize != null || autoDetectPathMTU != null) {
							s += "<ChannelParameters>";
							if (udpPort != null) 
							s += "<Port>" + escapeXml(udpPort) + "</Port>";
							if (datagramSize != null) 
							s += "<DatagramSize>" + escapeXml(datagramSize) + "</DatagramSize>";
							if (autoDetectPathMTU != null) 
							s += "<AutoDetectPathMTU>" + escapeXml(autoDetectPathMTU) + "</AutoDetectPathMTU>";
							s += "</ChannelParameters>";
							}
							// <FileParameters> 
							if (createPath != null || resumeCheck != null) {
							s += "<FileParameters>";
							if (createPath != null) 
							s += "<CreatePath>" + escapeXml(createPath) + "</CreatePath>";
							if (resumeCheck != null) 
							s += "<ResumeCheck>" + escapeXml(resumeCheck) + "</ResumeCheck>";
							s += "</FileParameters>";
							}
							// <LinkParameters>
							if (remoteCapacity != null || localCapacity != null || autoDetectCapacity != null) {
							s += "<LinkParameters>";
							if (remoteCapacity != null) 
							s += "<RemoteCapacity>" + escapeXml(remoteCapacity) + "</RemoteCapacity>";
							if (localCapacity != null) 
							s += "<LocalCapacity>" + escapeXml(localCapacity) + "</LocalCapacity>";
							if (autoDetectCapacity != null) 
							s += "<AutoDetectCapacity>" + escapeXml(autoDetectCapacity) + "</AutoDetectCapacity>";
							s += "</LinkParameters>";
							}
	 
	//<LocalLocation>
					s += "<LocalLocation><Files>";
							// Each local path becomes its own Path element inside a single Files
							// element.
							for (String path: localPaths) {
							s += "<Path>" + escapeXml(path) + "</Path>";
							}
							s += "</Files></LocalLocation>";
	 //Operation
							if (operation != null) 
								s += "<Operation>" + escapeXml(operation) + "</Operation>";
								// <PrivateData>
								if (privateDataKey != null) {
								// PrivateData carries only the key, and only when one is given.
								s += "<PrivateData><Key>" + escapeXml(privateDataKey) + "</Key></PrivateData>";
								}
								// <RateParameters>
								if (policy != null || targetRate != null || targetRateAsPercent != null 
								|| minimumRate != null || minimumRateAsPercent != null || bandwidthCap != null 
								|| lockPolicy != null || lockTargetRate != null || lockMinimumRate != null) {
								// For example, the upload dispatcher passes only targetRate "100",
								// which gives
								// <RateParameters><TargetRate>100</TargetRate></RateParameters>.
								s += "<RateParameters>";
								if (policy != null) 
								s += "<Policy>" + escapeXml(policy) + "</Policy>";
								if (targetRate != null) 
								s += "<TargetRate>" + escapeXml(targetRate) + "</TargetRate>";
								if (targetRateAsPercent != null) 
								s += "<TargetRateAsPercent>" + escapeXml(targetRateAsPercent) + "</TargetRateAsPercent>";
								if (minimumRate != null) 
								s += "<MinimumRate>" + escapeXml(minimumRate) + "</MinimumRate>";
								if (minimumRateAsPercent != null) 
								s += "<MinimumRateAsPercent>" + escapeXml(minimumRateAsPercent) + "</MinimumRateAsPercent>";
								if (bandwidthCap != null) 
								s += "<BandwidthCap>" + escapeXml(bandwidthCap) + "</BandwidthCap>";
								if (lockPolicy != null) 
								s += "<LockPolicy>" + escapeXml(lockPolicy) + "</LockPolicy>";
								if (lockTargetRate != null) 
								s += "<LockTargetRate>" + escapeXml(lockTargetRate) + "</LockTargetRate>";
								if (lockMinimumRate != null) 
								s += "<LockMinimumRate>" + escapeXml(lockMinimumRate) + "</LockMinimumRate>";
								s += "</RateParameters>";
								}
								// <RemoteLocation>
								s += "<RemoteLocation><System>";
								// Address is written unconditionally, unlike the optional fields
								// around it.
								s += "<Address>" + escapeXml(address) + "</Address>";
								if (sshPort != null)
								s += "<Port>" + escapeXml(sshPort) + "</Port>";
								if (userName != null)
								s += "<UserName>" + escapeXml(userName) + "</UserName>";
								if (password != null) 
								s += "<Password>" + escapeXml(password) + "</Password>";
								// System is closed before Files opens, so Files sits beside System
								// inside RemoteLocation.
								s += "</System><Files>";
								for (String path: remotePaths) {
								s += "<Path>" + escapeXml(path) + "</Path>";
								}
								s += "</Files>";
	 								// <Authentication>
									s += "<Authentication>";
									// A keyPath selects the "Public Key" method and adds KeyPath.
									// Otherwise the "Password" method is written. The Password
									// element above is emitted separately, whenever a password is
									// given.
									if (keyPath != null)
									s += "<Methods><Method>Public Key</Method></Methods><KeyPath>" + escapeXml(keyPath) + "</KeyPath>";
									else
									s += "<Methods><Method>Password</Method></Methods>";	
									s += "</Authentication>";
									// </Authentication>
									s += "</RemoteLocation>";
									// </RemoteLocation>
									// <RetryParameters>
									if (retryCount != null || retryBaseInterval != null || retryMaximumInterval != null) {
									s += "<RetryParameters>";
									if (retryCount != null) 
									s += "<Count>" + escapeXml(retryCount) + "</Count>";
									if (retryBaseInterval != null) 
									s += "<BaseInterval>" + escapeXml(retryBaseInterval) + "</BaseInterval>";
									if (retryMaximumInterval != null) 
									s += "<MaximumInterval>" + escapeXml(retryMaximumInterval) + "</MaximumInterval>";
									s += "</RetryParameters>";
									}
									// <SecurityParameters>
									if (encryptionCipher != null) {
									s += "<SecurityParameters><EncryptionCipher>" + escapeXml(encryptionCipher) + "</EncryptionCipher></SecurityParameters>";
									}
									// WidgetData with Authorize and Authenticate set to No is
									// appended to every order, whatever the arguments.
									s += "<WidgetData>";
									s += "<Authorize>No</Authorize>";
									s += "<Authenticate>No</Authenticate>";
									s += "</WidgetData>";
									s += "</Order>";
									return s;
	}	
}
