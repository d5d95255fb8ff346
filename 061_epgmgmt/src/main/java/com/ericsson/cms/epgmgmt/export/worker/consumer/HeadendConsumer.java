package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.worker.constants.GEConstants;
import com.ericsson.cms.epgmgmt.export.worker.future.ConsumerExportResult;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * 
 * The Thread responsible of writing data from RowTypeSGDHEADEND into File rowHeadEnd.xml
 *
 */
public class HeadendConsumer implements Callable<ConsumerExportResult> {

	/**
	 * HEADEND Queue
	 */
	private final BlockingQueue<RowTypeSGDHEADEND> headendQueue;

	/**
	 * The folder where ExportToXml worker write the temporary final GuideData OUT File
	 */
	private final String tempFolder;

	/**
	 * JAXBContext for ETV bo
	 */
	private static JAXBContext jcEtv = null;

	/**
	 * Marshler for ETV bo
	 */
	private static Marshaller heMarshler = null;

	/**
	 * ETV BO Repository
	 */
	private static final String etvBoRepository = "com.ericsson.cms.epgmgmt.export.bo";

	/**
	 * Creates the headend consumer.
	 * @param headendQueue [input queue]
	 * @param tempFolder   [the folder where to store file]
	 */
	public HeadendConsumer(final BlockingQueue<RowTypeSGDHEADEND> headendQueue, final String tempFolder) {
		this.headendQueue = headendQueue;
		this.tempFolder = tempFolder;
	}

	/**
	 * {@inheritDoc}
	 * @throws InterruptedException if interrupted while waiting
	 */
	@Override
	public ConsumerExportResult call() throws InterruptedException{
		// Starts as false and becomes true only after the closing tag has been written.
		final ConsumerExportResult result = new ConsumerExportResult("Headend", Boolean.FALSE);
		boolean amIDone = false;
		FileOutputStream heFile = null;
		BufferedWriter heOut = null;

		try {
			heFile = new FileOutputStream(this.tempFolder + System.getProperty("file.separator")
					+ GEConstants.TEMP_HEADEND_FILE_NAME);
			heOut = new BufferedWriter(new OutputStreamWriter(heFile, "UTF-8"));
			heOut.write("<HEADEND>\n");
			// An interrupt ends the loop between rows and then throws InterruptedException out of
			// call(), as an interrupt during take() does, leaving the file without its closing
			// tag.
			while (!amIDone && !Thread.currentThread().isInterrupted()) {
				final RowTypeSGDHEADEND rowHeadend = this.headendQueue.take();
				// A row whose headend id equals the end marker is never written; a null id is
				// treated as an ordinary row.
				if ((rowHeadend.getHEHEADENDID() != null) && rowHeadend.getHEHEADENDID().equalsIgnoreCase(GEConstants.LAST_RECORD_STRING_IN_QUEUE)) {
					amIDone = true;
				} else {
					final StringWriter sw = new StringWriter();
					synchronized (HeadendConsumer.class) {
						getETVMarshler().marshal(rowHeadend, sw);
					}
					// Keeps the text from "<row>" on, dropping the XML declaration and any wrapper
					// before it, so that fragments can be concatenated into one file. If "<row>"
					// is absent, indexOf gives -1 and substring throws.
					final String heRow = sw.toString().substring(sw.toString().indexOf("<row>"));
					heOut.write(heRow);
				}
			}
			if (!amIDone) {
				throw new InterruptedException();
			}
			heOut.write("</HEADEND>\n");
			result.setResult(true);
		} catch (final IOException ex) {
			result.handleException(ex);
		} catch (final JAXBException ex) {
			result.handleException(ex);
		} finally {
			try {
				if (heOut != null) {
					// Closing the writer flushes buffered text to the file; it is closed before
					// the stream so that flush can still reach it.
					heOut.close();
				}
				if (heFile != null) {
					heFile.close();
				}
			} catch (final IOException ex) {
				result.handleException(ex);
			}
		}
		return result;
	}

	/**
	 * Get the Marshler to marshal the multithread processed data from ETV Java object to relative ETV XSD format
	 * @return getETVMarshler
	 */
	private Marshaller getETVMarshler() {
		final String exMsg = "HeadEnd - Error found while creating Marsheler for ETV";
		try {
			if (jcEtv == null) {
				jcEtv = JAXBContext.newInstance(etvBoRepository);
			}

			if (heMarshler == null) {
				heMarshler = jcEtv.createMarshaller();
				heMarshler.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				heMarshler.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			}
		} catch (final JAXBException jEx) {
			// Wrapped in an unchecked exception, so it is not caught by the JAXBException handler
			// in call() and escapes to the task's Future.
			throw new ExportToXMLException(exMsg, jEx);
		}

		return heMarshler;
	}
}
