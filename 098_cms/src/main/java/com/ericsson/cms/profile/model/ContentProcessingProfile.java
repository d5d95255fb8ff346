/*
 * Content-processing variant of PrepackProfile: tagged with its category at construction, it takes
 * its names from profile elements under profiles.
 */
package com.ericsson.cms.profile.model;

public class ContentProcessingProfile extends PrepackProfile {
	public ContentProcessingProfile () {
		super();
		setCategory(ProfileCategory.CONTENT_PROCESSING_PROFILE);
	}

	/*
	 *  /profiles/profile
	 *  @see com.ericsson.cms.profile.model.PrepackProfile#getProfileXpath()
	 */
	@Override
	protected String getProfileXpath() {
		return "/profiles/profile";
	}

}
