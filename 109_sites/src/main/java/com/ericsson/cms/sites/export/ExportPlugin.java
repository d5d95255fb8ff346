package com.ericsson.cms.sites.export;

import java.io.Serializable;
import java.util.List;

/**
 * An export plug-in found at the export extension point: its name, the exporter class it supplies
 * (ISiteExporter for version 1, ISiteExporterV2 for version 2), the parameter names a site sets
 * for it and the extension of the files it writes.
 */
public class ExportPlugin implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Class<?> exporterClass;
	private final int version;
	private final List<String> paramNames;
	private final String fileExtension;

	public ExportPlugin(String name, Class<?> exporterClass, List<String> paramNames, String fileExtension) {
		this(name, exporterClass, 1, paramNames, fileExtension);
	}

	public ExportPlugin(String name, Class<?> exporterClass, int version, List<String> paramNames, String fileExtension) {
		this.name = name;
		this.exporterClass = exporterClass;
		this.version = version;
		this.paramNames = paramNames;
		this.fileExtension = fileExtension;
	}

	public String getName() {
		return name;
	}

	public Class<?> getExporterClass() {
		return exporterClass;
	}

	public int getVersion() {
		return version;
	}

	public List<String> getParamNames() {
		return paramNames;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ExportPlugin && String.valueOf(name).equals(String.valueOf(((ExportPlugin) obj).name));
	}
}
