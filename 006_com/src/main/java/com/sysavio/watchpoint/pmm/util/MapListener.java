/*
 * Listens to Hazelcast map entry events for containers. Only evictions do anything: they log the
 * key, the map name, the value and the class of the event source. Every other entry and map event
 * is ignored.
 */
package com.sysavio.watchpoint.pmm.util;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.EntryListener;
import com.hazelcast.core.MapEvent;
import com.sysavio.watchpoint.pmm.entities.IContainer;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class MapListener implements EntryListener<Serializable, IContainer>{
	private static final Logger logger = Logger.getLogger (MapListener.class);
	@Override
	public void entryAdded(EntryEvent<Serializable, IContainer>  event) {
	}

	@Override
	public void entryEvicted(EntryEvent<Serializable, IContainer>  event) {
		// Concatenating the value calls its toString, so the evicted container appears as text in
		// the log line.
		logger.info( " partner evicted: " + event.getKey() + " , " + event.getName() + " , " + event.getValue() + " , " + event.getSource().getClass()); 		
	}

	@Override
	public void entryRemoved(EntryEvent<Serializable, IContainer>  event) {
	}

	@Override
	public void entryUpdated(EntryEvent<Serializable, IContainer>  event) {
	}

	@Override
	public void mapCleared(MapEvent arg0) {		
	}

	@Override
	public void mapEvicted(MapEvent arg0) {				
	}

}
