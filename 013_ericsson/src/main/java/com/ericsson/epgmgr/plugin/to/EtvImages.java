package com.ericsson.epgmgr.plugin.to;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one programme's cast and credits, as handed to the ETV export.
 */
public class EtvImages {

	private List<EtvCastImage> etvCast = new ArrayList<EtvCastImage>();

	private List<EtvCastImage> etvCredits = new ArrayList<EtvCastImage>();

	public List<EtvCastImage> getEtvCast() {
		return etvCast;
	}

	public void setEtvCast(List<EtvCastImage> etvCast) {
		this.etvCast = etvCast;
	}

	public List<EtvCastImage> getEtvCredits() {
		return etvCredits;
	}

	public void setEtvCredits(List<EtvCastImage> etvCredits) {
		this.etvCredits = etvCredits;
	}
}
