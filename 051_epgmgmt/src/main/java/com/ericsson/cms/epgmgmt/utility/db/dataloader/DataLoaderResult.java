/*
 * Carries what DataLoader.load produced: the rows grouped by combined key, the zero-based
 * positions of the key columns, and a map from each upper-case column label to its zero-based
 * position.
 */
package com.ericsson.cms.epgmgmt.utility.db.dataloader;

import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.List;
import java.util.Map;

/**
 * Keep the resultset for loadData.
 **/
public class DataLoaderResult<E> {
	private Map<String, Integer> markedColumnIndexMap;
	private List<Integer> keysIndices;
	private OrderListValueMap<E> datas;

	public Map<String, Integer> getMarkedColumnIndex() {
		return markedColumnIndexMap;
	}

	public void setMarkedColumnIndex(
			Map<String, Integer> markedColumnIndexMap) {
		this.markedColumnIndexMap = markedColumnIndexMap;
	}

	public OrderListValueMap<E> getDatas() {
		return datas;
	}

	public void setDatas(OrderListValueMap<E> datas) {
		this.datas = datas;
	}

	public List<Integer> getKeysIndices() {
		return keysIndices;
	}

	public void setKeysIndices(List<Integer> keysIndices) {
		this.keysIndices = keysIndices;
	}

	/**
	 * This delegates to datas, so it throws NullPointerException if setDatas was never called.
	 */
	public Map<String, E> toSimpleMap() {
		return datas.toSimpleMap();
	}
}
