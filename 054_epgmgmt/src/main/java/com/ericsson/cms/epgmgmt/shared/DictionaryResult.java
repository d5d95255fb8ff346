/*
 * Result holding a key name and a two-dimensional matrix of strings.
 */
package com.ericsson.cms.epgmgmt.shared;

public class DictionaryResult implements Result {

	private String[][] matrix;

	private String keyName;

	public DictionaryResult() {
	}

	public DictionaryResult(String keyName, String[][] matrix) {
		this.keyName = keyName;
		this.matrix = matrix;
	}

	public String[][] getMatrix() {
		return matrix;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setMatrix(String[][] matrix) {
		this.matrix = matrix;
	}

	/**
	 * First cell of the last row, e.g. "b" for {{"a"},{"b"}}; a null matrix gives null, while an
	 * empty matrix or empty last row throws ArrayIndexOutOfBoundsException.
	 */
	public String getDefaultValue() {
		return matrix != null ? matrix[matrix.length - 1][0] : null;
	}

}
