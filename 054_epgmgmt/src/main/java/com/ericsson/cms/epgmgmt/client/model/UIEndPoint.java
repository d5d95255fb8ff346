/*
 * Holds every setting of one endpoint as a GWT-serializable value: where files live (folder, file
 * name, name pattern, file check), how a server is reached (address, port, credentials, transfer
 * flags), and HTTP, authentication and certificate settings, retry counts and a sequence order.
 * Besides plain accessors it has three pieces of behaviour: a field-by-field copy constructor, a
 * path splitter that fills folder and file name together, and an ordering by seqOrder. Values go
 * in through the setters or the splitter and come out through the getters, and no call order is
 * required. Every field stays null, zero or false until set, except the two strings given an empty
 * default.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Comparable, so sorting a list of endpoints (for example with Collections.sort) puts them in
 * seqOrder.
 */
public class UIEndPoint implements IsSerializable, Comparable<UIEndPoint>
{
    public UIEndPoint()
    {
    }

    /**
     * Copies the fields of the given UIEndPoint.
     */
    public UIEndPoint(UIEndPoint other)
    {
        // Each field is assigned one by one, so a field added to the class stays at its default in
        // copies unless a line is added here as well.
        this.id = other.id;
        this.endpointType = other.endpointType;
        // The details object is shared, not copied, so changes made through either endpoint show
        // in both.
        this.endpointTypeDetails = other.endpointTypeDetails;
        this.fileName = other.fileName;
        this.folder = other.folder;
        this.fileNameMatcher = other.fileNameMatcher;
        this.fileCheck = other.fileCheck;
        this.serverIp = other.serverIp;
        this.port = other.port;
        this.userName = other.userName;
        this.password = other.password;
        this.passiveMode = other.passiveMode;
        this.binary = other.binary;
        this.sslFtp = other.sslFtp;
        this.secure = other.secure;
        this.compress = other.compress;
        this.cleanSourceFile = other.cleanSourceFile;
        this.appendTimestamp = other.appendTimestamp;
        this.toleranceErrorForExport = other.toleranceErrorForExport;
        this.httpUrl = other.httpUrl;
        // The header map is shared with the source, so adding or removing a header on the copy
        // changes the original too.
        this.httpHeader = other.httpHeader;
        this.authType = other.authType;
        this.authKey = other.authKey;
        this.authenticationType = other.authenticationType;
        this.certificationFilePath = other.certificationFilePath;
        this.certificationPassword = other.certificationPassword;
        this.tokenServerURL = other.tokenServerURL;
        this.retryCount = other.retryCount;
        this.retryInterval = other.retryInterval;
        // seqOrder is copied too, so a copy sorts into the same place as its source.
        this.seqOrder = other.seqOrder;
    }

    private Long id;
    // a new endpoint has no type and no folder yet: empty, as the endpoint forms read them (the type list
    // shows an empty type as file)
    private String endpointType = "";
    private UIEndPointDetails endpointTypeDetails;
    private String fileName;
    /**
     * setFolderAndFileName replaces this value only when the path contains a slash or backslash;
     * otherwise the empty default or an earlier folder stays.
     */
    private String folder = "";
    private String fileNameMatcher;
    private String fileCheck;
    private String serverIp;
    /**
     * Because ints start at zero, a new endpoint has port 0 and retryCount and retryInterval 0;
     * nothing here checks ranges.
     */
    private int port;
    private String userName;
    private String password;
    private boolean passiveMode;
    private boolean binary;
    private boolean sslFtp;
    private boolean secure;
    private boolean compress;
    private boolean cleanSourceFile;
    private boolean appendTimestamp;
    private boolean toleranceErrorForExport;
    private String httpUrl;
    /**
     * Null until set; getHttpHeader hands out this map itself, so callers who edit it edit the
     * endpoint.
     */
    private java.util.Map<String, String> httpHeader;
    private String authType;
    private String authKey;
    private String authenticationType;
    private String certificationFilePath;
    private String certificationPassword;
    private String tokenServerURL;
    private int retryCount;
    private int retryInterval;
    /**
     * Null means no place in the order, and compareTo puts such endpoints after all numbered ones.
     */
    private Long seqOrder;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getEndpointType()
    {
        return endpointType;
    }

    public void setEndpointType(String endpointType)
    {
        this.endpointType = endpointType;
    }

    public UIEndPointDetails getEndpointTypeDetails()
    {
        return endpointTypeDetails;
    }

