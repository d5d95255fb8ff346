/*
 * Lists the named parameters of an EPG action; each constant holds a fixed string key that getName
 * returns, such as FORMATCHEDRHS giving forMatchedRhs.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

public enum EPGActionParams {
    VALUE("value"),
    VALUE2("value2"),
    SECTIONTYPE("sectionType"),
    ROOTXPATH("rootxpath"),
    XPATH("xpath"),
    FORMATCHED("forMatched"),
    MATCHEDITEMS("matchedItems"),
    TITLE("title"),
    TEMPLATENAME("templateName"),
    MESSAGE("message"),
    XPATHRHS("xpathRhs"),
    ROOTXPATHRHS("rootxpathRhs"),
    SECTIONTYPERHS("sectionTypeRhs"),
    FORMATCHEDRHS("forMatchedRhs"),
    PRIORITY("priority"),
    /**
     * The key is not built from the constant's name: LICID maps to licenseId.
     */
    LICID("licenseId"),
    FIELDTYPE("fieldType");

    private String name;

    private EPGActionParams(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
