/*
 * Holds the single SOAP request template that ApiUtil fills in for device calls.
 */
package com.ericsson.cms.service.api.util;

/**
 * This class provide device template content.
 * 
 */
public class DeviceTemplateProvider {

    private DeviceTemplateProvider() {

    }

    /**
     * {UID} and {parameters} are the only placeholders and ApiUtil replaces them; RequestKey and
     * Type stay fixed in every request.
     */
    private final static String DEVICE_TEMPLATE_CONTENT =
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservices.devices.cms.ericsson.com\"><soapenv:Header/><soapenv:Body><WFSMessage RequestKey=\"374\" Type=\"control\" UID=\"{UID}\"><MessageBody><ParameterList>{parameters}</ParameterList></MessageBody></WFSMessage></soapenv:Body></soapenv:Envelope>";

    public static String getDeviceTemplateContent() {
        return DEVICE_TEMPLATE_CONTENT;
    }

}
