package com.ericsson.cms.epgmgmt.export;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;

public interface IEPGExportGuideData {

	/**
	 * Exports the guide data of the task's partner as XML in the given ETV format, writing into
	 * tempFolder.
	 */
	public abstract void exportGuideData(Task task, ExportETVTypeEnum etvFormat, String tempFolder) throws ExportToXMLException;

	/**
	 * Stop the execution of the export started by exportGuideData.
	 */
	public abstract void stopExportingGuideData();

}
