package com.ericsson.cms.epgmgmt.camel.enhancement;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class BuilderEtvListTags.
 */
public class BuilderEtvListTags {

	/** The Constant REDUCED_TITLE. */
	public static final String REDUCED_TITLE = "REDUCED_TITLE";

	/** The Constant GENRE_DESC. */
	public static final String GENRE_DESC = "GENRE_DESC";

	/** The Constant REDUCED_DESC. */
	public static final String REDUCED_DESC = "REDUCED_DESC";

	/** The Constant ADVISORY_DESC. */
	public static final String ADVISORY_DESC = "ADVISORY_DESC";

	/**
	 * Instantiates a new builder etv list tags.
	 */
	private BuilderEtvListTags() {

	}

	/**
	 * Gets the etv list tags.
	 *
	 * @return the etv list tags
	 */
	public static Map<String, EtvListTag> getEtvListTags() {

		// A new map is built on each call, so callers may change it without affecting others.
		final Map<String, EtvListTag> etvListTags = new HashMap<String, EtvListTag>();

		etvListTags.put(REDUCED_TITLE, getReduceTitle());

		etvListTags.put(GENRE_DESC, getGenerDesc());

		etvListTags.put(REDUCED_DESC, getReduceDesc());

		etvListTags.put(ADVISORY_DESC , getAdvisoryDesc());

		return etvListTags;


	}

	/**
	 * Gets the field group size.
	 *
	 * @return the field group size
	 */
	public static Map<String, Integer> getFieldGroupSize(){

		// These sizes must match the group sizes set in the tag builders below (4, 6, 4, 6).
		// Change both together.
		final Map<String, Integer> fieldsGroups = new HashMap<>();

		fieldsGroups.put(REDUCED_TITLE, 4);

		fieldsGroups.put(GENRE_DESC, 6);

		fieldsGroups.put(REDUCED_DESC, 4);

		fieldsGroups.put(ADVISORY_DESC, 6);

		return fieldsGroups;
	}

	/**
	 * Gets the reduce title.
	 *
	 * @return the reduce title
	 */
	private static EtvListTag getReduceTitle(){

		final EtvListTag reduceTitle = new EtvListTag();
		reduceTitle.setTagName(REDUCED_TITLE);
		reduceTitle.setGroupSize(4);
		reduceTitle.setMaxLength(256);
		// The getter is stored as a name, so renaming that getter is not caught by the compiler.
		reduceTitle.setGetMethod("getREDUCEDTITLE");

		return reduceTitle;

	}

	/**
	 * Gets the gener desc.
	 *
	 * @return the gener desc
	 */
	private static EtvListTag getGenerDesc(){

		final EtvListTag reduceTitle = new EtvListTag();
		reduceTitle.setTagName(GENRE_DESC);
		reduceTitle.setGroupSize(6);
		reduceTitle.setMaxLength(100);
		reduceTitle.setGetMethod("getGENREDESC");

		return reduceTitle;

	}

	/**
	 * Gets the reduce desc.
	 *
	 * @return the reduce desc
	 */
	private static EtvListTag getReduceDesc(){

		final EtvListTag reduceTitle = new EtvListTag();
		reduceTitle.setTagName(REDUCED_DESC);
		reduceTitle.setGroupSize(4);
		reduceTitle.setMaxLength(512);
		reduceTitle.setGetMethod("getREDUCEDDESC");

		return reduceTitle;

	}

	/**
	 * Gets the advisory desc.
	 *
	 * @return the advisory desc
	 */
	private static EtvListTag getAdvisoryDesc(){

		final EtvListTag reduceTitle = new EtvListTag();
		reduceTitle.setTagName(ADVISORY_DESC);
		reduceTitle.setGroupSize(6);
		reduceTitle.setMaxLength(60);
		reduceTitle.setGetMethod("getADVISORYDESC");

		return reduceTitle;

	}


}
