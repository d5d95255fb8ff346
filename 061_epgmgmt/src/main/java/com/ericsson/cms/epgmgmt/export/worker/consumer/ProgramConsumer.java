package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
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
 * The Thread responsible of writing data from RowTypeSGDPROGRAM into File rowProgram.xml
 *
 */
public class ProgramConsumer  implements Callable<ConsumerExportResult>{

	/**
	 * PROGRAM Queue
	 */
	private final BlockingQueue<RowTypeSGDPROGRAM> programQueue;
	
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
	private static Marshaller programMarshler = null;
	
	/**
	 * ETV BO Repository
	 */
	private static final String etvBoRepository = "com.ericsson.cms.epgmgmt.export.bo";
	
	/**
	 * Creates the program consumer.
	 * @param programQueue [Input queue]
	 * @param tempFolder   [Folder where to store file]
	 */
	public ProgramConsumer(final BlockingQueue<RowTypeSGDPROGRAM> programQueue,
			final String tempFolder) {
		this.programQueue = programQueue;
		this.tempFolder = tempFolder;
	}

	/**
	 * {@inheritDoc}
	 * @throws InterruptedException if interrupted while waiting
	 */
	@Override
	public ConsumerExportResult call()throws InterruptedException{
		// Starts as false and becomes true only after the closing tag has been written.
		final ConsumerExportResult result = new ConsumerExportResult("Program", Boolean.FALSE);    	    	
    	boolean amIDone = false;
    	FileOutputStream programFile = null;
    	BufferedWriter programOut = null;    	
    	
    	try {
    		programFile = new FileOutputStream(this.tempFolder + System.getProperty("file.separator") + GEConstants.TEMP_PROGRAM_FILE_NAME);
    		programOut = new BufferedWriter (new OutputStreamWriter(programFile, "UTF-8"));
    		programOut.write("<PROGRAM>\n");    		
    		// An interrupt ends the loop between rows and then throws InterruptedException out of
    		// call(), as an interrupt during take() does, leaving the file without its closing
    		// tag.
    		while(!amIDone && !Thread.currentThread().isInterrupted()){
    			final RowTypeSGDPROGRAM rowProgram = this.programQueue.take();    			
    			// The end marker is a program whose database key equals "done", ignoring case; a
    			// null key is treated as an ordinary row.
    			if(rowProgram.getDATABASEKEY() != null && rowProgram.getDATABASEKEY().equalsIgnoreCase(GEConstants.LAST_RECORD_STRING_IN_QUEUE)){
    				amIDone = true; 
    			}else{    				
    				final StringWriter sw = new StringWriter();    				
    				synchronized (ProgramConsumer.class) {
    					getETVMarshler().marshal(rowProgram, sw);
    				}
    				// Keeps the text from "<row>" on, dropping the XML declaration and any wrapper
    				// before it, so the fragments concatenate into one file. If "<row>" is absent,
    				// substring(-1) throws.
    				final String programRow = sw.toString().substring(sw.toString().indexOf("<row>"));
    				programOut.write(programRow);
    			}
    		}
    		if(!amIDone){
    			throw new InterruptedException();
    		}
    		programOut.write("</PROGRAM>\n");
    		result.setResult(true);
    	}catch(final IOException ex){
    		result.handleException(ex);
    	}catch(final JAXBException ex){
    		result.handleException(ex);
    	}finally{
    		try{
    			if(programOut != null){
    				// Closing the writer flushes the buffered text; the stream is then closed as
    				// well.
    				programOut.close();	
    			}
    			if(programFile != null){
    				programFile.close();	
    			}
    		}catch(final IOException ex){
        		result.handleException(ex);
        	}
    	}    	    	    	
    	return result;
	}
	
	/**
	 * Get the Marshler to marshal the multithread processed data from ETV Java object to relative ETV XSD format
	 * @return getETVMarshler
	 */
	private Marshaller getETVMarshler(){
		final String exMsg = "Program - Error found while creating Marsheler for ETV";
    	try{
    		if(jcEtv == null){
    			jcEtv = JAXBContext.newInstance(etvBoRepository);
    		}
    	
    		if(programMarshler == null){
    			programMarshler = jcEtv.createMarshaller();
    			programMarshler.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    			programMarshler.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
    		}
    	}catch(final JAXBException jEx){    		
    		// Wrapped in an unchecked exception, so it bypasses the JAXBException handler in
    		// call() and surfaces through the Future.
    		throw new ExportToXMLException(exMsg, jEx);    		
    	}
    	
    	return programMarshler;
	}

}
