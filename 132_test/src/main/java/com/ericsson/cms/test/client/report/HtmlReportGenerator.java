package com.ericsson.cms.test.client.report;

import com.ericsson.cms.test.TestResult;
import com.ericsson.cms.test.TestResults;
import com.ericsson.cms.test.client.TestRunResults;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Generates a HTML report for component and test results.
 * 
 */
public class HtmlReportGenerator {
	private static final String CSS_FILE = "report-style.css";

	/**
	 * Writes a full HTML document with the style sheet inlined and one block per component, in
	 * alphabetical order.
	 */
	public static void writeSummaryReport(TestRunResults results, Writer writer) throws IOException {
		writer.write("<html>\n");
		writer.write("<head>\n");
		writeStyleElement(writer);
		writer.write("</head>\n");

		writer.write("<body>\n");
		
		for (String componentName : results.getComponentNames()) {
			_writeComponentReport(componentName, results.getResultsByComponentName(componentName), writer);
			writer.write("<br><br>");
		}
		
		writer.write("\n</body>\n");
		writer.write("\n</html>\n");
	}
	
	/**
	 * Writes a HTML formatted block for the given component name
	 * @param componentName the component name
	 * @param resultsList the results
	 * @param writer the writer where the results will be printed
	 * @throws IOException problem writing report
	 */
	public static void writeComponentReport(String componentName, List<TestResults> resultsList, Writer writer) throws IOException {
		// Writes only a style element and the component block, with no html or body wrapper, so
		// the output is meant to be embedded in another page.
		writeStyleElement(writer);
		_writeComponentReport(componentName, resultsList, writer);
	}
	
	private static void _writeComponentReport(String componentName, List<TestResults> resultsList, Writer writer) throws IOException {
		writer.write("<span class=\"componentName\">" + escapeHtml(componentName) + "</span><br>");
		// A null list throws a NullPointerException here. Unlike JunitReportFactory, this method
		// does not skip nulls.
		for (TestResults results: resultsList) {
			writer.write("<span class=\"testerName\">" + escapeHtml(results.getClassName()) + "</span><br>" 
				+ formatAsHTMLTable(results.getResults()) + "<br>");
		}
		writer.flush();
	}
	
	private static void writeStyleElement(Writer writer) throws IOException {
		writer.write("\n<style type=\"text/css\">\n");
		// The style sheet is read from the working directory on every call, and a missing file
		// throws FileNotFoundException. The reader is closed once the sheet has been copied.
		BufferedReader reader = new BufferedReader(new FileReader(CSS_FILE));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				writer.write(line);
				writer.write('\n');
			}
		} finally {
			reader.close();
		}
		writer.write("</style>\n");
	}
	

	private static String formatAsHTMLTable(List<TestResult> results) {
		StringBuilder sb = new StringBuilder(1000);
		sb.append("\n");
		sb.append("<table class=\"resultsTable\">");
		sb.append("\n");
		sb.append("<tr class=\"headerRow\"><th>Test Case</th><th>Status</th><th>Error Message</th></tr>");
		for (TestResult tr : results) {
			sb.append("\n");
			// The row class comes from the status name, for example FAILURE gives "failureRow", so
			// report-style.css must define a rule for each status.
			sb.append("<tr class=\"").append(tr.getTestStatus().name().toLowerCase()).append("Row\">");
			sb.append("<td>").append(escapeHtml(tr.getTestCaseName())).append("</td>");
			sb.append("<td>").append(tr.getTestStatus()).append("</td>");
			sb.append("<td>").append(tr.getErrorMsg() == null ? "" : escapeHtml(tr.getErrorMsg())).append("</td>");
			sb.append("</tr>");
		}
		sb.append("\n");
		sb.append("</table>");
		return sb.toString();
	}

	// Escapes markup characters so report text is shown literally
	private static String escapeHtml(Object value) {
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped a second time. A null value prints as "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
