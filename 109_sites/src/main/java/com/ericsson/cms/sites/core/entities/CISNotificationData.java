/*
 * A serializable bean of simple properties. Only the call-out URLs are converted: they are kept as
 * one encoded string and turned into a list on get and back on set. The protected accessors read
 * and write that stored string unconverted. toString prints that stored form as it is and leaves
 * out the query.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A CIS notification registration of a client (identity) for one distribution site: the query
 * (XML text) titles are matched against and the callout URLs notified for qualified titles. One
 * registration per identity and message id.
 */
public class CISNotificationData implements Serializable {

	private static final long serialVersionUID = 2950167244873165519L;

	/**
	 * Every Java platform supports UTF-8, so the UnsupportedEncodingException declared by the URL
	 * accessors does not arise with this encoding.
	 */
	private static final String ENCODING = "UTF-8";
	/**
	 * URLEncoder turns a comma into %2C, so splitting the stored string on commas never cuts a URL
	 * apart.
	 */
	private static final String URL_SEPARATOR = ",";

	private Integer id;
	private Integer siteId;
	private String identity;
	private String messageId;
	private String cmsSystemId;
	private String cmsIdentity;
	private CISNotificationType notificationType;
	private String query;
	/** Callout URLs, each URL-encoded (so none holds a comma), joined by commas. */
	private String encodedCallOutURLs;
	private Date updateDate;

	public CISNotificationData() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getCmsSystemId() {
		return cmsSystemId;
	}

	public void setCmsSystemId(String cmsSystemId) {
		this.cmsSystemId = cmsSystemId;
	}

	public String getCmsIdentity() {
		return cmsIdentity;
	}

	public void setCmsIdentity(String cmsIdentity) {
		this.cmsIdentity = cmsIdentity;
	}

	public CISNotificationType getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(CISNotificationType notificationType) {
		this.notificationType = notificationType;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Decoded from the stored string; null when none are stored.
	 */
	public List<String> getCallOutURLs() throws UnsupportedEncodingException {
		// Both a missing and an empty stored value give null, not an empty list.
		if (this.encodedCallOutURLs == null || this.encodedCallOutURLs.isEmpty()) {
			return null;
		}
		List<String> urls = new ArrayList<String>();
		for (String encoded : this.encodedCallOutURLs.split(URL_SEPARATOR)) {
			urls.add(URLDecoder.decode(encoded, ENCODING));
		}
		return urls;
	}

	/**
	 * Null or empty clears the value.
	 */
	public void setCallOutURLs(List<String> callOutURLs) throws UnsupportedEncodingException {
		// Null and empty lists both clear the stored value, which getCallOutURLs then reports as
		// null.
		if (callOutURLs == null || callOutURLs.isEmpty()) {
			this.encodedCallOutURLs = null;
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String url : callOutURLs) {
			// The separator goes only between entries, never before the first one.
			if (sb.length() > 0) {
				sb.append(URL_SEPARATOR);
			}
			sb.append(URLEncoder.encode(url == null ? "" : url, ENCODING));
		}
		this.encodedCallOutURLs = sb.toString();
	}

	/**
	 * Returns the stored comma-joined form without decoding it.
	 */
	protected String getEncodedCallOutURLs() {
		return encodedCallOutURLs;
	}

	protected void setEncodedCallOutURLs(String encodedCallOutURLs) {
		this.encodedCallOutURLs = encodedCallOutURLs;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("CISNotificationData[id=").append(id).append(", siteId=").append(siteId)
				.append(", identity=").append(identity).append(", messageId=").append(messageId)
				.append(", cmsSystemId=").append(cmsSystemId).append(", cmsIdentity=").append(cmsIdentity)
				.append(", notificationType=").append(notificationType).append(", callOutURLs=")
				.append(encodedCallOutURLs).append("]").toString();
	}
}
