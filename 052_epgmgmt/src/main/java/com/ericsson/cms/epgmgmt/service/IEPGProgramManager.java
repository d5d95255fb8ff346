/*
 * Reads and writes programs scoped by provider id. It creates, updates, fetches one or all matches
 * for an id, copies a program to another provider, and lists a schedule's generic entries.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.ProgramGeneric;

import java.util.List;

public interface IEPGProgramManager {
	public void update(Program program);

	public Program copyProgramToProvider(Program program, String providerId);

	public Program getProgram(String programId, String providerId);

	public List<Program> getPrograms(String programId, String providerId);

	public void create(Program program);

	public List<ProgramGeneric> getProgramGenerics(String scheduleId, String providerId);
}
