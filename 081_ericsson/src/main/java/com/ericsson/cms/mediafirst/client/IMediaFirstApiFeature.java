/*
 * Declares the operations a client offers against the MediaFirst service: titles, offers,
 * packages, subscriptions, categories, storefront items, series, persons, event schedules, service
 * collections and generic named resources. Nearly every operation returns a MediaFirstResponse,
 * whose result, message and status code carry the outcome. The three category batch operations
 * return a List of responses instead. Checked failures surface either as the broad Exception or as
 * the narrower MediaFirstAdaptorException. The category and storefront operations declare no
 * checked exception, so callers are never forced to catch and must read the returned response to
 * learn the outcome.
 */
package com.ericsson.cms.mediafirst.client;

import com.ericsson.cms.mediafirst.adaptor.MediaFirstAdaptorException;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdatePackage;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdateSubscription;
import com.ericsson.cms.mediafirst.entity.CulturedString;
import com.ericsson.cms.mediafirst.entity.EventSchedule;
import com.ericsson.cms.mediafirst.entity.SeriesMetadata;
import com.ericsson.cms.mediafirst.entity.SeriesRestrictions;
import com.ericsson.cms.mediafirst.entity.StreamLimits;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Many operations take two or more String ids side by side, so the compiler cannot catch swapped
 * arguments. Callers must keep the order each signature names, for example title id before package
 * id in addTitleToPackage.
 */
