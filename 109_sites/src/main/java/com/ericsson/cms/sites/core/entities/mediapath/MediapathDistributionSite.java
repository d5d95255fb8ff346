package com.ericsson.cms.sites.core.entities.mediapath;

import com.ericsson.cms.sites.core.entities.DistributionSite;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A distribution site that is specific to the media path deployment environment.
 */
@XmlRootElement(name = "mediapathDistributionSite")
public class MediapathDistributionSite extends DistributionSite implements
        Serializable {

    /** Serial Version UID. */
    private static final long serialVersionUID = -2617590991209386244L;

    /** Set of Multiple System Operators related to this Distribution Site. */
    private Set<MSO> msos;

    /**
     * Gets the MSOs attached to this Distribution Site.
     * 
     * @return MSOs attached to this Distribution Site.
     */
    @XmlTransient
    public Set<MSO> getMsos() {

        // Excluded from XML output, and may be null when never set.
        return msos;
    }

    public void setMsos(Set<MSO> msos) {
        // The given set is kept as is, so the caller's later changes show through here.
        this.msos = msos;
    }

}
