/*
 * Declares the lookup key operations, run as a registry service: reading one key or every key
 * (optionally sorted by a property), filtering by asset type, and saving or deleting, either of
 * which may throw a validation exception.
 */
package com.sysavio.content.lookupkey.service;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.LookupKeyValidationException;
import java.util.List;
import com.sysavio.workflow.core.service.Service;

/**
 * Lookup keys of files and assets.
 */
public interface ILookupKeyManager extends Service {

	LookupKey get(long id);

	LookupKey save(LookupKey lookupKey) throws LookupKeyValidationException;

	List<LookupKey> getLookupKeys();

	List<LookupKey> getLookupKeys(String sortByProperty, boolean isAscending);

	List<LookupKey> getLookupKeysByAssetType(String assetType);

	int delete(long lookupKeyId) throws LookupKeyValidationException;
}