    public void setEndpointTypeDetails(UIEndPointDetails endpointTypeDetails)
    {
        this.endpointTypeDetails = endpointTypeDetails;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFolder()
    {
        return folder;
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public String getFileNameMatcher()
    {
        return fileNameMatcher;
    }

    public void setFileNameMatcher(String fileNameMatcher)
    {
        this.fileNameMatcher = fileNameMatcher;
    }

    public String getFileCheck()
    {
        return fileCheck;
    }

    public void setFileCheck(String fileCheck)
    {
        this.fileCheck = fileCheck;
    }

    public String getServerIp()
    {
        return serverIp;
    }

    public void setServerIp(String serverIp)
    {
        this.serverIp = serverIp;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean isPassiveMode()
    {
        return passiveMode;
    }

    public void setPassiveMode(boolean passiveMode)
    {
        this.passiveMode = passiveMode;
    }

    public boolean isBinary()
    {
        return binary;
    }

    public void setBinary(boolean binary)
    {
        this.binary = binary;
    }

    public boolean isSslFtp()
    {
        return sslFtp;
    }

    public void setSslFtp(boolean sslFtp)
    {
        this.sslFtp = sslFtp;
    }

    public boolean isSecure()
    {
        return secure;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    public boolean isCompress()
    {
        return compress;
    }

    public void setCompress(boolean compress)
    {
        this.compress = compress;
    }

    public boolean isCleanSourceFile()
    {
        return cleanSourceFile;
    }

    public void setCleanSourceFile(boolean cleanSourceFile)
    {
        this.cleanSourceFile = cleanSourceFile;
    }

    public boolean isAppendTimestamp()
    {
        return appendTimestamp;
    }

    public void setAppendTimestamp(boolean appendTimestamp)
    {
        this.appendTimestamp = appendTimestamp;
    }

    public boolean isToleranceErrorForExport()
    {
        return toleranceErrorForExport;
    }

    public void setToleranceErrorForExport(boolean toleranceErrorForExport)
    {
        this.toleranceErrorForExport = toleranceErrorForExport;
    }

    public String getHttpUrl()
    {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl)
    {
        this.httpUrl = httpUrl;
    }

    public java.util.Map<String, String> getHttpHeader()
    {
        return httpHeader;
    }

    public void setHttpHeader(java.util.Map<String, String> httpHeader)
    {
        this.httpHeader = httpHeader;
    }

    public String getAuthType()
    {
        return authType;
    }

    public void setAuthType(String authType)
    {
        this.authType = authType;
    }

    public String getAuthKey()
    {
        return authKey;
    }

    public void setAuthKey(String authKey)
    {
        this.authKey = authKey;
    }

    public String getAuthenticationType()
    {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType)
    {
        this.authenticationType = authenticationType;
    }

    public String getCertificationFilePath()
    {
        return certificationFilePath;
    }

    public void setCertificationFilePath(String certificationFilePath)
    {
        this.certificationFilePath = certificationFilePath;
    }

    public String getCertificationPassword()
    {
        return certificationPassword;
    }

    public void setCertificationPassword(String certificationPassword)
    {
        this.certificationPassword = certificationPassword;
    }

    public String getTokenServerURL()
    {
        return tokenServerURL;
    }

    public void setTokenServerURL(String tokenServerURL)
    {
        this.tokenServerURL = tokenServerURL;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public int getRetryInterval()
    {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval)
    {
        this.retryInterval = retryInterval;
    }

    public Long getSeqOrder()
    {
        return seqOrder;
    }

    public void setSeqOrder(Long seqOrder)
    {
        this.seqOrder = seqOrder;
    }

    /**
     * Splits a path at its last slash into folder and file name; a path without slash is a file
     * name alone.
     */
    public void setFolderAndFileName(String path)
    {
        // A null path leaves both folder and file name unchanged instead of throwing.
        if (path == null)
        {
            return;
        }
        // The later of the last slash and the last backslash wins, so mixed separators work: in
        // C:\in/epg.xml the slash at index 5 beats the backslash at index 2.
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        // lastIndexOf gives -1 when the character is absent, so a maximum of -1 means neither
        // separator occurs; "epg.xml" sets only the file name.
        if (i < 0)
        {
            this.fileName = path;
        }
        else
        {
            // The separator itself is dropped: "in/epg/today.xml" gives folder "in/epg" and file
            // name "today.xml". A leading "/a.xml" gives folder "", and a trailing "in/" gives
            // file name "".
            this.folder = path.substring(0, i);
            this.fileName = path.substring(i + 1);
        }
    }

    /** Endpoints are used in their sequence order; one without an order comes last. */
    @Override
    public int compareTo(UIEndPoint other)
    {
        // Nulls are handled first because Long.compareTo cannot be called on a null receiver or
        // given a null argument.
        if (seqOrder == null || other.seqOrder == null)
        {
            // Both null gives 0, only this one null gives 1 (sort after), and only the other null
            // gives -1; for example, seqOrder 2 against null returns -1, so 2 comes first.
            return seqOrder == null ? (other.seqOrder == null ? 0 : 1) : -1;
        }
        // Compares the Long values as numbers: 3 against 10 is negative, so 3 sorts first, whereas
        // comparing them as strings would put "10" first.
        return seqOrder.compareTo(other.seqOrder);
    }
}
