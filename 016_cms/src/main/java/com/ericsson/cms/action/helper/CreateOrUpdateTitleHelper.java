/*
 * Renders title metadata from a FreeMarker template in the profiles directory, using a
 * caller-supplied parameter map, then POSTs it as XML to the CMS ingest endpoint and returns the
 * id at the end of the response's Location header. The ingest URL is a format string with two
 * slots, and one of the two setProviderIdAndContentClass methods must run before
 * generateMetadataAndIngestTitle to fill them. The same template file is also parsed as DOM,
 * through a lazily built loader, to read its provider id. The HTTP client and the loader are each
 * created on first use and kept by the instance.
 */
package com.ericsson.cms.action.helper;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.service.api.util.ApiUtil;
import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import freemarker.core.HTMLOutputFormat;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreateOrUpdateTitleHelper {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateTitleHelper.class));

    private String metadataTemplateName;
    private String defaultProviderId;
    private String contentClass;

    protected static final String XPATH_PROVIDER_ID = "/ADI/Metadata/AMS";
    protected static final String PROVIDER_ID = "Provider_ID";
    protected static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Sixty seconds in milliseconds, used for the connect, connection-request and socket timeouts
     * alike.
     */
    private static final int DEFAULT_TIMEOUT = 1000 * 60;
    protected static final int RETRY_COUNT = 3;
    private static final int RETRY_INTERVAL_IN_MILLISECOND = 5000;

    // the product folder setting (com.sysavio.cms.product.dir) stands for /opt/sysavio/cms
    private static String metadataTemplateDir = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/conf/workflow/preferences/profiles/";
    /**
     * The first slot takes the provider id and the second the content class. Each setter
     * overwrites this field with the filled result, which has no slots left, so String.format
     * leaves it unchanged on any later call and only the first fill counts.
     */
    private String ingestApi = "/services/titles/ingest?providerId=%s&contentClass=%s&sendWorkflowMsg=false";
    private CommonHttpClient httpClient;

    private XMLDomLoader loader;

    public CreateOrUpdateTitleHelper(String metadataTemplateName, String defaultProviderId, String contentClass) {
        this.metadataTemplateName = metadataTemplateName;
        this.defaultProviderId = defaultProviderId;
        this.contentClass = contentClass;
    }

    /**
     * Fills the ingest API with the Provider_ID of the template's AMS element,
     * falling back to the default provider id when it is missing or blank.
     */
    public void setProviderIdAndContentClass() throws XPathExpressionException, ObjectLoadingException {
        // Only the first matching AMS element is consulted, and the loader's DOM is read from the
        // template file, not from rendered output.
        NodeList mappingXpathValueList = (NodeList) XPathFactory.newInstance().newXPath().compile(XPATH_PROVIDER_ID).evaluate(getLoader().getObject(),
                XPathConstants.NODESET);
        if (mappingXpathValueList.getLength() > 0) {
            Node mappingEntry = mappingXpathValueList.item(0);
            NamedNodeMap nodeMap = mappingEntry.getAttributes();
            // The attribute must be present and not blank: Provider_ID="  " or a missing attribute
            // both fall back to the default provider id, as does a document with no AMS element.
            if (nodeMap.getNamedItem(PROVIDER_ID) != null && StringUtils.isNotBlank(nodeMap.getNamedItem(PROVIDER_ID).getNodeValue())) {
                LOGGER.debug(String.format("Provider_ID = %s", nodeMap.getNamedItem(PROVIDER_ID).getNodeValue()));
                ingestApi = String.format(ingestApi, nodeMap.getNamedItem(PROVIDER_ID).getNodeValue(), getContentClass());
            } else {
                ingestApi = String.format(ingestApi, getDefaultProviderId(), getContentClass());
            }
        } else {
            ingestApi = String.format(ingestApi, getDefaultProviderId(), getContentClass());
        }
    }

    /**
     * Takes the provider id directly from the caller rather than from the template, with the same
     * blank-to-default fallback.
     */
    public void setProviderIdAndContentClassForAd(String providerId) {
        if (StringUtils.isNotBlank(providerId)) {
            ingestApi = String.format(ingestApi, providerId, getContentClass());
        } else {
            ingestApi = String.format(ingestApi, getDefaultProviderId(), getContentClass());
        }
    }

    public String generateMetadataAndIngestTitle(Map<String, Object> allParameters) throws IOException, TemplateException, InterruptedException {
        LOGGER.debug(String.format("All parameters map : %s", allParameters.entrySet()));
        String titleMetadata = generateMetadata(allParameters);
        LOGGER.debug(String.format("Title metadata : %s", titleMetadata));
        return ingestTitleByCMSAPI(titleMetadata);
    }

    /**
     * A fresh Configuration is built on every call, so template edits on disk are picked up
     * without a restart.
     */
    private String generateMetadata(Map<String, Object> param) throws TemplateException, IOException {
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_31);
        // With the HTML output format, FreeMarker auto-escapes interpolated values, so characters
        // such as < and & in parameter values come out as entities.
        cfg.setOutputFormat(HTMLOutputFormat.INSTANCE);
        cfg.setDirectoryForTemplateLoading(new File(metadataTemplateDir));
        Template template = cfg.getTemplate(getMetadataTemplateName());
        StringWriter sw = new StringWriter();
        template.process(param, sw);
        return sw.toString();
    }

    private String ingestTitleByCMSAPI(String titleMetadata) throws InterruptedException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/xml");
        int currentRetryTimes = 0;
        ResponseEntity response = new ResponseEntity();
        // The count runs from 0 to RETRY_COUNT inclusive, so up to four POSTs are sent. Success
        // needs both status 200 and a Location header; a 200 without the header is retried like
        // any failure.
        while (currentRetryTimes <= RETRY_COUNT) {
            response = getHttpClient().sendHttpRequest(ingestApi, titleMetadata, HttpMethod.POST, headers);
            if (response.getStatusCode() == 200 && response.getResponseHeaders().get("Location") != null) {
                String locationHeader = (String) response.getResponseHeaders().get("Location");
                // Keeps only the last path segment, so a Location of /titles/abc yields abc.
                return locationHeader.substring(locationHeader.lastIndexOf('/') + 1);
            }
            currentRetryTimes++;
            // The pause also follows the final failed attempt, so a total failure waits about 20
            // seconds before throwing.
            Thread.sleep(RETRY_INTERVAL_IN_MILLISECOND);
        }

        // Reports only the last attempt's status and body; earlier responses are discarded.
        String errorMessage = String.format("Response status code is %s, error message: %s", response.getStatusCode(), response.getBody());
        LOGGER.error(errorMessage);
        throw new IllegalStateException(errorMessage);
    }

    /**
     * The temporal must carry year, month and day fields (a LocalDate, for example); an Instant
     * lacks them and makes the formatter throw.
     */
    public String dataFormat(TemporalAccessor temporal) {
        return DATE_FORMAT.format(temporal);
    }

    /**
     * The client is built once, but a new retry policy is attached on every call. That policy
     * retries IOException inside each single sendHttpRequest, nested within the outer status-code
     * loop.
     */
    private CommonHttpClient getHttpClient() {
        if (httpClient == null) {
            // the CMS API is the program's own (setting cms.api.app.url)
            httpClient = new CommonHttpClient.CommonHttpClientBuilder().host(ApiUtil.DEFAULT_APP_URL).connectionTimeOut(DEFAULT_TIMEOUT).connectionRequestTimeOut(DEFAULT_TIMEOUT).socketTimeOut(DEFAULT_TIMEOUT)
                    .sslMode(SSLMode.CERT).build();
        }
        //retry requests failing with IOException, up to RETRY_COUNT attempts
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy();
        retryPolicy.setMaxAttempts(RETRY_COUNT);
        retryPolicy.setRetryInterval(RETRY_INTERVAL_IN_MILLISECOND);
        retryPolicy.setRetryOnExceptions(new Class[] { IOException.class });
        httpClient.setRetryPolicy(retryPolicy);

        return httpClient;
    }

    @SuppressWarnings("unchecked")
    private XMLDomLoader getLoader() {
        if (loader == null) {
            // The anonymous subclass points the loader at the same directory and template name
            // that generateMetadata renders, read at the time getFile is called.
            loader = new XMLDomLoader() {
                @Override
                protected File getFile() {
                    return new File(metadataTemplateDir + File.separator + getMetadataTemplateName());
                }
            };
        }
        return loader;
    }

    /**
     * @return the metadataTemplateName
     */
    public String getMetadataTemplateName() {
        return metadataTemplateName;
    }

    /**
     * @param metadataTemplateName the metadataTemplateName to set
     */
    public void setMetadataTemplateName(String metadataTemplateName) {
        this.metadataTemplateName = metadataTemplateName;
    }

    /**
     * @return the defaultProviderId
     */
    public String getDefaultProviderId() {
        return defaultProviderId;
    }

    /**
     * @param defaultProviderId the defaultProviderId to set
     */
    public void setDefaultProviderId(String defaultProviderId) {
        this.defaultProviderId = defaultProviderId;
    }

    /**
     * @return the contentClass
     */
    public String getContentClass() {
        return contentClass;
    }

    /**
     * @param contentClass the contentClass to set
     */
    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }
}
