/*
 * JPA entity for the ME_CONFLICT table: each row holds the conflict data for one entity within one
 * task of one partner, keyed by the composite MeConflictPK. The named queries always scope by
 * partner and task, then filter on the resolved flag or a list of entity ids. Equality and hashing
 * cover the key, the data and the flag.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name = "ME_CONFLICT")
@NamedQueries({
        // The providerId parameter is matched against meConflictId.partnerId in every query. The
        // DELETE and UPDATE queries are JPQL bulk operations that act on the database directly, so
        // MeConflict objects already loaded keep their old values until they are reloaded.
        @NamedQuery(name = "MeConflict.deleteConflictedEntriesByTask", query = "DELETE FROM MeConflict t WHERE t.meConflictId.partnerId=:providerId and t.meConflictId.taskId=:taskId"),
        @NamedQuery(name = "MeConflict.getConflictedEntriesByTask", query = "SELECT t FROM MeConflict t WHERE t.meConflictId.partnerId=:providerId and t.meConflictId.taskId=:taskId"),
        @NamedQuery(name = "MeConflict.getConflictedEntriesByTaskAndEntriesId", query = "SELECT t FROM MeConflict t WHERE t.meConflictId.partnerId=:providerId and t.meConflictId.taskId=:taskId and t.meConflictId.entityId in (:entryIds)"),

        @NamedQuery(name = "MeConflict.hasUnFixedConflictedEntry", query = "select count(*) from MeConflict t where t.meConflictId.partnerId=:providerId and t.meConflictId.taskId=:taskId "
                + "and t.resolved=0"),
        @NamedQuery(name = "MeConflict.getUnFixedConflictedEntry", query = "select t from MeConflict t where t.meConflictId.partnerId=:providerId and t.meConflictId.taskId=:taskId "
                + "and t.resolved=0"),
        @NamedQuery(name = "MeConflict.fixConflictedEntry", query = "update MeConflict t set t.conflictData = :conflictData, t.resolved = 1 where t.meConflictId.partnerId=:providerId and t.meConflictId.taskId=:taskId "
                + "and t.meConflictId.entityId = :entryId"),
        @NamedQuery(name = "MeConflict.hasFixedConflictedEntry", query = "select count(*) from MeConflict me where me.meConflictId.partnerId=:providerId and me.meConflictId.taskId=:taskId "
                + "and me.resolved=1 and me.meConflictId.entityId in (:entryIds)"),
        @NamedQuery(name = "MeConflict.countUnFixedConflictedEntry", query = "select count(*) from MeConflict t where t.meConflictId.partnerId=:providerId and t.meConflictId.taskId=:taskId "
                + "and t.resolved=0") })
public class MeConflict implements Serializable {
    
    
    // The key has no generated-value annotation, so setMeConflictId must be called before
    // persisting. Its partnerId, taskId and entityId parts are what the queries filter on.
    @Id
    private MeConflictPK meConflictId;

    @Column(name = "CONFLICT_DATA")
    private String conflictData;

    /**
     * 0: un_resolved
     * 1: resolved
     */
    @Column(name = "IS_RESOLVED")
    private int resolved;

    public String getConflictData() {
        return conflictData;
    }

    public void setConflictData(String conflictData) {
        this.conflictData = conflictData;
    }

    public int getResolved() {
        return resolved;
    }

    // No range check here, but the queries match only 0 or 1, so any other value is counted by
    // neither the unfixed nor the fixed queries.
    public void setResolved(int resolved) {
        this.resolved = resolved;
    }

    public MeConflictPK getMeConflictId() {
        return meConflictId;
    }

    public void setMeConflictId(MeConflictPK meConflictId) {
        this.meConflictId = meConflictId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass comparison means an instance of a subclass never equals a plain MeConflict.
        if (o == null || getClass() != o.getClass())
            return false;
        MeConflict that = (MeConflict) o;
        return new EqualsBuilder()
                .append(resolved, that.resolved)
                .append(meConflictId, that.meConflictId)
                .append(conflictData, that.conflictData)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Seed 17 and multiplier 37 must be odd for HashCodeBuilder. The same three fields as
        // equals keep the contract, so changing the data or flag changes the hash while the object
        // sits in a hash collection.
        return new HashCodeBuilder(17, 37)
                .append(meConflictId)
                .append(conflictData)
                .append(resolved)
                .toHashCode();
    }
}
