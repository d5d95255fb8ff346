package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;

/**
 * This class wraps the program guides found by a search together with the total count
 */
public class ProgramGuideSearchResult implements Result {

    /**
     * Starts as a new UiProgramGuideResult so getProgramGuides is non-null until setProgramGuides
     * replaces it.
     */
    private UiProgramGuideResult programGuide = new UiProgramGuideResult();
    /**
     * Stored independently of programGuide; nothing here keeps the two consistent.
     */
    private int totalCount;

    /**
     * noarg constructor for Serializable. Do not delete.
     */
    public ProgramGuideSearchResult() {}

    public ProgramGuideSearchResult(int totalCount) {
        this.totalCount = totalCount;
    }

    public UiProgramGuideResult getProgramGuides() {
        return programGuide;
    }

    public ProgramGuideSearchResult setProgramGuides(UiProgramGuideResult programGuides) {
        this.programGuide = programGuides;
        return this;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ProgramGuideSearchResult setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        return this;
    }
}
