/*
 * Serializable holder for a CIS notification: its type, target URLs, a query, and ids for the
 * message, the CMS system and identities. Fields are set either all at once by the seven-argument
 * constructor or one at a time through the setters. The no-argument constructor leaves every field
 * null.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UICISNotification implements IsSerializable {

    private List<String> urlList;

    private String query;

    private UICISNotificationType type;

    private String identify;

    private String messageId;

    private String cmsSystemId;

    private String cmsIdentity;

    /**
     * GWT RPC needs this empty constructor; every field stays null until set.
     */
    public UICISNotification() {
    }

    /**
     * @param identify
     * @param urlList
     * @param query
     * @param type
     * @param cmsIdentity
     * @param cmsSystemId
     * @param messageId
     */
    public UICISNotification(final String identify, final String cmsIdentity, final String cmsSystemId, final String messageId, final List<String> urlList,
            final String query, final UICISNotificationType type) {
        // The parameter order (identify, cmsIdentity, cmsSystemId, messageId, urlList, query,
        // type) differs from the field order. The first four are all Strings, so swapped arguments
        // still compile.
        super();
        this.identify = identify;
        this.messageId = messageId;
        // The caller's list is kept by reference, so later changes to it show through getUrls.
        this.urlList = urlList;
        this.query = query;
        this.type = type;
        this.cmsSystemId = cmsSystemId;
        this.cmsIdentity = cmsIdentity;
    }

    /**
     * Returns the list of URLs.
     * 
     * @return the list of URLs
     */
    public List<String> getUrls() {
        return this.urlList;
    }

    /**
     * Returns the query.
     * 
     * @return the query
     */
    public String getQuery() {
        return this.query;
    }

    /**
     * Returns the notification type.
     * 
     * @return the type
     */
    public UICISNotificationType getType() {
        return this.type;
    }

    /**
     * The accessor pair is named getUrls/setUrls while the field is urlList.
     */
    public void setUrls(List<String> url) {
        this.urlList = url;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setType(UICISNotificationType type) {
        this.type = type;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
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
}
