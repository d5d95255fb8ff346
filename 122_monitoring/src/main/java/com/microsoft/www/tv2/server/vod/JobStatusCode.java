package com.microsoft.www.tv2.server.vod;

/**
 * The status of a MediaRoom branch (cluster) job (the values the sites monitoring plug-ins use).
 */
public final class JobStatusCode extends CodeValue {

    private static final long serialVersionUID = 1L;

    public static final JobStatusCode Any = new JobStatusCode("Any");
    public static final JobStatusCode Failed = new JobStatusCode("Failed");
    public static final JobStatusCode Succeeded = new JobStatusCode("Succeeded");

    private JobStatusCode(String value) {
        super(value);
    }

    public static class Factory {
        public static JobStatusCode fromValue(String value) {
            return CodeValue.fromValue(JobStatusCode.class, value);
        }
    }
}
