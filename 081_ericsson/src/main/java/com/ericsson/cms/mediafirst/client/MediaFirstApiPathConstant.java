/*
 * Collects the relative URL templates for the MediaFirst REST operations as String constants.
 * Their %s placeholders are in String.format syntax and are filled left to right. Most templates
 * live under /v1, while the title and package offer templates use /v3. The private constructor
 * means the class is used only through its static constants.
 */
package com.ericsson.cms.mediafirst.client;

public class MediaFirstApiPathConstant {

	/**
	 * Empty and private, so no instance can ever be created.
	 */
	private MediaFirstApiPathConstant() {

	}

	/** PATH's*/
	public static final String PATH_CREATE_OR_UPDATE_PACKAGE_OFFER_BY_ID = "/v3/packages/%s/offers/%s";
	/**
	 * Formatting with title id t1 and offer id o9 yields /v3/titles/t1/offers/o9.
	 * PATH_EXPIRE_TITLE_OFFER is the identical string, so the path alone does not separate
	 * updating from expiring.
	 */
	public static final String PATH_UPDATE_CREATE_OR_UPDATE_TITLE_OFFER_BY_ID = "/v3/titles/%s/offers/%s";
	public static final String PATH_CREATE_PACKAGE_OFFER = "/v3/packages/%s/offers";
	/**
	 * Has one placeholder, the title id; the offer id is not part of the path when creating.
	 */
	public static final String PATH_CREATE_TITLE_OFFER = "/v3/titles/%s/offers";
	public static final String PATH_EXPIRE_PACKAGE_OFFER = "/v3/packages/%s/offers/%s";
	public static final String PATH_EXPIRE_TITLE_OFFER = "/v3/titles/%s/offers/%s";
	public static final String PATH_UPDATE_TITLE_PLAYBACK_RESTRICTIONS_BY_ID = "/v1/titles/%s/restrictions";
	/**
	 * Identical to PATH_REMOVE_TITLE_FROM_PACKAGE. Package id comes first: formatting with p1 and
	 * t1 gives /v1/packages/p1/titles/t1.
	 */
	public static final String PATH_ADD_TITLE_TO_PACKAGE = "/v1/packages/%s/titles/%s";
	public static final String PATH_CREATE_PACKAGE = "/v1/packages";
	public static final String PATH_REMOVE_TITLE_FROM_PACKAGE = "/v1/packages/%s/titles/%s";
	public static final String PATH_UPDATE_PACKAGE = "/v1/packages/%s";
	public static final String PATH_UPLOAD_PACKAGE_IMAGE = "/v1/packages/%s/images/%s";
	/**
	 * Points at the metadata-overrides subresource of a series rather than the series path itself.
	 */
	public static final String PATH_DELETE_SERIES = "/v1/series/%s/metadata-overrides";
	public static final String PATH_UPDATE_SERIES_IMAGE = "/v1/series/%s/images/%s";
	public static final String PATH_UPDATE_SERIES_METADATA = "/v1/series/%s";
	/**
	 * Six placeholders filled in order: store, channel, locale, category, type, item. For example
	 * s, c, en, k, titles, 7 gives /v1/stores/s/c/locales/en/categories/k/titles/7. The remove
	 * template is the same string.
	 */
	public static final String PATH_ADD_ITEM_TO_STOREFRONT_CATEGORY = "/v1/stores/%s/%s/locales/%s/categories/%s/%s/%s";
	public static final String PATH_GET_STOREFRONT_CATEGORIES = "/v1/stores/%s/%s/locales/%s/categories";
	public static final String PATH_REMOVE_ITEM_FROM_STOREFRONT_CATEGORY= "/v1/stores/%s/%s/locales/%s/categories/%s/%s/%s";
	/**
	 * Order is subscription, category, title; the remove and TV show variants follow the same
	 * order.
	 */
	public static final String PATH_ADD_TITLE_TO_CATEGORY = "/v1/subscriptions/%s/categories/%s/titles/%s";
	public static final String PATH_ADD_TITLE_TO_SUBSCRIPTION = "/v1/subscriptions/%s/titles/%s";
	public static final String PATH_ADD_TV_SHOW_TO_CATEGORY = "/v1/subscriptions/%s/categories/%s/tvshows/%s";
	public static final String PATH_ADD_TV_SHOW_TO_SUBSCRIPTION = "/v1/subscriptions/%s/tvshows/%s";
	public static final String PATH_GET_SUBSCRIPTION_SUB_CATEGORIES = "/v1/subscriptions/%s/categories/%s/subcategories";
	public static final String PATH_GET_SUBSCRIPTION_TOP_CATEGORIES = "/v1/subscriptions/%s/categories";
	public static final String PATH_REMOVE_TITLE_FROM_CATEGORY = "/v1/subscriptions/%s/categories/%s/titles/%s";
	public static final String PATH_REMOVE_TITLE_FROM_SUBSCRIPTION = "/v1/subscriptions/%s/titles/%s";
	public static final String PATH_REMOVE_TV_SHOW_FROM_CATEGORY = "/v1/subscriptions/%s/categories/%s/tvshows/%s";
	public static final String PATH_REMOVE_TV_SHOW_FROM_SUBSCRIPTION = "/v1/subscriptions/%s/tvshows/%s";
	/**
	 * Same string as PATH_ADD_SERVICE_COLLECTION_TO_SUBSCRIPTION below, with subscription id first
	 * and service collection id second.
	 */
	public static final String PATH_REMOVE_SERVICE_COLLECTION_FROM_SUBSCRIPTION = "/v1/subscriptions/%s/service-collections/%s";
	public static final String PATH_UPLOAD_SUBSCRIPTION_IMAGE = "/v1/subscriptions/%s/images/%s";
	public static final String PATH_SUBSCRIPTION_SOURCE = "/v1/subscriptions/%s";
	public static final String PATH_ADD_SERVICE_COLLECTION_TO_SUBSCRIPTION = "/v1/subscriptions/%s/service-collections/%s";

