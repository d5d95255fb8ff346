/*
 * Declares the service that reads, updates and deletes the title metadata lists: app types,
 * content advisories, genres, products, ratings and studios. Each list has a getter taking its key
 * as text, an update that takes and returns the entity, and a delete that takes the keys of many
 * entries at once. Updates and deletes declare MetadataConfigException; the getters declare none.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import java.util.List;
import java.util.Map;
import com.sysavio.workflow.core.service.Service;

/**
 * The metadata configuration (ratings and other lists) of titles.
 */
public interface IMetadataConfigurator extends Service {

	Boolean deleteAppType(List<String> appTypes) throws MetadataConfigException;

	Boolean deleteContentAdvsory(List<String> contentAdvisories) throws MetadataConfigException;

	Boolean deleteGenre(List<String> genres) throws MetadataConfigException;

	Boolean deleteProduct(List<String> productCodes) throws MetadataConfigException;

	/**
	 * This is the only delete that takes a map of strings instead of a list; getRating likewise
	 * needs two strings, a rating and a rating system, to find one rating.
	 */
	Boolean deleteRating(Map<String, String> ratings) throws MetadataConfigException;

	Boolean deleteStuido(List<String> displayNames) throws MetadataConfigException;

	AppType getAppType(String appType);

	ContentAdvisory getContentAdvisory(String contentAdvisory);

	Genre getGenre(String genre);

	Product getProduct(String productCode);

	Rating getRating(String rating, String ratingSystem);

	Studio getStudio(String displayName);

	AppType updateAppType(AppType appType) throws MetadataConfigException;

	ContentAdvisory updateContentAdvisory(ContentAdvisory contentAdvisory) throws MetadataConfigException;

	Genre updateGenre(Genre genre) throws MetadataConfigException;

	Product updateProduct(Product product) throws MetadataConfigException;

	Rating updateRating(Rating rating) throws MetadataConfigException;

	Studio updateStudio(Studio studio) throws MetadataConfigException;
}
