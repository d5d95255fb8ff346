/*
 * Maps a row of SCHEDULE_EVENT_ID, keyed by a string PROGRAM_ID and carrying an identifier type,
 * with a lazily loaded one-to-one link to a Schedule through that same column.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "SCHEDULE_EVENT_ID")
public class ScheduleEventId extends BaseEntity {
   private static final long serialVersionUID = -1199777449931046374L;
   @Id
   @Column(name = "PROGRAM_ID", length = 100)
   private String programId;
   @Column(name = "IDENTIFIER_TYPE", length = 200)
   private String identifierType;
   /**
    * The join reuses the primary key column and is neither insertable nor updatable. Only
    * programId therefore writes PROGRAM_ID, and calling setSchedule changes nothing that is
    * stored.
    */
   @OneToOne(fetch=FetchType.LAZY)
   @JoinColumn(name = "PROGRAM_ID", insertable = false, updatable = false)
   private Schedule schedule;

   public String getProgramId() {
      return programId;
   }

   public void setProgramId(String programId) {
      this.programId = programId;
   }

   public String getIdentifierType() {
      return identifierType;
   }

   public void setIdentifierType(String identifierType) {
      this.identifierType = identifierType;
   }

   public Schedule getSchedule() {
      return schedule;
   }

   public void setSchedule(Schedule schedule) {
      this.schedule = schedule;
   }
}
