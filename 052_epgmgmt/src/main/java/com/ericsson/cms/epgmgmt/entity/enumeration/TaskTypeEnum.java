/*
 * Tells ingest tasks from export tasks and links each to its partner type text.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum TaskTypeEnum {
    INGEST("Ingest"), EXPORT("Export");

    private String name;

    private TaskTypeEnum(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Returns the display texts of PartnerTypeEnum, so PartnerTypeEnum.fromValue accepts the
     * result: INGEST gives EPG Provider and EXPORT gives EPG Receiver.
     */
    public String getPartnerType() {
        // TODO the partner type enum string key should be used directly
        return (this == INGEST) ? "EPG Provider" : "EPG Receiver";
    }

    public static TaskTypeEnum fromValue(String name) {
        for (TaskTypeEnum type : TaskTypeEnum.values()) {

            // Ignores case, so ingest and INGEST both give INGEST; null matches nothing and throws
            // IllegalArgumentException.
            if (type.toString().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknow enumeration value [" + name + "]");
    }

    /**
     * A null task type is neither ingest nor export.
     */
    public static boolean isIngest(TaskTypeEnum taskType) {
        return taskType == TaskTypeEnum.INGEST;
    }

    public boolean isIngest() {
        return TaskTypeEnum.isIngest(this);
    }

    public static boolean isExport(TaskTypeEnum taskType) {
        return taskType == TaskTypeEnum.EXPORT;
    }

    public boolean isExport() {
        return TaskTypeEnum.isExport(this);
    }
}
