/*
 * Binds an s element describing one scheduled airing. Start time, duration, program id and channel
 * id come from attributes s, d, p and c, and repeated f and k child elements fill the flag and
 * value reference lists. All four attributes stay raw strings, so parsing times or durations is
 * left to callers. Both lists start empty, and the getters return them directly rather than
 * copies.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import com.ericsson.cms.epgmgmt.glf.entity.schedule.GlfScheduleFlagReference;
import com.ericsson.cms.epgmgmt.glf.entity.schedule.GlfScheduleValueReference;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "s")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfSchedule {

    @XmlAttribute(name = "s")
    private String startTime;

    /**
     * Duration is stored exactly as written in the d attribute; its unit and format are not
     * checked here.
     */
    @XmlAttribute(name = "d")
    private String duration;

    @XmlAttribute(name = "p")
    private String programId;

    @XmlAttribute(name = "c")
    private String channelId;

    @XmlElement(name = "f")
    private List<GlfScheduleFlagReference> scheduleFlags = Lists.newArrayList();

    @XmlElement(name = "k")
    private List<GlfScheduleValueReference> scheduleValues = Lists.newArrayList();

    /**
     * JAXB needs a no-argument constructor to create instances while unmarshalling, so keep this
     * one if other constructors are added.
     */
    public GlfSchedule() {
    }


    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<GlfScheduleFlagReference> getScheduleFlags() {
        return scheduleFlags;
    }

    public void setScheduleFlags(List<GlfScheduleFlagReference> scheduleFlags) {
        this.scheduleFlags = scheduleFlags;
    }

    public List<GlfScheduleValueReference> getScheduleValues() {
        return scheduleValues;
    }

    public void setScheduleValues(List<GlfScheduleValueReference> scheduleValues) {
        this.scheduleValues = scheduleValues;
    }

    @Override
    public String toString() {

        // Lists are printed through List.toString, which calls toString on each reference, so long
        // schedules produce long log lines.
        return "GlfSchedule [startTime=" + startTime + ", duration=" + duration + ", programId=" + programId
                + ", channelId=" + channelId + ", scheduleFlags=" + scheduleFlags + ", scheduleValues=" + scheduleValues
                + "]";
    }
}
