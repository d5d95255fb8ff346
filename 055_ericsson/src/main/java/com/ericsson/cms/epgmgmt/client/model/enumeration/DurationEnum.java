/*
 * Lists the guide durations of one to four hours, each pairing a long key (the hour count) with
 * the label toString returns; GWT-RPC can serialize it.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum DurationEnum implements IsSerializable {
	
	ONE(1,"01 hrs"), TWO(2,"02 hrs"), THREE(3,"03 hrs"), FOUR(4,"04 hrs");
	
	private long key;
	private String text;
	
	private DurationEnum(long key,String text){
		this.key = key;
		this.text = text;
	}
	
	
	public String toString(){
		return text;
	}

	/**
	 * @return the key
	 */
	public long getKey() {
		return key;
	}
}
