/*
 * Lists the Live, Tape and Delay choices as a GWT-RPC serializable enum whose toString returns a
 * label equal to the constant name.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum  LiveTapeDelayEnum implements IsSerializable {
   Live("Live"),Tape("Tape"),Delay("Delay");
	
	private String text;
	
	private LiveTapeDelayEnum(String text){
		this.text = text;
	}
	public String toString(){
		return text;
	}

}
