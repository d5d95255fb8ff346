/*
 * Constants shared by the XML export workers: queue capacities, end-of-queue sentinels, temporary
 * file names, and the pieces of the guide document's header and footer.
 */
package com.ericsson.cms.epgmgmt.export.worker.constants;

/**
 * 
 * Constants used by Export to XML worker Threads.
 */
public interface GEConstants {

	public static final int HEADEND_QUEUE_SIZE = 1000;
	public static final int LINEUP_QUEUE_SIZE = 2000;
	public static final int SCHEDULE_QUEUE_SIZE = 500000;
	public static final int STATION_QUEUE_SIZE = 2000;
	public static final int PROGRAM_QUEUE_SIZE = 1000000;
	public static final int IMAGE_QUEUE_SIZE = 1000000;
	public static final int TRANSLATION_QUEUE_SIZE = 1000;
	public static final int GENERIC_QUEUE_SIZE = 1000;
	public static final int SERIESSEASON_QUEUE_SIZE = 100000;

	/**
	 * String sentinel: headend and program consumers stop on a row whose id equals it ignoring
	 * case, without writing that row.
	 */
	public static final String LAST_RECORD_STRING_IN_QUEUE = "done";
	/**
	 * Numeric sentinel: the lineup consumer stops on a row whose CLROWID is -1.
	 */
	public static final long LAST_RECORD_NUMBER_IN_QUEUE = -1;

	public static final String GUIDE_DATA_OUT_FILE_NAME = "GuideDataOut.xml";

	/**
	 * Consumers join these names to the temp folder with the platform file separator.
	 */
	public static final String TEMP_HEADEND_FILE_NAME = "rowHeadEnd.xml";
	public static final String TEMP_LINEUP_FILE_NAME = "rowLineup.xml";
	public static final String TEMP_STATION_FILE_NAME = "rowStation.xml";
	public static final String TEMP_SCHEDULE_FILE_NAME = "rowSchedule.xml";
	public static final String TEMP_PROGRAM_FILE_NAME = "rowProgram.xml";

	public static final String STD_XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	/**
	 * Ends inside the schema location value after ETV_EPG; one of headers 2 to 4 must close it,
	 * then header 5 closes the root tag.
	 */
	public static final String STD_GUIDE_HEADER_1 = "<GuideData xmlns:fn=\"http://www.w3.org/2005/02/xpath-functions\" "
			+ "xmlns:xdt=\"http://www.w3.org/2005/xpath-datatypes\" "
			+ "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xsi:noNamespaceSchemaLocation=\"ETV_EPG";
	public static final String STD_GUIDE_HEADER_2 = ".xsd\" Spec_Version=\"1.8\"";
	public static final String STD_GUIDE_HEADER_3 = ".xsd\" Spec_Version=\"2.0\"";
	public static final String STD_GUIDE_HEADER_4 = "_MIX.xsd\" Spec_Version=\"3.0\"";
	public static final String STD_GUIDE_HEADER_5 = ">\n<SlicerGuideData>\n";

	public static final String STD_GUIDE_FOOTER = "</SlicerGuideData>\n</GuideData>";

}
