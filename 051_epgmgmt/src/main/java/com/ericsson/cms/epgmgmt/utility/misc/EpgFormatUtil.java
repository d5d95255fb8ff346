package com.ericsson.cms.epgmgmt.utility.misc;

/**
 * Splits underscore-separated ids such as "ID_2143j89fjgf_end1" into type, name and trailing
 * property parts.
 */
public class EpgFormatUtil {
    private EpgFormatUtil() {

    }

    /**
     * @param id id ,e.g. ID_2143j89fjgf_end1
     * @return type and name group
     */
    public static String[] toParts(String id) {
        // id, e.g. ID_2143j89fjgf_end1
        String[] parts = id.split("_");
        // "ID_2143j89fjgf_end1" gives ["ID", "2143j89fjgf", "end1"]. String.split drops trailing
        // empty parts, so "ID_x__" gives ["ID", "x"].
        return parts;
    }

    /**
     * @param id id
     * @return type, e.g. ID
     */
    public static String getType(String id) {
        return toParts(id)[0];
    }

    /**
     * @param id id
     * @return name, e.g. 2143j89fjgf
     */
    public static String getName(String id) {
        // An id without "_" has a single part, so this throws ArrayIndexOutOfBoundsException.
        return toParts(id)[1];
    }

    /**
     * @param id id
     * @return epg framework format, type and name
     */
    public static String getFrameworkFormat(String id) {
        // Drops everything after the second part: "ID_abc_end1" gives "ID_abc".
        return getType(id) + "_" + getName(id);
    }

    /**
     * @param id id
     * @return ppv property
     */
    public static String getPropertyFromPPV(String id) {
        // Rejoins parts from index 2 on with "_": "A_B_c_d" gives "c_d". Ids with fewer than three
        // parts give "".
        StringBuilder sb = new StringBuilder(50);
        String[] parts = toParts(id);
        for (int i = 2; i < parts.length; i++) {
            sb.append(parts[i]);
            if (i != parts.length - 1) {
                sb.append("_");
            }
        }
        return sb.toString();
    }
}
