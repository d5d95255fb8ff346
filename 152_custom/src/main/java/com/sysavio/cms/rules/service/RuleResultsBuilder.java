package com.sysavio.cms.rules.service;

import com.sysavio.marvin.udt.NormalizationActionChange;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;

/**
 * Turns the results of a normalization run into the normalized title and a text of its changes.
 */
public final class RuleResultsBuilder
{
	private RuleResultsBuilder()
	{
	}

	/**
	 * The title of the results, with one line per change ("xpath: from -> to"); no changes give
	 * no text.
	 */
	public static NormalizedItem composeNormalizedItem(RuleResults ruleResults)
	{
		StringBuilder info = new StringBuilder();
		for (NormalizationActionChange change : ruleResults.getChanges()) {
			if (info.length() > 0) {
				info.append('\n');
			}
			info.append(change.getXpath()).append(": ").append(change.getFrom()).append(" -> ").append(change.getTo());
		}
		return new NormalizedItem(ruleResults.getTitle(), info.length() == 0 ? null : info.toString());
	}
}
