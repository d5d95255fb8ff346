/*
 * Holds the outcome of a plugin management operation as one int code plus two task lists. Each
 * setX method overwrites that single code, so only the last call counts, and the matching
 * predicate compares against it. TaskVO rows describe tasks by partner name, task name and a
 * running flag.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UIPluginMgmtResult implements IsSerializable {

    /**
     * Defaults to 0, which is SUCC, so a fresh result is successful until a setter changes it.
     */
    private int result;

    /**
     * Both lists start empty, and the setters replace them with the caller's reference, which may
     * be null.
     */
    private List<TaskVO> tasks = new ArrayList<TaskVO>();

    private List<TaskVO> runningTasks = new ArrayList<TaskVO>();

    public static final int SUCC = 0;

    public static final int CONFIRM = 1;

    public static final int HAS_RUNNING_JOB = 2;

    public static final int OTHER_VERSION_ACTIVE = 3;// cannot active other version while another version
                                                     // activated

    public static final int SAME_VERSION_EXISTS = 4; /* can't upload same with exist version's name. */

    public static final int NO_CONFIRM = 5; /* can't active. */

    public static final String STATUS_RUNNING = "RUNNING";

    public static final String STATUS_IDEL = "IDEL";

    public UIPluginMgmtResult() {

    }

    /**
     * @param result
     */
    public UIPluginMgmtResult(int result) {
        this.result = result;
    }

    /**
     * @return the result
     */
    public int getResult() {
        return result;
    }

    /**
     * @return the tasks
     */
    public List<TaskVO> getTasks() {
        return tasks;
    }

    /**
     * @param tasks
     *            the tasks to set
     */
    public void setTasks(List<TaskVO> tasks) {
        this.tasks = tasks;
    }

    /**
     * For example, setConfirm() followed by setHasRunningJob() leaves result 2, so needConfirm()
     * is false and hasRunningJob() is true.
     */
    public void setSuccess() {
        this.result = SUCC;
    }

    public boolean isSuccess() {
        return this.result == SUCC;
    }

    public void setConfirm() {
        this.result = CONFIRM;
    }

    public boolean needConfirm() {
        return this.result == CONFIRM;
    }

    public void setHasRunningJob() {
        this.result = HAS_RUNNING_JOB;
    }

    public boolean hasRunningJob() {
        return this.result == HAS_RUNNING_JOB;
    }

    /**
     * OTHER_VERSION_ACTIVE and SAME_VERSION_EXISTS are set here and tested by
     * hasOtherVersionActive and isSameVersionExists further down.
     */
    public void setOtherVersionActive() {
        this.result = OTHER_VERSION_ACTIVE;
    }

    public void setSameVersionExists() {
        this.result = SAME_VERSION_EXISTS;
    }

    public boolean isSameVersionExists() {
        return this.result == SAME_VERSION_EXISTS;
    }

    public boolean hasOtherVersionActive() {
        return this.result == OTHER_VERSION_ACTIVE;
    }

    public List<TaskVO> getRunningTasks() {
        return runningTasks;
    }

    public void setRunningTasks(List<TaskVO> runningTasks) {
        this.runningTasks = runningTasks;
    }

    /**
     * A read-only row whose fields are set only by the three-argument constructor. The no-argument
     * one, which IsSerializable types need for GWT RPC, leaves nulls and false.
     */
    public static class TaskVO implements IsSerializable {

        private String partnerName;

        private String name;
        private boolean isRunning;

        public TaskVO(String partnerName, String name, boolean isRunning) {
            this.partnerName = partnerName;
            this.name = name;
            this.isRunning = isRunning;
        }

        public TaskVO() {
            super();
        }

        /**
         * @return the partnerName
         */
        public String getPartnerName() {
            return partnerName;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @return the isRunning
         */
        public boolean isRunning() {
            return isRunning;
        }
    }
}
