/*
 * Plain mutable bean for a profile's settings: every String field starts null and the ranking
 * limit starts 0 until a setter runs, and each getter returns the stored value unchanged.
 */
package com.ericsson.cms.me.service.dto.client;

public class ProfileParameter {
  private String url;
  /**
   * SubscriptionProfileObj compares this value against program and series, ignoring letter case,
   * to pick the enhancement kind and which id key to read; any other value, including null,
   * matches neither.
   */
  private String contentInstanceType;
  private String languageAndCountryCode;
  /**
   * A primitive int, so it can't be null; SubscriptionProfileObj exposes it as the match rating.
   */
  private int rankingLimitation;
  private String apiKeyProfile;
  private String imageSettingProfile;
  private String imageServerSubDomain;
  
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
  }
  public String getContentInstanceType() {
    return contentInstanceType;
  }
  public void setContentInstanceType(String contentInstanceType) {
    this.contentInstanceType = contentInstanceType;
  }
  public String getImageSettingProfile() {
    return imageSettingProfile;
  }
  public void setImageSettingProfile(String imageSettingProfile) {
    this.imageSettingProfile = imageSettingProfile;
  }
  public String getLanguageAndCountryCode() {
    return languageAndCountryCode;
  }
  public void setLanguageAndCountryCode(String languageAndCountryCode) {
    this.languageAndCountryCode = languageAndCountryCode;
  }
  public String getApiKeyProfile() {
    return apiKeyProfile;
  }
  public void setApiKeyProfile(String apiKeyProfile) {
    this.apiKeyProfile = apiKeyProfile;
  }
  /**
   * Returns 0 both for a never-set limit and for an explicit limit of 0.
   */
  public int getRankingLimitation() {
    return rankingLimitation;
  }
  public void setRankingLimitation(int rankingLimitation) {
    this.rankingLimitation = rankingLimitation;
  }
  public String getImageServerSubDomain() {
    return imageServerSubDomain;
  }
  public void setImageServerSubDomain(String imageServerSubDomain) {
    this.imageServerSubDomain = imageServerSubDomain;
  }
}
