// Stands in for the content server's file manager (the NAS of the content files), which the workflow steps reach through ContentServerClient.
package stubs.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The file manager's WPCL service
 * (POST /filemanager/services/FileSubsystemWebservice, messages 0107nn) does the file operation on
 * this machine's file system and answers ACK with the result parameters, or NACK with
 * "error-message"; GET /&lt;path&gt; answers the file's content (?responseType=BASE64: Base64), 404
 * when there is none. Start: {@code java ... stubs.contentserver.ContentServerFileManager [port]};
 * the client finds it through the setting cms.content.server.url (default http://localhost:8444).
 */
public class ContentServerFileManager {

	private static final String FILE_MANAGER = "/filemanager/services/FileSubsystemWebservice";

	private final HttpServer server;

	public ContentServerFileManager(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		new ContentServerFileManager(args.length > 0 ? Integer.parseInt(args[0]) : 8444).start();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equals(exchange.getRequestMethod()) && FILE_MANAGER.equals(exchange.getRequestURI().getPath())) {
				answer(exchange, 200, "text/xml", wpcl(exchange.getRequestBody()));
			} else if ("GET".equals(exchange.getRequestMethod())) {
				URI uri = exchange.getRequestURI();
				File file = new File(URLDecoder.decode(uri.getRawPath(), "UTF-8"));
				if (!file.isFile()) {
					answer(exchange, 404, "text/plain", "No file " + file);
				} else if (uri.getQuery() != null && uri.getQuery().contains("responseType=BASE64")) {
					answer(exchange, 200, "text/plain", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
				} else {
					answer(exchange, 200, "text/plain", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				}
			} else {
				answer(exchange, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			answer(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String wpcl(InputStream body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document request = factory.newDocumentBuilder().parse(body);
		String uid = ((Element) request.getElementsByTagNameNS("*", "WFSMessage").item(0)).getAttribute("UID");
		Map<String, String> in = new LinkedHashMap<String, String>();
		NodeList parameters = request.getElementsByTagNameNS("*", "Parameter");
		for (int i = 0; i < parameters.getLength(); i++) {
			Element p = (Element) parameters.item(i);
			in.put(p.getAttribute("Name"), p.getTextContent());
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		try {
			operate(uid, in, out);
			return reply(uid, "ack", out);
		} catch (Exception e) {
			out.clear();
			out.put("error-message", uid + ": " + e.getMessage());
			return reply(uid, "nack", out);
		}
	}

	private static void operate(String uid, Map<String, String> in, Map<String, Object> out) throws IOException {
		File path = in.containsKey("Path") ? new File(in.get("Path")) : null;
		switch (uid) {
		case "010762":
			out.put("FileExistence", String.valueOf(path.exists()));
			break;
		case "010763":
			out.put("IsFile", String.valueOf(path.isFile()));
			break;
		case "010759":
			out.put("IsDirectory", String.valueOf(path.isDirectory()));
			break;
		case "010764":
			out.put("FileReadable", String.valueOf(path.canRead()));
			break;
		case "010765":
			out.put("LastModified", String.valueOf(existing(path).lastModified()));
			break;
		case "010705":
			out.put("FileSize", String.valueOf(existing(path).length()));
			break;
		case "010721":
			Files.createDirectories(new File(in.get("dir")).toPath());
			break;
		case "010758":
			String content = in.get("Content");
			if (content.startsWith("<![CDATA[") && content.endsWith("]]>")) {
				content = content.substring(9, content.length() - 3);
			}
			Files.createDirectories(path.getAbsoluteFile().getParentFile().toPath());
			Files.write(path.toPath(), content.getBytes(StandardCharsets.UTF_8));
			break;
		case "010704":
			Files.delete(existing(path).toPath());
			break;
		case "010720":
			FileUtils.deleteDirectory(existing(new File(in.get("dir"))));
			break;
		case "010703":
			File source = existing(new File(in.get("SourcePath")));
			Files.move(source.toPath(), new File(source.getParentFile(), in.get("DestinationName")).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
			break;
		case "010713":
			File destination = new File(in.get("DestinationPath"));
			Files.createDirectories(destination.getAbsoluteFile().getParentFile().toPath());
			Files.move(existing(new File(in.get("SourcePath"))).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			break;
		case "010708":
			for (String each : in.get("PathList").split(",")) {
				File file = new File(each.trim());
				Files.deleteIfExists(file.toPath());
				File parent = file.getParentFile();
				String[] left = parent == null ? null : parent.list();
				if (Boolean.parseBoolean(in.get("RemoveEmptyParentDir")) && left != null && left.length == 0) {
					Files.delete(parent.toPath());
				}
			}
			break;
		case "010761":
			File[] files = existing(new File(in.get("Directory"))).listFiles();
			String filter = in.get("Filter");
			List<String> names = new ArrayList<String>();
			for (File file : files) {
				if (filter == null || filter.isEmpty() || file.getName().matches(filter)) {
					names.add(file.getPath());
				}
			}
			out.put("FileList", names);
			break;
		default:
			throw new IOException("message not served by this file manager");
		}
	}

	private static File existing(File file) throws IOException {
		if (!file.exists()) {
			throw new IOException("No such file or folder " + file);
		}
		return file;
	}

	private static String reply(String uid, String type, Map<String, Object> values) {
		StringBuilder xml = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>")
			.append("<WFSMessage Type=\"").append(type).append("\" UID=\"").append(uid).append("\"><MessageBody><ParameterList>");
		for (Map.Entry<String, Object> value : values.entrySet()) {
			if (value.getValue() instanceof List) {
				xml.append("<Parameter DataType=\"List\" Name=\"").append(value.getKey()).append("\">");
				int i = 0;
				for (Object item : (List<?>) value.getValue()) {
					parameter(xml, value.getKey() + (++i), String.valueOf(item));
				}
				xml.append("</Parameter>");
			} else {
				parameter(xml, value.getKey(), String.valueOf(value.getValue()));
			}
		}
		return xml.append("</ParameterList></MessageBody></WFSMessage></soapenv:Body></soapenv:Envelope>").toString();
	}

	private static void parameter(StringBuilder xml, String name, String value) {
		xml.append("<Parameter DataType=\"String\" Name=\"").append(StringEscapeUtils.escapeXml(name)).append("\"><Value>")
			.append(StringEscapeUtils.escapeXml(value)).append("</Value></Parameter>");
	}
}
