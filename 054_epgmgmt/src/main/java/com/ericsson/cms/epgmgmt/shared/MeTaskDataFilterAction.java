/*
 * Carries a single long id as an Action typed to a BooleanResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class MeTaskDataFilterAction implements Action<BooleanResult> {

    private long id;

    public MeTaskDataFilterAction(long id) {
        this.id = id;
    }

    public MeTaskDataFilterAction() {
    }

    public long getId() {
        return id;
    }

    /**
     * Returns this for chaining, and the no-argument constructor leaves id at 0.
     */
    public MeTaskDataFilterAction setId(long id) {
        this.id = id;
        return this;
    }

}
