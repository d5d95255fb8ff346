/*
 * Converts a stored subscription profile into a client-side settings object, turns a universal
 * program record into a cache result, and ranks and trims search results.
 * loadMePluginSubscriptionProfile gathers the profile's parameters, its search criteria keyed by
 * field name, and the names of its enhanced fields. convertUniversalToCacheResult uses those
 * enhanced names to choose which metadata a result carries. processResultByRanking either marks
 * every result as an exact match for id searches, or scores each one with MESearchUtils, sorts by
 * score and cuts the list by a minimum rating and a per-profile limit. The only state shared
 * between calls is the two loggers.
 */
package com.ericsson.cms.me.service.util.client;

import com.ericsson.cms.me.config.MeSetting;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.ericsson.cms.me.service.dto.UniversalProgram;
import com.ericsson.cms.me.service.dto.UniversalShowType;
import com.ericsson.cms.me.service.dto.client.LanguageAndCountry;
import com.ericsson.cms.me.service.dto.client.ProfileParameter;
import com.ericsson.cms.me.service.dto.client.SearchField;
import com.ericsson.cms.me.service.dto.client.SubscriptionProfileObj;
import com.ericsson.cms.me.service.util.MESearchUtils;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class MEPluginImplUtil {

    /**
     * Metric lines go to the logger named "cms-application-metrics", kept apart from the ordinary
     * class log.
     */
    private static final Logger metricLog = Logger.getLogger("cms-application-metrics");
    private static final Logger log = new TitleWoContextLogger(Logger.getLogger(MEPluginImplUtil.class));

    /**
     * Each helper returns an empty object or collection when its input set is null, but the
     * profile itself must be non-null.
     */
    public static SubscriptionProfileObj loadMePluginSubscriptionProfile(SubscriptionProfile profile) {

        SubscriptionProfileObj obj = new SubscriptionProfileObj();
        obj.setProfileParameter(getProfileParamsObj(profile.getParams()));
        obj.setSearchCriteriaMap(getSearchCriteriaMap(profile.getSearchCriteria()));
        obj.setEnhancedFieldNames(getEnhancedFieldNames(profile.getEnhancedFields()));
        return obj;
    }

    /**
     * For "en-US" the result has language "en" and country "US"; for "en" or "en-US-x" the split
     * yields 1 or 3 parts, so both fields stay unset, as they do for blank input.
     */
    public static LanguageAndCountry parseLanguageAndCountry(String langAndCountryStr) {
        LanguageAndCountry languageAndCountry = new LanguageAndCountry();

        if (StringUtils.isBlank(langAndCountryStr)) {
            return languageAndCountry;
        }

        String[] arr = langAndCountryStr.split(MEPluginImplConstants.LANG_COUNTRY_SPLIT);
        if (arr.length == 2) {
            languageAndCountry.setLanguage(arr[0]);
            languageAndCountry.setCountry(arr[1]);
        }

        return languageAndCountry;
    }

    /**
     * With metricName "me.match" and resultSize 3 the line reads "me.match.1 3 " followed by the
     * current epoch milliseconds; nothing is written for searches by id.
     */
    public static void processMatchedMetricLog(boolean isSearchById, int resultSize, String metricName) {
        if (!isSearchById) {
            metricLog.info(String.format("%s.1 %d %d", metricName, resultSize, System.currentTimeMillis()));
        }
    }

    /**
     * Builds a map of all sixteen known fields first, then copies only the names in
     * enhanceFieldNameSet, so the result carries just the fields the profile asked for; a
     * requested name outside those keys maps to null. The set must be non-null.
     */
    public static CacheResult convertUniversalToCacheResult(UniversalProgram universalProgram, Set<String> enhanceFieldNameSet) {
        CacheResult cacheResult = new CacheResult();

        Map<String, Object> otherMetadataMap = new HashMap<>();
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_PROGRAMID, universalProgram.getProgramId());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_SERIESID, universalProgram.getSeriesId());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_YEAROFPRODUCTION, universalProgram.getYearOfProduction());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_DISPLAYTITLE, universalProgram.getDisplayTitle());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_DESCRIPTION, universalProgram.getDescription());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_ORIGINALAIRINGDATE, universalProgram.getOriginalAiringDate());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_DISPLAYRUNTIME, universalProgram.getDisplayRuntime());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_GENRES, universalProgram.getGenres());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_RATINGS, universalProgram.getRatings());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_AWARDS, universalProgram.getAwards());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_IMAGES, universalProgram.getImages());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_PARTICIPANTS, universalProgram.getParticipants());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_LASTINSEASON, universalProgram.getLastInSeason());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_EPISODENUMBER, universalProgram.getEpisodeNumber());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_EPISODENAME, universalProgram.getEpisodeName());
        otherMetadataMap.put(MEPluginImplConstants.FIELD_NAME_SEASONNUMBER, universalProgram.getSeasonNumber());

        Map<String, Object> enhanceMetadataMap = new HashMap<>();
        for(String enhanceField : enhanceFieldNameSet){
            enhanceMetadataMap.put(enhanceField, otherMetadataMap.get(enhanceField));
        }

        cacheResult.setOtherMetadata(enhanceMetadataMap);
        UniversalShowType showType = universalProgram.getShowType();
        // When the record has no show type, the cache result's type is left unset.
        if(showType != null) {
            cacheResult.setType(showType.toString());
        }
        cacheResult.setId(universalProgram.getProgramId());

        String titleName = universalProgram.getDisplayTitle();
        String episodeName = universalProgram.getEpisodeName();
        Integer seasonNumber = universalProgram.getSeasonNumber();
        Integer episodeNumber = universalProgram.getEpisodeNumber();

        // Example: title "Show", episode "Pilot", season 1, episode 5 gives "Show (S01-E05
        // Pilot)"; a null season gives "Show (S-E05 Pilot)". Without an episode name the plain
        // display title is kept.
        if (StringUtils.isNotBlank(episodeName)) {
            titleName = String.format("%s (S%s-E%s %s)", titleName,
                    formatEpisodeInfoNumber(seasonNumber), formatEpisodeInfoNumber(episodeNumber), episodeName);
        }
        cacheResult.setTitle(titleName);
        cacheResult.setYear(universalProgram.getYearOfProduction());
        cacheResult.setPosterThumbnail(universalProgram.getPosterThumbnail());

        cacheResult.setCast(universalProgram.getActors());
        return cacheResult;
    }

    /**
     * Applies the same episode title pattern as convertUniversalToCacheResult, but only when
     * isEpisode is true; otherwise titleName comes back unchanged.
     */
    private static String formatDisplayEpisode(boolean isEpisode,
                                               String titleName, String episodeName, Integer seasonNumber,
                                               Integer episodeNumber){
        String displayTitle = "%s (S%s-E%s %s)";
        if (isEpisode) {
            titleName = String.format(displayTitle, titleName,
                    formatEpisodeInfoNumber(seasonNumber), formatEpisodeInfoNumber(episodeNumber), episodeName);
        }
        return titleName;
    }
    /**
     * Pads to at least two digits: 7 becomes "07" and 123 stays "123"; null gives an empty string
     * so the surrounding pattern still formats.
     */
    private static String formatEpisodeInfoNumber(Integer number) {
        if (number == null) {
            return "";
        }
        return String.format("%02d", number);
    }

    /**
     * Values are trimmed before the switch, and unknown names fall to the default and are ignored.
     * If two parameters share a name, whichever the set yields last wins. A null name would throw
     * NullPointerException from the string switch, so names must be non-null.
     */
    private static ProfileParameter getProfileParamsObj(Set<SubscriptionProfileParam> profileParams) {
        ProfileParameter profileParameter = new ProfileParameter();
        if (profileParams == null){
            return profileParameter;
        }

        for (SubscriptionProfileParam param : profileParams) {
            String paramName = param.getName();
            String paramValue = param.getValue();

            if(paramValue != null){
                paramValue = paramValue.trim();
            }

            switch (paramName) {
                case MEPluginImplConstants.PROFILE_PARAM_URL:
                    profileParameter.setUrl(paramValue);
                    break;
                case MEPluginImplConstants.PROFILE_PARAM_CONTENTINSTANCETYPE:
                    // Lowercasing lets "Series" or "PROGRAM" match the lowercase content type
                    // constants; a null or empty value is stored as is.
                    if (StringUtils.isNotEmpty(paramValue)) {
                        paramValue = paramValue.toLowerCase();
                    }
                    profileParameter.setContentInstanceType(paramValue);
                    break;
                case MEPluginImplConstants.PROFILE_PARAM_APIKEYPROFILE:
                    profileParameter.setApiKeyProfile(paramValue);
                    break;
                case MEPluginImplConstants.PROFILE_PARAM_IMAGEPROFILE:
                    profileParameter.setImageSettingProfile(paramValue);
                    break;
                case MEPluginImplConstants.PROFILE_PARAM_IMAGE_SUBDOMAIN:
                    profileParameter.setImageServerSubDomain(paramValue);
                    break;
                case MEPluginImplConstants.PROFILE_PARAM_LANGCODE:
                    profileParameter.setLanguageAndCountryCode(paramValue);
                    break;
                case MEPluginImplConstants.PROFILE_PARAM_RANKINGLIMITATION:
                    // " 80 " is trimmed to "80" and stored as 80; "abc" or a null value makes
                    // parseInt throw NumberFormatException, and the default of 75 is stored
                    // instead.
                    try {
                        profileParameter.setRankingLimitation(Integer.parseInt(paramValue));
                    } catch (Exception e) {
                        profileParameter.setRankingLimitation(MEPluginImplConstants.DEFAULT_MIN_RANK);
                    }
                    break;
                default:
                    break;
            }

        }
        return profileParameter;
    }

    /**
     * Criteria are keyed by their field's name, so a later criterion on the same field replaces an
     * earlier one.
     */
    private static Map<String, SearchField> getSearchCriteriaMap(Set<SearchFieldCriteria> searchFieldCriteriaSet) {
        Map<String, SearchField> map = new HashMap<>();
        if (searchFieldCriteriaSet == null){
            return map;
        }

        for (SearchFieldCriteria criteria : searchFieldCriteriaSet) {
            SearchField searchField = new SearchField();
            searchField.setName(criteria.getField().getName());
            searchField.setPath(criteria.getField().getPath());
            searchField.setValue(criteria.getValue());
            map.put(criteria.getField().getName(), searchField);
        }

        return map;
    }

    /**
     * Collecting into a set collapses repeated field names into one entry.
     */
    private static Set<String> getEnhancedFieldNames(Set<EnhancedField> enhancedFieldSet) {
        Set<String> enhanceFieldNameSet = new HashSet<>();
        if (enhancedFieldSet == null) {
            return enhanceFieldNameSet;
        }

        for (EnhancedField enhancedField : enhancedFieldSet) {
            enhanceFieldNameSet.add(enhancedField.getFieldDefinition().getName());
        }

        return enhanceFieldNameSet;
    }

    /**
     * For id searches every result is treated as an exact match: each one is set to ranking 100 in
     * place, and the same list is returned without filtering.
     */
    public static List<CacheResult> processResultByRanking(MESearchUtils meSearchUtils, SubscriptionProfileObj profileObj, List<CacheResult> cacheResults) {
        boolean isSearchById = profileObj.isSearchById();

        if (isSearchById) {
            for (CacheResult result : cacheResults) {
                result.setRanking(100);
            }

            return cacheResults;
        }

        return filterResultByRanking(meSearchUtils, profileObj, cacheResults);

    }

    /**
     * The setting profile name is read up front because it selects the result limit further down.
     */
    private static List<CacheResult> filterResultByRanking(MESearchUtils meSearchUtils,
                                                           SubscriptionProfileObj profileObj,
                                                           List<CacheResult> cacheResultList) {
        List<CacheResult> candidateList = new ArrayList<CacheResult>();
        String profile = profileObj.getProfileParamSettingProfile();
                int oneHundredPercentCount = 0;

        for (CacheResult cacheResult : cacheResultList) {
            try {
                // A score of 0 or less drops the result. If scoring throws, the error is logged
                // and only that result is skipped; the loop carries on.
                int ranking = meSearchUtils.compareWithName(profileObj.getSearchCriteriaMap(), cacheResult);

                if (ranking > 0) {
                    cacheResult.setRanking(ranking);
                    candidateList.add(cacheResult);

                    if (ranking == 100) {
                        oneHundredPercentCount++;
                    }
                }

            } catch (Exception e) {
                log.error("result filter error.", e);
            }
        }

        // Sorted by ranking from highest to lowest; the sort is stable, so results with equal
        // scores keep their original order.
        candidateList = candidateList.stream().sorted(Comparator.comparing(CacheResult::getRanking).reversed())
                .collect(Collectors.toList());

        // a single exact match is returned on its own
        if (oneHundredPercentCount == 1) {
            // After the descending sort the one exact match is first. With two or more results
            // scoring 100, this branch is skipped and the threshold and limit below apply instead.
            return Collections.singletonList(candidateList.get(0));
        }

        // The cap comes from global settings for this setting profile, and the threshold comes
        // from the profile object's match rating.
        int limit = MeSetting.getInstance().getMaximumCacheResultLimit(profile);
        int minRank = profileObj.getProfileParamMatchRating();

        // Example: rankings 100, 100, 90 and 60 with minRank 75 and limit 2 give the two 100
        // results. A negative limit would make Stream.limit throw IllegalArgumentException.
        return candidateList.stream().filter(c -> c.getRanking() >= minRank).limit(limit).collect(Collectors.toList());
    }
}
