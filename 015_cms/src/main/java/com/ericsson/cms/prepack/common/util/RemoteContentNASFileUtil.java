/*
 * Static helpers that mirror java.io.File operations for paths on a remote content server. Each
 * call builds a request map, creates a new ContentServerClient and sends the map through
 * invokeFileManager with a fixed message id. If the reply has an ackType of nack, the
 * error-message value is logged and a fallback of false, 0 or null is returned; writeFile throws
 * IOException instead. Results are read from named reply keys. exists, isDirectory and canRead
 * read their flags differently, so a missing key gives false, true and true respectively.
 */
package com.ericsson.cms.prepack.common.util;

import com.ericsson.cms.prepack.common.EntityResolverImpl;
import com.ericsson.cms.service.api.content.ContentServerClient;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RemoteContentNASFileUtil {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RemoteContentNASFileUtil.class));
	
	/**
	 * Only the exact value nack under this reply key marks a failure; a missing key or any other
	 * value is treated as success.
	 */
	private static String ACKTYPE_KEY = "ackType";

	private static String ACKTYPE_SUCCESS = "ack";

	private static String ACKTYPE_FAIL = "nack";

	private static String ERROR_MESSAGE = "error-message";

	/**
	 * writeFile wraps the content in these markers so that markup characters in it travel as
	 * character data.
	 */
	private static String CDATA_PREFIX = "<![CDATA[";
	
	private static String CDATA_SUFFIX = "]]>";

	public static String CHARSET_UTF_8 = "UTF-8";
	
	/**
	 * Define the Message ID for Delete File FileManager Request 
	 */
	public static final String DELETE_FILES_MESSAGE_ID="010708";
	
	public static boolean exists(String filePath) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("Path", filePath);
		// There is no nack check here: the result is only Boolean.parseBoolean of FileExistence,
		// so a missing or non-true value gives false.
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010762", requestParams);
		String fileExistence = responseParams.get("FileExistence");

		return Boolean.parseBoolean(fileExistence);
	}

	public static boolean createFolder(String dirPath) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("dir", dirPath);
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010721", requestParams);
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return false;
		}
		return true;
	}
	
	public static boolean createNewFile(String filePath, String Content) throws IOException {
		// An existing path returns false without writing; otherwise the result and any IOException
		// come from writeFile.
		if (exists(filePath)) {
			return false;
		}
		return writeFile(filePath, Content);
	}

	public static boolean writeFile(String filePath, String content) throws IOException {
		Map<String, String> requestParams = new HashMap<String, String>();
		logger.debug("content==" + content);
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("Path", filePath);
		requestParams.put("Content", CDATA_PREFIX + content + CDATA_SUFFIX);
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010758", requestParams);
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			throw new IOException(responseParams.get(ERROR_MESSAGE));
		}
		return true;
	}

	public static long lastModified(String filePath) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("Path", filePath);
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010765", requestParams);
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return 0l;
		}
		String lastModified = responseParams.get("LastModified");

		// Long.valueOf parses the LastModified string, so a missing or non-numeric value throws
		// NumberFormatException.
		return Long.valueOf(lastModified);
	}

	public static boolean isFile(String filePath) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("Path", filePath);
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010763", requestParams);
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return false;
		}
		String isFile = responseParams.get("IsFile");
		return Boolean.parseBoolean(isFile);
	}

	public static boolean isDirectory(String filePath) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("Path", filePath);
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010759", requestParams);
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return false;
		}
		String IsDirectory = responseParams.get("IsDirectory");
		// Any value other than the literal false, including a missing IsDirectory key, counts as a
		// directory.
		return !"false".equals(IsDirectory);
	}

	public static boolean delete(String path) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		Map<String, String> responseParams;
		// The type query picks the message: directories are sent under dir and files under Path.
		// Because isDirectory gives false on nack, a failed query takes the file branch.
		if (isDirectory(path)) {
			requestParams.put("dir", path);
			responseParams = contentServerClient.invokeFileManager("010720", requestParams);
		} else {
			requestParams.put("Path", path);
			responseParams = contentServerClient.invokeFileManager("010704", requestParams);
		}
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return false;
		}
		return true;
	}

	public static String[] list(String filePath) {
		return listFileArray(filePath, "");
	}
	
	public static File[] listFiles(String filePath, String regEx) {
		// A null result from a nack is passed through; each returned path is wrapped in a local
		// File object, which makes no server call.
		String[] ss = listFileArray(filePath, regEx);
		if (ss == null)
			return null;
		int n = ss.length;
		File[] fs = new File[n];
		for (int i = 0; i < n; i++) {
			fs[i] = new File(ss[i]);
		}
		return fs;
	}

	public static String[] listFileArray(String filePath, String regEx) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("Directory", filePath);
		// The regEx goes to the server unchanged as Filter, and the listing is read from all reply
		// values, not from one key.
		requestParams.put("Filter", regEx);
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010761", requestParams);
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return null;
		}
		return parseResult(responseParams.values());
	}

	/**
	 * Strips the ack marker from the reply values. E.g. the values [ack, /c/a.xml, /c/b.xml] give
	 * [/c/a.xml, /c/b.xml]; only the last ack found is removed, and the order is that of the
	 * collection.
	 */
	private static String[] parseResult(Collection<String> collection) {
		// A reply with one value is taken as the ack alone and yields an empty array, whatever
		// that value is.
		if (collection.size() == 1) {
			return new String[0];
		}
		List<String> valuesList = new ArrayList<String>(collection);
		for (int i = valuesList.size() - 1; i >= 0; i--) {
			if (valuesList.get(i).equals(ACKTYPE_SUCCESS)) {
				valuesList.remove(i);
				break;
			}
		}
		String[] strings = new String[valuesList.size()];
		valuesList.toArray(strings);
		return strings;
	}

	public static boolean canRead(String filePath) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("Path", filePath);
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010764", requestParams);
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return false;
		}
		String readable = responseParams.get("FileReadable");
		// As with isDirectory, only a FileReadable value of false denies read access; a missing
		// key allows it.
		return !"false".equals(readable);
	}

	public static long length(String filePath) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		requestParams.put("Path", filePath);
		Map<String, String> responseParams = contentServerClient.invokeFileManager("010705", requestParams);
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return 0L;
		}
		String length = responseParams.get("FileSize");
		// Returns 0 on nack; otherwise FileSize is parsed, so a missing value throws
		// NumberFormatException.
		return Long.valueOf(length);
	}

	public static boolean renameTo(String srcPath, String destPath) {
		// Unlike the other helpers, this one rejects null paths before any request is sent.
		if (srcPath == null || destPath == null) {
			throw new NullPointerException();
		}

		Map<String, String> requestParams = new HashMap<String, String>();
		Map<String, String> responseParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		// When both paths share a parent directory, only the new file name is sent, with one
		// message; otherwise the full destination path goes with another. E.g. /c/a.xml to
		// /c/b.xml sends DestinationName b.xml.
		if(new File(srcPath).getParent().equals(new File(destPath).getParent())){
			requestParams.put("SourcePath", srcPath);
			requestParams.put("DestinationName", new File(destPath).getName());
			responseParams = contentServerClient.invokeFileManager("010703", requestParams);
		}else{
			requestParams.put("SourcePath", srcPath);
			requestParams.put("DestinationPath", destPath);
			responseParams = contentServerClient.invokeFileManager("010713", requestParams);
		}
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return false;
		}
		return true;
	}

	public static String getFileContent(String filePath) {
		ContentServerClient contentServerClient = new ContentServerClient();
		// Delegates to the client's retrying read; no ackType check is made here.
		return contentServerClient.getFileContentWithRetry(filePath);
	}
	
	public static byte[] getBinaryFileContent(String filePath){
		return new ContentServerClient().getImageFileContent(filePath);
	}
	
	/**
	 * Set up document builder for parse xml file which may contain entity
	 * 
	 * @param dbf
	 * @return
	 * @throws ParserConfigurationException
	 */
	public static DocumentBuilder setUpDocumentBuilder(DocumentBuilderFactory dbf, String metadataFilePath) throws ParserConfigurationException {
		// Each call makes a new builder from the given factory and attaches an EntityResolverImpl
		// built from the metadata file path, so entity references in parsed documents are resolved
		// through it.
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setEntityResolver(new EntityResolverImpl(metadataFilePath));
		return db;
	}

	/**
	 * Delete all files by the given file path,
	 * whether to delete parent directory if the Directory is empty
	 * @param contentFilePathList
	 * @param removeEmptyParentDirectory
	 */
	public static boolean deleteContentFilesByPath(List<String> contentFilePathList, boolean removeEmptyParentDirectory) {
		Map<String, String> requestParams = new HashMap<String, String>();
		ContentServerClient contentServerClient = new ContentServerClient();
		// All paths go in one request as a single comma-separated value, e.g. [/c/a.mp4, /c/b.xml]
		// becomes /c/a.mp4,/c/b.xml; the flag is sent as the string true or false.
		requestParams.put("PathList", StringUtils.join(contentFilePathList, ","));
		requestParams.put("RemoveEmptyParentDir", String.valueOf(removeEmptyParentDirectory));
		Map<String, String> responseParams = contentServerClient.invokeFileManager(DELETE_FILES_MESSAGE_ID,requestParams);		
		if (ACKTYPE_FAIL.equals(responseParams.get(ACKTYPE_KEY))) {
			logger.error(responseParams.get(ERROR_MESSAGE));
			return false;
		}
		return true;
	}
	
	
	public static void main(String[] args) {
		// Sends one isDirectory query for /content/ and prints the result.
		System.out.println(isDirectory("/content/"));
	}
}
