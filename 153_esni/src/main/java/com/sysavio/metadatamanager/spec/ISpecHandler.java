package com.sysavio.metadatamanager.spec;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * A metadata specification (e.g. the internal TTV one, CableLabs ADI, ESNI): translates its
 * documents to and from asset trees, identifies the assets they describe and validates them.
 */
public interface ISpecHandler {

    /** The specification's name (its alias, e.g. "TTV"). */
    String getSpecName();

    /** The name of the root element of this specification's documents. */
    String getRootElementName();

    /** The document of this specification that describes the tree. */
    Document convertAssetToXMLDocument(Asset asset) throws TranslationException;

    /** The stored document of the asset the identifier points at, in this specification. */
    Document get(IIdentifier identifier) throws MetadataException, SearchException, TranslationException;

    /** The identifiers of the assets the document describes. */
    List<IIdentifier> getIdentifiers(Document document) throws MetadataException;

    IIdentifier extractId(Asset asset);

    /** New asset trees for the document, not stored. */
    List<Asset> createNewAssetWithoutSave(Document document) throws MetadataException;

    /** The document merged into the stored trees of the assets it identifies, not stored. */
    List<Asset> mergeWithoutSave(Document document) throws MetadataException;

    /** The document merged into the stored tree of the root asset, not stored. */
    List<Asset> mergeWithoutSave(long rootAssetId, Document document) throws MetadataException;

    /** Makes the episode a part of the series document (and season asset); nulls detach it. */
    void associateTitleToSeries(Asset episodeRootAsset, Long seriesDocumentId, Long seasonAssetId)
        throws MetadataException;

    /** Makes the given revision of the document its latest one again. */
    void rollBackToRevision(TTVId ttvId, String revision)
        throws SearchException, InvalidRevisionException, MetadataException, TranslationException;

    /** The validators of this specification's rules, by name. */
    Map<String, IValidator> getRuleValidators();

    /**
     * The identifier of this specification: the XPaths of its key fields in the document and in
     * the internal model (getTTVPaths), with the search service that finds the stored asset.
     */
    IdentifierBase getIdentifier();

    AssetSearchService getSearchService();
}
