package com.ericsson.cms.epgmgmt.glf.entity.definition;

/**
 * One kind of GLF definition element: the name of its container, the tag of its items and the tag
 * of their translations (empty when the items have no translations), as GlfElementObjects builds
 * them.
 */
public class GlfElement {

    private final String elementName;

    private final String itemTag;

    private final String translationTag;

    public GlfElement(String elementName, String itemTag, String translationTag) {
        this.elementName = elementName;
        this.itemTag = itemTag;
        this.translationTag = translationTag;
    }

    public String getElementName() {
        return elementName;
    }

    public String getItemTag() {
        return itemTag;
    }

    public String getTranslationTag() {
        return translationTag;
    }
}
