/*
 * Program tag field names held as string constants, each equal to its own identifier. getFields
 * gathers the subset that metadata-enhancement settings may list. MEPluginPropertyValidator checks
 * configured field names against this set with an exact, case-sensitive match. So "title" does not
 * match TITLE, and any name outside the set makes validation fail.
 */
package com.mirovio.cms.epgmgmt.metadataenhancement;

import java.util.HashSet;
import java.util.Set;

public final class ETVProgramTags { 
    private ETVProgramTags() {}
    
    /**
     * DATABASE_KEY is declared but not returned by getFields, so listing it in a setting fails
     * validation. REF_STATION_NUM and REF_AIR_DATE are included.
     */
    public static final String DATABASE_KEY = "DATABASE_KEY";
    public static final String REF_STATION_NUM = "REF_STATION_NUM";
    public static final String REF_AIR_DATE = "REF_AIR_DATE";

    /**
     * LANGUAGE and PROGRAM_LANGUAGE are separate tags, and both are accepted.
     */
    public static final String LANGUAGE = "LANGUAGE";
    public static final String TITLE = "TITLE";
    public static final String REDUCED_TITLE = "REDUCED_TITLE";
    public static final String ALT_TITLE = "ALT_TITLE";
    public static final String REDUCED_DESC = "REDUCED_DESC";
    public static final String ADVISORY_DESC = "ADVISORY_DESC";
    public static final String GENRE_DESC = "GENRE_DESC";
    public static final String DESC1 = "DESC1";
    public static final String DESC2 = "DESC2";
    public static final String YEAR = "YEAR";
    public static final String MPAA_RATING = "MPAA_RATING";
    public static final String STAR_RATING = "STAR_RATING";
    public static final String RUN_TIME = "RUN_TIME";
    public static final String COLOR_CODE = "COLOR_CODE";
    public static final String PROGRAM_LANGUAGE = "PROGRAM_LANGUAGE";
    public static final String ORG_COUNTRY = "ORG_COUNTRY";
    public static final String MADE_FOR_TV = "MADE_FOR_TV";
    public static final String SOURCE_TYPE = "SOURCE_TYPE";
    public static final String SHOW_TYPE = "SHOW_TYPE";
    public static final String HOLIDAY = "HOLIDAY";
    public static final String SYN_EPI_NUM = "SYN_EPI_NUM";
    public static final String ALT_SYN_EPI_NUM = "ALT_SYN_EPI_NUM";
    public static final String EPI_TITLE = "EPI_TITLE";
    public static final String NET_SYN_SOURCE = "NET_SYN_SOURCE";
    public static final String NET_SYN_TYPE = "NET_SYN_TYPE";
    public static final String ORG_STUDIO = "ORG_STUDIO";
    public static final String GAME_DATE = "GAME_DATE";
    public static final String GAME_TIME_ZONE = "GAME_TIME_ZONE";
    public static final String ORG_AIR_DATE = "ORG_AIR_DATE";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**
     * SEASON_ID and SERIES_ID are not added in getFields, so they are rejected like unknown names.
     */
    public static final String SEASON_ID = "SEASON_ID";
    public static final String SERIES_ID = "SERIES_ID";

    /**
     * All thirteen USER_DATA tags are accepted.
     */
    public static final String USER_DATA1 = "USER_DATA1";
    public static final String USER_DATA2 = "USER_DATA2";
    public static final String USER_DATA3 = "USER_DATA3";
    public static final String USER_DATA4 = "USER_DATA4";
    public static final String USER_DATA5 = "USER_DATA5";
    public static final String USER_DATA6 = "USER_DATA6";
    public static final String USER_DATA7 = "USER_DATA7";
    public static final String USER_DATA8 = "USER_DATA8";
    public static final String USER_DATA9 = "USER_DATA9";
    public static final String USER_DATA10 = "USER_DATA10";
    public static final String USER_DATA11 = "USER_DATA11";
    public static final String USER_DATA12 = "USER_DATA12";
    public static final String USER_DATA13 = "USER_DATA13";
    
                            
    /**
     * Builds a new HashSet on every call, so a caller that changes the result affects no other
     * caller. The set holds 45 of the 48 declared constants, leaving out DATABASE_KEY, SEASON_ID
     * and SERIES_ID. HashSet gives no fixed iteration order, so the set's toString, which appears
     * in validation messages, has no set order.
     */
    public static  Set<String> getFields() {
        
        Set<String> fieldsSet = new HashSet<>();
        // The order of the adds has no effect on the set's contents.
        fieldsSet.add(REF_STATION_NUM);
        fieldsSet.add(REF_AIR_DATE);
        fieldsSet.add(LANGUAGE);
        fieldsSet.add(TITLE);
        fieldsSet.add(REDUCED_TITLE);
        fieldsSet.add(ALT_TITLE);
        fieldsSet.add(REDUCED_DESC);
        fieldsSet.add(ADVISORY_DESC);
        fieldsSet.add(GENRE_DESC);
        fieldsSet.add(DESC1);
        fieldsSet.add(DESC2);
        fieldsSet.add(YEAR);
        fieldsSet.add(MPAA_RATING);
        fieldsSet.add(STAR_RATING);
        fieldsSet.add(RUN_TIME);
        fieldsSet.add(COLOR_CODE);
        fieldsSet.add(PROGRAM_LANGUAGE);
        fieldsSet.add(ORG_COUNTRY);
        fieldsSet.add(MADE_FOR_TV);
        fieldsSet.add(SHOW_TYPE);
        fieldsSet.add(HOLIDAY);     
        fieldsSet.add(SYN_EPI_NUM);
        fieldsSet.add(ALT_SYN_EPI_NUM);
        fieldsSet.add(EPI_TITLE);
        fieldsSet.add(NET_SYN_SOURCE);
        fieldsSet.add(NET_SYN_TYPE);
        fieldsSet.add(SOURCE_TYPE);
        fieldsSet.add(ORG_STUDIO);
        fieldsSet.add(GAME_DATE);
        fieldsSet.add(GAME_TIME_ZONE);
        fieldsSet.add(ORG_AIR_DATE); 
    
        fieldsSet.add(UNIQUE_ID);
        
        fieldsSet.add(USER_DATA1);
        fieldsSet.add(USER_DATA2);
        fieldsSet.add(USER_DATA3);
        fieldsSet.add(USER_DATA4);
        fieldsSet.add(USER_DATA5);
        fieldsSet.add(USER_DATA6);
        fieldsSet.add(USER_DATA7);
        fieldsSet.add(USER_DATA8);
        fieldsSet.add(USER_DATA9);
        fieldsSet.add(USER_DATA10);
        fieldsSet.add(USER_DATA11);
        fieldsSet.add(USER_DATA12);
        fieldsSet.add(USER_DATA13);
        
        // A caller that needs the list to be fixed must copy it.
        return fieldsSet;
    }
}
