/*
 * Reads RabbitMQ client settings from a properties file once, at construction, and answers typed
 * lookups against them, falling back to ConfigDefaultValue entries when a key is missing or blank.
 * loadProperties fills the shared props object and every getter reads from it, so setProperties
 * changes what all later calls see. getNodeAddresses turns a comma-separated host[:port] list into
 * Address objects, or builds a single address from the service name when no usable list is given.
 * The SSL flag picks the default port in both cases. createSSLContext hands the raw keystore and
 * truststore settings to SSLUtil.
 */
package com.ericsson.cms.neptune.rabbitmq.util;

import com.ericsson.cms.neptune.rabbitmq.configuration.ConfigConstants;
import com.ericsson.cms.neptune.rabbitmq.configuration.ConfigDefaultValue;
import com.rabbitmq.client.Address;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MQPropertyLoader implements ConfigConstants, ConfigDefaultValue, IMQConfiguration {

    private static final Logger LOGGER = Logger.getLogger(MQPropertyLoader.class);

    /**
     * Assigned a new Properties by loadProperties, left empty when the file is absent or
     * unreadable; setProperties may later replace it.
     */
    private Properties props;
    private String configFilePath = ConfigConstants.MQ_CONFIG_PATH;
    private static final String DEFAULT_MQ_SERVICE_NAME = "cms-rabbitmq";

    public MQPropertyLoader() {
        this.loadProperties();
    }

    public MQPropertyLoader(final String configFilePath) {
        this.configFilePath = configFilePath;
        loadProperties();
    }

    /**
     * A missing path, a directory or a read error leaves props with no file entries, so the
     * getters return their defaults; only the IOException case is logged as a warning.
     */
    private void loadProperties() {
        props = new Properties();
        File configFile = new File(configFilePath);
        if (configFile.exists() && configFile.isFile()) {
            try (FileInputStream in = new FileInputStream(configFilePath)) {
                props.load(in);
            } catch (IOException e) {
                LOGGER.warn("cannot open file[" + configFilePath + "], use default configurations, error: " + e.getLocalizedMessage(), e);
            }
        } else {
            LOGGER.info("Can not find configuration file for RabbitMQ, will use default values.");
        }
    }

    @Override
    public List<Address> getNodeAddresses() throws UnknownHostException{

        boolean isSSL = getBooleanField("mq.ssl.enabled", DEFAULT_SSL_ENABLED);
        LOGGER.info("rabbitMQ enable ssl ? " + isSSL);

        String addrList = getStringField("mq.address.list", "");

        // A list made only of commas and spaces, such as " , ", counts as empty and falls back to
        // the service name with port 5671 under SSL, else 5672.
        if (StringUtils.isBlank(addrList) || isEmptyAddressList(addrList)) {
            String mqServiceName = getStringField("mq.service.name", DEFAULT_MQ_SERVICE_NAME);
            return getAddressFromServiceName(mqServiceName, isSSL);
        } else {
            // Example: "h1:5673, h2" with SSL on yields h1:5673 and h2:5671; blank entries map to
            // null and are filtered out. A non-numeric port throws NumberFormatException out of
            // this method, and segments after a second colon are ignored.
            return Arrays.stream(addrList.split(",")).map((String addr) ->{

                        if (StringUtils.isBlank(addr)) {
                            return null;
                        }

                        String[] segments = addr.trim().split(":");

                        if (segments.length == 1) {
                            return new Address(segments[0], getDefaultPort(isSSL));
                        } else {
                            return new Address(segments[0], Integer.parseInt(segments[1]));
                        }
                    }).filter(Objects::nonNull).collect(Collectors.toList());
        }
    }


    /**
     * True only when every comma-separated piece is whitespace. String.split drops trailing empty
     * strings, so ",,," gives an empty array and the loop falls through to true.
     */
    private boolean isEmptyAddressList(String addrList){
        String[] addresses = addrList.split(",");

        for(int i=0; i<addresses.length; i++){
            if(StringUtils.isNotEmpty(addresses[i].trim())){
                return false;
            }
        }
        return true;
    }

    /**
     * The service name is used directly as the host; name resolution is left to the client
     * library.
     */
    private List<Address> getAddressFromServiceName(String serviceName, boolean isSSL){

        List<Address> ret = new ArrayList<Address>(1);

        Address address = new Address(serviceName, getDefaultPort(isSSL));
        ret.add(address);

        return ret;
    }


    private  int getDefaultPort(boolean isSSL){
        return isSSL ? DEFAULT_SSL_PORT : DEFAULT_PORT;
    }

    private SSLContext createSSLContext(String keystore, String keystorePass, String truststore) throws Exception{
        return SSLUtil.createContext(keystore, keystorePass, truststore);
    }

    /**
     * Blank counts as missing, so "mq.username=   " still yields "cms".
     */
    public String getStringField(final String fieldName, final String defaultValue) {
        String value = props.getProperty(fieldName);
        if (StringUtils.isBlank(value)) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Example: "abc" logs a warning and returns the parsed default, such as 5000. If the default
     * itself is not numeric, the second parseInt throws out of this method.
     */
    public int getIntField(final String fieldName, final String defaultValue) {
        String value = props.getProperty(fieldName);
        int intValue = 0;
        try {
            intValue = Integer.parseInt(StringUtils.isBlank(value) ? defaultValue: value);
        } catch (NumberFormatException e) {
            LOGGER.warn("Parse String value [" + value + "] to int failed, the default value " +  defaultValue + "will be used.", e);
            intValue = Integer.parseInt(defaultValue);
        }
        return intValue;
    }

    /**
     * Same fallback rules as getIntField, but returned as a boxed Long.
     */
    public Long getLongField(final String fieldName, final String defaultValue) {
        String value = props.getProperty(fieldName);
        long longValue = 0;
        try {
            longValue = Long.parseLong(StringUtils.isBlank(value) ? defaultValue: value);
        } catch (NumberFormatException e) {
            LOGGER.warn("Parse String value [" + value + "] to long failed, the default value " +  defaultValue + "will be used.", e);
            longValue = Long.parseLong(defaultValue);
        }
        return longValue;
    }

    /**
     * Any value other than a case-insensitive "true" gives false without a warning, so "yes" or
     * "1" disables the setting.
     */
    public boolean getBooleanField(final String fieldName, final String defaultValue) {
        String value = props.getProperty(fieldName);
        return Boolean.parseBoolean(StringUtils.isBlank(value) ? defaultValue: value);
    }

    @Override
    public Properties getProperties() {
        return props;
    }

    public void setProperties(Properties props) {
        this.props = props;
    }

    /**
     * The caller's int default is turned into text so it passes through the same blank and
     * parse-failure fallback as the file value.
     */
    public int getWaitForConfirm(int defaultValue) {
        return getIntField("publish.confirm.timeout", String.valueOf(defaultValue));
    }

    public long getWaitingInterval(long defaultValue) {
        return getLongField("consumer.waiting.interval", String.valueOf(defaultValue));
    }

    public int getConsumerQoS(int defaultValue) {
        return getIntField("consumer.prefetch.count", String.valueOf(defaultValue));
    }


    @Override
    public String getUserName(){
        return getStringField("mq.username", DEFAULT_USERNAME);
    }

    @Override
    public String getPassword(){
        // Unlike the other string settings, a blank password also falls back, because
        // getStringField treats blank as absent.
        return getStringField("mq.password", DEFAULT_SECURITYCODE);
    }

    @Override
    public int getConnectionTimeOut(){
        return getIntField("mq.connection.timeout", DEFAULT_CONNECTION_TIMEOUT);
    }

    @Override
    public boolean isAutoRecoveryEnabled(){
        return  getBooleanField("mq.connection.autorecover", DEFAULT_IS_AUTO_RECOVER);
    }

    @Override
    public boolean isTopologyRecoveyEnabled(){
        return getBooleanField("mq.connection.topologyrecover", DEFAULT_IS_TOPOLOGY_RECOVER);
    }

    @Override
    public boolean isSSLEnabled(){
        return getBooleanField("mq.ssl.enabled", DEFAULT_SSL_ENABLED);
    }

    /**
     * Reads props directly rather than through getStringField, so missing keys arrive as null and
     * blank values stay blank; SSLUtil treats these two cases differently.
     */
    public SSLContext createSSLContext() throws Exception{
        return createSSLContext(props.getProperty("mq.ssl.keystore"),
                                props.getProperty("mq.ssl.keystore.pass"),
                                props.getProperty("mq.ssl.truststore"));

    }

    @Override
    public int getNetworkRecoveryInterval(){
        return getIntField("mq.connection.autorecover.interval", DEFAULT_NETWORK_RECOVER_INTERVAL);
    }


}
