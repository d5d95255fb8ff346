/*
 * Persists a transfer endpoint that belongs to a task. Only its type, feature type, order and
 * feature code have their own columns; server, credentials, retry settings, flags and HTTP
 * settings sit in the key/value setting map inherited from ExtensionSettingEntity. Getters read
 * that map, and setters write both a transient mirror field and the map. The mirror fields exist
 * for XML binding, which uses field access, so syncFieldToSettingMap and syncSettingMapToField
 * copy values between the two sides when fields were filled directly or when the setting has just
 * been loaded. The class also derives address strings from these values, caps retry values and
 * validates them.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointAuthenticationType;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointFeatureTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.hibernate.annotations.Type;
import org.hibernate.internal.util.SerializationHelper;

@Entity
@Table(name = "ENDPOINT")
@NamedQueries({
		// Returns a task's endpoints in ascending seqOrder, joined through the task relation by
		// the task's id.
		@NamedQuery(name = "Endpoint.findByTaskId", query = "SELECT e FROM Endpoint e join e.task t WHERE t.id = :ID order by e.seqOrder asc") })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@XmlRootElement
public class Endpoint extends ExtensionSettingEntity {

	private static final long serialVersionUID = 1828559043299849676L;
	// Names Hibernate's type that stores a boolean as the numbers 0 and 1; it is applied to the
	// boolean mirror fields.
	private static final String HIBERNATE_NUMERIC_BOOLEAN_TYPE = "org.hibernate.type.NumericBooleanType";
	// Keys under which each value is kept in the inherited setting map; renaming one stops the
	// getters from finding values already stored under the old key.
	private static final String KEY_HTTP_HEADER = "httpHeader";
	private static final String KEY_AUTHENTICATION_TYPE = "authenticationType";
	private static final String KEY_HEADER_AUTH_KEY = "headerAuthKey";
	private static final String KEY_HEADER_AUTH_VALUE = "headerAuthValue";
	private static final String KEY_TOKEN_SERVER_URL = "tokenServerURL";
	private static final String KEY_CERTIFICATION_FILE_PATH = "certificationFilePath";
	private static final String KEY_CERTIFICATION_PASSWORD = "certificationPassword";
	private static final String KEY_IS_COMBINE_FILES = "isCombineMultipleFilesIntoOneTransfer";
	private static final String KEY_HTTP_URL = "httpUrl";
	private static final String KEY_IS_COMPRESS = "isCompress";

	private static final String KEY_IS_CLEAN_SOURCE_FILE = "isCleanSourceFile";
	private static final String KEY_IS_CONTINUE_EXPORT = "isContinueExport";
	private static final String KEY_IS_APPEND_TIMESTAMP = "isAppendTimestamp";
	private static final String KEY_IS_PASSIVE_MODE = "isPassiveMode";
	private static final String KEY_IS_BINARY = "isBinary";
	private static final String KEY_AUTH_KEY = "authKey";
	private static final String KEY_AUTH_TYPE = "authType";
	// The retry interval is stored under retryDelay, not under the field's own name.
	private static final String KEY_RETRY_INTERVAL = "retryDelay";
	private static final String KEY_FILE_NAME_MATCHER = "fileNameMatcher";
	private static final String KEY_RETRY_COUNT = "retryCount";
	private static final String KEY_DONE_FILE = "doneFile";
	private static final String KEY_IS_SECURE = "isSecure";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_FILE_NAME = "fileName";
	private static final String KEY_FOLDER = "folder";
	private static final String KEY_PORT = "port";
	private static final String KEY_SERVER_IP = "serverIp";

	// Upper bounds enforced by validateRetrySetting and applied as caps by getSafeRetryCount and
	// getSafeRetryInterval; the interval bound is in minutes.
	public static final int MAX_CONN_RETRY_COUNT = 3;
	public static final int MAX_CONN_RETRY_INTERVAL_MINUTES = 10;

	// Ids come from the ENDPOINT row of SEQ_GENERATOR, reserved in blocks of 50, so consecutive
	// endpoints need not get consecutive ids.
	@Id
	@TableGenerator(name = "endpointIdGen", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME", valueColumnName = "SEQ_NUMBER", pkColumnValue = "ENDPOINT", allocationSize = 50)
	@GeneratedValue(generator = "endpointIdGen", strategy = GenerationType.TABLE)
	@XmlElement
	private Long id;

	// The owning task is loaded eagerly with the endpoint and left out of the XML form.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TASK_ID")
	@XmlTransient
	private Task task;

	// Stored as the enum constant's name; getSchemaAndServerInfo and getSchema turn that name into
	// the scheme of an address.
	@Enumerated(EnumType.STRING)
	@Column(name = "ENDPOINT_TYPE", nullable = false)
	@XmlElement
	private EndpointSchemaEnum endpointType;

	@Enumerated(EnumType.STRING)
	@Column(name = "FEATURE_TYPE", nullable = false)
	@XmlElement
	private EndpointFeatureTypeEnum endpointFeatureType;

	@Column(name = "SEQ_ORDER", nullable = true)
	@XmlElement
	private Long seqOrder;

	@Column(name = "FEATURE_CODE", nullable = true)
	@XmlElement
	private String featureCode;

	// Mirror of the serverIp setting; it and the fields below it down to httpHeader are bound to
	// XML, while the getters always read the setting map instead.
	@Transient
	@XmlElement
	private String serverIp;

	@Transient
	@XmlElement
	private int port;

	@Transient
	@XmlElement
	private String folder;

	@Transient
	@XmlElement
	private String fileName;

	@Transient
	@XmlElement
	private String userName;

	@Transient
	@XmlElement
	private String password;

	@Transient
	@XmlElement
	@Type(type=HIBERNATE_NUMERIC_BOOLEAN_TYPE)
	private boolean isSecure;

	@Transient
	@XmlElement
	private String doneFile;

	@Transient
	@XmlElement
	private int retryCount;

	@Transient
	@XmlElement
	private String fileNameMatcher;

	@Transient
	@XmlElement
	private int retryInterval; // minutes

	@Transient
	@XmlElement
	@Enumerated(EnumType.STRING)
	private EndpointAuthType authType;

	@Transient
	@XmlElement
	private String authKey;

	@Transient
	@XmlElement
	@Type(type=HIBERNATE_NUMERIC_BOOLEAN_TYPE)
	private boolean isBinary;

	@Transient
	@XmlElement
	@Type(type=HIBERNATE_NUMERIC_BOOLEAN_TYPE)
	private boolean isPassiveMode;

	@Transient
	@XmlElement
	@Type(type=HIBERNATE_NUMERIC_BOOLEAN_TYPE)
	private boolean isAppendTimestamp;

	@Transient
	@XmlElement
	@Type(type=HIBERNATE_NUMERIC_BOOLEAN_TYPE)
	private boolean isContinueExport;

	@Transient
	@XmlElement
	@Type(type=HIBERNATE_NUMERIC_BOOLEAN_TYPE)
	private boolean isCleanSourceFile;

	@Transient
	@XmlElement
	private String httpUrl;

	@Transient
	@XmlElement
	private String httpHeader;

	// Not persisted and not kept in the setting map; the value lives only on this object.
	@Transient
	private long partnerId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getServerIp() {
		// Reads the map, not the field, so a value set straight on the field shows here only after
		// syncFieldToSettingMap.
		return getSettingStringValue(KEY_SERVER_IP);
	}

	public void setServerIp(String serverIp) {
		// Field and map are updated together so the XML form and the getter agree; the other
		// mirrored setters follow the same pattern.
		this.serverIp = serverIp;
		addSetting(KEY_SERVER_IP, this.serverIp);
	}

	public int getPort() {
		return getSettingIntValue(KEY_PORT);
	}

	public void setPort(int port) {
		this.port = port;
		addSetting(KEY_PORT, this.port);
	}

	public String getFolder() {
		return getSettingStringValue(KEY_FOLDER);
	}

	public void setFolder(String folder) {
		this.folder = folder;
		addSetting(KEY_FOLDER, this.folder);
	}

	public String getFileName() {
		return getSettingStringValue(KEY_FILE_NAME);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		addSetting(KEY_FILE_NAME, this.fileName);
	}

	public String getUserName() {
		return getSettingStringValue(KEY_USER_NAME);
	}

	public void setUserName(String userName) {
		this.userName = userName;
		addSetting(KEY_USER_NAME, this.userName);
	}

	public String getPassword() {
		return getSettingStringValue(KEY_PASSWORD);
	}

	public void setPassword(String password) {
		this.password = password;
		addSetting(KEY_PASSWORD, this.password);
	}

	public boolean isSecure() {
		return getSettingBooleanValue(KEY_IS_SECURE);
	}

	public void setSecure(boolean isSecure) {
		this.isSecure = isSecure;
		addSetting(KEY_IS_SECURE, this.isSecure);
	}

	public String getDoneFile() {
		return getSettingStringValue(KEY_DONE_FILE);
	}

	public void setDoneFile(String doneFile) {
		this.doneFile = doneFile;
		addSetting(KEY_DONE_FILE, this.doneFile);
	}

	public EndpointSchemaEnum getEndpointType() {
		return endpointType;
	}

	public void setEndpointType(EndpointSchemaEnum endpointType) {
		this.endpointType = endpointType;
	}

	public int getRetryCount() {
		// Read as a long and narrowed to int, the same way syncSettingMapToField does it.
		return (int) getSettingLongValue(KEY_RETRY_COUNT);
	}

	public int getSafeRetryCount() {
		// Caps without changing the stored value: 5 gives 3 and 2 gives 2, while negative values
		// pass through unchanged.
		return getRetryCount() > MAX_CONN_RETRY_COUNT ? MAX_CONN_RETRY_COUNT : getRetryCount();
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
		addSetting(KEY_RETRY_COUNT, this.retryCount);
	}

	public String getFileNameMatcher() {
		return getSettingStringValue(KEY_FILE_NAME_MATCHER);
	}

	public void setFileNameMatcher(String fileNameMatcher) {
		this.fileNameMatcher = fileNameMatcher;
		addSetting(KEY_FILE_NAME_MATCHER, this.fileNameMatcher);
	}

	public int getRetryInterval() {
		return getSettingIntValue(KEY_RETRY_INTERVAL);
	}

	public int getSafeRetryInterval() {
		// Same cap for the interval: 25 minutes gives 10 and 7 gives 7.
		return getRetryInterval() > MAX_CONN_RETRY_INTERVAL_MINUTES ? MAX_CONN_RETRY_INTERVAL_MINUTES
				: getRetryInterval();
	}

	public void setRetryInterval(int retryIntervalWithMinute) {
		this.retryInterval = retryIntervalWithMinute;
		addSetting(KEY_RETRY_INTERVAL, this.retryInterval);
	}

	public EndpointAuthType getAuthType() {
		// Null when the stored string is neither ByPass nor ByKey.
		return EndpointAuthType.getEnumByValue(getSettingStringValue(KEY_AUTH_TYPE));
	}

	public void setAuthType(EndpointAuthType authType) {
		this.authType = authType;
		addSetting(KEY_AUTH_TYPE, this.authType);
	}

	public String getAuthKey() {
		return getSettingStringValue(KEY_AUTH_KEY);
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
		addSetting(KEY_AUTH_KEY, this.authKey);
	}

	public boolean isBinary() {
		return getSettingBooleanValue(KEY_IS_BINARY);
	}

	public void setBinary(boolean isBinary) {
		this.isBinary = isBinary;
		addSetting(KEY_IS_BINARY, this.isBinary);
	}

	public boolean isPassiveMode() {
		return getSettingBooleanValue(KEY_IS_PASSIVE_MODE);
	}

	public void setPassiveMode(boolean isPassiveMode) {
		this.isPassiveMode = isPassiveMode;
		addSetting(KEY_IS_PASSIVE_MODE, this.isPassiveMode);
	}

	public boolean isContinueExport() {
		return getSettingBooleanValue(KEY_IS_CONTINUE_EXPORT);
	}

	public void setContinueExport(boolean isContinueExport) {
		this.isContinueExport = isContinueExport;
		addSetting(KEY_IS_CONTINUE_EXPORT, this.isContinueExport);
	}

	public boolean isCleanSourceFile() {
		return getSettingBooleanValue(KEY_IS_CLEAN_SOURCE_FILE);
	}

	public void setCleanSourceFile(boolean isCleanSourceFile) {
		this.isCleanSourceFile = isCleanSourceFile;
		addSetting(KEY_IS_CLEAN_SOURCE_FILE, this.isCleanSourceFile);
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public EndpointFeatureTypeEnum getEndpointFeatureType() {
		return endpointFeatureType;
	}

	public void setEndpointFeatureType(EndpointFeatureTypeEnum endpointFeatureType) {
		this.endpointFeatureType = endpointFeatureType;
	}

	public Long getSeqOrder() {
		return seqOrder;
	}

	public void setSeqOrder(Long seqOrder) {
		this.seqOrder = seqOrder;
	}

	public String getFeatureCode() {
		return featureCode;
	}

	public void setFeatureCode(String featureCode) {
		this.featureCode = featureCode;
	}

	/**
	 * @return the isAppendTimestamp
	 */
	public boolean isAppendTimestamp() {
		return getSettingBooleanValue(KEY_IS_APPEND_TIMESTAMP);
	}

	/**
	 * @param isAppendTimestamp
	 *            the isAppendTimestamp to set
	 */
	public void setAppendTimestamp(boolean isAppendTimestamp) {
		this.isAppendTimestamp = isAppendTimestamp;
		addSetting(KEY_IS_APPEND_TIMESTAMP, this.isAppendTimestamp);
	}

	@Override
	public String toString() {
		// Built from every field by reflection, so it shows the mirror fields as they are, even
		// when they differ from the setting map.
		return ReflectionToStringBuilder.toString(this);
	}

	// Copies the twenty mirror fields into the map, for when they were set directly, for example
	// by XML field binding. The HTTP receiver settings further down have no fields and are left
	// untouched.
	public void syncFieldToSettingMap() {
		addSetting(KEY_SERVER_IP, this.serverIp);
		addSetting(KEY_PORT, this.port);
		addSetting(KEY_FOLDER, this.folder);
		addSetting(KEY_FILE_NAME, this.fileName);
		addSetting(KEY_USER_NAME, this.userName);
		addSetting(KEY_PASSWORD, this.password);
		addSetting(KEY_IS_SECURE, this.isSecure);
		addSetting(KEY_DONE_FILE, this.doneFile);
		addSetting(KEY_RETRY_COUNT, this.retryCount);
		addSetting(KEY_FILE_NAME_MATCHER, this.fileNameMatcher);
		addSetting(KEY_RETRY_INTERVAL, this.retryInterval);
		addSetting(KEY_AUTH_TYPE, this.authType);
		addSetting(KEY_AUTH_KEY, this.authKey);
		addSetting(KEY_IS_BINARY, this.isBinary);
		addSetting(KEY_IS_PASSIVE_MODE, this.isPassiveMode);
		addSetting(KEY_IS_APPEND_TIMESTAMP, this.isAppendTimestamp);
		addSetting(KEY_IS_CONTINUE_EXPORT, this.isContinueExport);
		addSetting(KEY_IS_CLEAN_SOURCE_FILE, this.isCleanSourceFile);
		addSetting(KEY_HTTP_URL, this.httpUrl);
		addSetting(KEY_HTTP_HEADER, this.httpHeader);
	}

	// Reverse of syncFieldToSettingMap: it fills the twenty mirror fields from the map so that the
	// XML form matches the stored settings.
	public void syncSettingMapToField() {
		// Runs before any read so that the reads below see the map this call prepares from the
		// loaded setting.
		parseJsonToMapAfterSettingLoaded();
		this.serverIp = getSettingStringValue(KEY_SERVER_IP);
		this.port = getSettingIntValue(KEY_PORT);
		this.folder = getSettingStringValue(KEY_FOLDER);
		this.fileName = getSettingStringValue(KEY_FILE_NAME);
		this.userName = getSettingStringValue(KEY_USER_NAME);
		this.password = getSettingStringValue(KEY_PASSWORD);
		this.isSecure = getSettingBooleanValue(KEY_IS_SECURE);
		this.doneFile = getSettingStringValue(KEY_DONE_FILE);
		this.retryCount = (int) getSettingLongValue(KEY_RETRY_COUNT);
		this.fileNameMatcher = getSettingStringValue(KEY_FILE_NAME_MATCHER);
		this.retryInterval = getSettingIntValue(KEY_RETRY_INTERVAL);
		// An unrecognised or missing auth type leaves the field null.
		this.authType = EndpointAuthType.getEnumByValue(getSettingStringValue(KEY_AUTH_TYPE));
		this.authKey = getSettingStringValue(KEY_AUTH_KEY);
		this.isBinary = getSettingBooleanValue(KEY_IS_BINARY);
		this.isPassiveMode = getSettingBooleanValue(KEY_IS_PASSIVE_MODE);
		this.isAppendTimestamp = getSettingBooleanValue(KEY_IS_APPEND_TIMESTAMP);
		this.isContinueExport = getSettingBooleanValue(KEY_IS_CONTINUE_EXPORT);
		this.isCleanSourceFile = getSettingBooleanValue(KEY_IS_CLEAN_SOURCE_FILE);
		this.httpUrl = getSettingStringValue(KEY_HTTP_URL);
		this.httpHeader = getSettingStringValue(KEY_HTTP_HEADER);
	}

	public Boolean isRegularEndpoint() {
		// True for file and FTP-type endpoints, as EndpointSchemaEnum classifies them; the result
		// is boxed.
		return EndpointSchemaEnum.isFile(this.endpointType) || EndpointSchemaEnum.isFtpType(this.endpointType);
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
		addSetting(KEY_HTTP_URL, this.httpUrl);
	}

	public void setHttpHeader(String httpHeader) {
		this.httpHeader = httpHeader;
		addSetting(KEY_HTTP_HEADER, this.httpHeader);
	}

	public String getHttpUrl() {
		return getSettingStringValue(KEY_HTTP_URL);
	}

	public String getHttpHeader() {
		return getSettingStringValue(KEY_HTTP_HEADER);
	}

	// The HTTP receiver settings below live only in the endpoint's setting map, like the others
	// they are read from.

	/** Basic when the endpoint names no authentication type. */
	public EndpointAuthenticationType getAuthenticationType() {
		EndpointAuthenticationType type = EndpointAuthenticationType.getEnumByValue(getSettingStringValue(KEY_AUTHENTICATION_TYPE));
		return type != null ? type : EndpointAuthenticationType.Basic;
	}

	public void setAuthenticationType(EndpointAuthenticationType authenticationType) {
		// Stores the enum's value string, and null when given null, rather than the enum itself.
		addSetting(KEY_AUTHENTICATION_TYPE, authenticationType != null ? authenticationType.getValue() : null);
	}

	public String getHeaderAuthKey() {
		return getSettingStringValue(KEY_HEADER_AUTH_KEY);
	}

	public void setHeaderAuthKey(String headerAuthKey) {
		addSetting(KEY_HEADER_AUTH_KEY, headerAuthKey);
	}

	public String getHeaderAuthValue() {
		return getSettingStringValue(KEY_HEADER_AUTH_VALUE);
	}

	public void setHeaderAuthValue(String headerAuthValue) {
		addSetting(KEY_HEADER_AUTH_VALUE, headerAuthValue);
	}

	public String getTokenServerURL() {
		return getSettingStringValue(KEY_TOKEN_SERVER_URL);
	}

	public void setTokenServerURL(String tokenServerURL) {
		addSetting(KEY_TOKEN_SERVER_URL, tokenServerURL);
	}

	public String getCertificationFilePath() {
		return getSettingStringValue(KEY_CERTIFICATION_FILE_PATH);
	}

	public void setCertificationFilePath(String certificationFilePath) {
		addSetting(KEY_CERTIFICATION_FILE_PATH, certificationFilePath);
	}

	public String getCertificationPassword() {
		return getSettingStringValue(KEY_CERTIFICATION_PASSWORD);
	}

	public void setCertificationPassword(String certificationPassword) {
		addSetting(KEY_CERTIFICATION_PASSWORD, certificationPassword);
	}

	/** True when several exported files go to the receiver in one request. */
	public boolean isCombineMultipleFilesIntoOneTransfer() {
		return getSettingBooleanValue(KEY_IS_COMBINE_FILES);
	}

	public void setCombineMultipleFilesIntoOneTransfer(boolean combine) {
		addSetting(KEY_IS_COMBINE_FILES, combine);
	}

	/** True when the exported file goes to the HTTP receiver gzip-compressed. */
	public boolean isCompress() {
		return getSettingBooleanValue(KEY_IS_COMPRESS);
	}

	public void setCompress(boolean compress) {
		addSetting(KEY_IS_COMPRESS, compress);
	}

	/**
	 * The start of the endpoint's address for messages, e.g. "sftp://10.0.0.5:22/" for an SFTP
	 * endpoint; the folder and file name follow it.
	 */
	public String getSchemaAndServerInfo() {
		// A null endpoint type leaves the scheme empty, giving an address that starts with "://".
		String scheme = getEndpointType() != null ? getEndpointType().name() : "";
		return scheme + "://" + StringUtils.defaultString(getServerIp()) + (getPort() > 0 ? ":" + getPort() : "") + "/";
	}

	public boolean isRetryRequired() {
		// Compares the raw stored values, not the capped ones, and needs both to be positive.
		return getRetryCount() > 0 && getRetryInterval() > 0;
	}

	/**
	 * enable deep cloning
	 */
	@Override
	public Endpoint clone() {
		// Copies through Java serialization, so the task and everything reachable from it are
		// duplicated rather than shared, and all of it must be Serializable.
		return (Endpoint) SerializationHelper.clone(this);
	}

	public boolean isSftpAuthKeyRequired() {
		// A missing or unrecognised auth type makes getAuthType return null, so the result is
		// false.
		return this.getEndpointType() == EndpointSchemaEnum.sftp && this.getAuthType() == EndpointAuthType.ByKey;
	}
	
	public String getQuickURI() {
		return StringUtils.isNotBlank(this.getHttpUrl()) ? this.getHttpUrl() : this.getSchema() + getServerInfo() + "" + this.getFolder() + "/" + this.getFileName();
	}

	private String getSchema() {
		return EndpointSchemaEnum.isApiReceiver(getEndpointType()) ? "HTTP://" : 
			(getEndpointType() != null ? getEndpointType().name() + "://" : "undefined://");
	}
	
	private String getServerInfo() {
		// Unlike getSchemaAndServerInfo, the port is always appended, even 0, whenever the server
		// is not blank.
		return StringUtils.isNotBlank(getServerIp()) ? getServerIp() + ":" + getPort() : ""; 
			
	}
	
	// Returns null when the retry pair is valid. Otherwise it returns the message of the last
	// failing check, because each later check overwrites errMsg. Valid pairs are both 0, or a
	// count of 1 to 3 with an interval of 1 to 10.
	public String validateRetrySetting() {
		int retryCnt = this.getRetryCount();
		int interval = this.getRetryInterval();
		Long endPointId = this.getId();
		String errMsg = null;
		if (retryCnt > MAX_CONN_RETRY_COUNT)
			errMsg = String.format("Endpoint[ID:%s] retry conut exceeds the maximum limits :%d", endPointId, MAX_CONN_RETRY_COUNT);
		
		if (interval > MAX_CONN_RETRY_INTERVAL_MINUTES)
			errMsg = String.format("Endpoint[ID:%s] retry interval exceeds the maximum limits :%d", endPointId, MAX_CONN_RETRY_INTERVAL_MINUTES);
		
		// Example: count -1 with interval 0 sets this message, but the check below overwrites it
		// with the "0 at the same time" message.
		if (retryCnt < 0 || interval < 0) {
			errMsg = String.format("Endpoint[ID:%s] retry count and retry interval cannot be negative number ", endPointId);
		}

		// A count of 0 with a non-zero interval fails, and so does the opposite.
		if ((retryCnt == 0 && interval != 0) || (retryCnt != 0 && interval == 0))
			errMsg = String.format("Endpoint[ID:%s] retry count and retry interval must be 0 at the same time", endPointId);

		return errMsg;
	}

	public long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(long partnerId) {
		this.partnerId = partnerId;
	}

}
