/*
 * Converts a Title into DOM documents, by a given specification or in fixed TTV and ECMF forms,
 * and reads a Title or a list of title ids back from a document.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import java.util.List;
import org.w3c.dom.Document;

/**
 * Titles to metadata documents and back.
 */
public interface ITitleDocumentManager {

	Document getDocument(Title title, Specification specification) throws TitleDocumentActionException;

	Document getDocument(Title title);

	Document getTTVDocument(Title title);

	Document getECMFDocument(Title title) throws TitleDocumentActionException;

	Title getTitle(Document document) throws TitleDocumentActionException;

	List<Long> getTitleIDs(Document document) throws TitleDocumentActionException;
}
