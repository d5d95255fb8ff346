/*
 * Contract for adding, listing and removing tracked task entries of one IDistributedObject
 * subtype.
 */
package com.ericsson.cms.taskcomplete.monitor.registry;

import com.ericsson.cms.prepack.cache.entity.IDistributedObject;

import java.util.List;

public interface ITaskRegistry<T extends IDistributedObject> {
    void registerEntry(T entry);

    List<T> getAllEntries();

    void removeEntry(T entry);

    void removeEntries(List<T> entries);
}
