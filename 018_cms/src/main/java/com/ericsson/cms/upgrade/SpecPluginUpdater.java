/*
 * Rewrites two resource files of a plugin directory, translating XPath text with
 * XPathTranslator.translateTTVtoECMF. The constructor parses plugin.xml in that directory and
 * takes the 'mappingResource' and 'specSpecificTTVXpathsFileName' parameter values, resolving them
 * under the directory's resources subfolder. Construction fails unless both are present. main then
 * rewrites the XPaths file first and the mapping file second. Each rewrite streams the file line
 * by line into a '.new' file, then renames the original to '.bak' and moves the new file into the
 * original's place.
 */
package com.ericsson.cms.upgrade;

import com.sysavio.metadatamanager.util.XPathTranslator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SpecPluginUpdater {
	/**
	 * Subfolder of the plugin directory that the file names in plugin.xml are relative to.
	 */
	private static final String RESOURCE_DIR = "resources";

	public static void main(String[] args) throws Exception {
		// Without a directory argument, or with one that does not exist, main prints a message and
		// returns normally instead of throwing.
		if (args.length == 0) {
			System.out
					.println("Please provide the path to the plugin directory.");
			return;
		}
		String dirName = args[0];
		File dir = new File(dirName);
		if (!dir.exists()) {
			System.err.println("Can't find directory: " + dirName);
			return;
		}
		SpecPluginUpdater updater = new SpecPluginUpdater(dir);
		// The order matters because the XPaths file is already replaced if the mapping file later
		// fails to parse.
		updater.handleSpecSpecificXpaths();
		updater.handleMappingResources();
		System.out.println("Upgraded successfully");
	}

	public static String HELP = "Enter the name of the file to process.";

	/**
	 * Absolute path filled in by lookupFilePaths. It stays null until the matching parameter is
	 * seen.
	 */
	private String mappingResource;

	private String specSpecificTTVXpathsFileName;

	public SpecPluginUpdater(File rootFolder) throws Exception {
		lookupFilePaths(rootFolder);
	}

	private void lookupFilePaths(File folder) throws Exception {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		docBuilderFactory.setValidating(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// Every external entity, including the DOCTYPE's DTD, is read from the plugin_1_0.dtd
		// resource next to this class, whatever its system id. Validation is off, so the DTD is
		// not used to check the document.
		docBuilder.setEntityResolver(new EntityResolver() {

			@Override
			public InputSource resolveEntity(String publicId, String systemId)
					throws SAXException, IOException {
				return new InputSource(SpecPluginUpdater.class
						.getResourceAsStream("plugin_1_0.dtd"));
			}

		});
		Document doc = docBuilder.parse(new File(folder, "plugin.xml"));
		NodeList params = doc.getElementsByTagName("parameter");
		// The loop stops once both values are set. Until then, a later parameter with an
		// already-seen id overwrites the earlier value.
		for (int i = 0; i < params.getLength()
				&& (mappingResource == null || specSpecificTTVXpathsFileName == null); i++) {
			Node node = params.item(i);
			if (node.getAttributes().getNamedItem("id").getTextContent()
					.equals("mappingResource")) {
				mappingResource = getResourceAbsolutePath(folder, node);
			} else if (node.getAttributes().getNamedItem("id")
					.getTextContent().equals("specSpecificTTVXpathsFileName")) {
				specSpecificTTVXpathsFileName = getResourceAbsolutePath(folder,
						node);
			}
		}
		// The XPaths parameter is checked first, so if both are missing only its message is
		// reported.
		if (specSpecificTTVXpathsFileName == null)
			throw new Exception(
					"Can't find property \"specSpecificTTVXpathsFileName\" in plugin.xml");
		if (mappingResource == null)
			throw new Exception(
					"Can't find property \"mappingResource\" in plugin.xml");
	}

	/**
	 * For example, folder /opt/p with value map.txt gives /opt/p/resources/map.txt (with '/' as
	 * the separator).
	 */
	private String getResourceAbsolutePath(File dir, Node node) {
		return dir.getAbsolutePath()
				+ File.separator
				+ RESOURCE_DIR
				+ File.separator
				+ node.getAttributes().getNamedItem("value").getTextContent();
	}

	private void handleSpecSpecificXpaths() throws Exception {
		File original = new File(specSpecificTTVXpathsFileName);
		if (!original.exists())
			throw new Exception("Can't find file: "
					+ specSpecificTTVXpathsFileName);
		String newFileName = specSpecificTTVXpathsFileName + ".new";
		File newFile = new File(newFileName);
		FileWriter fstream = new FileWriter(newFile, false);
		BufferedWriter out = new BufferedWriter(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(original)));
		String currLine = br.readLine();
		XPathTranslator translater = new XPathTranslator();
		while (currLine != null) {
			// Only lines starting with '/' are treated as XPaths and translated. Every other line
			// is copied unchanged. Line endings are rewritten with the platform separator.
			if (currLine.startsWith("/"))
				out.write(translater.translateTTVtoECMF(currLine));
			else
				out.write(currLine);
			out.newLine();
			currLine = br.readLine();
		}

		br.close();
		out.close();

		// The original must be moved to '.bak' first so that its name is free for the new file.
		original.renameTo(new File(specSpecificTTVXpathsFileName + ".bak"));
		newFile.renameTo(new File(specSpecificTTVXpathsFileName));

	}

	private void handleMappingResources() throws Exception {
		File original = new File(mappingResource);
		if (!original.exists())
			throw new Exception("Can't find file: "
					+ mappingResource);
		String newFileName = mappingResource + ".new";
		File newFile = new File(newFileName);
		FileWriter fstream = new FileWriter(newFile, false);
		BufferedWriter out = new BufferedWriter(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(original)));
		String currLine = br.readLine();
		XPathTranslator translater = new XPathTranslator();
		while (currLine != null) {
			// Lines starting with '[' bypass the alias parsing and are copied unchanged.
			if (currLine.startsWith("[")) {
				out.write(currLine);
				out.newLine();
				currLine = br.readLine();
				continue;
			}
			// Any other line must split into exactly two parts on ", ". For example, 'title, /a/b'
			// gives alias 'title' and XPath '/a/b', and only the XPath is translated. An empty
			// line splits into one part and aborts.
			String[] splitValue = currLine.split(", ");
			if (splitValue.length == 2) {
				out.write(splitValue[0]);
				out.write(", ");
				out.write(translater.translateTTVtoECMF(splitValue[1]));
				out.newLine();
				currLine = br.readLine();
			} else {
				br.close();
				out.close();
				// On a bad line the partial '.new' file is deleted and the original is left in
				// place. The exception also keeps main from printing its success message.
				newFile.delete();
				throw new Exception(
						"mapping fields should include an alias followed by an xpath comma delimmeted. Could not parse: "
								+ currLine);
			}

		}

		br.close();
		out.close();

		original.renameTo(new File(mappingResource + ".bak"));
		newFile.renameTo(new File(mappingResource));

	}

}
