package com.ericsson.cms.test.client.report.junit;

import com.ericsson.cms.test.client.TestRunResults;
import com.ericsson.cms.test.client.report.junit.gen.Testsuites;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

/**
 * Service for marshalling the test run results into a JUNIT formatted
 * report (xml formatted).
 * 
 */
public class JunitReportJaxbService {
	/**
	 * The context is looked up by package name, so the gen package has to contain the
	 * ObjectFactory or jaxb.index that JAXB expects.
	 */
	private final String JAXB_CONTEXT_PATH = "com.ericsson.cms.test.client.report.junit.gen";
	private static Logger logger = Logger.getLogger(JunitReportJaxbService.class);


	/**
	 * Marshals the test results for all components/testers into a
	 * single JUNIT formatted xml string.
	 * @param results
	 * @return the formatted results
	 * @throws Exception
	 */
	public String marshalTestRunResults (TestRunResults results) throws Exception {
		// A null input returns null, unlike the Writer overload below, which would pass a null
		// tree to the marshaller and fail.
		if (results == null) {
			return null;
		}

		StringWriter writer = new StringWriter();
		marshalTestRunResults(results, writer);
		return writer.toString();
	}

	/**
	 * Marshals the test results for all components/testers and writes
	 * the result to the given writer.
	 *
	 * @param results
	 * @throws Exception
	 */
	public void marshalTestRunResults (TestRunResults results, Writer writer) throws Exception {
		try {
			JunitReportFactory jaxbFactory = new JunitReportFactory();
			Testsuites ts = jaxbFactory.createTestsuites(results);
			Marshaller mar = createMarshaller();
			// The summary attributes of Testsuites, such as tests, failures and time, are never
			// set, so they are left out of the output.
			mar.marshal(ts, writer);
		} catch (Exception ex) {
			String msg = "Unable to marshal test results";
			logger.error(msg, ex);
			// The cause is logged here and then thrown again, so a caller that also logs it will
			// record it twice.
			throw new Exception(msg, ex);
		}
	}


	private Marshaller createMarshaller() throws JAXBException {
		// A new JAXBContext is built on every marshal call, which is expensive if this runs often.
		JAXBContext jc = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
		Marshaller mar = jc.createMarshaller();

		// This only turns on indented output. The encoding stays at the marshaller default.
		mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return mar;
	}
}
