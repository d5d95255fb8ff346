/*
 * Marks a loaded profile document as content processing, so getAllProfiles reads names from each
 * /profiles/profile element.
 */
package com.ericsson.cms.prepack.common.profile.entity;

public class ContentProcessingProfile extends PrepackProfile {

    public ContentProcessingProfile() {
        setCategory(ProfileCategory.CONTENT_PROCESSING_PROFILE);
    }

    @Override
    protected String getProfileXpath() {
        return "/profiles/profile";
    }

}
