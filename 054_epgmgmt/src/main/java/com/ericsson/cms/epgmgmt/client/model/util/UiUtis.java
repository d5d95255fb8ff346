package com.ericsson.cms.epgmgmt.client.model.util;

import com.ericsson.cms.epgmgmt.client.model.UIPluginMgmtResult.TaskVO;

import java.util.List;

/**
 * Texts of the screens built from server data.
 */
public final class UiUtis {

    private UiUtis() {
    }

    /** The message followed by the tasks (partner: task), one per line. */
    public static String buildMessage(String message, List<TaskVO> tasks) {
        StringBuilder sb = new StringBuilder(message == null ? "" : message);
        if (tasks != null) {
            for (TaskVO task : tasks) {
                sb.append("<br/>").append(task.getPartnerName()).append(": ").append(task.getName());
            }
        }
        return sb.toString();
    }
}
