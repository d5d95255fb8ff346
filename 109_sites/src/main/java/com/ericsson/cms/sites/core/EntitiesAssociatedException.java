package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Site;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception class indicating that some entities are associated to site
 * 
 */
public class EntitiesAssociatedException extends SiteManagementException {

    /**
     * parameter for serialization purposes.
     */
    private static final long serialVersionUID = -5159014683450907334L;

    /**
     * Type of associated entities
     */
    public enum EntityType {
        /**
         * Each constant is rendered by its name in the message built by getMessage, so renaming
         * one changes the text callers see.
         */
        TITLES, RULES, JOBS, SCHEDULES
    }

    /**
     * Class to display a pare of entity type and additional message.
     */
    private class ErrorMessage {
        /**
         * Entity type
         */
        private EntityType entityType;

        /**
         * Additional message if any
         */
        private String message;

        /**
         * Constructor
         * 
         * @param entityType
         */
        public ErrorMessage(EntityType entityType) {
            // Delegates with an empty message so toString yields only the entity type name, with
            // no trailing parentheses.
            this(entityType, "");
        }

        /**
         * Constructor
         * 
         * @param entityType
         * @param message
         */
        public ErrorMessage(EntityType entityType, String message) {
            this.entityType = entityType;
            // A null message throws NullPointerException here; an empty one adds nothing,
            // otherwise the text is wrapped, e.g. "JOBS (3 pending)".
            this.message = message.isEmpty() ? "" : (" (" + message + ")");
        }

        /**
         * Returns the string representation of this message
         * 
         * @return the string containing the entity type and the additional
         *         message
         */
        @Override
        public String toString() {
            // Prints e.g. "RULES" or "RULES (detail)"; getMessage relies on this through the
            // list's toString.
            return entityType.toString() + message;
        }
    };

    /**
     * Site for which the deletion is attempted, but has associated entities
     */
    private Site site;

    /**
     * Associated entities to site
     */
    private List<ErrorMessage> associatedEntities = new ArrayList<>();

    /**
     * Instantiate a new Exception
     * 
     * @param site
     *            Site for which the deletion is attempted
     */
    public EntitiesAssociatedException(Site site) {
        // The list starts empty; callers add entities afterwards and may check hasEntities before
        // throwing.
        this.site = site;
    }

    /**
     * Adds an associated entity name to the context list of associated
     * entities. The exception can be associated with multiple entities, and
     * these entities can be added to the context list one by one by evoking
     * this method multiple times.
     * 
     * @param entityType
     *            the type of the entity associated to the site for which the
     *            deletion is attempted.
     */
    public void addAssociatedEntity(EntityType entityType) {
        // Duplicates are kept; adding the same type twice lists it twice in the message.
        associatedEntities.add(new ErrorMessage(entityType));
    }

    /**
     * Add an associated entity name to the context list of associated entities
     * along with a message. The exception can be associated with multiple
     * entities, and these entities can be added to the context list one by one
     * by evoking this method multiple times.
     * 
     * @param entityType
     *            the type of the entity associated to the site for which the
     *            deletion is attempted.
     * @param message
     *            additional information
     */
    public void addAssociatedEntity(EntityType entityType, String message) {
        associatedEntities.add(new ErrorMessage(entityType, message));
    }

    /**
     * Informs whether the exception contains additional info or not
     * 
     * @return true if there is additional info, false otherwise.
     */
    public boolean hasEntities() {
        // Lets callers throw only when at least one association was recorded.
        return !associatedEntities.isEmpty();
    }

    /**
     * Returns the error message describing this exception
     * 
     * @return the error message describing this exception
     */
    @Override
    public String getMessage() {
        // Built on every call from the current list, so entities added after construction still
        // show, e.g. "[TITLES, JOBS (2)]".
        return "There are associated entities: " + associatedEntities + " for site: [" + site + "]";
    }

}
