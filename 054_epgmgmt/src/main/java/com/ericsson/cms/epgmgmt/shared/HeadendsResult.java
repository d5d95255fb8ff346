package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiHeadend;

import java.util.ArrayList;
import java.util.List;

public class HeadendsResult implements Result {
	
	/**
	 * Starts as an empty list, but both the constructor and setHeadends replace it with the given
	 * reference, which may be null.
	 */
	private List<UiHeadend> headends = new ArrayList<UiHeadend>();
    
    /**
     * noarg constructor for Serializable. Do not delete.
     */
    public HeadendsResult(){}

    /**
     * Constructs a HeadendsResult
     * @param headends The list of headends in the response
     */
    public HeadendsResult(List<UiHeadend> headends) { 
        this.headends = headends;
    }
    
	public List<UiHeadend> getHeadends() {
		return headends;
	}
	
	public void setHeadends(List<UiHeadend> headends) {
		this.headends = headends;
	}

}
