package com.sysavio.metadatamanager.util.binder;

import org.hibernate.SessionFactory;
import org.w3c.dom.Document;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.Binder;

/**
 * Writes asset trees as ECMF documents (see {@link Binder}); set up at start with the metadata
 * session factory the stored documents are read through.
 */
public final class ECMFAssetToDocConverter {

    private static SessionFactory sessionFactory;

    private ECMFAssetToDocConverter() {
    }

    public static synchronized void init(SessionFactory factory) {
        sessionFactory = factory;
    }

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /** The ECMF document of the tree under (and including) the asset. */
    public static Document convert(Asset asset) {
        return new Binder().bind(asset);
    }
}
