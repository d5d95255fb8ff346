/*
 * Holds a serializable string array; the default constructor allocates thirteen null slots, and
 * the setter replaces the array by reference with no length check.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIUserDatas implements IsSerializable
{
	/* Constants*/
	private static final int SIZE = 13;
	
	/* Private members*/
	private String[] userDatas;
	
	public UIUserDatas () {
		this.userDatas = new String[SIZE];
	}

	public String[] getUserDatas() {
		return userDatas;
	}

	public void setUserDatas(String[] datas) {
		this.userDatas = datas;
	}	
}
