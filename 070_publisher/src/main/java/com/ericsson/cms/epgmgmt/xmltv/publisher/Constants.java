/*
 * Holds the shared string constants for EPG data file generation: configuration property keys and
 * key suffixes, record type names, generic field names, credit roles, restriction values, column
 * lists and a DOCTYPE template. Because they are declared in an interface, every field is
 * implicitly public, static and final, so code can read them by qualified name or by implementing
 * the interface.
 */
package com.ericsson.cms.epgmgmt.xmltv.publisher;

/**
 * Data constants for EPG data file generation
 */
public interface Constants {
	
	/**
	 * Keys for configuration properties; only the key strings are defined here, so their values
	 * and defaults come from wherever the properties are loaded.
	 */
	public static final String PROPERTY_TV_ATTRIBUTES = "tv.attributes";
	public static final String PROPERTY_TV_DTD_SCHEMA_NAME = "tv.dtd.schema.name";
	public static final String PROPERTY_STANDARD_EXTENSION = "create.std.ext.fields";
	public static final String PROPERTY_ERICSSON_EXTENSION = "create.E///.ext.fields";
	public static final String PROPERTY_ADDITIONAL_CHANNEL_ATTRIBUTES = "additional.chan.attributes";
	public static final String PROPERTY_ADDITIONAL_CHANNEL_ELEMENTS = "additional.chan.elements";
	public static final String PROPERTY_ERICSSON_EXPANSION_CHANNEL_GENERICS = "E///.exp.chan.generics";
	public static final String PROPERTY_ERICSSON_EXPANSION_LANG_CHANNEL_GENERICS = "E///.exp.chan.lang.generics";
	public static final String PROPERTY_ADDITIONAL_PROGRAMME_ATTRIBUTES = "additional.prog.attributes";
	public static final String PROPERTY_ADDITIONAL_PROGRAMME_ELEMENTS = "additional.prog.elements";
	public static final String PROPERTY_ERICSSON_EXPANSION_PROGRAMME_GENERICS = "E///.exp.prog.generics";
	public static final String PROPERTY_ERICSSON_EXPANSION_LANG_PROGRAMME_GENERICS = "E///.exp.prog.lang.generics";
	public static final String PROPERTY_HEADEND_ID_FILTER = "headend.id.Filter";
	public static final String PROPERTY_DEFAULT_LANGUAGE = "default.Language";
	public static final String PROPERTY_ADDITIONAL_ERROR = "additional.error";

	// Tv rating
	public static final String PROPERTY_TV_RATING_1 = "program.tv.rating.1";
	/**
	 * The rating keys differ only in their trailing number, running from 1 to 3.
	 */
	public static final String PROPERTY_TV_RATING_2 = "program.tv.rating.2";
	public static final String PROPERTY_TV_RATING_3 = "program.tv.rating.3";

	// authority
	public static final String AUTHORITY = "program.authority";
	public static final String PROPERTY_DEFAULT_TV_RATING_VALUE = "program.default.tv.rating.value";
	
	/**
	 * Each suffix begins with a dot, so appending it to a base name gives a dotted key or file
	 * name; for example "tv.attributes" plus ".error" becomes "tv.attributes.error".
	 */
	public static final String PROPERTY_ERR_SUFFIX = ".error";

	public static final String PROPERTY_DOC_SUFFIX = ".doc";

	public static final String PROPERTY_DTD_SUFFIX = ".dtd";

	public static final String PROPERTY_XSD_SUFFIX = ".xsd";

	/**
	 * The record type names are upper case, while TITLE is mixed case, so any case-sensitive
	 * comparison must use these exact spellings.
	 */
	public static final String HEADEND = "HEADEND";

	public static final String LINEUP = "LINEUP";

	public static final String STATION = "STATION";

	public static final String SCHEDULE = "SCHEDULE";

	public static final String PROGRAM = "PROGRAM";

	public static final String TITLE = "Title";
	
	/**
	 * This generic name is hyphenated, while the program generic names below use spaces, so
	 * lookups must match each spelling exactly.
	 */
	public static final String STATION_GENERIC_PRIMARY_LANGAUGE = "primary-language";

