/*
 * Fixes the item type to Process so Jackson reads each item as a Process.
 */
package com.sysavio.workflow.api.model.process;

import com.sysavio.workflow.api.model.ListResponse;

public class ProcessListResponse extends ListResponse<Process> {
}
