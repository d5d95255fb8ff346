package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;

import java.util.List;

public interface IMailService {
	/**
	 * Send alert email message
	 *
	 * @param subject Subject of alert email message
	 * @param emailAlertLevelEnum Severity of the message
	 * @param messagePayload Information embedded in the email
	 * @param stage component the alert belongs to
	 */
	void sendAlertMail(String subject, EmailAlertLevelEnum emailAlertLevelEnum, List<String> messagePayload, PluginLogComponent stage);

    void sendAlertMail(boolean isError, String title, EmailAlertLevelEnum emailAlertLevelEnum, List<String> messagePayload, PluginLogComponent stage);

	/**
	 * Send single email
	 * @param address receiver email address
	 * @param title message title
	 * @param payload email message body
	 */
	void sendEmail(final String[] address, final String title, final String payload);


}
