package com.sysavio.marvin.udt;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is a child class of {@link TreRuleSet} that serves as a marker class for
 * containing data specific to a particular MSO.
 *
 */
@XmlRootElement(name="msoOverrideRuleSet")
@XmlType(propOrder="msos")
public class TreMsoOverrrideRuleSet extends TreRuleSet {

    private static final long serialVersionUID = 1L;

    /**
     * MSOs this override rule set applies to; null when none have been set.
     */
    private Set<MSO> msos;

    public void setMsos(final Set<MSO> msos)
    {
        this.msos = msos;
    }

    @XmlElementWrapper(name="msos", nillable=true)
    @XmlElement(name="mso", nillable=true)
    public Set<MSO> getMsos()
    {
        return msos;
    }
}
