package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata.AbstractUpdateAssetMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

public abstract class ExtendedAbstractUpdateAssetMessageDispatcher extends AbstractUpdateAssetMessageDispatcher {
    private static final String COMPONENT_NAME = "WatchPoint";
    private static final String ENTITY_NAME = "Workflow";

    protected static final int DEFAULT_MAXIMUM_MESSAGE_LENGTH = 2048;

    /**
     * Retrieves the title with data required for an update.
     * 
     * @param titleId
     *            The database id of the title.
     * @return The title matching the given title id.
     * @throws CMAdditionalException
     *             If the title was not found or has been deleted.
     */

    protected Title getTitleForUpdate(long titleId) {
        Title title = null;
        try {
            // Lookup failures are rethrown as the same "does not exist" error as a null result, so
            // callers see one error type.
            title = EjbServicesProvider.getTitleManager().getForUpdate(titleId);
        } catch (RuntimeException e) {
            throw new CMAdditionalException("The title[" + titleId + "] does not exist.", e);
        }
        if (title == null) {
            throw new CMAdditionalException("The title[" + titleId + "] does not exist.");
        }
        // An inactive title counts as deleted and is refused for update.
        if (!title.getIsActive()) {
            throw new CMAdditionalException("The title[" + title.getId() + "] has been deleted.");
        }
        return title;
    }

    /**
     * Create an action source based on data available in the given message.
     * Uses the message origin, and the message key.
     * 
     * @param message
     *            The message to retrieve the identifier from.
     * @return The action source.
     */
    protected ITitleActionSource getActionSource(WorkflowMessage message) {

        IMessageKey origin = message.getOrigin();

        // A missing or blank origin fails here, since the source id needs the process id.
        String processId = origin != null ? origin.toString() : null;
        if (processId == null || processId.trim().length() == 0) {
            throw new CMAdditionalException("Failed to get the workflow process ID from the WPCL message.");
        }

        // The source id is "<processId>|<messageKey>", e.g. "123|456".
        String sourceId = processId + "|" + message.getKey().toString();
        return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
    }

    /**
     * Gets the field value for a specific field or group field with the given
     * xPath. For single value field, it gets the field value. For group field
     * or multiple value field, this method only returns the first field. If any
     * attribute of the non-terminal field is not equal to 1, or that field is
     * not found, this operation returns the empty string.
     * 
     * @param asset
     *            The asset that contains the field.
     * @param fieldXPath
     *            The field xPath of the field or group field.
     * @return The field value or empty string if attribute of the non-terminal
     *         field index is not equal to 1, or the field is not found.
     */
    protected String getFieldValue(Asset asset, String fieldXPath) {
        Field field = getFirstField(asset, fieldXPath);
        String value = field != null ? field.getValue() : null;
        // Never returns null: a missing field or a null value both give "".
        return value != null ? value : "";
    }

    /**
     * Gets the first field for a specific xPath. For a single value field, it
     * returns the field. However, for group field or multiple value field, this
     * method gets the first field whose indices are all 1, or null.
     */

    protected Field getFirstField(Asset asset, String fieldXPath) {

        // Returns the first match in the asset's field order; the xPath must match exactly, case
        // included.
        for (Field f : asset.getFields()) {
            if (fieldXPath.equals(f.getTtvXPath()) && isFirstField(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Indicates if the field is the first non-group field.
     * 
     * @return true if every non-null index of the field is 1, otherwise false.
     * 
     */

    private boolean isFirstField(Field field) {

        // Null indices are skipped, so a field with no indices, or only null ones, counts as
        // first.
        List<Integer> i = field.getIndices();
        Integer one = 1;
        for (Integer j : i) {
            if (j != null) {
                if (!j.equals(one)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Get a parameter name formed by concatenating the prefix with the index
     * converted to a string.
     * 
     * @param parameterNamePrefix
     *            - the prefix identifying the name of the parameter
     * @param index
     *            - the index appended to the prefix to form the parameter name.
     * @return The indexed parameter name.
     */
    protected String getIndexedParameterName(String parameterNamePrefix, int index) {
        // For example, prefix "asset" with index 3 gives "asset3"; no separator is added.
        return parameterNamePrefix + Integer.toString(index);
    }
}
