package com.ericsson.cms.test.client.report;

import com.ericsson.cms.test.TestResult;
import com.ericsson.cms.test.TestResults;
import com.ericsson.cms.test.client.TestRunResults;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class ReportGenerator {
	private static final String CSS_FILE = "report-style.css";

	/**
	 * Builds a full HTML page with one section per component name, each followed by two line
	 * breaks.
	 */
	public static void writeSummaryReport(TestRunResults results, Writer w) throws IOException {
		w.write("<html>\n");
		w.write("<head>\n");
		writeStyleElement(w);
		w.write("</head>\n");
		w.write("<body>\n");
		for (String componentName : results.getComponentNames()) {
			_writeComponentReport(componentName, results.getResultsByComponentName(componentName),
					w);
			w.write("<br><br>");
		}
		w.write("\n</body>\n");
		w.write("\n</html>\n");
	}

	public static void writeComponentReport(String componentName,
			List<TestResults> resultsList, Writer w) throws IOException {
		// Writes the style element with no html or head wrapper, so the output is a fragment
		// rather than a full page.
		writeStyleElement(w);
		_writeComponentReport(componentName, resultsList, w);
	}

	/**
	 * Writes the report body for one component without the style element, so it
	 * can be shared by the summary report and the single component report.
	 * @param componentName
	 * @param resultsList
	 * @param w
	 * @throws IOException
	 */
	private static void _writeComponentReport(String componentName,
			List<TestResults> resultsList, Writer w) throws IOException {
		// Component names, class names, test case names and error messages are written with
		// HTML escaping.
		w.write("<span class=\"componentName\">" + escapeHtml(componentName) + "</span><br>");
		for (TestResults results : resultsList) {
			w.write("<span class=\"testerName\">" + escapeHtml(results.getClassName()) + "</span><br>"
					+ formatAsHTMLTable(results.getResults()) + "<br>");
		}

		// Flushes after each component so its section reaches the writer before the next one
		// starts.
		w.flush();
	}

	/**
	 * This method opens and reads the style file ({@link #CSS_FILE}) and writes 
	 * the contents directly into the writer passed into this method, wrapped in
	 * a style element.
	 * @param w
	 * @throws IOException
	 */
	private static void writeStyleElement(Writer w) throws IOException {
		w.write("\n<style type=\"text/css\">\n");
		// The style file is opened by a relative name, so it resolves against the working
		// directory; if it is missing, the FileNotFoundException propagates and nothing after the
		// open style tag is written.
		try (BufferedReader r = new BufferedReader(new FileReader(CSS_FILE))) {
			String line;
			while ((line = r.readLine()) != null) {
				w.write(line);
				w.write('\n');
			}
		}
		
		w.write("</style>\n");
	}

	private static String formatAsHTMLTable(List<TestResult> results) {
		StringBuilder sb = new StringBuilder(1000);
		sb.append("\n");
		sb.append("<table class=\"resultsTable\">");
		sb.append("\n");
		sb.append("<tr class=\"headerRow\"><th>Test Case</th><th>Status</th><th>Error Message</th>"
				+ "</tr>");
		for (TestResult tr : results) {
			sb.append("\n");
			// The row class comes from the status name in lower case, so SUCCESS gives
			// "successRow" and FAILURE gives "failureRow".
			sb.append("<tr class=\"").append(tr.getTestStatus().name().toLowerCase())
					.append("Row\">");
			sb.append("<td>").append(escapeHtml(tr.getTestCaseName())).append("</td>");
			sb.append("<td>").append(tr.getTestStatus()).append("</td>");
			// A null error message becomes an empty cell.
			sb.append("<td>").append((tr.getErrorMsg() == null ? "" : escapeHtml(tr.getErrorMsg())))
					.append("</td>");
			sb.append("</tr>");
		}
		sb.append("\n");
		sb.append("</table>");
		return sb.toString();
	}

	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
