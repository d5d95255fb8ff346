/*
 * Declares the local EJB contract for creating, saving, reading and deleting UserPreference
 * records, addressed either by numeric id or by an identifier string narrowed by category and then
 * by name.
 */
package com.sysavio.neptune.userprefmgmt.service;

import com.sysavio.neptune.realm.persist.UserPreference;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IUserPreferenceManager {
	public UserPreference create(
			UserPreference preference);

	public List<UserPreference> create(List<UserPreference> preferenceList);

	public UserPreference save(
			UserPreference assetToUpdate);

	public UserPreference getPreference(Long userPreferenceId);

	public List<UserPreference> getPreferences(
			String identiifer);

	public List<UserPreference> getPreferences(
			String identifier, String category);

	/**
	 * Returns a single preference, while the two-argument form returns a list.
	 */
	public UserPreference getPreference(
			String identifier, String category, String name);

	public void deletePreference(
			Long userPreferenceId);

	public void deletePreferences(
			String identifier);

	public void deletePreferences(
			String identifier, String category);

	public void deletePreference(
			String identifier, String category, String name);
}
