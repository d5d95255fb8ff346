/*
 * JPA entity for PROGRAM_GENERIC rows, each holding one text value of up to 2000 characters under
 * its own embedded ProgramGenericPK key and linked to its owning Program. This side owns the
 * association that Program maps through its programGenerics list, joined on PROVIDER_ID and
 * PROGRAM_ID.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The persistent class for the PROGRAM_GENERIC database table.
 * 
 */
@Entity
@Table(name = "PROGRAM_GENERIC")
public class ProgramGeneric extends BaseEntity {



    private static final long serialVersionUID = 4971714788457018982L;
    
    @EmbeddedId
    private ProgramGenericPK programGenericId;
    
    @Column(name = "VALUE", length = 2000)
    private String value;

    // bi-directional many-to-one association to Program
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumns(value = { 
            @JoinColumn(name = "PROVIDER_ID", referencedColumnName = "PROVIDER_ID", 
                    insertable = false, updatable = false),
            @JoinColumn(name = "PROGRAM_ID", referencedColumnName = "PROGRAM_ID",
                    insertable = false, updatable = false) })
    private Program program;

    public ProgramGenericPK getProgramGenericId() {
        return programGenericId;
    }

    public void setProgramGenericId(ProgramGenericPK programGenericId) {
        this.programGenericId = programGenericId;
    }
    
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    /**
     * The owning Program is fetched eagerly together with this row, so reading it needs no open
     * session after loading.
     */
    public Program getProgram() {
        return program;
    }

    
    /**
     * The join columns are marked non-insertable and non-updatable, so assigning a Program here
     * never writes PROVIDER_ID or PROGRAM_ID, and the Program's own list is left unchanged by this
     * call.
     */
    public void setProgram(Program program) {
        this.program = program;
    }

   
}
