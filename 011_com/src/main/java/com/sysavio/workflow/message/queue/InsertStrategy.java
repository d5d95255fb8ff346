package com.sysavio.workflow.message.queue;

import com.sysavio.workflow.core.queue.AbstractQueue;
import com.sysavio.workflow.core.queue.IQueueInsertStrategy;
import com.sysavio.workflow.core.queue.QueueException;
import com.sysavio.workflow.core.queue.QueueItem;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;

import java.io.File;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Writes each inserted message as an XML file into the queue directory.
 */
final class InsertStrategy<T> implements IQueueInsertStrategy<WorkflowMessage> {
	/** Queue associated with this insertion strategy */
	private MessageOffloadQueue<WorkflowMessage> queue;

	/** Queue directory */
	private String dir;

	private static final Logger logger = Logger.getLogger(InsertStrategy.class);

	/**
	 * C'tor
	 */
	public InsertStrategy(MessageOffloadQueue<WorkflowMessage> queue) {
		this.queue = queue;
		this.dir = queue.getQueueDir();
	}

	public AbstractQueue<WorkflowMessage> getQueue() {
		return queue;
	}

	/**
	 * Insert message onto queue
	 */
	public void insert(QueueItem<WorkflowMessage> item) {
		WorkflowMessage message = item.getItem();
		try {
			// The millisecond prefix makes the sorted directory scan return files in insertion
			// order, and the enter time is read back from it; the UUID keeps names unique within
			// the same millisecond.
			String filename = dir + File.separator + System.currentTimeMillis() + "-" + UUID.randomUUID() + ".xml";
			// Written under a temporary name first and renamed once complete, so the directory
			// scan never sees a partially written message file.
			File tmpFile = new File(filename + ".tmp");
			Document document = Marshaller.newMarshaller().marshal(message);
			logger.debug("Writing message [" + message.getMessageUID() + "] to " + filename);
			XMLDocumentUtility.save(document, tmpFile.getPath());
			if (!tmpFile.renameTo(new File(filename))) {
				tmpFile.delete();
				throw new java.io.IOException("Could not rename " + tmpFile.getPath() + " to " + filename);
			}
		} catch (Exception e) {
			// Any marshalling or write failure surfaces as a QueueException, so the message is not
			// queued.
			throw new QueueException("Failed to save message [" + message.getMessageUID() + "]", e);
		}
	}
}
