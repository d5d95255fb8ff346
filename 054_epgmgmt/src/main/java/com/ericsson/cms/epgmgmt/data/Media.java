/*
 * Converts image file records into the media XML root, with one image row per file.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.export.bo.ETVMediaType;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIA;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "media")
public class Media {

	public Media() {
		
	}

	/**
	 * Builds one image {@link RowTypeSGDMEDIA} row per image file.
	 * @param imageFiles
	 * the image files to convert
	 */
	public Media(List<ImageFiles> imageFiles) {
		// Field initializers run before the constructor body, so row is already the fresh empty
		// list from its declaration when this runs.
		row.clear();
		// A null imageFiles list throws when iteration starts.
		for (ImageFiles imageFile : imageFiles){
			RowTypeSGDMEDIA mediaRow = new RowTypeSGDMEDIA();
			mediaRow.setMediaType(ETVMediaType.IMAGE);
			mediaRow.setContentId(imageFile.getImageId());
			// Width, height and size go through toString into BigDecimal, so a null value in any
			// of them throws and stops the whole conversion.
			mediaRow.setFileWidth(new BigDecimal(imageFile.getFileWidth().toString()));
			mediaRow.setFileHeight(new BigDecimal(imageFile.getFileHeight().toString()));
			mediaRow.setFileSize(new BigDecimal(imageFile.getFileSize().toString()));
			mediaRow.setSource(imageFile.getFileUrl());
			mediaRow.setSource(imageFile.getInternalFileId());
			mediaRow.setImageTypeId(imageFile.getImageTypeId());
			mediaRow.setFileId(imageFile.getInternalFileId());
			row.add(mediaRow);
		}
	}

	@XmlElement
	public List<RowTypeSGDMEDIA> getRow() {
		return row;
	}

	public void setRow(List<RowTypeSGDMEDIA> row) {
		this.row = row;
	}
	
	/**
	 * Starting with an empty list means the no-argument constructor, used by JAXB, also returns a
	 * non-null row.
	 */
	private List<RowTypeSGDMEDIA> row = Lists.newArrayList();

}
