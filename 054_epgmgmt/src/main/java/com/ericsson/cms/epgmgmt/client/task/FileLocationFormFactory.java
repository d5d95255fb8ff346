/*
 * Chooses the endpoint form for a task's endpoint category and builds it from the task model and
 * that category. The class keeps no state and is used only through its static method.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.google.gwt.user.client.ui.Composite;

public class FileLocationFormFactory extends Composite
{
	public static EndpointForm getFileLocationForm(UITask model, EndpointCategory type)
	{
		EndpointForm fileLocationForm;
		switch (type)
		{
		case Ingest:
		{
			fileLocationForm = new IngestionFileLocationForm(model, type);
			break;
		}
		case Export:
		{
			fileLocationForm = new ExportFileLocationForm(model, type);
			break;
		}
		case Backup:
		{
			fileLocationForm = new BackupFileLocationForm(model, type);
			break;
		}
		// Any other category falls back to the ingestion form.
		default:
		{
			fileLocationForm = new IngestionFileLocationForm(model, type);
			break;
		}
		}

		return fileLocationForm;
	}
}
