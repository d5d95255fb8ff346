package com.ericsson.cms.sites.core.entities;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.Date;

/**
 * Class encapsulating the relationship between title and site (tracking site).
 * <p>
 * In here we can find the all the titles linked to a site (tracking site) and
 * their delivery status.
 * </p>
 */
public class TrackingSiteTitle implements Serializable {

    /** Default Serial Version Id. */
    private static final long serialVersionUID = 1L;

    /** Assigned title. */
    private Title title;

    /** Assigned site (only tracking sites). */
    private TrackingSite trackingSite;

    /** Deployment status. */
    private TrackingStatus status;

    /** Timestamp of the status update. */
    private Date statusUpdatedTime;

    /**
     * Create an instance of this class.
     */
    public TrackingSiteTitle() {
    }

    /**
     * Create an instance of this class.
     * 
     * @param trackingSite
     *            Tracking site which the {@link Title} was assigned to.
     * @param title
     *            {@link Title} which was assigned to the {@link TrackingSite}.
     * @param status
     *            The {@link TrackingStatus} of the new {@link TrackingSiteTitle
     *            relationship}.
     */
    public TrackingSiteTitle(
            TrackingSite trackingSite, Title title, TrackingStatus status) {

        // Goes through setStatus, so a new instance also gets statusUpdatedTime set to the moment
        // of construction.
        setTrackingSite(trackingSite);
        setTitle(title);
        setStatus(status);
    }

    /**
     * Get the assigned title.
     * 
     * @return Assigned title.
     */
    public Title getTitle() {
        return title;
    }

    /**
     * Set the title.
     * 
     * @param title
     *            Assigned title.
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * Getter of the property trackingSite.
     * 
     * @return Tracking site.
     */
    public TrackingSite getTrackingSite() {
        return trackingSite;
    }

    /**
     * Set a new tracking site for this title status details.
     * 
     * @param trackingSite
     *            New tracking site for property trackingSite.
     */
    public void setTrackingSite(TrackingSite trackingSite) {
        this.trackingSite = trackingSite;
    }

    /**
     * Get the delivery status.
     * 
     * @return Delivery status of the site.
     */
    public TrackingStatus getStatus() {
        return status;
    }

    /**
     * Set the delivery status of the site and update time.
     * 
     * @param status
     *            Tracking status.
     */
    public void setStatus(TrackingStatus status) {
        this.status = status;
        // Every status change, even to the same value, resets the timestamp to now; the timestamp
        // has no public setter.
        setStatusUpdatedTime(new Date());
    }

    /**
     * Get the actual delivery status timestamp.
     * 
     * @return Date of the last status update.
     */
    public Date getStatusUpdatedTime() {
        return statusUpdatedTime;
    }

    /**
     * Update the time of the status update.
     * 
     * @param statusUpdatedTime
     *            Date of the last status update.
     */
    private void setStatusUpdatedTime(Date statusUpdatedTime) {
        this.statusUpdatedTime = statusUpdatedTime;
    }

    /**
     * Getter of the property hash code.
     * <p>
     * In case of either of the title or site is null than returns the
     * superclass hash code.
     * </p>
     */
    @Override
    public int hashCode() {

        // Without both keys the identity hash is used, so such an instance matches only itself, in
        // line with equals.
        if ((title == null) || (trackingSite == null)) {
            return super.hashCode();
        }

        // Two linked objects with the same title and site, whatever their status, give the same
        // hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + title.hashCode();
        result = prime * result + trackingSite.hashCode();
        return result;
    }

    /**
     * Check if the TrackingSiteTitle objects are equal.
     * 
     * @param obj
     *            Object to compare to.
     * @return True for equality.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TrackingSiteTitle)) {
            return false;
        }

        // Incomplete instances equal only themselves; this check runs after the identity test
        // above.
        if ((title == null) || (trackingSite == null)) {
            return false;
        }

        TrackingSiteTitle other = (TrackingSiteTitle) obj;

        // Status and timestamp are ignored, so a set of these holds one entry per title and site
        // pair.
        return title.equals(other.title) && trackingSite.equals(other.trackingSite);
    }
}
