/*
 * Loads one saved title search by id, failing with a not-found exception, or with an unauthorized
 * one when the user may not use it.
 */
package com.sysavio.cms.title.search;

import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;

/** The saved title searches. */
public interface ITitleSearchPersistenceService {

    TitleSearch getTitleSearch(Integer id) throws TitleSearchNotFoundException, UnauthorizedUserException;
}
