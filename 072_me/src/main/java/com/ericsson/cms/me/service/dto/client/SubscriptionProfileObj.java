/*
 * Wraps a profile's parameters, a map of named search fields and a set of field names to enhance,
 * and answers queries about them that tolerate null. Profile getters return null, or 0 for the
 * match rating, when no ProfileParameter is set instead of throwing. The content instance type,
 * matched against program and series in any letter case, decides which search-field key holds the
 * id. The set of enhanced names decides which field groups need enhancing. Setters store
 * references without checks, so each query reads whatever the collections hold at call time.
 */
package com.ericsson.cms.me.service.dto.client;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SubscriptionProfileObj {
  private ProfileParameter profileParameter;
  /**
   * Looked up by names such as ProgramId, SeriesId, EpisodeName, EpisodeNumber and SeasonNumber; a
   * null map is treated as having no criteria.
   */
  private Map<String, SearchField> searchCriteriaMap;
  /**
   * Tested for exact names such as Genres, Participants, Ratings, Awards and Images; a null set
   * means nothing is enhanced.
   */
  private Set<String> enhancedFieldNames;

  public String getProfileParamUrl() {
    if (profileParameter == null) {
      return null;
    }

    return profileParameter.getUrl();
  }

  public String getProfileParamApiKeyProfile() {
    if (profileParameter == null) {
      return null;
    }

    return profileParameter.getApiKeyProfile();
  }
  
  public String getProfileParamSettingProfile() {
    if (profileParameter == null) {
      return null;
    }

    return profileParameter.getImageSettingProfile();
  }
  
  public String getProfileParamLangCode() {
    if (profileParameter == null) {
      return null;
    }

    return profileParameter.getLanguageAndCountryCode();
  }

  /**
   * Returns 0 when no parameter is set, which looks the same as an explicit limit of 0.
   */
  public int getProfileParamMatchRating() {
    if (profileParameter == null) {
      return 0;
    }

    return profileParameter.getRankingLimitation();
  }

  public String getProfileParamImageSubDomain() {
    if (profileParameter == null) {
      return null;
    }

    return profileParameter.getImageServerSubDomain();
  }
  
  public String getProfileParamContentInstanceType() {
    if (profileParameter == null) {
      return null;
    }

    return profileParameter.getContentInstanceType();
  }
  
  /**
   * A missing parameter gives a null type, and equalsIgnoreCase on a literal returns false for
   * null, so this yields false.
   */
  public boolean isValidContentInstanceType() {
    String type = getProfileParamContentInstanceType();
    return "program".equalsIgnoreCase(type) || "series".equalsIgnoreCase(type);
  }
  
  public boolean isSeriesEnhance() {
    if(profileParameter != null) {
      String contentInstanceType = profileParameter.getContentInstanceType();
      return "series".equalsIgnoreCase(contentInstanceType);
    }
    return false;
  }
  
  public boolean isProgramEnhance() {
    if(profileParameter != null) {
      String contentInstanceType = profileParameter.getContentInstanceType();
      return "program".equalsIgnoreCase(contentInstanceType);
    }
    return false;
  }
  
  /**
   * Whitespace-only ids count as absent, as do a missing map or a missing entry.
   */
  public boolean isSearchById() {
    return StringUtils.isNotBlank(getProgramOrSeriesIdFromSearchField());
  }

  /**
   * Every type other than program falls back to SeriesId, including series, unknown types and a
   * missing parameter. For example, type PROGRAM reads ProgramId, while type movie reads SeriesId.
   */
  public String getProgramOrSeriesIdFromSearchField() {
    String idFieldName;
    if(isProgramEnhance()) {
      idFieldName = "ProgramId";
    } else {
      idFieldName = "SeriesId";
    }
    
    if (searchCriteriaMap != null) {
      SearchField idField = searchCriteriaMap.get(idFieldName);
      if (idField != null) {
        return idField.getValue();
      }
    }

    return null;
  }
  
  /**
   * EpisodeName gates the other checks. EpisodeNumber and SeasonNumber are read only when an
   * EpisodeName entry exists but is blank. A map holding just SeasonNumber=3 returns false, while
   * a blank EpisodeName plus SeasonNumber=3 returns true.
   */
  public boolean isEpisode() {
  	if(searchCriteriaMap == null) {
  		return false;
  	}
  	
  	SearchField episodeNameField = searchCriteriaMap.get("EpisodeName");
  	if(episodeNameField != null) {
  		if(StringUtils.isNotBlank(episodeNameField.getValue())) {
  			return true;
  		}
  		
			SearchField episodeNumberField = searchCriteriaMap.get("EpisodeNumber");
  		if(episodeNumberField != null) {
  			if(StringUtils.isNotBlank(episodeNumberField.getValue())) {
  				return true;
  			}
  		}

			SearchField seasonNumberField = searchCriteriaMap.get("SeasonNumber");
  		if(seasonNumberField != null) {
  			if(StringUtils.isNotBlank(seasonNumberField.getValue())) {
  				return true;
  			}
  		}
  	}
  	
  	return false;
  }

  /**
   * Each needEnhance check is a membership test for one exact name and returns false when the set
   * is null.
   */
  public boolean needEnhanceGenres() {
    if(enhancedFieldNames != null) {
      return enhancedFieldNames.contains("Genres");
    }
    
    return false;
  }
  
  public boolean needEnhanceParticipant() {
    if(enhancedFieldNames != null) {
      return enhancedFieldNames.contains("Participants");
    }
    
    return false;
  }
  
  public boolean needEnhanceRatings() {
    if(enhancedFieldNames != null) {
      return enhancedFieldNames.contains("Ratings");
    }
    
    return false;
  }
  
  public boolean needEnhanceAwards() {
    if(enhancedFieldNames != null) {
      return enhancedFieldNames.contains("Awards");
    }
    
    return false;
  }
  
  public boolean needEnhanceImages() {
    if(enhancedFieldNames != null) {
      return enhancedFieldNames.contains("Images");
    }
    
    return false;
  }
  
  /**
   * Returns the held reference, so changes made through it affect later profile queries.
   */
  public ProfileParameter getProfileParameter() {
    return profileParameter;
  }

  public void setProfileParameter(ProfileParameter profileParameter) {
    this.profileParameter = profileParameter;
  }

  public Map<String, SearchField> getSearchCriteriaMap() {
    return searchCriteriaMap;
  }

  /**
   * The map is kept as given, so later changes to it show up in isEpisode and the id lookups.
   */
  public void setSearchCriteriaMap(Map<String, SearchField> searchCriteriaMap) {
    this.searchCriteriaMap = searchCriteriaMap;
  }

  public Set<String> getEnhancedFieldNames() {
    return enhancedFieldNames;
  }

  public void setEnhancedFieldNames(Set<String> enhancedFieldNames) {
    this.enhancedFieldNames = enhancedFieldNames;
  }
}