	/**
	 * Keyframes sit under images, while the manifest template below sits under manifest; both take
	 * the title id first.
	 */
	public static final String PATH_ADD_KEYFRAMES_TO_TITLE = "/v1/titles/%s/images/keyframes/%s";
	public static final String PATH_ADD_MANIFEST_TO_TITLE = "/v1/titles/%s/manifest/keyframes/%s";
	public static final String PATH_CREATE_TITLE = "/v1/ingest/titles";
	public static final String PATH_CREATE_PERSON = "/v1/persons";
	/**
	 * Ends in a slash with no placeholder, so an id must be appended by concatenation.
	 * String.format ignores extra arguments here and would return the path unchanged.
	 */
	public static final String PATH_DELETE_TITLE = "/v1/titles/";
	/**
	 * Equal to PATH_DELETE_TITLE. Joining it with an id such as abc and SUBPATH_INGEST_STATUS
	 * would give /v1/titles/abc/ingest-status.
	 */
	public static final String PATH_GET_INGEST_STATUS = "/v1/titles/";

	public static final String PATH_GET_TITLE = "/v1/titles/%s";

	public static final String INGEST_STATUS_QUEUE = "/v1/ingest-queue";
	public static final String SUBPATH_INGEST_STATUS = "/ingest-status";
	public static final String PATH_MATCH_STATUS = "/v1/titles/%s/match-status";

	/**
	 * Differs from PATH_TEMPLATE_UPDATE_IMAGE only by the trailing /external segment.
	 */
	public static final String PATH_TEMPLATE_UPDATE_IMAGE_EXTERNAL = "/v1/titles/%s/images/%s/external";
	public static final String PATH_TEMPLATE_UPDATE_IMAGE = "/v1/titles/%s/images/%s";
	public static final String PATH_UPDATE_TITLE_NETWORK_ID = "/v1/titles/%s";
	/**
	 * Takes the title id and then the status value, so the status becomes a path segment rather
	 * than a body field.
	 */
	public static final String PATH_UPDATE_TITLE_DEPLOYEDSTATUS = "/v1/titles/%s/deployedstatus/%s";

	public static final String PATH_CREATE_OR_UPDATE_TITLE_LINK = "/v1/title-links";

	public static final String PATH_UNLINK_TITLE = "/v1/title-links/%s";

	public static final String PATH_GET_EVENT = "/v1/events/%s";
	public static final String PATH_CREATE_EVENT = "/v1/events";
	public static final String PATH_UPDATE_EVENT = "/v1/events/%s";
	public static final String PATH_DELETE_EVENT = "/v1/events/%s";
	/**
	 * The only event template under /v1/external, keyed by one id.
	 */
	public static final String PATH_UPDATE_EVENT_IMAGE = "/v1/external/images/event/%s";

	public static final String PATH_GET_PRODUCTION = "/v1/productions/%s";
	public static final String PATH_UPDATE_PRODUCTION = "/v1/productions/%s";
	public static final String PATH_DELETE_PRODUCTION = "/v1/productions/%s";
	public static final String PATH_CREATE_PRODUCTION = "/v1/productions";

	public static final String PATH_GET_TEAM = "/v1/teams/%s";

	public static final String PATH_LOCATIONS = "/v1/locations/%s";
	/**
	 * Without a placeholder, for creating; PATH_LOCATIONS above takes a location id.
	 */
	public static final String PATH_LOCATIONS_CREATE = "/v1/locations";

	/**
	 * Event id fills the placeholder; update and delete add the schedule id as a second one.
	 */
	public static final String PATH_CREATE_EVENT_SCHEDULE = "/v1/events/%s/schedules";
	public static final String PATH_UPDATE_EVENT_SCHEDULE = "/v1/events/%s/schedules/%s";
	public static final String PATH_DELETE_EVENT_SCHEDULE = "/v1/events/%s/schedules/%s";

	/**
	 * Same string as the update and delete schedule templates, with the external id filling the
	 * second placeholder.
	 */
	public static final String PATH_GET_EVENT_SCHEDULE_BY_EXTERNALID="/v1/events/%s/schedules/%s";

	/**
	 * Carries no placeholder, so any narrowing by external id has to come from outside this path.
	 */
	public static final String PATH_GET_SERVICE_COLLECTION_BY_PRODUCTION_EXTERNALID="/v1/service-collections";

}
