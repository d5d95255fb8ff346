package com.ericsson.service;

import com.ericsson.ejb.CopyHolderDocuments;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ICopyHolderDocumentsManager {

	void persist(CopyHolderDocuments transientInstance);

	void remove(CopyHolderDocuments persistentInstance);

	CopyHolderDocuments merge(CopyHolderDocuments detachedInstance);

	CopyHolderDocuments findById(long id);

	List<CopyHolderDocuments> findByCopyrightHolder(long copyrightHolderId);
}
