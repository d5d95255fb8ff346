/*
 * Finds internal image file ids: one for a station, chosen by a filter condition, and a list for a
 * program.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.graphic.ImageFileFilterCondition;

import java.util.List;

public interface IImageFilesManger {
	String findStationImageInternalFileId(long stationId, String partnerId,
			ImageFileFilterCondition condition);
	
	List<String> findProgramImageInternalFileId(long programId, String partnerId);
}
