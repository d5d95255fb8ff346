package com.sysavio.content.contentclass.hibernate;

import java.util.HashSet;

/**
 * Set of content class ids initialised with a single id.
 */
class ContentClassIdSet extends HashSet<Long> {
    /**
     * The set contains the given id from the start. owner is only stored.
     */
    ContentClassIdSet(ContentClassServiceHibernate o, long id) {
        owner = o;
        add(id);
    }

    final ContentClassServiceHibernate owner;
}
