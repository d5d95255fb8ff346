package com.ericsson.cms.mediafirst.client;

import com.ericsson.cms.mediafirst.adaptor.MediaFirstAdaptorException;
import com.ericsson.cms.mediafirst.adaptor.MediaFirstRunTimeException;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdateOffer;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdatePackage;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdateSubscription;
import com.ericsson.cms.mediafirst.entity.CreateTitleRequest;
import com.ericsson.cms.mediafirst.entity.CulturedString;
import com.ericsson.cms.mediafirst.entity.EventSchedule;
import com.ericsson.cms.mediafirst.entity.MatchStatusRequest;
import com.ericsson.cms.mediafirst.entity.Person;
import com.ericsson.cms.mediafirst.entity.PersonName;
import com.ericsson.cms.mediafirst.entity.SeriesMetadata;
import com.ericsson.cms.mediafirst.entity.StreamLimits;
import com.ericsson.cms.mediafirst.entity.UpdateTitleNetworkIdRequest;
import com.ericsson.cms.mediafirst.entity.SeriesRestrictions;
import com.ericsson.cms.mediafirst.entity.UpdateTitlePlaybackRestrictionsByIdRequest;
import com.ericsson.cms.mediafirst.token.MediaFirstTokenService;
import com.ericsson.cms.mediafirst.util.JsonUtil;
import com.ericsson.cms.mediafirst.util.MediaFirstApiResponseConvertor;
import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

/**
 * Utility class implementing REST Client called by Adaptor
 */
