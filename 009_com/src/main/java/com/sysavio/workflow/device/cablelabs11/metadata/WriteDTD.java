/*
 * Copies the ADI.DTD resource into a remote directory named by the request. process converts the
 * incoming message into a WorkflowMessage and takes and removes its path value. When path is a
 * directory, it writes the DTD there and sets the type to ack. Otherwise it sets nack with an
 * error-message. It then converts the message back into the response. postProcess returns messages
 * unchanged.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import com.sysavio.workflow.message.util.WPCLConverter;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

public class WriteDTD extends AbstractHandler {
	
	/** The class logger */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WriteDTD.class));
	
	public WriteDTD() {
		
	}

	public WriteDTD(IHandlerConfiguration conf) {
		super(conf);	
	}

	public IMessage postProcess(IMessage message) throws HandlerException {
		return message;
	}

	public IMessage process(IMessage request) throws HandlerException {
		// This empty message is returned only if converting both the result and the nack fails.
		IMessage response = new MessageImpl(new StringPayload());
		WPCLConverter converter = new WPCLConverter();
		
		WorkflowMessage message = null;
		
		try
		{
			message = converter.convert(request);
			String path = message.getPayload().getValue("path");
			
			logger.debug("Copying to " + path);
			// path is removed so that it is not carried in the returned message.
			message.getPayload().remove("path");
			
			if(RemoteContentNASFileUtil.isDirectory(path)) {			
				
				// The resource is looked up through the configuration's class loader, so ADI.DTD
				// must be reachable from that loader.
				URL url = getConfiguration().getClassLoader().getResource("./ADI.DTD");
				logger.debug("URL " + url);
				File dtd = new File(url.toURI());				
				String content = new String(Files.readAllBytes(Paths.get(dtd.getPath())));	
				// The target is path with /ADI.DTD appended, so /mnt/pkg becomes /mnt/pkg/ADI.DTD.
				RemoteContentNASFileUtil.writeFile(path.concat("/ADI.DTD"), content);
				message.setType(WorkflowMessage.MessageType.ack);
			} else {
				message.putValue("error-message", "Path does not refer to a valid directory");
				message.setType(WorkflowMessage.MessageType.nack);
			}
			
			response = converter.convert(message);
			
		} catch(Exception e) {
			logger.error("Failed: " + e.getMessage(), e);
			
			// On any failure a new nack carries a placeholder UID and the exception message, not
			// the request's UID.
			WorkflowMessage nackMessage = new WorkflowMessage(new MessageUIDImpl("Unknown UID"));
			nackMessage.setType(WorkflowMessage.MessageType.nack);
			nackMessage.putValue("error-message", e.getMessage());
			
			try {				
				response = converter.convert(nackMessage);
			} catch(Exception ne) {
				logger.error("Convert exception response failed: " + ne.getMessage(), ne);
			}
		}
		
		return response;
	}
}
