package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.export.JAXBContextHolder;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSeriesSeason;
import com.ericsson.cms.epgmgmt.export.worker.future.ConsumerExportResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;

/**
 * Writes all series rows and then all season rows into one temp file, each under its own element.
 */
public class SeriesSeasonConsumer implements Callable<ConsumerExportResult> {
	private final BlockingQueue<RowTypeSGDSeriesSeason> seriesQueue;
	private final BlockingQueue<RowTypeSGDSeriesSeason> seasonQueue;
	private final File tmpFile;
	private final JAXBContextHolder jaxbContextHolder = JAXBContextHolder.getInstance();

	/**
	 * Constructor.
	 * @param serQueue the series queue
	 * @param seaQueue the season queue
	 * @param tempFile the temporary file
	 */
	public SeriesSeasonConsumer(final BlockingQueue<RowTypeSGDSeriesSeason> serQueue,
			final BlockingQueue<RowTypeSGDSeriesSeason> seaQueue, final File tempFile) {
		this.seriesQueue = serQueue;
		this.seasonQueue = seaQueue;
		this.tmpFile = tempFile;
	}

	@Override
	public ConsumerExportResult call() throws InterruptedException {
		ConsumerExportResult result = new ConsumerExportResult("seriesSeason", false);
		FileOutputStream seriesSeasonFile = null;
		BufferedWriter seriesSeasonOut = null;
		try {
			seriesSeasonFile = new FileOutputStream(tmpFile);
			seriesSeasonOut = new BufferedWriter(new OutputStreamWriter(seriesSeasonFile, "UTF-8"));
			// The order is fixed: the season queue is not read until the series "done" row has
			// arrived, so season rows wait in their queue until then. An IOException or
			// JAXBException from either section ends both and leaves the result false.
			writeToFile(seriesSeasonOut, seriesQueue, "SERIES");
			writeToFile(seriesSeasonOut, seasonQueue, "SEASON");
			result.setResult(true);
		} catch (IOException ex) {
			result.handleException(ex);
		} catch (JAXBException ex) {
			result.handleException(ex);
		} finally {
			IOUtils.closeQuietly(seriesSeasonOut);
			IOUtils.closeQuietly(seriesSeasonFile);
		}
		return result;
	}

	/**
	 * Method to write series season to file.
	 * @param writer the writer of the output file
	 * @param queue the queue to drain
	 * @param type the element name wrapping the rows
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws JAXBException
	 */
	private void writeToFile(final BufferedWriter writer, final BlockingQueue<RowTypeSGDSeriesSeason> queue,
			final String type) throws IOException, InterruptedException, JAXBException {
		// A null queue writes nothing, not even an empty element, so the file can hold only one
		// section.
		if (queue == null) {
			return;
		}
		boolean amIDone = false;
		writer.write("<" + type + ">" + "\n");
		// take() blocks until a row arrives. If the interrupt flag is set at this check, the
		// loop ends and InterruptedException is thrown, as an interrupt during take() does.
		while (!amIDone && !Thread.currentThread().isInterrupted()) {
			RowTypeSGDSeriesSeason rowData = queue.take();
			// The end marker is a row whose ssId is "done" in any case. Rows with a null ssId are
			// exported.
			if (rowData.getSsId() != null && rowData.getSsId().equalsIgnoreCase("done")) {
				amIDone = true;
				continue;
			}
			StringWriter sw = new StringWriter();
			jaxbContextHolder.createETVMarshler().marshal(rowData, sw);
			// The text before "<row>" is cut so rows can be joined inside the wrapper. If "<row>"
			// is missing, substring(-1) throws.
			String stationRow = sw.toString().substring(sw.toString().indexOf("<row>"));
			writer.write(stationRow);
		}
		if (!amIDone) {
			throw new InterruptedException();
		}
		writer.write("</" + type + ">" + "\n");
	}

}
