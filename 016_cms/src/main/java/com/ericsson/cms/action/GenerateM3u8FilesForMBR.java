/*
 * Writes an HLS master playlist plus one single-segment media playlist per bitrate through
 * RemoteContentNASFileUtil. The fields name process variables holding three parallel lists
 * (bitrates, segment URIs, update flags) and the master playlist path. Index i pairs bitrate i,
 * URI i and flag i. The master always lists every bitrate, but the child "<bitrate>.m3u8" is
 * rewritten only when its flag is not "false". Child files go in the master's directory.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class GenerateM3u8FilesForMBR implements ActionHandler{
	private String fileBitRateList;
	private String fileUriList;
	private String outputPath;
	private String updateFlagList;
	private static final long serialVersionUID = -5276843659051631322L;
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GenerateM3u8FilesForMBR.class));
	
	@Override
	public void execute(ExecutionContext context) throws Exception {
		try{
			LOGGER.debug("File Bit Rate List: " + fileBitRateList);
			LOGGER.debug("File Uri List: " + fileUriList);
			LOGGER.debug("Master M3u8 file path: " + outputPath);
			LOGGER.debug("Update Flag List: " + updateFlagList);
			List<String> fileBitRateListVal = (List<String>)context.getVariable(fileBitRateList);
			List<String> fileUriListVal = (List<String>)context.getVariable(fileUriList);
			List<String> updateFlagListVal = (List<String>)context.getVariable(updateFlagList);
			String outputPathVal = (String)context.getVariable(outputPath);
			
			generateM3u8(fileBitRateListVal, fileUriListVal, updateFlagListVal, outputPathVal);
		}catch(Throwable e){
			e.printStackTrace();
			throw new RuntimeException("Failed to Generate m3u8 files. " + e);
		}
	}
	
	public void generateM3u8(List<String> fileBitRateListVal,
			List<String> fileUriListVal,List<String> updateFlagListVal, String outputPathVal) throws Exception{
		// Keeps the trailing separator, e.g. "/a/b/master.m3u8" gives "/a/b/". A path with no
		// separator gives "", so children are written relative to the working location.
		String directoryVal = outputPathVal.substring(0, outputPathVal.lastIndexOf(File.separator) + 1);
		String separator = System.getProperty("line.separator");
		StringBuilder masterSB = new StringBuilder();
		StringBuilder m3u8SB = new StringBuilder();
		masterSB.append("#EXTM3U").append(separator);
		// The loop length comes from the bitrate list, so the URI and flag lists must be at least
		// as long or get throws IndexOutOfBoundsException.
		for(int i=0;i<fileBitRateListVal.size();i++){
			Integer bitRate = Integer.parseInt(fileBitRateListVal.get(i));
			String uri = fileUriListVal.get(i);
			String tempM3u8FileName = bitRate + ".m3u8";
			// BANDWIDTH is in bits per second, so list values are treated as kilobits: "800"
			// becomes BANDWIDTH=800000.
			masterSB.append(separator)
			        .append("#EXT-X-STREAM-INF:PROGRAM-ID=0002V01,BANDWIDTH=")
			        .append(bitRate * 1000).append(separator)
			        .append(".").append(File.separator).append(tempM3u8FileName);
			// The comparison ignores case. A null or any other flag value causes the child file to
			// be written.
			if("false".equalsIgnoreCase(updateFlagListVal.get(i))){
				continue;
			}
			// One builder is reused for every child, so it must be emptied first.
			m3u8SB.setLength(0);
			// Each child playlist declares a single 10-second segment pointing at the URI.
			m3u8SB.append("#EXTM3U").append(separator)
			      .append("#EXT-X-TARGETDURATION:10").append(separator)
			      .append("#EXTINF:10,").append(separator)
			      .append(uri).append(separator)
			      .append("#EXT-X-ENDLIST").append(separator);
			
			RemoteContentNASFileUtil.writeFile(directoryVal +  tempM3u8FileName,m3u8SB.toString());
			
		}
		masterSB.append(separator);
		// The master is written last, after all children that needed updating.
		RemoteContentNASFileUtil.writeFile(outputPathVal,masterSB.toString());

	}
	

	public String getFileBitRateList() {
		return fileBitRateList;
	}
	public void setFileBitRateList(String fileBitRateList) {
		this.fileBitRateList = fileBitRateList;
	}
	public String getFileUriList() {
		return fileUriList;
	}
	public void setFileUriList(String fileUriList) {
		this.fileUriList = fileUriList;
	}
	public String getOutputPath() {
		return outputPath;
	}
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	public String getUpdateFlagList() {
		return updateFlagList;
	}
	public void setUpdateFlagList(String updateFlagList) {
		this.updateFlagList = updateFlagList;
	}

}
