package com.sysavio.watchpoint.pmm.title.ingest;

import java.util.Map;

import com.sysavio.watchpoint.pmm.entities.ISavedTitle;

/**
 * The outcome of an ingest: the saved title, the files mapped by path, and the planner the title
 * was added to (if any).
 */
public class TitleIngestResult {

	private final ISavedTitle savedTitle;
	private final Map<String, FileMapResult> mappings;
	private final Long plannerId;

	public TitleIngestResult(ISavedTitle savedTitle, Map<String, FileMapResult> mappings, Long plannerId) {
		this.savedTitle = savedTitle;
		this.mappings = mappings;
		this.plannerId = plannerId;
	}

	public ISavedTitle getSavedTitle() {
		return savedTitle;
	}

	public Map<String, FileMapResult> getMappings() {
		return mappings;
	}

	public Long getPlannerId() {
		return plannerId;
	}
}
