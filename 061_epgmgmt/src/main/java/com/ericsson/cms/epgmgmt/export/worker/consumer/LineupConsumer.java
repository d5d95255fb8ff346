package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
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
 * The Thread responsible of writing data from RowTypeSGDLINEUP into File rowLineup.xml
 *
 */
public class LineupConsumer implements Callable<ConsumerExportResult> {

	/**
	 * LINEUP Queue
	 */
	private final BlockingQueue<RowTypeSGDLINEUP> lineupQueue;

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
	private static Marshaller lineupMarshler = null;

	/**
	 * ETV BO Repository
	 */
	private static final String etvBoRepository = "com.ericsson.cms.epgmgmt.export.bo";

	/**
	 * Creates the lineup consumer.
	 * @param lineupQueue [Input Queue]
	 * @param tempFolder  [Folder where to store file]
	 */
	public LineupConsumer(final BlockingQueue<RowTypeSGDLINEUP> lineupQueue,
			final String tempFolder) {
		this.lineupQueue = lineupQueue;
		this.tempFolder = tempFolder;
	}

	/**
	 * {@inheritDoc}
	 * @throws InterruptedException if interrupted while waiting
	 */
	@Override
	public ConsumerExportResult call() throws InterruptedException {
		// Starts as false and becomes true only after the closing tag has been written.
		final ConsumerExportResult result = new ConsumerExportResult("Lineup",
				Boolean.FALSE);
		boolean amIDone = false;
		FileOutputStream lineupFile = null;
		BufferedWriter lineupOut = null;

		try {
			lineupFile = new FileOutputStream(this.tempFolder + System.getProperty("file.separator") + GEConstants.TEMP_LINEUP_FILE_NAME);
			lineupOut = new BufferedWriter(new OutputStreamWriter(lineupFile, "UTF-8"));
			lineupOut.write("<LINEUP>\n");
			// An interrupt ends the loop between rows; an interrupt during take() throws
			// InterruptedException out of call() instead, leaving the file without its closing
			// tag.
			while (!amIDone && !Thread.currentThread().isInterrupted()) {
				final RowTypeSGDLINEUP rowLineup = this.lineupQueue.take();
				// Unlike the string-keyed queues, lineups end on a numeric row id of -1; a null id
				// is treated as an ordinary row.
				if ((rowLineup.getCLROWID() != null) && rowLineup.getCLROWID().longValue() == GEConstants.LAST_RECORD_NUMBER_IN_QUEUE) {
					amIDone = true;
				} else {
					final StringWriter sw = new StringWriter();
					synchronized (LineupConsumer.class) {
						getETVMarshler().marshal(rowLineup, sw);
					}
					// Keeps the text from "<row>" on, dropping the XML declaration and any wrapper
					// before it. If "<row>" is absent, indexOf gives -1 and substring throws.
					final String lineupRow = sw.toString().substring(sw.toString().indexOf("<row>"));
					lineupOut.write(lineupRow);
				}
			}
			if (amIDone) {
				lineupOut.write("</LINEUP>\n");
				result.setResult(true);
			}
		} catch (final IOException ex) {
			result.handleException(ex);
		} catch (final JAXBException ex) {
			result.handleException(ex);
		} finally {
			try {
				// Closing the writer first flushes the buffered text into the stream before the
				// stream is closed.
				if (lineupOut != null) {
					lineupOut.close();
				}
				if (lineupFile != null) {
					lineupFile.close();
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
		final String exMsg = "Lineup - Error found while creating Marsheler for ETV";
		try {
			if (jcEtv == null) {
				jcEtv = JAXBContext.newInstance(etvBoRepository);
			}

			if (lineupMarshler == null) {
				lineupMarshler = jcEtv.createMarshaller();
				lineupMarshler.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				lineupMarshler.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			}
		} catch (final JAXBException jEx) {
			// Wrapped in an unchecked exception, so it bypasses the JAXBException handler in
			// call() and surfaces through the Future.
			throw new ExportToXMLException(exMsg, jEx);
		}

		return lineupMarshler;
	}
}
