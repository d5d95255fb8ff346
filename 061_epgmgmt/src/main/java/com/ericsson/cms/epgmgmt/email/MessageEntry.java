package com.ericsson.cms.epgmgmt.email;

import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;

import java.util.Date;

/**
 * One alert line for an email. Its time is stamped when it is constructed, not when it is sent.
 */
public class MessageEntry {
    
    private EmailAlertLevelEnum level;
    /**
     * error code.
     */
    private String code;
    /**
     * message for details.
     */
    private String message;
    /**
     * plugin log component.
     */
    private String pluginLogComponent;
    
    /**
     * message occur time.
     */
    private Date date;
    
    public MessageEntry(EmailAlertLevelEnum level, String code, String message, String pluginLogComponent) {
        this.level = level;
        this.code = code;
        this.message = message;
        this.pluginLogComponent = pluginLogComponent;
        date = new Date();
    }

    public MessageEntry(EmailAlertLevelEnum level, String code, String message, PluginLogComponent pluginLogComponent) {
        this.level = level;
        this.code = code;
        this.message = message;
        // A null component throws here. The String constructor accepts null instead.
        this.pluginLogComponent = pluginLogComponent.toString();
        date = new Date();
    }
    
    /**
     * get level.
     * @return level
     */
    public EmailAlertLevelEnum getLevel() {
        return level;
    }

    /**
     * set level.
     * @param level level
     */
    public void setLevel(EmailAlertLevelEnum level) {
        this.level = level;
    }

    /**
     * get code.
     * @return code
     */
    public String getCode() {
        return code;
    }

    /**
     * set code.
     * @param code code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * get message.
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * set message.
     * @param message message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * get plugin log component.
     * @return plugin log component
     */
    public String getPluginLogComponent() {
        return pluginLogComponent;
    }

    /**
     * set plugin log component.
     * @param pluginLogComponent plugin log component
     */
    public void setPluginLogComponent(String pluginLogComponent) {
        this.pluginLogComponent = pluginLogComponent;
    }

    /**
     * get date.
     * @return date
     */
    public Date getDate() {
        return date;
    }

    /**
     * set date.
     * @param date date
     */
    public void setDate(Date date) {
        this.date = date;
    }

}
