/*
 * Holds four stream count limits: managed and reach, each split into in-home and out-of-home.
 * Integer wrappers let any limit stay null, and NON_NULL then leaves it out of the JSON.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class StreamLimits {

    /**
     * These fields are package-private, so other classes in this package can read or write them
     * directly, bypassing the accessors.
     */
    Integer managedInHome;
    Integer managedOutOfHome;
    Integer reachInHome;
    Integer reachOutOfHome;


    public StreamLimits() {
    }

    /**
     * No range check is made: zero, negative or null limits are stored exactly as given.
     */
    public StreamLimits(Integer managedInHome, Integer managedOutOfHome, Integer reachInHome, Integer reachOutOfHome) {
        this.managedInHome = managedInHome;
        this.managedOutOfHome = managedOutOfHome;
        this.reachInHome = reachInHome;
        this.reachOutOfHome = reachOutOfHome;
    }

    public Integer getManagedInHome() {
        return managedInHome;
    }

    public void setManagedInHome(Integer managedInHome) {
        this.managedInHome = managedInHome;
    }

    public Integer getManagedOutOfHome() {
        return managedOutOfHome;
    }

    public void setManagedOutOfHome(Integer managedOutOfHome) {
        this.managedOutOfHome = managedOutOfHome;
    }

    public Integer getReachInHome() {
        return reachInHome;
    }

    public void setReachInHome(Integer reachInHome) {
        this.reachInHome = reachInHome;
    }

    public Integer getReachOutOfHome() {
        return reachOutOfHome;
    }

    public void setReachOutOfHome(Integer reachOutOfHome) {
        this.reachOutOfHome = reachOutOfHome;
    }
}