public class MediaFirstRestClient extends RestClientBase implements IMediaFirstApiFeature {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaFirstRestClient.class));
    /**
     * Used by the category and storefront methods to put the failing id in front of an error; for
     * category 42 the text starts with "Category id:42, " and continues with the response's
     * message with status code.
     */
    private static final String CATEGORY_ID_AND_MSG_STATUS_CODE = "Category id:%s, %s";

    /**
     * Page size sent as the $top query parameter by getTitlesByIngestStatus. It is a String
     * because it goes straight into the query map. A caller reads further pages by passing a skip
     * token to the next call.
     */
    private static final String RETURN_RECORD_CNT_PER_REQUEST = "100";
    /**
     * Prefix of the Authorization header; createRequest puts the token in double quotes after it,
     * so a token abc yields OAUTH2 access_token="abc".
     */
    private static final String MF_TOKEN_PREFIX = "OAUTH2 access_token=";
    /**
     * Pause, in seconds, between ingest-status polls in waitUntilTitleDeleted. With a 60-second
     * timeout this allows about seven status calls before the delete is reported as failed.
     */
    private static final int GET_STATUS_INTERVAL_SEC = 10;
    /**
     * Name passed to MediaFirstProperties and MediaFirstTokenService. It selects the tenant id,
     * the token and the timeout properties this client uses.
     */
    private String mediaFirstResourceName;
    /**
     * Server address and resource name joined by an underscore. It is set once in the constructor
     * and compared in equals together with the resource name.
     */
    private String key;
    /**
     * Verb names used in log lines and, in createOrUpdateRequest and handleEventSchedule, to
     * choose which HTTP call to make.
     */
    private static final String REQUEST_METHOD_DELETE = "DELETE";
    private static final String REQUEST_METHOD_PUT = "PUT";
    private static final String REQUEST_METHOD_POST = "POST";

    /**
     * Takes a key in the form getKey produces and splits it at underscores: element 0 becomes the
     * server address and element 1 the resource name. A key with no underscore throws
     * ArrayIndexOutOfBoundsException. Text after a second underscore is not passed on, so a key
     * round-trips through getKey only when neither part contains an underscore.
     */
    public MediaFirstRestClient(final String key) throws MediaFirstAdaptorException {
        this(key.split("_")[0],key.split("_")[1]);
    }

    public MediaFirstRestClient(final String serverAddress, final String resourceName) throws MediaFirstAdaptorException {
        // The server address goes to RestClientBase; createRequest later appends each request path
        // to the inherited webResource.
        super(serverAddress);
        mediaFirstResourceName = resourceName;
        logger.debug("server:"+ serverAddress+ ", resource:"+ resourceName);
        // Built after super from exactly the two constructor values; the one-argument constructor
        // reverses this join by splitting at the underscore.
        key = serverAddress + "_" + resourceName;
    }

    public String getKey() {
        return key;
    }

    public String getMediaFirstResourceName() {
        return mediaFirstResourceName;
    }

    /**
     * Build web request
     *
     * @param path request context path.
     * @return WebResource.Builder object
     */
    protected WebResource.Builder createRequest(final String path) throws Exception {
        logger.info("Path:" + path);
        // Every builder made here asks for and sends JSON. The image, keyframe and manifest
        // uploads set their own content type on the returned builder afterwards. The token comes
        // from getToken on every request rather than from a field, so each request sends whatever
        // MediaFirstTokenService returns at that moment.
        WebResource.Builder builder = webResource.path(path)

                .accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON)
                .header("Authorization", MF_TOKEN_PREFIX + "\"" + getToken(mediaFirstResourceName) + "\"");

        // header param sent conditionally
        return addTenantIdHeader(builder);
    }

    /**
     * Build web request with multivalued query parameters
     *
     * @param path request mediafirst context path.
     * @return WebResource.Builder object
     */
    protected WebResource.Builder createRequest(final String path, final MultivaluedMap<String, String> queryParams)
            throws Exception {
        logger.info("Path:" + path);
        // Same as the one-argument form, but the query parameters are attached before the headers.
        // Callers with no parameters pass an empty map, which is what createOrUpdateRequest does
        // when it is given null.
        WebResource.Builder builder = webResource.path(path).queryParams(queryParams)
                .accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON)
                .header("Authorization", MF_TOKEN_PREFIX + "\"" + getToken(mediaFirstResourceName) + "\"");

        // header param sent conditionally
        return addTenantIdHeader(builder);
    }

    /**
     * Adds the tenant id header unless the resource uses the default tenant.
     */
    private WebResource.Builder addTenantIdHeader(final WebResource.Builder builder) throws ObjectLoadingException {
        // Read for this client's resource name on every request. When isDefaultTenant accepts the
        // id, the request carries no X-TV3-TenantId header at all.
        final String tenantId = MediaFirstProperties.getTenantId(mediaFirstResourceName);
        if (!MediaFirstProperties.isDefaultTenant(tenantId)) {
            logger.debug(String.format("Adding tenant id to request header: %s", tenantId));
            // The header is added to the builder in place, and the same instance is returned so
            // that both createRequest forms can return it directly.
            builder.header("X-TV3-TenantId", tenantId);
        }
        return builder;
    }

    /**
     * Wraps the template id and the metadata string in a CreateTitleRequest, serializes it and
     * POSTs it to the ingest endpoint. The converted response is returned without any status check
     * here.
     */
    @Override
    public MediaFirstResponse createTitle(final String templateId, final String metadata) throws Exception {
        final CreateTitleRequest createTitleRequest = new CreateTitleRequest(templateId, metadata);
        final String bodyJson = JsonUtil.objectToJson(createTitleRequest);

        logRequest("create title", "/v1/ingest/titles", REQUEST_METHOD_POST, bodyJson);

        final WebResource.Builder builder = createRequest("/v1/ingest/titles");
        final ClientResponse response = builder.post(ClientResponse.class, bodyJson);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * The PUT sends an empty string body because the package id and title id in the path make up
     * the whole request.
     */
    @Override
    public MediaFirstResponse addTitleToPackage(final String mfPackageId, final String mfTitleId) throws Exception {
        final String addTitleToPackageUrl = String.format("/v1/packages/%s/titles/%s", mfPackageId, mfTitleId);

        logRequest("add title to package", addTitleToPackageUrl, REQUEST_METHOD_PUT);

        final WebResource.Builder builder = createRequest(addTitleToPackageUrl);
        final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Uses the same path as addTitleToPackage; only the verb differs.
     */
    @Override
    public MediaFirstResponse removeTitleFromPackage(final String mfPackageId, final String mfTitleId) throws Exception {
        final String removeTitleFromPackageUrl = String.format("/v1/packages/%s/titles/%s", mfPackageId, mfTitleId);

        logRequest("remove title from package", removeTitleFromPackageUrl, REQUEST_METHOD_DELETE);

        final WebResource.Builder builder = createRequest(removeTitleFromPackageUrl);
        final ClientResponse response = builder.delete(ClientResponse.class);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Replaces the JSON content type set by createRequest with image/png or image/jpeg, so the
     * uploaded bytes are labelled as an image.
     */
    private static void setContentTypeHeader(final WebResource.Builder builder, final String imagePath) {
        final String type = parseImageType(imagePath);
        builder.type(new MediaType("image", type));
    }

    private static String parseImageType(final String imagePath) {
        // Case-insensitive suffix test. /a/b.PNG gives png, while /a/b.gif and /a/b.jpg both give
        // jpeg. The test looks for the letters png without a dot, so any path ending in those
        // three letters counts as png. A null path throws NullPointerException.
        return imagePath.toLowerCase().endsWith("png") ? "png" : "jpeg";
    }

    /**
     * GET /v1/titles/{id}; the converted response is returned as is, whatever its status.
     */
    @Override
    public MediaFirstResponse getTitle(final String titleId) throws Exception {
        final String getTitleUrl = String.format("/v1/titles/%s", titleId);

        logRequest("Get Title", getTitleUrl, "GET");

        final WebResource.Builder builder = createRequest(getTitleUrl);
        final ClientResponse response = builder.get(ClientResponse.class);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Checks the ingest status before deleting. A 404 or 401 is reported as success without
     * sending a DELETE. Any other unsuccessful status is returned as a failure that carries the
     * status message. Only a successful status leads to the DELETE and to the wait that follows
     * it.
     */
    @Override
    public MediaFirstResponse deleteTitle(final String titleId) throws Exception {
        final MediaFirstResponse ingestStatusResponse = getTitleIngestStatus(titleId);
        if (ingestStatusResponse.getStatusCode() == ClientResponse.Status.NOT_FOUND.getStatusCode()) {
            final String notFoundMsg = ingestStatusResponse.getMessage() + ". The title is not found, assume it is already deleted.";
            return new MediaFirstResponse(true, notFoundMsg);
        }
        // 401 is treated as an MF share title, which can't be deleted
        if (ingestStatusResponse.getStatusCode() == ClientResponse.Status.UNAUTHORIZED.getStatusCode()) {
            final String unauthorizedMessage = ingestStatusResponse.getMessage() + ". The title can't be deleted, assume it is MF share title.";
            return new MediaFirstResponse(true, unauthorizedMessage);
        }

        // isSucessfulResponse returns a Boolean. Comparing it with Boolean.TRUE makes a null
        // answer count as failure instead of throwing on unboxing.
        final Boolean isSuccess = MediaFirstApiResponseConvertor.isSucessfulResponse(ingestStatusResponse.getStatusCode());
        if (!Boolean.TRUE.equals(isSuccess)) {
            return new MediaFirstResponse(false, ingestStatusResponse.getMessage());
        }

        final String url = "/v1/titles/" + titleId;

        logRequest("delete title", url, REQUEST_METHOD_DELETE);

        final WebResource.Builder builder = createRequest(url);
        final ClientResponse response = builder.delete(ClientResponse.class);
        // A failed DELETE is returned to the caller as is, and no wait takes place.
        final MediaFirstResponse mfResponse = MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
        if (!Boolean.TRUE.equals(mfResponse.getResult())) {
            return mfResponse;
        }

        // The wait runs only after the DELETE succeeded. The MF server removes the title
        // asynchronously, so callers get control back only when a lookup no longer finds it, or
        // with a failure once the title status query timeout has passed.
        waitUntilTitleDeleted(titleId);
        return mfResponse;
    }

    // MF remove small title from database asyn, this method is to verify that title is deleted in MF
    private void waitUntilTitleDeleted(final String titleId) throws Exception {
        // The timeout is read in seconds and turned into an absolute deadline in milliseconds; for
        // example, 120 seconds read at time T gives a deadline of T + 120000.
        final long timeoutSeconds = MediaFirstProperties.getLongProperty(mediaFirstResourceName, MediafirstPropertiesConstants.MF_QUERY_TITLE_STATUS_TIMEOUT);
        final long queryTimeout = System.currentTimeMillis() + 1000L * timeoutSeconds;
        // The first status call is made before the loop, so a title that is already gone returns
        // at once without any sleep.
        MediaFirstResponse ingestStatusResponse = getTitleIngestStatus(titleId);

        // This returns once ingest-status answers 404. Every other status, including error
        // responses, keeps the loop polling, with a pause of GET_STATUS_INTERVAL_SEC (10) seconds
        // between calls, until the title status query timeout has passed; then the delete fails.
        while (ingestStatusResponse.getStatusCode() != ClientResponse.Status.NOT_FOUND.getStatusCode()) {
            // The deadline is checked before each further call, and a status call and a 10-second
            // sleep follow it. The whole wait can therefore run past the timeout by up to one
            // interval plus one call.
            if (System.currentTimeMillis() > queryTimeout) {
                // The exception carries the last status message received, so the log shows what
                // the server still reported for the title.
                throw new MediaFirstAdaptorException(String.format("The title %s is still found %d seconds after its deletion: %s",
                        titleId, timeoutSeconds, ingestStatusResponse.getMessage()));
            }
            ingestStatusResponse = getTitleIngestStatus(titleId);
            logger.debug(ingestStatusResponse.getMessage());
            // sleep to reduce API call frequency
            TimeUnit.SECONDS.sleep(GET_STATUS_INTERVAL_SEC);
        }
    }

    /**
     * Reads one page of the ingest queue filtered by status, from startUtc up to a computed end
     * time, with at most RETURN_RECORD_CNT_PER_REQUEST entries.
     */
    @Override
    public MediaFirstResponse getTitlesByIngestStatus(final String ingestStatus, final String startUtc, final String skipToken) throws Exception {
        final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("status", ingestStatus);
        queryParams.add("startDate", startUtc);

        // endUtc = now + timeout (in seconds)
        final long queryTimeout = System.currentTimeMillis()
            + 1000L * MediaFirstProperties.getLongProperty(mediaFirstResourceName, "mediafirst.query.title.status.timeout.seconds");
        // With the timeout property at 300, the end date lies five minutes after this call, and
        // that end date is sent as endDate in UTC string form.
        final String endUtc = MediaFirstUtil.convetToUtcStr(queryTimeout);
        queryParams.add("endDate", endUtc);
        queryParams.add("$top", MediaFirstRestClient.RETURN_RECORD_CNT_PER_REQUEST);
        // The skip token is added only when it is non-empty. A first-page call passes null or an
        // empty string and sends no $skipToken parameter.
        if (StringUtil.isNotEmpty(skipToken)) {
            queryParams.add("$skipToken", skipToken);
        }
        logRequest("ingest status queue", "/v1/ingest-queue", "GET", StringUtils.EMPTY, queryParams);
        final WebResource.Builder builder = createRequest("/v1/ingest-queue", queryParams);
        final ClientResponse clientResponse = builder.get(ClientResponse.class);
        logger.debug("mediafirst rest client key:" + key);
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(clientResponse);
    }

    /**
     * Used by deleteTitle and waitUntilTitleDeleted, which decide on its status code rather than
     * its body. Each call builds a fresh request, so every poll fetches the token and tenant
     * header again.
     */
    @Override
    public MediaFirstResponse getTitleIngestStatus(final String titleId) throws Exception {
        // For title id t1 the path is /v1/titles/t1/ingest-status.
        final String url = String.format("%s%s%s", "/v1/titles/", titleId, "/ingest-status");
        logRequest(StringUtils.EMPTY, url, "GET");

        final WebResource.Builder getIngestStatusBuilder = createRequest(url);
        final ClientResponse clientResponse = getIngestStatusBuilder.get(ClientResponse.class);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(clientResponse);
    }

    /**
     * Being protected, this can be overridden in a subclass to supply tokens another way;
     * createRequest calls it once for each request it builds.
     */
    protected String getToken(final String resourceName) throws Exception {
        return MediaFirstTokenService.getToken(resourceName);
    }

    /**
     * Two clients are equal when both key and resource name match. A client built with the
     * one-argument constructor therefore equals one built from the same address and resource name
     * with the two-argument constructor.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MediaFirstRestClient)) {
            return false;
        }

        final MediaFirstRestClient testingObj = (MediaFirstRestClient) obj;
        // key already contains the resource name, but both fields are compared; hashCode uses the
        // same two fields, so equal clients hash alike.
        return key.equals(testingObj.getKey()) && mediaFirstResourceName.equals(testingObj.getMediaFirstResourceName());
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals and in the same order, which keeps the equals and
        // hashCode contract.
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(key);
        builder.append(mediaFirstResourceName);
        return builder.toHashCode();
    }

    /**
     * Sends GET to the empty path, which is the base resource itself, with the usual token and
     * tenant headers. It returns nothing on success and throws when the status is outside 2xx and
     * 3xx. A failure to get a token or tenant id also propagates from createRequest.
     */
    public void heartbeat() throws Exception {
        final WebResource.Builder hearbeatRequest = createRequest("");
        final ClientResponse clientResponse = hearbeatRequest.get(ClientResponse.class);
        int statusCode = clientResponse.getStatus();
        // The response is closed before the status is judged, so the connection is released
        // whether or not an exception follows; only the status number is used afterwards.
        clientResponse.close();
        // Integer division keeps the hundreds digit: 204 gives 2 and 302 gives 3, which pass,
        // while 404 gives 4 and 503 gives 5, which throw.
        if (2 != (statusCode / 100) && 3 != (statusCode / 100)) {
            // Only 2XX or 3XX status code is good. Any other 4XX & 5XX is a bad sign.
            final String message = "Checking heartbeat, received invalid response from MediaFirst: " + statusCode;
            throw new MediaFirstAdaptorException(message);
        }

    }

    /**
     * Links a title to a subscription with a body-less PUT; the ids in the path make up the whole
     * request.
     */
    @Override
    public MediaFirstResponse addTitleToSubscription(final String subscriptionId, final String titleId) throws Exception {
        final String addTitleToSubscriptionUrl = String.format("/v1/subscriptions/%s/titles/%s", subscriptionId, titleId);

        logRequest("add title to Subscription", addTitleToSubscriptionUrl, REQUEST_METHOD_PUT);

        final WebResource.Builder builder = createRequest(addTitleToSubscriptionUrl);
        // Content-Length 0 is set explicitly for this empty-body PUT, as in the other
        // subscription, category, deployed-status and service-collection PUTs in this class.
        builder.header("Content-Length", 0);
        final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * requestUrl is a format string with one placeholder, which is filled with id. The body is
     * built by the same helper that createOrUpdateOfferById uses, so both calls send the same
     * field set.
     */
    @Override
    public MediaFirstResponse createOffer(final String requestUrl, final String id, final List<String> qualityLevels, final Double price,
            final String startUtc, final String endUtc, final List<String> groups, final Long rentalWindowSeconds, final String offerType,
            final List<String> restrictions, final String offerTarget, final List<CulturedString> terms, final StreamLimits streamLimits)
            throws Exception {
        final String createOfferUrl = String.format(requestUrl, id);
        final String requestJson = buildCreateOrUpdateOfferRequestJsonParam(endUtc, groups, price, qualityLevels, rentalWindowSeconds, startUtc,
                offerType, restrictions, offerTarget, terms, streamLimits);

        logRequest("create offer", createOfferUrl, REQUEST_METHOD_POST, requestJson);

        final WebResource.Builder builder = createRequest(createOfferUrl);
        final ClientResponse response = builder.post(ClientResponse.class, requestJson);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Here requestUrl needs two placeholders, filled with id and then offerId, and the body is
     * sent with PUT to the path that names the offer.
     */
    @Override
    public MediaFirstResponse createOrUpdateOfferById(final String requestUrl, final String id, final String offerId,
            final List<String> qualityLevels, final Double price, final String startUtc, final String endUtc, final List<String> groups,
            final Long rentalWindowSeconds, final String offerType, final List<String> restrictions, final String offerTarget,
            final List<CulturedString> terms, final StreamLimits streamLimits) throws Exception {
        final String createOrUpdateOfferByIdUrl = String.format(requestUrl, id, offerId);
        final String requestJson = buildCreateOrUpdateOfferRequestJsonParam(endUtc, groups, price, qualityLevels, rentalWindowSeconds, startUtc,
                offerType, restrictions, offerTarget, terms, streamLimits);

        logRequest("create or update offer", createOrUpdateOfferByIdUrl, REQUEST_METHOD_PUT, requestJson);

        final WebResource.Builder builder = createRequest(createOrUpdateOfferByIdUrl);
        final ClientResponse response = builder.put(ClientResponse.class, requestJson);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * PUTs to the same /v1/titles/{id} path that getTitle reads, with a body that holds the title
     * id and the network id.
     */
    @Override
    public MediaFirstResponse updateTitleNetworkId(final String networkId, final String titleId) throws Exception {
        final String updateTitleNetworkIdUrl = String.format("/v1/titles/%s", titleId);
        final UpdateTitleNetworkIdRequest updateTitleNetworkIdRequest = new UpdateTitleNetworkIdRequest(titleId, networkId);
        final String bodyJson = JsonUtil.objectToJson(updateTitleNetworkIdRequest);

        logRequest("update title Network Id", updateTitleNetworkIdUrl, REQUEST_METHOD_PUT, bodyJson);

        final WebResource.Builder builder = createRequest(updateTitleNetworkIdUrl);
        final ClientResponse response = builder.put(ClientResponse.class, bodyJson);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    @Override
    public MediaFirstResponse updateTitlePlaybackRestrictionsById(final List<String> restrictions, final String titleId,
            final Long playbackDuration, final Long storageDuration, final String drmProtectionSettings) throws Exception {
        final String updateTitlePlaybackRestrictionsByIdUrl = String.format("/v1/titles/%s/restrictions", titleId);

        // Stays null when the settings are blank, so the request object is built without DRM
        // settings; otherwise the string must already be JSON text.
        JsonNode drmJsonNode = null;
        if (StringUtils.isNotBlank(drmProtectionSettings)) {
            try {
                drmJsonNode = new ObjectMapper().readTree(drmProtectionSettings);
            } catch (JsonProcessingException e) {
                // Invalid JSON ends the method with IllegalArgumentException before any request is
                // sent.
                throw new IllegalArgumentException("Could not convert drmProtectionSettings to Json");
            }
        }

        // Parsing into a JsonNode lets the DRM settings be embedded in the body as a JSON object
        // rather than as a quoted string.
        final UpdateTitlePlaybackRestrictionsByIdRequest updateRestrictionsRequest = new UpdateTitlePlaybackRestrictionsByIdRequest(restrictions,
                playbackDuration, storageDuration, drmJsonNode);

        final String bodyJson = JsonUtil.objectToJson(updateRestrictionsRequest);

        logRequest("update title restrictions", updateTitlePlaybackRestrictionsByIdUrl, REQUEST_METHOD_PUT, bodyJson);

        final WebResource.Builder builder = createRequest(updateTitlePlaybackRestrictionsByIdUrl);
        final ClientResponse response = builder.put(ClientResponse.class, bodyJson);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * The SeriesRestrictions object is serialized exactly as given; nothing is read from the
     * server or merged first.
     */
    @Override
    public MediaFirstResponse updateSeriesRestrictions(final String seriesId, final SeriesRestrictions restrictions) throws Exception {
        final String updateSeriesRestrictionsUrl = String.format("/v1/series/%s/restrictions", seriesId);
        final String bodyJson = JsonUtil.objectToJson(restrictions);

        logRequest("update series restrictions", updateSeriesRestrictionsUrl, REQUEST_METHOD_PUT, bodyJson);

        final WebResource.Builder builder = createRequest(updateSeriesRestrictionsUrl);
        final ClientResponse response = builder.put(ClientResponse.class, bodyJson);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Sends DELETE to the v3 offer path of a title; expirePackageOffer uses the same pattern for
     * packages.
     */
    @Override
    public MediaFirstResponse expireTitleOffer(final String titleId, final String offerId) throws Exception {

        // The parameter value for 'titleId' API is expecting mediafirst IP title id (UUID string).
        final String expireTitleOfferUrl = String.format("/v3/titles/%s/offers/%s", titleId, offerId);

        logRequest("expire title offers", expireTitleOfferUrl, REQUEST_METHOD_DELETE);

        final WebResource.Builder builder = createRequest(expireTitleOfferUrl);
        final ClientResponse response = builder.delete(ClientResponse.class);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Build the rest api request body for "Create an offer" and "Create or Update an Offer by ID" operations.
     */
    private String buildCreateOrUpdateOfferRequestJsonParam(final String endUtc, final List<String> groups, final Double price,
            final List<String> qualityLevels, final Long rentalWindowSeconds, final String startUtc, final String offerType,
            final List<String> restrictions, final String offerTarget, final List<CulturedString> terms, final StreamLimits streamLimits) {

        // The arguments go to CreateOrUpdateOffer in this helper's own order, which starts with
        // endUtc. The last three constructor arguments are always null here, so those offer fields
        // are never set through createOffer or createOrUpdateOfferById.
        String requestParamJson = StringUtils.EMPTY;
        final CreateOrUpdateOffer createOrUpdateOfferRequest = new CreateOrUpdateOffer(endUtc, groups, price, qualityLevels, rentalWindowSeconds,
                startUtc, offerType, restrictions, offerTarget, terms, streamLimits, null, null, null);

        try {
            requestParamJson = JsonUtil.objectToJson(createOrUpdateOfferRequest);
        } catch (final JsonProcessingException e) {
            logger.error("Meet error during transfer createOrUpdateOfferRequest object to json: " + e.getMessage(), e);
            // A serialization failure is rethrown unchecked as MediaFirstRunTimeException, with
            // the Jackson error as its cause.
            throw new MediaFirstRunTimeException("Meet error during transfer createOrUpdateOfferRequest object to json", e);
        }

        logger.debug("create or update offer request body: " + requestParamJson);

        return requestParamJson;
    }

    /**
     * Any failure, including JSON serialization and token lookup, is rethrown as
     * MediaFirstAdaptorException with the original message and cause. An unsuccessful HTTP status
     * is not an exception; it comes back in the response.
     */
    @Override
    public MediaFirstResponse updatePackage(final String id, final CreateOrUpdatePackage mfPackage) throws MediaFirstAdaptorException {
    	try {
    		final String requestUrl = String.format("/v1/packages/%s", id);
    		final String bodyJson = JsonUtil.objectToJson(mfPackage);

    		logRequest("Update Package", requestUrl, REQUEST_METHOD_PUT, bodyJson);

    		final WebResource.Builder builder = createRequest(requestUrl);
    		final ClientResponse response = builder.put(ClientResponse.class, bodyJson);

    		return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    	} catch (final Exception e) {
    		throw new MediaFirstAdaptorException(e.getMessage(), e);
    	}
    }

    /**
     * Same error wrapping as updatePackage, but it POSTs to the collection path instead of PUTting
     * to a package id.
     */
    @Override
    public MediaFirstResponse createPackage(final CreateOrUpdatePackage createPackageRequest) throws MediaFirstAdaptorException {
        try {
            final String bodyJson = JsonUtil.objectToJson(createPackageRequest);

            logRequest("Create Package", "/v1/packages", REQUEST_METHOD_POST, bodyJson);

            final WebResource.Builder builder = createRequest("/v1/packages");
            final ClientResponse response = builder.post(ClientResponse.class, bodyJson);

            return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
        } catch (final Exception e) {
            throw new MediaFirstAdaptorException(e.getMessage(), e);
        }
    }

    /**
     * Reads the current subscription first and copies five fields from it into the caller's object
     * before the PUT, so in the body those fields hold the server's current values. The caller's
     * object is changed in place.
     */
    @Override
    public MediaFirstResponse updateSubscription(final String apiName, final String id, final CreateOrUpdateSubscription subscription)
            throws Exception {
        // apiName is a format string with one placeholder for id, and the resulting URL serves
        // both the GET and the PUT.
        final String requestUrl = String.format(apiName, id);
        final MediaFirstResponse mfDetailResponse = getSubscriptionDetail(requestUrl);
        logger.debug("subscription detail:"+ mfDetailResponse.getMessage());
        // The detail body is parsed with a new ObjectMapper into the same type that is sent back.
        // A body that does not map onto CreateOrUpdateSubscription throws, and then no PUT is
        // made.
        final CreateOrUpdateSubscription detailObj = new ObjectMapper().readValue(mfDetailResponse.getMessage(), CreateOrUpdateSubscription.class);
        // copy missing field from get response
        subscription.setIsAdult(detailObj.getIsAdult());
        subscription.setNavigationTargetId(detailObj.getNavigationTargetId());
        subscription.setNavigationTargetText(detailObj.getNavigationTargetText());
        subscription.setNavigationTargetVisibility(detailObj.getNavigationTargetVisibility());
        subscription.setLayout(detailObj.getLayout());

        final String bodyJson = JsonUtil.objectToJson(subscription);

        logRequest("Update subscription", requestUrl, REQUEST_METHOD_PUT, bodyJson);

        final WebResource.Builder builder = createRequest(requestUrl);
        final ClientResponse response = builder.put(ClientResponse.class, bodyJson);

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * A result that is explicitly false is logged and thrown as MediaFirstRunTimeException, so
     * updateSubscription never copies from an error body. A null result is not treated as a
     * failure here.
     */
    private MediaFirstResponse getSubscriptionDetail(final String url) throws Exception {
        WebResource.Builder builder = createRequest(url);
        logRequest("get subscription", url, "GET");
        ClientResponse detailResponse = builder.get(ClientResponse.class);
        MediaFirstResponse mfDetailResponse = MediaFirstApiResponseConvertor.buildMediaFirstResponse(detailResponse);
        if (Boolean.FALSE.equals(mfDetailResponse.getResult())) {
            logger.error(mfDetailResponse.messageWithStatusCode());
            throw new MediaFirstRunTimeException(mfDetailResponse.messageWithStatusCode());
        }
        return mfDetailResponse;
    }

    /**
     * DELETE /v1/packages/{id}; the converted response is returned unchecked.
     */
    @Override
    public MediaFirstResponse deletePackage(final String packageId) throws Exception {
        final String requestUrl = String.format("/v1/packages/%s", packageId);
        final WebResource.Builder builder = createRequest(requestUrl);

        logRequest("delete package", requestUrl, REQUEST_METHOD_DELETE);

        final ClientResponse response = builder.delete(ClientResponse.class);
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * api is a format string with two placeholders, filled with id and imageType. The file at
     * imagePath is read in full as binary and sent as the PUT body, typed png or jpeg by the
     * path's ending.
     */
    @Override
    public MediaFirstResponse updateImageByAPI(final String api, final String id, final String imageType, final String imagePath) throws Exception {
        final String updateImageUrl = String.format(api, id, imageType);
        final WebResource.Builder builder = createRequest(updateImageUrl);
        setContentTypeHeader(builder, imagePath);

        logRequest("Upload Image", updateImageUrl, REQUEST_METHOD_PUT);

        final ClientResponse response = builder.put(ClientResponse.class, RemoteContentNASFileUtil.getBinaryFileContent(imagePath));
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Unlike updateImageByAPI, api takes only the id, and imageType travels as the imageType query
     * parameter.
     */
    @Override
    public MediaFirstResponse updateImageByApiWithQueryParam(final String api, final String id, final String imageType, final String imagePath)
            throws Exception {
        final String updateImageUrl = String.format(api, id);
        final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("imageType", imageType);

        final WebResource.Builder builder = createRequest(updateImageUrl, queryParams);
        setContentTypeHeader(builder, imagePath);

        logRequest("Upload Image", updateImageUrl, REQUEST_METHOD_PUT);

        final ClientResponse response = builder.put(ClientResponse.class, RemoteContentNASFileUtil.getBinaryFileContent(imagePath));
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * The whole mfTitleIds string goes into one TitleIds query parameter exactly as given; the PUT
     * body is empty with Content-Length 0.
     */
    @Override
    public MediaFirstResponse createOrUpdateTitleLink(final String mfTitleIds) throws Exception {
        final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("TitleIds", mfTitleIds);
        final WebResource.Builder builder = createRequest("/v1/title-links", queryParams);
        builder.header("Content-Length", 0);

        logRequest("create or update title link", "/v1/title-links", REQUEST_METHOD_PUT, StringUtils.EMPTY, queryParams);

        final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * DELETE /v1/title-links/{id}; the converted response is returned unchecked.
     */
    @Override
    public MediaFirstResponse unlinkTitle(final String mfTitleId) throws Exception {
        final String requestUrl = String.format("/v1/title-links/%s", mfTitleId);
        final WebResource.Builder builder = createRequest(requestUrl);

        logRequest("Unlink Title", requestUrl, REQUEST_METHOD_DELETE);

        final ClientResponse response = builder.delete(ClientResponse.class);
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Sends DELETE to the v3 offer path of a package, the package counterpart of expireTitleOffer.
     */
    @Override
    public MediaFirstResponse expirePackageOffer(final String packageId, final String offerId) throws Exception {
        final String expirePackageOfferUrl = String.format("/v3/packages/%s/offers/%s", packageId, offerId);
        final WebResource.Builder builder = createRequest(expirePackageOfferUrl);

        logRequest("expire package offers", expirePackageOfferUrl, REQUEST_METHOD_DELETE);

        final ClientResponse response = builder.delete(ClientResponse.class);
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * PUTs a match-status body for the title. The provider id in that body depends on whether a
     * usable match id was given.
     */
    @Override
    public MediaFirstResponse matchStatus(final String titleId, final String matchId) throws Exception {
        final String matchStatusUrl = String.format("/v1/titles/%s/match-status", titleId);
        // the provider id is only set when a real match id is given
        String matchProviderId = null;
        // A null id or the literal [NoAugmentation] leaves the provider id null, and any other id
        // sets it to vod. The request is sent in every case, with matchId exactly as passed.
        if (matchId != null && !"[NoAugmentation]".equals(matchId)) {
            matchProviderId = "vod";
            logger.debug("Title(id:" + matchId + "), is going to call the match title API");
        }

        final String requestJson = buildMatchStatusRequestJsonParam(matchProviderId, matchId);

        final WebResource.Builder builder = createRequest(matchStatusUrl);

        logRequest("match status", matchStatusUrl, REQUEST_METHOD_PUT, requestJson);

        final ClientResponse response = builder.put(ClientResponse.class, requestJson);
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Unlike the offer and person builders, this helper reports a serialization error as a plain
     * RuntimeException.
     */
    private String buildMatchStatusRequestJsonParam(final String matchProviderId, final String matchId) throws Exception {
        String requestParamJson = StringUtils.EMPTY;

        final MatchStatusRequest matchStatusRequest = new MatchStatusRequest(matchProviderId, matchId);

        try {
            requestParamJson = JsonUtil.objectToJson(matchStatusRequest);
        } catch (final JsonProcessingException e) {
            logger.error("Meet error during transfer matchStatusRequest object to json.", e);
            throw new RuntimeException("Meet error during transfer matchStatusRequest object to json", e);
        }

        return requestParamJson;
    }

    /**
     * Links a TV show to a subscription with an empty PUT and Content-Length 0.
     */
    @Override
    public MediaFirstResponse addTvShowToSubscription(final String subscriptionId, final String seriesId) throws Exception {
        final String addTvShowToSubscriptionUrl = String.format("/v1/subscriptions/%s/tvshows/%s", subscriptionId, seriesId);
        final WebResource.Builder builder = createRequest(addTvShowToSubscriptionUrl);
        builder.header("Content-Length", 0);

        logRequest("Add TV Show to Subscription", addTvShowToSubscriptionUrl, REQUEST_METHOD_PUT);

        final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    /**
     * Splits categoryIds at commas, skips blank entries and trims the rest, so "a, ,b " leads to
     * calls for a and b. A null from addTvShowToCategory means an exception was already logged,
     * and it adds nothing, so the list can be shorter than the number of ids. A null categoryIds
     * throws NullPointerException.
     */
    @Override
    public List<MediaFirstResponse> addTvShowToCategories(final String subscriptionId, final String categoryIds, final String seriesId) {
        final List<MediaFirstResponse> mfResponseList = new ArrayList<>();
        Stream
           .of(categoryIds.split(","))
           .filter(categoryId -> !categoryId.trim().isEmpty())
           .forEach(
                   categoryId -> {
                       final MediaFirstResponse mfResponse = addTvShowToCategory(subscriptionId, categoryId.trim(), seriesId);
                       if (mfResponse != null) {
                           // 409 is accepted alongside 200, so only other statuses get the message
                           // that names the category.
                           if (mfResponse.getStatusCode() != ClientResponse.Status.OK.getStatusCode()
                                   && mfResponse.getStatusCode() != ClientResponse.Status.CONFLICT.getStatusCode()) {
                               final String errorMessage = String.format(CATEGORY_ID_AND_MSG_STATUS_CODE, categoryId.trim(),
                                       mfResponse.messageWithStatusCode());
                               mfResponse.setCustomizedErrorMessage(errorMessage);
                           }
                           mfResponseList.add(mfResponse);
                       }
                   });
        return mfResponseList;
    }

    /**
     * Same splitting, trimming and null handling as addTvShowToCategories, but 204 is the only
     * accepted status; every other status, 200 included, gets the category-prefixed message.
     */
    @Override
    public List<MediaFirstResponse> removeTvShowFromCategories(
            final String subscriptionId, final String categoryIds, final String seriesId) {

        final List<MediaFirstResponse> mfResponseList = new ArrayList<>();
        Stream
           .of(categoryIds.split(","))
           .filter(categoryId -> !categoryId.trim().isEmpty())
           .forEach(
                   categoryId -> {
                       final MediaFirstResponse mfResponse = removeTvShowFromCategory(subscriptionId, categoryId.trim(), seriesId);
                       if (mfResponse != null) {
                           if (mfResponse.getStatusCode() != ClientResponse.Status.NO_CONTENT.getStatusCode()) {
                               final String errorMessage = String.format(CATEGORY_ID_AND_MSG_STATUS_CODE, categoryId.trim(),
                                       mfResponse.messageWithStatusCode());
                               mfResponse.setCustomizedErrorMessage(errorMessage);
                           }
                           mfResponseList.add(mfResponse);
                       }
                   });
        return mfResponseList;
    }

    /**
     * Same fan-out as addTvShowToCategories, with the title path instead of the TV show path; 200
     * and 409 are accepted.
     */
    @Override
    public List<MediaFirstResponse> addTitleToCategories(
            final String subscriptionId, final String categoryIds, final String titleId) {

        final List<MediaFirstResponse> mfResponseList = new ArrayList<>();
        Stream
           .of(categoryIds.split(","))
           .filter(categoryId -> !categoryId.trim().isEmpty())
           .forEach(
                   categoryId -> {
                       final MediaFirstResponse mfResponse = addTitleToCategory(subscriptionId, categoryId.trim(), titleId);
                       if (mfResponse != null) {
                           if (mfResponse.getStatusCode() != ClientResponse.Status.OK.getStatusCode()
                                   && mfResponse.getStatusCode() != ClientResponse.Status.CONFLICT.getStatusCode()) {
                               final String errorMessage = String.format(CATEGORY_ID_AND_MSG_STATUS_CODE, categoryId.trim(),
                                       mfResponse.messageWithStatusCode());
                               mfResponse.setCustomizedErrorMessage(errorMessage);
                           }
                           mfResponseList.add(mfResponse);
                       }
                   });
        return mfResponseList;
    }

    /**
     * Same fan-out as removeTvShowFromCategories, with the title path; only 204 is accepted.
     */
    @Override
    public List<MediaFirstResponse> removeTitleFromCategories(
            final String subscriptionId, final String categoryIds, final String titleId) {

        final List<MediaFirstResponse> mfResponseList = new ArrayList<>();
        Stream
           .of(categoryIds.split(","))
           .filter(categoryId -> !categoryId.trim().isEmpty())
           .forEach(
                   categoryId -> {
                       final MediaFirstResponse mfResponse = removeTitleFromCategory(subscriptionId, categoryId.trim(), titleId);
                       if (mfResponse != null) {
                           if (mfResponse.getStatusCode() != ClientResponse.Status.NO_CONTENT.getStatusCode()) {
                               final String errorMessage = String.format(CATEGORY_ID_AND_MSG_STATUS_CODE, categoryId.trim(),
                                       mfResponse.messageWithStatusCode());
                               mfResponse.setCustomizedErrorMessage(errorMessage);
                           }
                           mfResponseList.add(mfResponse);
                       }
                   });
        return mfResponseList;
    }


    /**
     * Single-category call used by the fan-out. Any exception, including a failed token or tenant
     * lookup, is logged and becomes a null return instead of being thrown, so callers must check
     * for null.
     */
    @Override
    public MediaFirstResponse addTvShowToCategory(final String subscriptionId, final String categoryId, final String seriesId) {
        try {
            final String addTvShowToCategoryUrl = String.format("/v1/subscriptions/%s/categories/%s/tvshows/%s", subscriptionId, categoryId, seriesId);
            final WebResource.Builder builder = createRequest(addTvShowToCategoryUrl);
            builder.header("Content-Length", 0);

            logRequest("Add TV Show to Category", addTvShowToCategoryUrl, REQUEST_METHOD_PUT);

            final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);
            return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
        } catch (final Exception e) {
            final String nackMsg = "An exception occurs when sending the request to add TV Show to Category.";
            logger.error(nackMsg, e);
        }
        return null;
    }

    /**
     * Counterpart of addTvShowToCategory that sends DELETE on the same path; exceptions are
     * likewise logged and give null.
     */
    private MediaFirstResponse removeTvShowFromCategory(final String subscriptionId, final String categoryId, final String seriesId) {
        try {
            final String removeTvShowFromCategoryUrl = String.format("/v1/subscriptions/%s/categories/%s/tvshows/%s", subscriptionId, categoryId, seriesId);
            final WebResource.Builder builder = createRequest(removeTvShowFromCategoryUrl);

            logRequest("Remove TV Show from Category", removeTvShowFromCategoryUrl, REQUEST_METHOD_DELETE);

            final ClientResponse response = builder.delete(ClientResponse.class);
            return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
        } catch (final Exception e) {
            final String nackMsg = "An exception occurs when sending the request to remove TV Show from Category.";
            logger.error(nackMsg, e);
        }
        return null;
    }

    /**
     * Single-title call used by addTitleToCategories. It sends an empty PUT, and any exception is
     * logged and becomes null.
     */
    @Override
    public MediaFirstResponse addTitleToCategory(final String subscriptionId, final String categoryId, final String titleId) {
        try {
            final String addTitleToCategoryUrl = String.format("/v1/subscriptions/%s/categories/%s/titles/%s", subscriptionId, categoryId, titleId);
            final WebResource.Builder builder = createRequest(addTitleToCategoryUrl);
            builder.header("Content-Length", 0);

            logRequest("Add Title to Category", addTitleToCategoryUrl, REQUEST_METHOD_PUT);

            final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);
            return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
        } catch (final Exception e) {
            final String nackMsg = "An exception occurs when sending the request to add Title to Category.";
            logger.error(nackMsg, e);
        }
        return null;
    }

    /**
     * Counterpart of addTitleToCategory that sends DELETE on the same path; exceptions are logged
     * and give null.
     */
    private MediaFirstResponse removeTitleFromCategory(final String subscriptionId, final String categoryId, final String titleId) {
        try {
            final String removeTitleFromCategoryUrl = String.format("/v1/subscriptions/%s/categories/%s/titles/%s", subscriptionId, categoryId, titleId);
            logger.debug("Remove Title from Category with Url: " + removeTitleFromCategoryUrl);
            final WebResource.Builder builder = createRequest(removeTitleFromCategoryUrl);

            logRequest("Remove Title from Category", removeTitleFromCategoryUrl, REQUEST_METHOD_DELETE);

            final ClientResponse response = builder.delete(ClientResponse.class);
            return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
        } catch (final Exception e) {
            final String nackMsg = "An exception occurs when sending the request to remove Title from Category.";
            logger.error(nackMsg, e);
        }
        return null;
    }

    /**
     * The six path segments are filled in order: store type, store id, locale, category id, item
     * type, item id. An unsuccessful result gets a message prefixed with the trimmed category id.
     * Exceptions are logged and give null.
     */
    @Override
    public MediaFirstResponse addItemToStorefrontCategory(
            final String storeType, final String storeId, final String locale,
            final String storefrontCategoryId, final String itemType, final String itemId) {
        try {
            final String addItemToStorefrontCategoryUrl = String.format("/v1/stores/%s/%s/locales/%s/categories/%s/%s/%s",
                    storeType, storeId,
                    locale,
                    storefrontCategoryId, itemType, itemId);
            final WebResource.Builder builder = createRequest(addItemToStorefrontCategoryUrl);
            builder.header("Content-Length", 0);

            logRequest("Add item to storefront category", addItemToStorefrontCategoryUrl, REQUEST_METHOD_PUT);

            final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);
            final MediaFirstResponse mfResponse = MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
            if (!mfResponse.getResult()) {
                final String errorMessage = String.format(CATEGORY_ID_AND_MSG_STATUS_CODE,
                        storefrontCategoryId.trim(), mfResponse.messageWithStatusCode());
                mfResponse.setCustomizedErrorMessage(errorMessage);
            }
            return mfResponse;
        } catch (final Exception e) {
            final String nackMsg = "An exception occurs when sending the request to add item to storefront category.";
            logger.error(nackMsg, e);
        }
        return null;
    }

    /**
     * Uses the same path as addItemToStorefrontCategory. Boolean.TRUE.equals makes a null result
     * count as failure, so that case also gets the category-prefixed message.
     */
    @Override
    public MediaFirstResponse removeItemFromStorefrontCategory(
            final String storeType, final String storeId, final String locale,
            final String storefrontCategoryId, final String itemType, final String itemId) {
        try {
            final String removeItemFromStorefrontCategoryUrl = String.format("/v1/stores/%s/%s/locales/%s/categories/%s/%s/%s",
                    storeType, storeId,
                    locale,
                    storefrontCategoryId, itemType, itemId);
            final WebResource.Builder builder = createRequest(removeItemFromStorefrontCategoryUrl);

            logRequest("Remove item from storefront category", removeItemFromStorefrontCategoryUrl, REQUEST_METHOD_DELETE);

            // This DELETE is sent with an empty string as its entity, while the other DELETE calls
            // in this class send none.
            final ClientResponse response = builder.delete(ClientResponse.class, StringUtils.EMPTY);
            final MediaFirstResponse mfResponse = MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
            if (!Boolean.TRUE.equals(mfResponse.getResult())) {
                final String errorMessage = String.format(CATEGORY_ID_AND_MSG_STATUS_CODE,
                        storefrontCategoryId.trim(), mfResponse.messageWithStatusCode());
                mfResponse.setCustomizedErrorMessage(errorMessage);
            }
            return mfResponse;

        } catch (final Exception e) {
            final String nackMsg = "An exception occurs when sending the request to remove item from storefront category.";
            logger.error(nackMsg, e);
        }
        return null;
    }

    /**
     * Takes no category names: it GETs every category of the store locale, and matching names to
     * ids is left to the caller. On failure the customized message is just the message with status
     * code; exceptions are logged and give null.
     */
    @Override
    public MediaFirstResponse getCategoryIdsByCategoryName(final String storeType, final String storeId, final String locale) {
        try {
            final String getCategoryIdsByCategoryNamesUrl = String.format("/v1/stores/%s/%s/locales/%s/categories", storeType, storeId, locale);
            final WebResource.Builder builder = createRequest(getCategoryIdsByCategoryNamesUrl);

            logRequest("get storefront categories", getCategoryIdsByCategoryNamesUrl, "GET");

            final ClientResponse response = builder.get(ClientResponse.class);
            final MediaFirstResponse mfResponse = MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
            if (!Boolean.TRUE.equals(mfResponse.getResult())) {
                final String errorMessage = mfResponse.messageWithStatusCode();
                mfResponse.setCustomizedErrorMessage(errorMessage);
            }
            return mfResponse;

        } catch (final Exception e) {
            final String nackMsg = "An exception occurs when sending the request to get category ids by category names.";
            logger.error(nackMsg, e);
        }
        return null;

    }

    /**
     * Shorthand for a request with an empty body and no query parameters.
     */
    private void logRequest(final String requestInfo, final String requestUrl, final String requestMethod) {
        logRequest(requestInfo, requestUrl, requestMethod, StringUtils.EMPTY, null);
    }

    /**
     * Shorthand for a request with a body but no query parameters.
     */
    private void logRequest(final String requestInfo, final String requestUrl, final String requestMethod, final String requestBody) {
        logRequest(requestInfo, requestUrl, requestMethod, requestBody, null);
    }

    /**
     * Logs at debug level only. The query line is written only when parameters are given;
     * getTitlesByIngestStatus, for example, prints its status, dates, $top and optional $skipToken
     * there.
     */
    private void logRequest(final String requestInfo, final String requestUrl, final String requestMethod, final String requestBody, final Map<String, List<String>> queryParams) {
        logger.debug(String.format("%s [%s] [%s] Request Body: %s", requestInfo, requestMethod, requestUrl, requestBody));

        if (queryParams != null) {
            logger.debug(String.format("Query Parameters: %s", queryParams.toString()));
        }
    }

   /**
    * Update the series metadata API
    */
   @Override
   public MediaFirstResponse updateSeriesMetadata(final String seriesId, final SeriesMetadata metadata) throws Exception {
      // PUTs the serialized SeriesMetadata to /v1/series/{id}; the response is returned unchecked.
      final String url = String.format("/v1/series/%s", seriesId);
      final String bodyJson = JsonUtil.objectToJson(metadata);

      logRequest("update series metadata: ", url, REQUEST_METHOD_PUT, bodyJson);

      final WebResource.Builder builder = createRequest(url);
      final ClientResponse response = builder.put(ClientResponse.class, bodyJson);
      return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
   }

   /**
    * Upload series image API
    */
   @Override
   public MediaFirstResponse updateSeriesImage(final String seriesId, final String imageType, final String imagePath) throws Exception {
      // imageType is part of the path here. The image is read as binary from imagePath and typed
      // png or jpeg by the path's ending.
      final String url = String.format("/v1/series/%s/images/%s", seriesId, imageType);

      logRequest("update series image: ", url, REQUEST_METHOD_PUT);

      final WebResource.Builder builder = createRequest(url);
      setContentTypeHeader(builder, imagePath);

      final ClientResponse response = builder.put(ClientResponse.class, RemoteContentNASFileUtil.getBinaryFileContent(imagePath));
      return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
   }

   @Override
   public MediaFirstResponse deleteSeries(final String seriesId) throws Exception {
      // The DELETE targets /v1/series/{id}/metadata-overrides rather than the /v1/series/{id} path
      // that updateSeriesMetadata writes to.
      final String url = String.format("/v1/series/%s/metadata-overrides", seriesId);

      logRequest("delete series: ", url,  REQUEST_METHOD_DELETE);

      final WebResource.Builder builder = createRequest(url);
      final ClientResponse response = builder.delete(ClientResponse.class);
      return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
   }

   @Override
   public MediaFirstResponse getSubscriptionTopCategories(final String subscriptionId) throws Exception {
       // GET of the top-level categories of a subscription; getSubscriptionSubCategories takes one
       // of their ids to go a level deeper.
       final String url = String.format("/v1/subscriptions/%s/categories", subscriptionId);

       logRequest("get subscription top categories: ", url,  "GET");

      final WebResource.Builder builder = createRequest(url);
      final ClientResponse response = builder.get(ClientResponse.class);
      return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
   }


   /**
    * Get the sub category ids of the given top category id
    */
   @Override
   public MediaFirstResponse getSubscriptionSubCategories(final String subscriptionId, final String topCategoriesId) throws Exception {
      // The top category id becomes a path segment under the subscription, and the response is
      // returned unchecked.
      final String url = String.format("/v1/subscriptions/%s/categories/%s/subcategories", subscriptionId, topCategoriesId);

      logRequest("get subscription sub categories: ", url,  "GET");

      final WebResource.Builder builder = createRequest(url);
      final ClientResponse response = builder.get(ClientResponse.class);
      return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
   }

   @Override
   public MediaFirstResponse createPerson(final String firstName, final String middleName,
         final String lastName, final String culture) throws Exception {

       // allowDuplicate=false is always sent with the create request, and 409 is accepted along
       // with 201, so only other statuses get the message that names the person.
       final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
       queryParams.add("allowDuplicate", "false");
       final String requestJson = buildPersonRequestJsonParam(firstName, middleName, lastName, culture);

       logRequest("create person", "/v1/persons", REQUEST_METHOD_POST, requestJson);

       final WebResource.Builder builder = createRequest("/v1/persons", queryParams);
       final ClientResponse response = builder.post(ClientResponse.class, requestJson);

       final MediaFirstResponse mfResponse = MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
       if (mfResponse.getStatusCode() != ClientResponse.Status.CREATED.getStatusCode()
           && mfResponse.getStatusCode() != ClientResponse.Status.CONFLICT.getStatusCode()) {
          // put first/middle/last into error message
          final String errorMessage = String.format("Create person [%s %s %s] failed: %s",
                firstName, middleName, lastName, mfResponse.messageWithStatusCode());
          mfResponse.setCustomizedErrorMessage(errorMessage);
       }
       return mfResponse;
   }

   /**
    * Add keyframes to title API
    */
   @Override
   public MediaFirstResponse addKeyframesToTitle(final String titleId, final String imagePath) throws Exception {
       // The file name after the last slash becomes the last path segment: /nas/img/k1.jpg gives
       // k1.jpg. A path with no slash gives lastIndexOf -1, so substring starts at 0 and the whole
       // path is used.
       final String filename = imagePath.substring(imagePath.lastIndexOf('/') + 1);
       final String url = String.format("/v1/titles/%s/images/keyframes/%s", titleId, filename);

       final WebResource.Builder builder = createRequest(url);
       setContentTypeHeader(builder, imagePath);

       logRequest("Add keyframes to title", url,  REQUEST_METHOD_PUT);

       final ClientResponse response = builder.put(ClientResponse.class, RemoteContentNASFileUtil.getBinaryFileContent(imagePath));
       return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
   }

   /**
    * Add manifest to title API
    */
   @Override
   public MediaFirstResponse addManifestToTitle(final String titleId, final String filePath, final String size) throws Exception {
       // size is the last path segment. The body is the file read as text and sent as text/vtt,
       // which replaces the JSON content type.
       final String url = String.format("/v1/titles/%s/manifest/keyframes/%s", titleId, size);

       final WebResource.Builder builder = createRequest(url);
       builder.type(new MediaType("text", "vtt"));

       logRequest("Add manifest to title", url,  REQUEST_METHOD_PUT);

       final ClientResponse response = builder.put(ClientResponse.class, RemoteContentNASFileUtil.getFileContent(filePath));
       return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
   }

    /**
     * Method to build request body of Person
     * @param firstName
     * @param middleName
     * @param lastName
     * @param culture
     * @return the request body as json
     */
    private String buildPersonRequestJsonParam(final String firstName, final String middleName, final String lastName, final String culture) {
       // Each part of the name becomes a one-entry list tagged with the same culture. middleName
       // is added even when it is null or empty, so what is serialized for it depends on
       // PersonName and JsonUtil.
       final List<PersonName> firstNameList = new ArrayList<>();
       firstNameList.add(new PersonName(culture, firstName));

       final List<PersonName> middleNameList = new ArrayList<>();
       middleNameList.add(new PersonName(culture, middleName));

       final List<PersonName> lastNameList = new ArrayList<>();
       lastNameList.add(new PersonName(culture, lastName));

       final Person person = new Person(firstNameList, middleNameList, lastNameList);

      String requestParamJson = StringUtils.EMPTY;

       try {
          requestParamJson = JsonUtil.objectToJson(person);
      } catch (final JsonProcessingException e) {
         logger.error("Error occurs during transfer person object to json: " + e.getMessage(), e);
         throw new MediaFirstRunTimeException("Error occurs during transfer person object to json", e);
      }

      logger.debug(String.format("create person request body: %s", requestParamJson));

      return requestParamJson;
    }

    /**
     * api holds one placeholder, which is filled with externalId. Every exception is wrapped in
     * MediaFirstAdaptorException, and unlike most calls here this one is not logged through
     * logRequest.
     */
    @Override
    public MediaFirstResponse getMFResourceById(final String api, final String externalId) throws MediaFirstAdaptorException {
    	try {
    		final String url = String.format(api, externalId);
    		final WebResource.Builder builder = createRequest(url);
    		final ClientResponse response = builder.get(ClientResponse.class);

    		return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    	} catch (final Exception e) {
    		throw new MediaFirstAdaptorException(e.getMessage(), e);
    	}
    }

	@Override
	public MediaFirstResponse deleteMFResourceById(final String api, final String... ids) throws MediaFirstAdaptorException {
		try {
			// The cast hands the ids to String.format as separate arguments, so api needs one
			// placeholder per id; a path with two %s and ids a and b receives a then b. Too few
			// ids make String.format throw, and that is wrapped like any other failure.
			final String url = String.format(api, (Object[]) ids);
			final WebResource.Builder builder = createRequest(url);

			logRequest("Request Delete method:", url,  REQUEST_METHOD_DELETE);

			final ClientResponse response = builder.delete(ClientResponse.class);

			return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
		} catch (final Exception e) {
			throw new MediaFirstAdaptorException(e.getMessage(), e);
		}
	}

    /**
     * The status is a path segment, not a body; the PUT is empty with Content-Length 0, and
     * failures are wrapped in MediaFirstAdaptorException.
     */
    @Override
    public MediaFirstResponse updateTitleDeployedStatus(final String titleId, final String status) throws MediaFirstAdaptorException {
        try {
            final String url = String.format("/v1/titles/%s/deployedstatus/%s", titleId, status);
            final WebResource.Builder builder = createRequest(url);
            builder.header("Content-Length", 0);

            logRequest("Update title deployment status", url, REQUEST_METHOD_PUT);

            final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);

            return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
        } catch (final Exception e) {
            throw new MediaFirstAdaptorException(e.getMessage(), e);
        }
    }

    /**
     * Sends a POST through createOrUpdateRequest, then gives every status other than 201 and 409 a
     * message that names the operation.
     */
    @Override
    public MediaFirstResponse createMFResource(final String requestInfo, final String requestUrl, final String requestBody,
            final MultivaluedMap<String, String> requestParams) throws Exception {
        final MediaFirstResponse mfResponse = createOrUpdateRequest(requestInfo, REQUEST_METHOD_POST, requestUrl, requestBody, requestParams);

        if (mfResponse.getStatusCode() != ClientResponse.Status.CREATED.getStatusCode()
                && mfResponse.getStatusCode() != ClientResponse.Status.CONFLICT.getStatusCode()) {
            // any status other than 201 (created) or 409 (already exists) is a failure
            final String errorMessage = String.format("Fail to %s, statusCode:%s", requestInfo, mfResponse.messageWithStatusCode());
            mfResponse.setCustomizedErrorMessage(errorMessage);
        }

        return mfResponse;
    }

    @Override
    public MediaFirstResponse updateMFResource(final String requestInfo, final String requestUrl, final String requestBody,
            final MultivaluedMap<String, String> requestParams) throws Exception {
        // Same path as createMFResource but with PUT and no status check, so the converted
        // response is returned unchanged.
        return createOrUpdateRequest(requestInfo, REQUEST_METHOD_PUT, requestUrl, requestBody, requestParams);
    }

    /**
     * Shared by createMFResource and updateMFResource. requestInfo is used only for the log line.
     */
    private MediaFirstResponse createOrUpdateRequest(final String requestInfo, final String requestMethod,
            final String requestUrl, final String requestBody, final MultivaluedMap<String, String> requestParams) throws Exception {
        logRequest(requestInfo, requestUrl, requestMethod, requestBody);
        ClientResponse response = null;

        // A null parameter map is replaced with an empty one, so the query-parameter form of
        // createRequest always receives a map.
        final WebResource.Builder builder = createRequest(requestUrl, (requestParams == null)
                ? new MultivaluedMapImpl()
                : requestParams);
        // Only PUT is matched; any other method string, not only POST, is sent as a POST.
        if (requestMethod.equals(REQUEST_METHOD_PUT)) {
            response = builder.put(ClientResponse.class, requestBody);
        } else {
            response = builder.post(ClientResponse.class, requestBody);
        }

        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    @Override
    public MediaFirstResponse createEventSchedule(final EventSchedule schedule, final String eventExternalId) throws MediaFirstAdaptorException {
        // The event's external id fills the schedules collection path, and handleEventSchedule
        // POSTs the serialized schedule there.
        final String requestUrl = String.format("/v1/events/%s/schedules", eventExternalId);
        logger.info("Create schedule for an event.");

        return handleEventSchedule(schedule, requestUrl, REQUEST_METHOD_POST, "Create Event Schedules");
    }

    @Override
    public MediaFirstResponse updateEventSchedule(final EventSchedule schedule, final String eventExternalId, final String scheduleExternalId)
            throws MediaFirstAdaptorException {
        // The path names both the event and the schedule, and the schedule body is PUT there
        // through handleEventSchedule.
        final String requestUrl = String.format("/v1/events/%s/schedules/%s", eventExternalId, scheduleExternalId);
        logger.info("Update schedule for an event.");

        return handleEventSchedule(schedule, requestUrl, REQUEST_METHOD_PUT, "Update Event Schedules");
    }

    @Override
    public MediaFirstResponse deleteEventSchedule(final EventSchedule schedule, final String eventExternalId) throws MediaFirstAdaptorException {
        // The schedule object supplies only its external id for the path, and no body is sent.
        // Only the building of the request is wrapped in MediaFirstAdaptorException; an error
        // thrown by the DELETE call itself leaves the method unwrapped.
        final String requestUrl = String.format("/v1/events/%s/schedules/%s", eventExternalId, schedule.getExternalId());
        logger.info("Delete schedule by schedule External ID.");
        logger.info("Request url: " + requestUrl);

        WebResource.Builder builder = null;

        try {
            builder = createRequest(requestUrl);
        } catch (final Exception e) {
            throw new MediaFirstAdaptorException(e.getMessage(), e);
        }

        final ClientResponse response = builder.delete(ClientResponse.class);
        logger.info("response Code: " + response.getStatus());
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

    @Override
    public MediaFirstResponse getEventScheduleByExternalID(final String scheduleExternalId, final String eventExternalId)
            throws MediaFirstAdaptorException {
        // The schedule id comes first in the signature but second in the path. As in
        // deleteEventSchedule, only the building of the request is wrapped.
        final String requestUrl = String.format("/v1/events/%s/schedules/%s", eventExternalId, scheduleExternalId);
        logger.info("Get schedule for an event by schedule External ID.");
        logger.info("Request Url: " + requestUrl);

        logRequest("Get Event Schedules by Externalid", requestUrl, "GET", StringUtils.EMPTY);

        WebResource.Builder builder = null;
        try {
            builder = createRequest(requestUrl);

        } catch (final Exception e) {
            throw new MediaFirstAdaptorException(e.getMessage(), e);
        }
        final ClientResponse response = builder.get(ClientResponse.class);
        logger.info("response status: " + response.getStatus());
        return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
    }

	@Override
	public MediaFirstResponse getServiceCollection(final String productionExternalId) throws Exception {
        // productionExternalId is sent as the name query parameter, so the lookup of service
        // collections is by that name.
        final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
		queryParams.add("name", productionExternalId);

        logRequest("Get service collection", "/v1/service-collections", "GET", StringUtils.EMPTY, queryParams);

        final WebResource.Builder builder = createRequest("/v1/service-collections", queryParams);
        final ClientResponse response = builder.get(ClientResponse.class);

		return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);

	}

	/**
	 * Shared by createEventSchedule and updateEventSchedule: it serializes the schedule, logs it
	 * and sends POST or PUT. Any other method returns null without sending anything. All
	 * exceptions, from serialization to the HTTP call, are wrapped in MediaFirstAdaptorException.
	 */
	private MediaFirstResponse handleEventSchedule(final EventSchedule schedule, final String url, final String method, final String operation) throws MediaFirstAdaptorException {
		try {
			final String bodyJson = JsonUtil.objectToJson(schedule);

			logger.info("Request Url: " + url);
			logger.info("Request Body: " + bodyJson);
			logRequest(operation, url, method, bodyJson);

			final WebResource.Builder builder = createRequest(url);
			ClientResponse response = null;

			if (REQUEST_METHOD_POST.equals(method)) {
				response = builder.post(ClientResponse.class, bodyJson);
			} else if (REQUEST_METHOD_PUT.equals(method)) {
				response = builder.put(ClientResponse.class, bodyJson);
			} else {
				return null;
			}

			logger.info("response status: " + response.getStatus());
			return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
		} catch (final Exception e) {
			throw new MediaFirstAdaptorException(e.getMessage(), e);
		}
	}

    @Override
    public MediaFirstResponse addServiceCollectionToSubscription(final String mfSubscriptionId, final String mfServiceCollectionId)
            throws MediaFirstAdaptorException {
        // The request is logged before the try block, so it appears in the log even when building
        // it fails. Failures are wrapped in MediaFirstAdaptorException, and the PUT carries an
        // empty body with Content-Length 0.
        final String addServiceCollectionToSubscriptionUrl = String.format("/v1/subscriptions/%s/service-collections/%s", mfSubscriptionId, mfServiceCollectionId);

        logRequest("add service collection to Subscription", addServiceCollectionToSubscriptionUrl, REQUEST_METHOD_PUT);

        try {
            final WebResource.Builder builder = createRequest(addServiceCollectionToSubscriptionUrl);
            builder.header("Content-Length", 0);
            final ClientResponse response = builder.put(ClientResponse.class, StringUtils.EMPTY);

            return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
        } catch (final Exception e) {
            throw new MediaFirstAdaptorException(e.getMessage(), e);
        }
    }

}
