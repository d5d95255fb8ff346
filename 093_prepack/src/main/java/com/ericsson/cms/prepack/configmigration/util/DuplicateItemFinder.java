/*
 * Splits a list into groups of items that the subclass's comparator ranks as equal. Groups appear
 * in order of their first member, and items keep their input order inside each group.
 */
package com.ericsson.cms.prepack.configmigration.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class DuplicateItemFinder<T> {
	public List<List<T>> findAndGroupDuplicateItem(List<T> itemList) {
		Comparator<T> itemComparor = createComparor();

		List<List<T>> duplicateItemGroups = new ArrayList<List<T>>();
		// An empty input gives an empty result. Each item is checked against every existing group.
		for (T item : itemList) {
			List<T> duplicateGroup = getDuplicateGroup(item, duplicateItemGroups, itemComparor);

			if (duplicateGroup == null) {
				List<T> newDuplicateGroup = new ArrayList<T>();
				newDuplicateGroup.add(item);
				duplicateItemGroups.add(newDuplicateGroup);
			} else {
				duplicateGroup.add(item);
			}
		}

		return duplicateItemGroups;
	}

	private List<T> getDuplicateGroup(T item, List<List<T>> duplicateItemGroups, Comparator<T> itemComparor) {
		for (List<T> duplicateGroup : duplicateItemGroups) {
			// Only the first member of each group is compared. For example, A, B, A2, where A2
			// compares equal to A, gives [A, A2] and [B].
			if (itemComparor.compare(duplicateGroup.get(0), item) == 0) {
				return duplicateGroup;
			}
		}
		return null;
	}

	protected abstract Comparator<T> createComparor();

}
