/*
 * Builds the epgFormats XML root, which lists format references whose href is a base URL plus the
 * format id.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "epgFormats")
public class EpgFormatList {
	
	public EpgFormatList () {
		formats = new ArrayList<EpgFormatReference>();
	}
	
	@XmlElement(name = "epgFormat")
	public List<EpgFormatReference> getFormats() {
		return formats;
	}
	
	/**
	 * Replaces the current contents rather than appending. A trailing slash is not doubled, so for
	 * id 7 both "x/" and "x" give "x/7". A null url throws.
	 */
	public void setFormats(List<EpgFormat> formats, String url) {
		this.formats.clear();
		boolean endsWith = url.endsWith("/");
		for(EpgFormat ef : formats) {
			EpgFormatReference f = new EpgFormatReference(ef);
			f.setHref(endsWith ? url + ef.getId() : url + "/" + ef.getId());
			this.formats.add(f);
		}
	}
	
	private List<EpgFormatReference> formats;

}