	// Schedule
	public static final String SCHEDULE_GENERIC_ASPECT_RATIO = "aspect-ratio";

	// Program
	public static final String PROGRAM_GENERIC_HDTV = "hdtv level";
	/**
	 * These program generic names contain spaces, so a key built from them keeps those spaces.
	 */
	public static final String PROGRAM_GENERIC_OFFICIAL_PROGRAM_URL = "official program url";
	public static final String PROGRAM_GENERIC_ADDITIONAL_PROGRAM_URL = "additional program url";
	public static final String PROGRAM_GENERIC_ORIGIN_COUNTRY = "origin country";
	public static final String PROGRAM_GENERIC_ORIGINAL_LANGUAGE = "original language";

	// Role
	public static final String DIRECTOR = "director";
	/**
	 * The role names are all lower case.
	 */
	public static final String ACTOR = "actor";
	public static final String WRITER = "writer";
	public static final String ADAPTER = "adapter";
	public static final String PRODUCER = "producer";
	public static final String PRESENTER = "presenter";
	public static final String COMMENTATOR = "commentator";
	public static final String GUEST = "guest";

	// ERICSSON PVR RESTRICTION
	public static final String ERICSSON_PVRRESTRICTION_LOCAL = "Local";
	/**
	 * The three restriction values are capitalised words and are matched as written.
	 */
	public static final String ERICSSON_PVRRESTRICTION_NETWORK = "Network";
	public static final String ERICSSON_PVRRESTRICTION_BOTH = "Both";
	
	/**
	 * Each column list separates names with a comma and a space, so splitting on the comma alone
	 * leaves a leading space on every name after the first. The headend columns share the "he"
	 * prefix, the lineup columns share "cl", and stationnum appears in both the station and
	 * schedule lists.
	 */
	public static final String ETV_HEADEND_FIELDS = "heheadendid, hecommunityname, hecountyname, hecountysize, hestcountycode, hestateserved, hezipcode, hedmacode, hedmaname, hemsocode, hedmarank, heheadendname, heheadendlocation, hemsoname, hetimezonecode, hegeneric";
	public static final String ETV_LINEUP_FIELDS = "clrowid, clstationnum, clheadendid, cldevice, cltmschan, clservicetier, cleffectivedate, clexpirationdate, clgeneric";
	public static final String ETV_STATION_FILEDS = "stationnum, stationtimezone, stationname, stationcallsign, stationaffil, stationcity, stationstate, stationzipcode, stationcountry, dmaname, dmanum, fccchannelnum, userdata, stationgeneric";
	public static final String ETV_SCHEDULE_FILEDS = "stationnum, databasekey, language, airdate, duration, partnum, numofparts, cc, stereo, repeat, livetapedelay, subtitled, premierefinale, joinedinprogress, cableintheclassroom, tvrating, sap, blackout, sexrating, violencerating, languagerating, dialograting, fvrating, enhanced, threed, letterbox, hdtv, dolby, dvs, userdata, schedulegeneric, requestrecord";
	public static final String ETV_PROGRAM_FILEDS = "databasekey, language, title, reducedtitle, alttitle, reduceddesc, advisorydesc, genredesc, desc, year, mpaarating, starrating, runtime, colorcode, programlanguage, orgcountry, madefortv, sourcetype, showtype, holiday, synepinum, altsynepinum, epititle, netsynsource, netsyntype, orgstudio, gamedate, gametimezone, orgairdate, uniqueid, userdata, programgeneric";
	/**
	 * Upper-case marker for the generic field, distinct from the lower-case generic columns such
	 * as hegeneric and clgeneric.
	 */
	public static final String ETV_FIELD_GENERIC = "GENERIC";
	/**
	 * Format template with a single %s for the DTD location; String.format(DTD_DOC_STYLE,
	 * "tv.dtd") yields <!DOCTYPE tv SYSTEM "tv.dtd">, naming tv as the root element.
	 */
	public static final String DTD_DOC_STYLE = "<!DOCTYPE tv SYSTEM \"%s\">";
	
	public static final String CTV = "CTV";
	/**
	 * Unlike CTV, this value contains a space.
	 */
	public static final String USTV = "US TV";
}
