package com.ericsson.cms.epgmgmt.shared;

/**
 * Get all the editable data in the program guide table
 */
public class GetAllEditablePgFieldsAction implements Action<ObjectResult>
{
}
