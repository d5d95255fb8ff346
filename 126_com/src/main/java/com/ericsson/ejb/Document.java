package com.ericsson.ejb;

/**
 * A document uploaded to a copyright holder, contract, deal or licence.
 */
public interface Document {

	Long getIdDocument();

	String getFileName();

	byte[] getFileBytes();
}
