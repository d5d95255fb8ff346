/*
 * Holds one program row for XML export, with JAXB binding each field to a child element of a root
 * named row in propOrder order. Scalar fields have plain getters and setters. List fields are
 * created lazily by their getters, and callers add to the returned live list. configureMedia turns
 * EtvImages into cast and credit entries on this row and returns the media rows found alongside
 * them. The multilingual helpers store language-tagged values inside PROGRAM_GENERIC as
 * GenericType entries with a prefixed asset, and loadMultilingualFields turns them back into dom4j
 * Elements while taking them out of that list.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.epgmgr.plugin.to.EtvCastImage;
import com.ericsson.epgmgr.plugin.to.EtvImages;
import com.ericsson.epgmgr.plugin.to.EtvMediaForShort;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * propOrder must list every bound field name exactly. schedule is private but is still bound,
 * because field access covers every non-static, non-transient field whatever its visibility.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_PROGRAM", propOrder = {
    "databasekey",
    "refstationnum",
    "refairdate",
    "language",
    "title",
    "reducedtitle",
    "alttitle",
    "reduceddesc",
    "advisorydesc",
    "castnamerole",
    "creditsnamerole",
    "genredesc",
    "desc",
    "year",
    "mpaarating",
    "starrating",
    "programrating",
    "runtime",
    "colorcode",
    "programlanguage",
    "audiocomponent",
    "subtitlecomponent",
    "orgcountry",
    "madefortv",
    "sourcetype",
    "showtype",
    "holiday",
    "synepinum",
    "altsynepinum",
    "epititle",
    "netsynsource",
    "netsyntype",
    "orgstudio",
    "gamedate",
    "gametimezone",
    "orgairdate",
    "uniqueid",
    "season_id",
    "series_id",
    "userdata",
    "programgeneric",
    "schedule",
    "programimage"
})
@XmlRootElement(name = "row")
public class RowTypeSGDPROGRAM {

	public static final String DEFAULT_LANGUAGE = "en_US";
	// Applied to the prefix and a tag name, this gives an asset such as
	// "PROGRAM_NEW_ELEMENT:TITLE". loadMultilingualFields strips the prefix and the colon to get
	// "TITLE" back.
	public static final String PROGRAM_NEW_ELEMENT_ASSET_FORMAT = "%s:%s";
	public static final String PROGRAM_NEW_ELEMENT_PREFIX = "PROGRAM_NEW_ELEMENT";
	// addMultilingualFields reads the language from this attribute, while loadMultilingualFields
	// writes the literal "lang". The two must stay equal for a round trip to keep the language.
	public static final String PROGRAM_MULTILINGUAL_ATTRIBUTE_NAME = "lang";
	
    @XmlElement(name = "DATABASE_KEY")
    protected String databasekey;

    @XmlElement(name = "REF_STATION_NUM")
    protected String refstationnum;

    @XmlElement(name = "REF_AIR_DATE")
    protected XMLGregorianCalendar refairdate;

    @XmlElement(name = "LANGUAGE")
    protected String language;

    @XmlElement(name = "TITLE")
    protected String title;

    // Like the other list fields, this has no setter for JAXB's sake; its getter creates it on
    // first use. setReducedtitle is the one list setter here.
    @XmlElement(name = "REDUCED_TITLE")
    protected List<String> reducedtitle;

    @XmlElement(name = "ALT_TITLE")
    protected String alttitle;

    @XmlElement(name = "REDUCED_DESC")
    protected List<String> reduceddesc;

    @XmlElement(name = "ADVISORY_DESC")
    protected List<String> advisorydesc;

    @XmlElement(name = "CAST_NAME_ROLE")
    protected List<CASTNAMEROLEType> castnamerole;

    @XmlElement(name = "CREDITS_NAME_ROLE")
    protected List<CREDITSNAMEROLEType> creditsnamerole;

    @XmlElement(name = "GENRE_DESC")
    protected List<String> genredesc;

    @XmlElement(name = "DESC")
    protected List<String> desc;

    @XmlElement(name = "YEAR")
    protected String year;

    @XmlElement(name = "MPAA_RATING")
    protected String mpaarating;

    @XmlElement(name = "STAR_RATING")
    protected String starrating;

    @XmlElement(name = "PROGRAM_RATING")
    protected List<RatingType> programrating;

    @XmlElement(name = "RUN_TIME")
    protected String runtime;

    @XmlElement(name = "COLOR_CODE")
    protected String colorcode;

    @XmlElement(name = "PROGRAM_LANGUAGE")
    protected String programlanguage;

    @XmlElement(name = "AUDIO_COMPONENT")
    protected List<AudioComponentType> audiocomponent;

    @XmlElement(name = "SUBTITLE_COMPONENT")
    protected List<SubtitleComponentType> subtitlecomponent;

    @XmlElement(name = "ORG_COUNTRY")
    protected String orgcountry;

    @XmlElement(name = "MADE_FOR_TV")
    protected String madefortv;

    @XmlElement(name = "SOURCE_TYPE")
    protected String sourcetype;

    @XmlElement(name = "SHOW_TYPE")
    protected String showtype;

    @XmlElement(name = "HOLIDAY")
    protected String holiday;

    @XmlElement(name = "SYN_EPI_NUM")
    protected String synepinum;

    @XmlElement(name = "ALT_SYN_EPI_NUM")
    protected String altsynepinum;

    @XmlElement(name = "EPI_TITLE")
    protected String epititle;

    @XmlElement(name = "NET_SYN_SOURCE")
    protected String netsynsource;

    @XmlElement(name = "NET_SYN_TYPE")
    protected String netsyntype;

    @XmlElement(name = "ORG_STUDIO")
    protected String orgstudio;

    @XmlElement(name = "GAME_DATE")
    protected XMLGregorianCalendar gamedate;

    @XmlElement(name = "GAME_TIME_ZONE")
    protected String gametimezone;

    @XmlElement(name = "ORG_AIR_DATE")
    protected XMLGregorianCalendar orgairdate;

    @XmlElement(name = "UNIQUE_ID")
    protected String uniqueid;
    @XmlElement(name = "SEASON_ID")
    protected String season_id;
    @XmlElement(name = "SERIES_ID")
    protected String series_id;

    @XmlElement(name = "USER_DATA")
    protected List<UserData> userdata;

    @XmlElement(name = "PROGRAM_GENERIC")
    protected List<GenericType> programgeneric;
    
    @XmlElement(name = "SCHEDULE")
    private TableTypeSGDSCHEDULE schedule;
    
    @XmlElement(name = "PROGRAM_IMAGE")
    protected List<String> programimage;

    public String getDATABASEKEY() {
        return databasekey;
    }

    public void setDATABASEKEY(String value) {
        this.databasekey = value;
    }

    public String getREFSTATIONNUM() {
        return refstationnum;
    }

    public void setREFSTATIONNUM(String value) {
        this.refstationnum = value;
    }

    public XMLGregorianCalendar getREFAIRDATE() {
        return refairdate;
    }

    public void setREFAIRDATE(XMLGregorianCalendar value) {
        this.refairdate = value;
    }

    public String getLANGUAGE() {
        return language;
    }

    public void setLANGUAGE(String value) {
        this.language = value;
    }

    public String getTITLE() {
        return title;
    }

    public void setTITLE(String value) {
        this.title = value;
    }

    // Never returns null: a missing list is replaced by an empty one that is stored, so additions
    // through the returned list reach the exported row.
    public List<String> getREDUCEDTITLE() {
        if (reducedtitle == null) {
            reducedtitle = new ArrayList<String>();
        }
        return this.reducedtitle;
    }

    public String getALTTITLE() {
        return alttitle;
    }

    public void setALTTITLE(String value) {
        this.alttitle = value;
    }

    public List<String> getREDUCEDDESC() {
        if (reduceddesc == null) {
            reduceddesc = new ArrayList<String>();
        }
        return this.reduceddesc;
    }

    public List<String> getADVISORYDESC() {
        if (advisorydesc == null) {
            advisorydesc = new ArrayList<String>();
        }
        return this.advisorydesc;
    }

    public List<CASTNAMEROLEType> getCASTNAMEROLE() {
        if (castnamerole == null) {
            castnamerole = new ArrayList<CASTNAMEROLEType>();
        }
        return this.castnamerole;
    }

    public List<CREDITSNAMEROLEType> getCREDITSNAMEROLE() {
        if (creditsnamerole == null) {
            creditsnamerole = new ArrayList<CREDITSNAMEROLEType>();
        }
        return this.creditsnamerole;
    }

    public List<String> getGENREDESC() {
        if (genredesc == null) {
            genredesc = new ArrayList<String>();
        }
        return this.genredesc;
    }

    public List<String> getDESC() {
        if (desc == null) {
            desc = new ArrayList<String>();
        }
        return this.desc;
    }

    public String getYEAR() {
        return year;
    }

    public void setYEAR(String value) {
        this.year = value;
    }

    public String getMPAARATING() {
        return mpaarating;
    }

    public void setMPAARATING(String value) {
        this.mpaarating = value;
    }

    public String getSTARRATING() {
        return starrating;
    }

    public void setSTARRATING(String value) {
        this.starrating = value;
    }

    public List<RatingType> getPROGRAMRATING() {
        if (programrating == null) {
            programrating = new ArrayList<RatingType>();
        }
        return this.programrating;
    }

    public String getRUNTIME() {
        return runtime;
    }

    public void setRUNTIME(String value) {
        this.runtime = value;
    }

    public String getCOLORCODE() {
        return colorcode;
    }

    public void setCOLORCODE(String value) {
        this.colorcode = value;
    }

    public String getPROGRAMLANGUAGE() {
        return programlanguage;
    }

    public void setPROGRAMLANGUAGE(String value) {
        this.programlanguage = value;
    }

    public List<AudioComponentType> getAUDIOCOMPONENT() {
        if (audiocomponent == null) {
            audiocomponent = new ArrayList<AudioComponentType>();
        }
        return this.audiocomponent;
    }

    public List<SubtitleComponentType> getSUBTITLECOMPONENT() {
        if (subtitlecomponent == null) {
            subtitlecomponent = new ArrayList<SubtitleComponentType>();
        }
        return this.subtitlecomponent;
    }

    public String getORGCOUNTRY() {
        return orgcountry;
    }

    public void setORGCOUNTRY(String value) {
        this.orgcountry = value;
    }

    public String getMADEFORTV() {
        return madefortv;
    }

    public void setMADEFORTV(String value) {
        this.madefortv = value;
    }

    public String getSOURCETYPE() {
        return sourcetype;
    }

    public void setSOURCETYPE(String value) {
        this.sourcetype = value;
    }

    public String getSHOWTYPE() {
        return showtype;
    }

    public void setSHOWTYPE(String value) {
        this.showtype = value;
    }

    public String getHOLIDAY() {
        return holiday;
    }

    public void setHOLIDAY(String value) {
        this.holiday = value;
    }

    public String getSYNEPINUM() {
        return synepinum;
    }

    public void setSYNEPINUM(String value) {
        this.synepinum = value;
    }

    public String getALTSYNEPINUM() {
        return altsynepinum;
    }

    public void setALTSYNEPINUM(String value) {
        this.altsynepinum = value;
    }

    public String getEPITITLE() {
        return epititle;
    }

    public void setEPITITLE(String value) {
        this.epititle = value;
    }

    public String getNETSYNSOURCE() {
        return netsynsource;
    }

    public void setNETSYNSOURCE(String value) {
        this.netsynsource = value;
    }

    public String getNETSYNTYPE() {
        return netsyntype;
    }

    public void setNETSYNTYPE(String value) {
        this.netsyntype = value;
    }

    public String getORGSTUDIO() {
        return orgstudio;
    }

    public void setORGSTUDIO(String value) {
        this.orgstudio = value;
    }

    public XMLGregorianCalendar getGAMEDATE() {
        return gamedate;
    }

    public void setGAMEDATE(XMLGregorianCalendar value) {
        this.gamedate = value;
    }

    public String getGAMETIMEZONE() {
        return gametimezone;
    }

    public void setGAMETIMEZONE(String value) {
        this.gametimezone = value;
    }

    public XMLGregorianCalendar getORGAIRDATE() {
        return orgairdate;
    }

    public void setORGAIRDATE(XMLGregorianCalendar value) {
        this.orgairdate = value;
    }

    public String getUNIQUEID() {
        return uniqueid;
    }

    public void setUNIQUEID(String value) {
        this.uniqueid = value;
    }

    public String getSeason_id() {
        return season_id;
    }

    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public List<UserData> getUSERDATA() {
        if (userdata == null) {
            userdata = new ArrayList<UserData>();
        }
        return this.userdata;
    }

    public List<GenericType> getPROGRAMGENERIC() {
        if (programgeneric == null) {
            programgeneric = new ArrayList<GenericType>();
        }
        return this.programgeneric;
    }

    public TableTypeSGDSCHEDULE getSCHEDULE() {
        return schedule;
    }

    public void setSCHEDULE(TableTypeSGDSCHEDULE value) {
        this.schedule = value;
    }

    // Replaces the whole list. Passing null only means the next getREDUCEDTITLE call creates a
    // fresh empty list.
    public void setReducedtitle(List<String> reducedtitle) {
        this.reducedtitle = reducedtitle;
    }

	public List<String> getPROGRAMIMAGE() {
		if (programimage == null) {
			programimage = new ArrayList<String>();
		}
		return this.programimage;
	}

	/**
	 * This method is for extracting image list from EtvImages objects as well as updating the cast/credit object inside
	 */
    public List<RowTypeSGDMEDIA> configureMedia(EtvImages etvImages) {
    	// Collects media rows from both cast and credits into one list, cast first, in input
    	// order. A null etvImages throws NullPointerException.
    	List<RowTypeSGDMEDIA> images = Lists.newArrayList();
    	
		// A null or empty cast list is skipped, so a program without cast images gets no
		// CAST_NAME_ROLE entries from this call.
		if (etvImages.getEtvCast() != null && !etvImages.getEtvCast().isEmpty()) {
			for (EtvCastImage img : etvImages.getEtvCast()) {
				CASTNAMEROLEType castImage = new CASTNAMEROLEType();
				// The sequence is converted to BigDecimal from whatever getSeq returns.
				castImage.setCASTSEQ(new BigDecimal(img.getSeq()));
				castImage.setCASTROLEDESC(img.getRoleDesc());
				// Each entry's media list must not be null, or the loop throws
				// NullPointerException.
				for (EtvMediaForShort m : img.getMedia()) {
					// The content id is recorded on the cast entry for every media item, including
					// those left out of the returned list below. For example, a cast entry with
					// media ids "a1" and an empty id gets both in CAST_IMAGE, but only "a1" can
					// appear among the returned rows.
					castImage.getCASTIMAGE().add(m.getContentId());
                    RowTypeSGDMEDIA media = new RowTypeSGDMEDIA();
                    // The returned rows have no media type or file id, because configure does not
                    // set them.
                    media.configure(m);
                    if (!isOrphanTaggedImg(media)) { //if only tagged images, have no content ID, dimension, size, duration and image type ID
                        images.add(media);
                    }
				}
				// Appended after its images are filled. Entries are added to any already present,
				// so calling configureMedia twice on the same row duplicates cast and credit
				// entries.
				this.getCASTNAMEROLE().add(castImage);
			}
		}

		// Mirrors the cast branch, but fills CREDITS_NAME_ROLE and CREDIT_IMAGE.
		if (etvImages.getEtvCredits() != null && !etvImages.getEtvCredits().isEmpty()) {
			for (EtvCastImage img : etvImages.getEtvCredits()) {
				CREDITSNAMEROLEType creditsImage = new CREDITSNAMEROLEType();
				creditsImage.setCREDITSSEQ(new BigDecimal(img.getSeq()));
				creditsImage.setCREDITSROLEDESC(img.getRoleDesc());
				for (EtvMediaForShort m : img.getMedia()) {
				    creditsImage.getCREDITIMAGE().add(m.getContentId());
                    RowTypeSGDMEDIA media = new RowTypeSGDMEDIA();
                    media.configure(m);
                    if (!isOrphanTaggedImg(media)) { //if only tagged images, have no content ID, dimension, size, duration and image type ID
                        images.add(media);
                    }
				}
				this.getCREDITSNAMEROLE().add(creditsImage);
			}
		}

    	return images;
    }

    /**
     * Loads the items in PROGRAM_GENERIC storing multilingual metadata fields as XML and returns a list of {@link Element}s corresponding to the
     * found multilingual field entries
     * These items are also removed from the PROGRAM_GENERIC list
     * 
     * @return the list of generic multilingual metadata fields as {@link Element}s
     */
    public List<Element> loadMultilingualFields() {
    	// Matching entries are gathered here and removed only after the loop. Removing them while
    	// iterating the same list would throw ConcurrentModificationException.
    	List<GenericType> fields = Lists.newArrayList();
    	List<Element> elements = Lists.newArrayList();
		for (GenericType genericType : getPROGRAMGENERIC()) {
    		String asset = genericType.getAsset();
    		// Only non-null assets that start with the prefix count. Other generic entries are
    		// left in place and stay in the export.
    		if (asset != null && asset.startsWith(PROGRAM_NEW_ELEMENT_PREFIX)) {
    			fields.add(genericType);
    			// For "PROGRAM_NEW_ELEMENT:TITLE" the tag becomes "TITLE". An asset that starts
    			// with the prefix but lacks the following colon keeps its full text as the tag
    			// name.
    			String tag = asset.replaceFirst("^" + PROGRAM_NEW_ELEMENT_PREFIX + ":", "");
    			Element el = DocumentHelper.createElement(tag);
    			// The entry's name holds the language code and its value becomes the element text,
    			// the reverse of addMultilingualField.
    			el.addAttribute("lang", genericType.getName());
    			el.setText(genericType.getValue());
    			elements.add(el);
    		}
    	}

		// Once taken out, the fields are no longer written as PROGRAM_GENERIC. A second call then
		// finds nothing and returns an empty list unless entries are added again.
		getPROGRAMGENERIC().removeAll(fields);
		
    	return elements;
    }
    
    /**
     * Adds a new multilingual entry to the PROGRAM_GENERIC list.
     * 
     * @param tagName the metadata field name
     * @param langAttribute the attribute language code for this metadata field
     * @param value the metadata field value on the language specified
     */
    public void addMultilingualField(String tagName, String langAttribute, String value) {
    	GenericType newField = new GenericType();
    	// For tagName "TITLE" and langAttribute "fr" this stores asset
    	// "PROGRAM_NEW_ELEMENT:TITLE", name "fr" and the given value. That is the shape
    	// loadMultilingualFields later recognises.
    	newField.setAsset(String.format(PROGRAM_NEW_ELEMENT_ASSET_FORMAT, PROGRAM_NEW_ELEMENT_PREFIX, tagName));
    	newField.setName(langAttribute);
    	newField.setValue(value);
    	
    	// No duplicate check: adding the same tag and language twice leaves two entries.
    	getPROGRAMGENERIC().add(newField);
    }
    
    /**
     * Adds a list of {@link Element}s as a multilingual PROGRAM_GENERIC fields.
     * 
     * @param multilingualFields the list of new multilingual fields as {@link Element}s
     */
    public void addMultilingualFields(List<Element> multilingualFields) {
    	// Each element's name, lang attribute and text become one generic entry, in list order. A
    	// null list throws NullPointerException.
    	for (Element el : multilingualFields) {
			addMultilingualField(el.getName(), el.attributeValue(PROGRAM_MULTILINGUAL_ATTRIBUTE_NAME), el.getText());
    	}
    }

	/**
	* Checks and says whether the media object is an orphan tag on the image tag
	*/
    private boolean isOrphanTaggedImg(RowTypeSGDMEDIA media) {
		// A missing or empty content id always marks the media as orphaned, whatever else it
		// carries.
		if (Strings.isNullOrEmpty(media.getContentId())) {
			return true;
		}
		// With no width, height or size, the media is kept only if it has a duration or a
		// non-empty image type id. For example, content id "c1" with only image type "2" is kept,
		// while "c1" with every other field null is dropped.
		if (media.getFileWidth() == null && media.getFileHeight() == null && media.getFileSize() == null) {
			if (media.getDuration() != null) {
				return false;
			}
			if (!Strings.isNullOrEmpty(media.getImageTypeId())) {
				return false;
			}
			return true;
		}
		// Any one of width, height or size being present is enough to keep the media.
		return false;
	}
}
