/*
 * Holds the string and number constants that the subscription-profile parsing, metadata conversion
 * and ranking code compares against or falls back to.
 */
package com.ericsson.cms.me.service.util.client;

public class MEPluginImplConstants {
    /**
     * These are the exact parameter names that getProfileParamsObj switches on; a profile
     * parameter whose name differs in any character, case or spacing is ignored.
     */
    public static final String PROFILE_PARAM_URL = "URL";
    public static final String PROFILE_PARAM_CONTENTINSTANCETYPE = "Content Instance Type";
    public static final String PROFILE_PARAM_APIKEYPROFILE = "Api Key Profile";
    public static final String PROFILE_PARAM_IMAGEPROFILE = "Setting Profile";
    public static final String PROFILE_PARAM_LANGCODE = "Language and Country Code";
    public static final String PROFILE_PARAM_RANKINGLIMITATION = "Minimum Match Rating";

    public static final String PROFILE_PARAM_IMAGE_SUBDOMAIN = "Image Server Sub Domain";

    /**
     * Lowercase values, matching the lowercasing applied to the "Content Instance Type" parameter
     * when a profile is loaded.
     */
    public static final String CONTENTINSTANCETYPE_SERIES = "series";
    public static final String CONTENTINSTANCETYPE_PROGRAM = "program";

    /**
     * Keys of the metadata map built in convertUniversalToCacheResult; enhanced field names are
     * looked up against them.
     */
    public static final String FIELD_NAME_PROGRAMID = "ProgramId";
    public static final String FIELD_NAME_SERIESID = "SeriesId";
    public static final String FIELD_NAME_YEAROFPRODUCTION = "YearOfProduction";
    public static final String FIELD_NAME_DISPLAYTITLE = "DisplayTitle";
    public static final String FIELD_NAME_LASTINSEASON = "LastInSeason";
    public static final String FIELD_NAME_EPISODENUMBER = "EpisodeNumber";
    public static final String FIELD_NAME_EPISODENAME = "EpisodeName";
    public static final String FIELD_NAME_SEASONNUMBER = "SeasonNumber";
    public static final String FIELD_NAME_ORIGINALAIRINGDATE = "OriginalAiringDate";
    public static final String FIELD_NAME_DISPLAYRUNTIME = "DisplayRuntime";
    public static final String FIELD_NAME_DESCRIPTION = "Description";
    public static final String FIELD_NAME_GENRES = "Genres";
    public static final String FIELD_NAME_RATINGS = "Ratings";
    public static final String FIELD_NAME_AWARDS = "Awards";
    public static final String FIELD_NAME_IMAGES = "Images";
    public static final String FIELD_NAME_PARTICIPANTS = "Participants";
    /**
     * Used as the match rating when the "Minimum Match Rating" value cannot be parsed as an
     * integer.
     */
    public static final int DEFAULT_MIN_RANK = 75;
    /**
     * Separator between language and country, as in "en-US".
     */
    public static final String LANG_COUNTRY_SPLIT = "-";
}
