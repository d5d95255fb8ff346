package com.sysavio.watchpoint.pmm.title;

import java.io.Serializable;

/**
 * A request to register a file for an asset of a title: the file (and, when it is derived, the
 * original file it comes from), its lookup key, the rules event to run and who asked.
 */
public class TitleFileRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private long titleId;
	private long assetId;
	private String filePath;
	private String originalFilePath;
	private String lookupKey;
	private String event;
	private String username;

	public long getTitleId() {
		return titleId;
	}

	public void setTitleId(long titleId) {
		this.titleId = titleId;
	}

	public long getAssetId() {
		return assetId;
	}

	public void setAssetId(long assetId) {
		this.assetId = assetId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
