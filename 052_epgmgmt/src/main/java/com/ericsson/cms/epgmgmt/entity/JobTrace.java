/*
 * JPA entity for JOB_TRACE, one row per job id. Each row records the node address and port that
 * started the job, when it started, and whether it finished. The named queries find the unfinished
 * traces of one node (newest first) or of all nodes, bulk-delete traces started before a cutoff,
 * and read the finished flag of one job. The job relation reuses the JOB_ID column of the id
 * read-only, so a trace is linked to its job by setting jobId.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The trace of a job run on a cluster node (the node's address and port, when it started, whether
 * it finished), kept by JobTraceManager so that the jobs of a lost node can be found again.
 */
@Entity
@Table(name = "JOB_TRACE")
@NamedQueries({
    // The query returns every unfinished trace of the node; it does not limit the count, and the
    // first result is the one with the latest start.
    @NamedQuery(name = "JobTrace.findLastUnfinishedForServer", query = "SELECT t FROM JobTrace t WHERE t.nodeAddress = :ip AND t.nodePort = :port AND t.finished = false ORDER BY t.startTime DESC"),
    @NamedQuery(name = "JobTrace.findUnfinishedJobs", query = "SELECT t FROM JobTrace t WHERE t.finished = false"),
    @NamedQuery(name = "JobTrace.removeExpiredJobs", query = "DELETE FROM JobTrace t WHERE t.startTime < :START_TIME"),
    @NamedQuery(name = "JobTrace.isJobFinished", query = "SELECT t.finished FROM JobTrace t WHERE t.jobId = :jobId") })
public class JobTrace {

    @Id
    @Column(name = "JOB_ID")
    private String jobId;

    // Since the join column is neither insertable nor updatable, JOB_ID is written only from
    // jobId, and job is only loaded from it; there is no setter for job.
    @OneToOne
    @JoinColumn(name = "JOB_ID", insertable = false, updatable = false)
    private JobEntity job;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "START_TIME")
    private Date startTime;

    @Column(name = "NODE_ADDRESS")
    private String nodeAddress;

    @Column(name = "NODE_PORT")
    private int nodePort;

    // A primitive that defaults to false, so a new trace counts as unfinished and shows up in both
    // unfinished queries until setFinished(true) is stored.
    @Column(name = "FINISHED")
    private boolean finished;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public JobEntity getJob() {
        return job;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public void setNodeAddress(String nodeAddress) {
        this.nodeAddress = nodeAddress;
    }

    public int getNodePort() {
        return nodePort;
    }

    public void setNodePort(int nodePort) {
        this.nodePort = nodePort;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
