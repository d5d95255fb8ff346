/*
 * Sends plain-text email through a Spring JavaMailSenderImpl, either as a simple message with a
 * caller-given subject or as an alert whose subject and body are built from a level, a component
 * and a list of messages. Each public send first calls setupMailSenderProperties, which copies the
 * SMTP host, port and sender address from configurationServiceUtil into the shared sender and
 * fromAddress, so that step must come before a message is built. Errors raised while building or
 * sending are logged, not thrown. Both entry points run with any current transaction suspended.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.util.ConfigurationServiceUtil;
import com.ericsson.cms.epgmgmt.util.MailUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class MailService implements IMailService {

	private static Logger logger = Logger.getLogger(MailService.class);
	
	public static final String STOP_TASK_SUBJECT = "Force stop";
	/**
	 * Line break placed between the header line and each message line of an alert body.
	 */
	private static final String SEPARATE_SYMBOL = "\n\r";
	/**
	 * Gap between the Time, Serverity and Component fields on the alert header line.
	 */
	private static final String SEPARATE = "  ";
	
	//mail address sent from
	private String fromAddress;
	private ConfigurationServiceUtil configurationServiceUtil;
	private JavaMailSenderImpl mailSender;
	
	/**
	 * Builds a multipart UTF-8 MIME message with a plain-text body and sends it. The subject is
	 * the level in brackets followed by the first message, so errorMsgs needs at least one entry
	 * or get(0) throws, which sendAlertMail then logs.
	 */
	private void sendMimeMessage(String[] to, List<String> ccList, EmailAlertLevelEnum level, 
			List<String> errorMsgs, PluginLogComponent component) throws MessagingException {
		MimeMessage mailMessage = mailSender.createMimeMessage();
		MimeMessageHelper messageHelper = new MimeMessageHelper(mailMessage, true, "utf-8");
		messageHelper.setFrom(getFromAddress());
		messageHelper.setTo(to);
		// For level X and first message "Disk full" the subject reads "[X]  Disk full", with two
		// spaces because both concatenated pieces add one.
		messageHelper.setSubject("[" + level.toString() + "] "+ " " + errorMsgs.get(0));
		
		// A Cc header is set only when the list holds addresses.
		if (!ccList.isEmpty()) {
			messageHelper.setCc(ccList.toArray(new String[ccList.size()]));
		}
		
		messageHelper.setText(buildMailBody(level, errorMsgs, component), false);
		this.mailSender.send(mailMessage);
		logger.info("Send Mime Message Successful to " + Arrays.asList(to).toString());
	}
	
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void sendEmail(String[] to, String subject, String email) {
		// An empty recipient array prints as "[]", so this returns without sending for null or
		// zero recipients.
		if (to == null || StringUtils.equals("[]", Arrays.asList(to).toString())) {
			return;
		}
		// Runs outside the try, so a port value that does not parse throws NumberFormatException
		// to the caller instead of being logged.
		this.setupMailSenderProperties();
		try {
			//Create a simple mail message
			SimpleMailMessage message = new SimpleMailMessage();
			message.setFrom(getFromAddress());
			message.setTo(to);
			message.setSubject(subject);
			message.setText(email);
			this.mailSender.send(message);
			logger.info("Send Simple Message Successful to " + Arrays.asList(to).toString());
		} catch (Exception e) {
			logger.error("Fail to send Simple Message to " + Arrays.asList(to).toString() + " " + e);
		}
	}
	
	/**
	 * The header line holds the current local time to the millisecond, the level and the
	 * component, then each message follows on its own line; messages ["a","b"] give the header,
	 * "\n\r", "a", "\n\r", "b".
	 */
	private String buildMailBody(EmailAlertLevelEnum level, List<String> errorMsgs, PluginLogComponent component) {
		StringBuilder content = new StringBuilder();
		Date currentTime = new Date();
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
		content.append("Time: " + df.format(currentTime) + SEPARATE);
		content.append("Serverity: " + level + SEPARATE);
		content.append("Component: " + component + SEPARATE_SYMBOL);
		
		content.append(StringUtils.join(errorMsgs, SEPARATE_SYMBOL));
		return content.toString();
	}

	/**
	 * Reconfigures the shared sender on every send, so configuration changes apply to the next
	 * message; the alert sender address also serves as the SMTP username.
	 */
	private void setupMailSenderProperties() {
		String smtpFromAddress = configurationServiceUtil.get("alertEmailFromAddress");
		this.mailSender.setHost(configurationServiceUtil.get("smtpServer"));
		this.mailSender.setUsername(smtpFromAddress);
		this.setFromAddress(smtpFromAddress);
		this.mailSender.setPort(Integer.parseInt(configurationServiceUtil.get("smtp.port")));
		setupJavaMailProperties();
	}
	
	/**
	 * Replaces the sender's JavaMail properties with a fresh set each time: SMTP transport,
	 * authentication on, STARTTLS off.
	 */
	private void setupJavaMailProperties() {
		Properties javaMailProperties = new Properties();
		javaMailProperties.put("mail.transport.protocol", "smtp");
		javaMailProperties.put("mail.smtp.auth", true);
		javaMailProperties.put("mail.smtp.starttls.enable", false);
		this.mailSender.setJavaMailProperties(javaMailProperties);
	}
	
	
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void sendAlertMail(String emailAddress, EmailAlertLevelEnum level, List<String> errorMsgs,
			PluginLogComponent component) {
		// A blank address means no alert is sent and the sender is not reconfigured.
		if (StringUtils.isBlank(emailAddress))
			return;
		List<String> ccList = new ArrayList<String>();
		String[] toEmailAddress = MailUtil.extractEmailAddress(emailAddress);
		//Send the mail
		this.setupMailSenderProperties();
		try {
			this.sendMimeMessage(toEmailAddress, ccList, level, errorMsgs, component);
			logger.info("Send Alert mail to " + Arrays.asList(toEmailAddress).toString() + " successfully.");
		} catch (Exception e) {
			logger.error("Fail to send Alert mail to " + Arrays.asList(toEmailAddress).toString() + " "+ e);
		}
	}

	/**
	 * Forwards to the four-argument sendAlertMail only when isAlert is true; otherwise does
	 * nothing.
	 */
	@Override
	@Deprecated
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void sendAlertMail(boolean isAlert, String emailAddress, EmailAlertLevelEnum level, List<String> errorMsgs,
			PluginLogComponent component) {
		if (isAlert) {
			this.sendAlertMail(emailAddress, level, errorMsgs, component);
		}
	}
	
	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	
	@Autowired
	public void setConfigurationServiceUtil(
			ConfigurationServiceUtil configurationServiceUtil) {
		this.configurationServiceUtil = configurationServiceUtil;
	}

	@Autowired
	public void setMailSender(JavaMailSenderImpl mailSender) {
		this.mailSender = mailSender;
	}
	
}
