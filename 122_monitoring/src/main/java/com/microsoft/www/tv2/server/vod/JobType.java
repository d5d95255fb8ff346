package com.microsoft.www.tv2.server.vod;

/**
 * The kind of a MediaRoom branch (cluster) job (the values the sites monitoring plug-ins use).
 */
public final class JobType extends CodeValue {

    private static final long serialVersionUID = 1L;

    public static final JobType Copy = new JobType("Copy");
    public static final JobType Delete = new JobType("Delete");

    private JobType(String value) {
        super(value);
    }

    public static class Factory {
        public static JobType fromValue(String value) {
            return CodeValue.fromValue(JobType.class, value);
        }
    }
}
