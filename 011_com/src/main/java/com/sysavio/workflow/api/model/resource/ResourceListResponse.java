/*
 * Fixes the item type to Resource so Jackson reads each item as a Resource.
 */
package com.sysavio.workflow.api.model.resource;

import com.sysavio.workflow.api.model.ListResponse;

public class ResourceListResponse extends ListResponse<Resource> {
}