public interface IMediaFirstApiFeature {

/**
 * The title body is passed as ready-made XML text rather than an entity object, so the caller is
 * responsible for building that XML.
 */
MediaFirstResponse createTitle(final String titleXML, final String name) throws Exception;

MediaFirstResponse getTitle(final String titleId) throws Exception;

MediaFirstResponse deleteTitle(final String titleId) throws Exception;

/**
 * Takes titleMfId first and packageId second; removeTitleFromPackage below keeps the same order.
 */
MediaFirstResponse addTitleToPackage(final String titleMfId, final String packageId) throws Exception;

MediaFirstResponse removeTitleFromPackage(final String titleMfId, final String packageId) throws Exception;

MediaFirstResponse addTitleToSubscription(final String titleMfId, final String subscriptionId) throws Exception;

/**
 * Unlike most title operations, the XML body comes first and the title id second.
 */
MediaFirstResponse updateTitleNetworkId(final String titleXML, final String titleId) throws Exception;

/**
 * startTime and endTime are boxed Long values, so null is allowed by the type. The restriction
 * list applies to the one title and the one device name given.
 */
MediaFirstResponse updateTitlePlaybackRestrictionsById(final List<String> playbackRestrictions, final String titleId, final Long startTime, final Long endTime, final String deviceName) throws Exception;

/**
 * Both the title id and the offer id are needed to pick the offer, since offer ids are scoped
 * under a title here.
 */
MediaFirstResponse expireTitleOffer(final String titleId, final String offerId) throws Exception;

MediaFirstResponse updateSeriesRestrictions(final String seriesId, final SeriesRestrictions restrictions) throws Exception;

/**
 * Takes thirteen parameters. Price is a boxed Double and numberOfDays a boxed Long, so either may
 * be null at the type level. startDate and endDate are plain Strings whose format is left to the
 * implementation.
 */
MediaFirstResponse createOffer(final String externalId, final String offerId, final List<String> regions, final Double price, final String currency, final String startDate, final List<String> destInfo,
   final Long numberOfDays, final String endDate, final List<String> amcoo, final String tier, final List<CulturedString> cultureName, final StreamLimits streamLimits) throws Exception;

/**
 * Same parameters as createOffer, but with cultureCode inserted third. That shifts every later
 * argument by one position, giving fourteen in all.
 */
MediaFirstResponse createOrUpdateOfferById(final String externalId,final String offerId, final String cultureCode, final List<String> regions, final Double price, final String currency, final String startDate, final List<String> destinationInfo,
        final Long numberOfDays, final String endDate, final List<String> amcoo, final String tier, final List<CulturedString> cultureName, final StreamLimits streamLimits) throws Exception;

/**
 * The package content travels as a CreateOrUpdatePackage object. Only MediaFirstAdaptorException
 * is declared, as it also is for updatePackage.
 */
MediaFirstResponse createPackage(final CreateOrUpdatePackage createPackageObject) throws MediaFirstAdaptorException;

MediaFirstResponse deletePackage(final String packageId) throws Exception;

/**
 * The first three arguments match updateImageByApiWithQueryParam; only the fourth differs,
 * gracenoteId here versus mediaType there.
 */
MediaFirstResponse updateImageByAPI(final String titleId, final String imageUrl, final String externalId, final String gracenoteId) throws Exception;

MediaFirstResponse updateImageByApiWithQueryParam(final String titleId, final String imageUrl, final String externalId, final String mediaType) throws Exception;

MediaFirstResponse updatePackage(final String packageId, final CreateOrUpdatePackage updatePackageObject) throws MediaFirstAdaptorException;

/**
 * Takes the subscription id, an image URL and the subscription body together, so one call covers
 * both image and data.
 */
MediaFirstResponse updateSubscription(final String subscriptionId, final String imageUrl, final CreateOrUpdateSubscription createOrUpdateSubscription) throws Exception;

MediaFirstResponse createOrUpdateTitleLink(final String titleLinkXML) throws Exception;

MediaFirstResponse unlinkTitle(final String titleId) throws Exception;

MediaFirstResponse expirePackageOffer(final String packageId, final String offerId) throws Exception;

MediaFirstResponse addKeyframesToTitle(final String titleId, final String keyframesXML) throws Exception;

MediaFirstResponse addManifestToTitle(final String titleId, final String translate, final String manifestXML) throws Exception;

/**
 * status, startTime and endTime are all Strings, so any time format checking happens in the
 * implementation.
 */
MediaFirstResponse getTitlesByIngestStatus(final String status, final String startTime, final String endTime) throws Exception;

MediaFirstResponse matchStatus(final String titleId, final String statusXML) throws Exception;

MediaFirstResponse addTvShowToSubscription(final String showMfId, final String subscriptionId) throws Exception;

/**
 * Returns a List rather than one response, and declares no checked exception. Each element's
 * result must be inspected individually.
 */
List<MediaFirstResponse> addTvShowToCategories(final String showMfId, final String categoryName, final String subscriptionId);

MediaFirstResponse addTvShowToCategory(final String showMfId,final String categoryName, final String subscriptionId);

List<MediaFirstResponse> removeTvShowFromCategories(final String showMfId, final String categoryName, final String subscriptionId);

List<MediaFirstResponse> addTitleToCategories(final String titleMfId, final String categoryName, final String subscriptionId);

MediaFirstResponse addTitleToCategory(final String titleMfId, final String categoryName, final String subscriptionId);

List<MediaFirstResponse> removeTitleFromCategories(final String titleMfId, final String categoryName, final String subscriptionId);

/**
 * The six String parameters come in the same order as the six placeholders of
 * PATH_ADD_ITEM_TO_STOREFRONT_CATEGORY: store, channel, locale, category, type, item.
 */
MediaFirstResponse addItemToStorefrontCategory(String storeId, String channelId, String locale, String categoryId, String type, String itemId);

MediaFirstResponse removeItemFromStorefrontCategory(String storeId, String channelId, String locale, String categoryId, String type, String itemId);

/**
 * Looks categories up by name rather than id; the answer comes back inside the MediaFirstResponse,
 * not as a typed list.
 */
MediaFirstResponse getCategoryIdsByCategoryName(String storeId, String channelId, String categoryName);

MediaFirstResponse updateSeriesMetadata(String seriesId, SeriesMetadata req) throws Exception;

MediaFirstResponse updateSeriesImage(String seriesId, String seriesXML, String url) throws Exception;

MediaFirstResponse deleteSeries(String seriesId) throws Exception;

MediaFirstResponse getSubscriptionTopCategories(String subscriptionId) throws Exception;

MediaFirstResponse getSubscriptionSubCategories(String subscriptionId, String categoryId) throws Exception;

/**
 * gracenoteId is passed alongside the first name, last name and role.
 */
MediaFirstResponse createPerson(final String firstName,final String lastName,final String role, final String gracenoteId) throws Exception;

MediaFirstResponse getTitleIngestStatus(final String titleId) throws Exception;

/**
 * This method is used to get the details of the mediafirst resource.
 * @param name It specifies the resource name.
 * @param id It specifies the resource id.
 * @throws MediaFirstAdaptorException
 */
public MediaFirstResponse getMFResourceById(String name, String id)
throws MediaFirstAdaptorException;

/**
 * This method is used to delete the mediafirst resource.
 * @param name It specifies the resource name.
 * @param ids It specifies the resource ids.
 * @throws MediaFirstAdaptorException
 */
public MediaFirstResponse deleteMFResourceById(String name, String... ids)
throws MediaFirstAdaptorException;

/**
 * The deployed status is a free String; no enum restricts its values here.
 */
MediaFirstResponse updateTitleDeployedStatus(final String titleId, final String deployedStatus)throws MediaFirstAdaptorException ;


/**
 * formParams is a MultivaluedMap, so one key may carry several values. The name, type and
 * identifier arguments select what is created.
 */
MediaFirstResponse createMFResource(final String name,final String type,final String identifier, MultivaluedMap<String,String> formParams)throws Exception;

MediaFirstResponse updateMFResource(final String name,final String type,final String identifier, MultivaluedMap<String,String> formParams)throws Exception;

/**
 * Event schedule operations declare only MediaFirstAdaptorException. Update needs both the
 * schedule id and an external id, while delete takes the whole schedule plus one id.
 */
MediaFirstResponse createEventSchedule(EventSchedule schedule, String id)throws MediaFirstAdaptorException;

MediaFirstResponse updateEventSchedule(EventSchedule schedule, String eventSchedId, String externalId)throws MediaFirstAdaptorException;

MediaFirstResponse deleteEventSchedule(EventSchedule schedule, String id)throws MediaFirstAdaptorException;

MediaFirstResponse getEventScheduleByExternalID(String id, String externalId)throws MediaFirstAdaptorException;

/**
 * This method is used to get the details of the service collection.
 * @param id It specifies the resource id.
 * @throws Exception
 */
MediaFirstResponse getServiceCollection(String id)
throws Exception;

/**
 * This method is used to add the service collection to subscription
 * @param id It specifies the subscription Id.
 * @param id2 It specifies the service collection Id.
 * @throws MediaFirstAdaptorException
 */
MediaFirstResponse addServiceCollectionToSubscription(String id, String id2)
		throws MediaFirstAdaptorException;


}
