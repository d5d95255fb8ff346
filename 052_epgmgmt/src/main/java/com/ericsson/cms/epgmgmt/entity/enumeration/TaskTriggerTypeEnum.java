/*
 * Lists the ways a task is started, by frequency, by schedule or on demand, each with display
 * text.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum TaskTriggerTypeEnum {
    FREQUENCY("Frequency"), SCHEDULE("Schedule"), MANUAL("On demand");

    private String name;

    private TaskTriggerTypeEnum(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static TaskTriggerTypeEnum fromValue(String name) {
        for (TaskTriggerTypeEnum type : TaskTriggerTypeEnum.values()) {

            // Case-sensitive match on display text: On demand gives MANUAL, while MANUAL or null
            // throws IllegalArgumentException.
            if (type.toString().equals(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknow enumeration value [" + name + "]");
    }

}
