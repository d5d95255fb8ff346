/*
 * A JAXB-bound program translation row made of plain text fields. Field access means the fields,
 * not the getters, are marshalled. Each field becomes an upper-case element, in the propOrder
 * sequence: title, description, reduced title, reduced description, episode title, language. A
 * null field produces no element.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A translation of an ETV program row: title, description, reduced title and description, episode title and their language, as RowTypeSGDPROGRAMTranslationExtractor reads them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_PROGRAM_Translation", propOrder = {"title", "description", "reducedTitle", "reducedDesc", "episodeTitle", "language"})
public class RowTypeSGDPROGRAMTranslation {

    // Every name in propOrder must match a field name exactly, so renaming a field without also
    // updating propOrder makes JAXB reject the class.
    @XmlElement(name = "TITLE")
    protected String title;
    @XmlElement(name = "DESCRIPTION")
    protected String description;
    @XmlElement(name = "REDUCED_TITLE")
    protected String reducedTitle;
    @XmlElement(name = "REDUCED_DESC")
    protected String reducedDesc;
    @XmlElement(name = "EPISODE_TITLE")
    protected String episodeTitle;
    // Listed last in propOrder, so LANGUAGE follows the five text elements in the output, unlike
    // in the media translation row where it comes first.
    @XmlElement(name = "LANGUAGE")
    protected String language;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReducedTitle() {
        return reducedTitle;
    }

    public void setReducedTitle(String reducedTitle) {
        this.reducedTitle = reducedTitle;
    }

    public String getReducedDesc() {
        return reducedDesc;
    }

    public void setReducedDesc(String reducedDesc) {
        this.reducedDesc = reducedDesc;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
