package com.sysavio.metadatamanager.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list that holds an asset's fields.
 */
public class TrackableArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public TrackableArrayList() {
    }

    public TrackableArrayList(Collection<? extends E> c) {
        super(c);
    }
}
