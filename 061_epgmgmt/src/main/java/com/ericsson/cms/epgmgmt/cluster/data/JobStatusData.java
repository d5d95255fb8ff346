/*
 * Holds a snapshot of one job's progress that can be shared through the cluster's job-data map,
 * including the member that published it. It implements Hazelcast's DataSerializable with a
 * hand-written format, so readData must consume fields in exactly the order writeData emits them.
 * Each nullable field is preceded by a boolean presence flag. Enums travel by constant name.
 */
package com.ericsson.cms.epgmgmt.cluster.data;

import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.hazelcast.core.Member;
import com.hazelcast.impl.MemberImpl;
import com.hazelcast.nio.DataSerializable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class JobStatusData implements DataSerializable {
  private static final long serialVersionUID = -7247756824120590395L;

  private long jobId;
  private long taskId;
  private JobStatusEnum jobStatus;
  private int jobProgress;

  private String stepName;
  private int stepProgress;

  private Date triggerTime;
  private TaskTriggerTypeEnum triggerType;
  
  private Member member;  //发布位置

  /**
   * A no-argument constructor is needed so the object can be created before readData fills it.
   */
  public JobStatusData() {

  }

  /**
   * The step fields stay null and 0 when the job has no current step. The trigger time comes from
   * the job context and is null when "trigger.time" is absent.
   */
  public JobStatusData(Job job, Member member) {
    
    this.jobId = job.getId();
    this.taskId = job.getTask().getId();
    this.jobStatus = job.getJobEntity().getStatus();
    this.jobProgress = job.getProgress();

    if (job.getCurrentStep() != null) {
      this.stepName = job.getCurrentStep().getStepName();
      this.stepProgress = job.getCurrentStep().getProgresss();
    }

    this.triggerTime = (Date) job.getContext().get("trigger.time");
    this.triggerType = job.getTask().getTriggerType();
    this.member = member;
  }

  public long getJobId() {
    return jobId;
  }

  public JobStatusData setJobId(long jobId) {
    this.jobId = jobId;
    return this;
  }

  public long getTaskId() {
    return taskId;
  }

  public JobStatusData setTaskId(long taskId) {
    this.taskId = taskId;
    return this;
  }

  public JobStatusEnum getJobStatus() {
    return jobStatus;
  }

  public JobStatusData setJobStatus(JobStatusEnum jobStatus) {
    this.jobStatus = jobStatus;
    return this;
  }

  public int getJobProgress() {
    return jobProgress;
  }

  public JobStatusData setJobProgress(int jobProgress) {
    this.jobProgress = jobProgress;
    return this;
  }

  public String getStepName() {
    return stepName;
  }

  public JobStatusData setStepName(String stepName) {
    this.stepName = stepName;
    return this;
  }

  public int getStepProgress() {
    return stepProgress;
  }

  public JobStatusData setStepProgress(int stepProgress) {
    this.stepProgress = stepProgress;
    return this;
  }

  public Date getTriggerTime() {
    return triggerTime;
  }

  public JobStatusData setTriggerTime(Date triggerTime) {
    this.triggerTime = triggerTime;
    return this;
  }

  public TaskTriggerTypeEnum getTriggerType() {
    return triggerType;
  }

  /**
   * Unlike the other setters, this one returns void, so it cannot be chained.
   */
  public void setTriggerType(TaskTriggerTypeEnum triggerType) {
    this.triggerType = triggerType;
  }

  @Override
  public void readData(DataInput in) throws IOException {
    jobId = in.readLong();
    taskId = in.readLong();

    // valueOf throws IllegalArgumentException if the written name no longer exists in the enum.
    if (in.readBoolean()) {
      jobStatus = JobStatusEnum.valueOf(in.readUTF());
    }

    jobProgress = in.readInt();

    if (in.readBoolean()) {
      stepName = in.readUTF();
    }

    stepProgress = in.readInt();

    if (in.readBoolean()) {
      triggerTime = new Date(in.readLong());
    }

    if (in.readBoolean()) {
      triggerType = TaskTriggerTypeEnum.valueOf(in.readUTF());
    }
    //member
    if(in.readBoolean()){
      member=new MemberImpl();
      member.readData(in);
    }

  }

  @Override
  public void writeData(DataOutput out) throws IOException {
    out.writeLong(jobId);
    out.writeLong(taskId);

    out.writeBoolean(jobStatus != null);
    if (jobStatus != null) {
      out.writeUTF(jobStatus.name());
    }

    out.writeInt(jobProgress);

    out.writeBoolean(stepName != null);
    if (stepName != null) {
      out.writeUTF(stepName);
    }

    out.writeInt(stepProgress);

    out.writeBoolean(triggerTime != null);
    if (triggerTime != null) {
      out.writeLong(triggerTime.getTime());
    }

    out.writeBoolean(triggerType != null);
    if (triggerType != null) {
      out.writeUTF(triggerType.name());
    }
    
    //member
    out.writeBoolean(member!=null);
    if(member!=null){
      member.writeData(out);
    }

  }

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

}
