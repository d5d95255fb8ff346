/*
 * Stores and reads asset trees of the internal specification in a SQL database through the current
 * Hibernate session, and converts them to and from XML with a Binder. Every query goes through
 * session(), which runs the schema statements in order on first use. saveAsset writes all content
 * rows: it assigns ids, appends a revision row, upserts the latest-copy row and rewrites the
 * per-field rows that findAsset searches. The read methods map a TTV id or an asset id to a
 * document id and unbind the newest matching revision's XML. The WithoutSave methods only prepare
 * trees with ids for a later saveAsset.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.compare.AssetComparator;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.util.Binder;

/**
 * The internal (TTV) specification: its documents are the asset trees as the {@link Binder} writes
 * them, and it keeps the trees in the metadata database, each save a new revision of the tree's
 * document (tables mdm_metadata_revision; mdm_metadata, the latest revision of each document as
 * xml, which the title and site searches join by document id; mdm_asset and mdm_asset_field, made
 * on first use), in the session
 * of the current transaction.
 */
public class TTVSpecHandler implements ISpecHandler, ITTVDataModelHandler, AssetSearchService {

    private static final Logger logger = Logger.getLogger(TTVSpecHandler.class);

    public static final String SPEC_NAME = "TTV";

    /**
     * The view reads mdm_metadata_revision, so it must come after that table. Each statement uses
     * if not exists or or replace, so running the list again leaves existing tables and their rows
     * in place.
     */
    private static final String[] SCHEMA = {
        "create sequence if not exists mdm_id_seq",
        "create table if not exists mdm_metadata_revision (document_id bigint not null, revision integer not null,"
            + " draft boolean not null, deleted boolean not null, ttv_id varchar(255), xml text not null,"
            + " primary key (document_id, revision))",
        // the root asset revisions as the title persistence's given SQL reads them (draft 0/1)
        "create or replace view mdm_rootassetrevision as select document_id as asset_id, revision as revisionnumber,"
            + " case when draft then 1 else 0 end as draft from mdm_metadata_revision",
        "create table if not exists mdm_metadata (document_id bigint primary key, ttv_id varchar(255),"
            + " draft boolean not null, deleted boolean not null, metadata xml not null)",
        "create table if not exists mdm_asset (asset_id bigint primary key, document_id bigint not null)",
        "create table if not exists mdm_asset_field (document_id bigint not null, asset_id bigint not null,"
            + " xpath varchar(1000) not null, value text)",
        // the titles whose search index write failed, for the index sync cleanup to write again
        "create table if not exists mdm_elastic_search_failed_titles (title_id bigint primary key, title_type integer,"
            + " lastmodified bigint)"};

    private SessionFactory sessionFactory;
    /**
     * Keyed by validator name. The constructor puts one TTVRuleManager under TTVRules, and
     * setRuleValidators replaces the whole map, including that default.
     */
    private Map<String, IValidator> ruleValidators = new LinkedHashMap<String, IValidator>();
    /**
     * Volatile, so a value set by one thread is seen by the others.
     */
    private volatile boolean schemaReady;
    private final Binder binder = new Binder();
    private final AssetComparator comparator = new AssetComparator();

    public TTVSpecHandler() {
        ruleValidators.put("TTVRules", new TTVRuleManager());
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void setRuleValidators(Map<String, IValidator> ruleValidators) {
        this.ruleValidators = ruleValidators;
    }

    @Override
    public String getSpecName() {
        return SPEC_NAME;
    }

    @Override
    public String getRootElementName() {
        return Binder.ROOT_ELEMENT;
    }

    @Override
    public Map<String, IValidator> getRuleValidators() {
        return ruleValidators;
    }

    @Override
    public AssetSearchService getSearchService() {
        return this;
    }

    /* ---------------- translation ---------------- */

    @Override
    public Document convertAssetToXMLDocument(Asset asset) throws TranslationException {
        return binder.bind(asset);
    }

    /**
     * Returns an identifier bound to this handler for searching but with no values; extractId
     * fills the same Id key from a tree.
     */
    @Override
    public IdentifierBase getIdentifier() {
        TTVIdentifier id = new TTVIdentifier();
        id.setSearchService(this);
        return id;
    }

    @Override
    public IIdentifier extractId(Asset asset) {
        TTVIdentifier id = new TTVIdentifier();
        id.setSearchService(this);
        Map<String, String> values = new LinkedHashMap<String, String>();
        // The key Id matches the single path key of TTVIdentifier, and the value is the root's TTV
        // id.
        values.put("Id", asset.getTTVId().getId());
        id.setSpecIdentifiers(values);
        return id;
    }

    @Override
    public List<IIdentifier> getIdentifiers(Document document) throws MetadataException {
        List<IIdentifier> ids = new ArrayList<IIdentifier>();
        // A document holds one tree, so this list always has exactly one identifier.
        ids.add(extractId(binder.unbind(document)));
        return ids;
    }

    @Override
    public Document get(IIdentifier identifier) throws MetadataException, SearchException, TranslationException {
        // The identifier resolves itself through its search service; a miss becomes a
        // SearchException rather than a null document.
        Asset asset = identifier.getAsset();
        if (asset == null) {
            throw new SearchException("No asset with the identifier " + identifier);
        }
        return convertAssetToXMLDocument(asset);
    }

    @Override
    public List<Asset> createNewAssetWithoutSave(Document document) throws MetadataException {
        Asset asset = binder.unbind(document);
        // Ids are cleared in the root and every descendant. saveAsset then draws fresh ids from
        // the sequence, and because the root has no stored document, it starts a new document
        // keyed by the new root id.
        for (Asset a : asset.getAllAssets(true)) {
            a.setId(null);
        }
        List<Asset> result = new ArrayList<Asset>();
        result.add(asset);
        return result;
    }

    @Override
    public List<Asset> mergeWithoutSave(Document document) throws MetadataException {
        Asset asset = binder.unbind(document);
        try {
            // The stored id is looked up by TTV id among non-deleted documents, drafts included.
            // Only the root takes it, so saveAsset appends to that document. With no match, the
            // root keeps the id it was unbound with.
            Asset old = getAsset(asset.getTTVId());
            if (old != null) {
                asset.setId(old.getId());
            }
        } catch (SearchException e) {
            throw new MetadataException(e);
        }
        List<Asset> result = new ArrayList<Asset>();
        result.add(asset);
        return result;
    }

    @Override
    public List<Asset> mergeWithoutSave(long rootAssetId, Document document) throws MetadataException {
        Asset asset = binder.unbind(document);
        // The caller names the root id, so no lookup is made; saveAsset finds the document through
        // mdm_asset if that id is stored.
        asset.setId(rootAssetId);
        List<Asset> result = new ArrayList<Asset>();
        result.add(asset);
        return result;
    }

    @Override
    public void associateTitleToSeries(Asset episodeRootAsset, Long seriesDocumentId, Long seasonAssetId)
        throws MetadataException {
        // Series links are kept only on Group roots. The ids are stored as decimal strings (42
        // becomes "42"), and a null argument clears the link.
        if (!(episodeRootAsset instanceof com.sysavio.metadatamanager.model.Group)) {
            throw new MetadataException("Only a package can be part of a series");
        }
        com.sysavio.metadatamanager.model.Group group = (com.sysavio.metadatamanager.model.Group) episodeRootAsset;
        group.setSeriesDocumentId(seriesDocumentId == null ? null : String.valueOf(seriesDocumentId));
        group.setSeasonAssetId(seasonAssetId == null ? null : String.valueOf(seasonAssetId));
    }

    @Override
    public void rollBackToRevision(TTVId ttvId, String revision)
        throws SearchException, InvalidRevisionException, MetadataException, TranslationException {
        // Deleted documents are included, so a deleted title can be rolled back; the save that
        // follows marks the latest-copy row undeleted again.
        Long documentId = documentIdOf(ttvId, true);
        if (documentId == null) {
            throw new SearchException("No document " + ttvId);
        }
        String xml = (String) session().createNativeQuery(
            "select xml from mdm_metadata_revision where document_id = :doc and revision = :rev")
            .setParameter("doc", documentId).setParameter("rev", parseRevision(revision))
            .uniqueResult();
        if (xml == null) {
            throw new InvalidRevisionException("No revision " + revision + " of " + ttvId);
        }
        // The old tree is saved as a new non-draft revision. For example, rolling back to 2 when
        // revisions 1 to 5 exist writes revision 6 with revision 2's content. If the unbound
        // root's id is stored in mdm_asset, it selects the same document.
        saveAsset(binder.unbind(parse(xml)), false);
    }

    private static int parseRevision(String revision) throws InvalidRevisionException {
        try {
            // Surrounding spaces are allowed, so " 3 " gives 3. A null or non-numeric value such
            // as "abc" becomes an InvalidRevisionException.
            return Integer.parseInt(revision.trim());
        } catch (RuntimeException e) {
            throw new InvalidRevisionException("Invalid revision " + revision);
        }
    }

    /* ---------------- storage ---------------- */

    private Session session() {
        // getCurrentSession ties the work to the caller's transaction, so these rows commit or
        // roll back with it.
        Session session = sessionFactory.getCurrentSession();
        if (!schemaReady) {
            // doWork runs the DDL on the session's own JDBC connection.
            session.doWork(connection -> {
                try (java.sql.Statement s = connection.createStatement()) {
                    for (String ddl : SCHEMA) {
                        s.execute(ddl);
                    }
                }
            });
            // Set only after every statement has succeeded; an exception leaves it false, so the
            // next call runs the list again.
            schemaReady = true;
        }
        return session;
    }

    private long nextId(Session session) {
        // Every asset id this handler assigns, and so every new document id, comes from this one
        // sequence.
        return ((Number) session.createNativeQuery("select nextval('mdm_id_seq')").uniqueResult()).longValue();
    }

    @Override
    public Asset saveAsset(Asset asset, boolean draft) throws MetadataException {
        Session session = session();
        Long documentId = null;
        // A stored root keeps its document: the root id is looked up in mdm_asset before any new
        // ids are assigned.
        if (asset.getId() != null) {
            Object doc = session.createNativeQuery("select document_id from mdm_asset where asset_id = :id")
                .setParameter("id", asset.getId()).uniqueResult();
            documentId = doc == null ? null : ((Number) doc).longValue();
        }
        // Ids are assigned before the fallback below, because a new root's id is still null until
        // here.
        for (Asset a : asset.getAllAssets(true)) {
            if (a.getId() == null) {
                a.setId(nextId(session));
            }
        }
        if (documentId == null) {
            // a new tree's document has its root asset's id (the title row keeps it as MDMDOCID)
            documentId = asset.getId();
        }
        Number last = (Number) session.createNativeQuery(
            "select max(revision) from mdm_metadata_revision where document_id = :doc").setParameter("doc", documentId)
            .uniqueResult();
        // Revisions count from 1 per document. With none stored, the max is null and this gives 1;
        // with revisions 1 to 3 stored, it gives 4.
        int revision = last == null ? 1 : last.intValue() + 1;
        // The returned asset carries the new revision number as its version.
        asset.setVersion(String.valueOf(revision));
        String xml;
        try {
            Document doc = binder.bind(asset);
            // The document id is written on the root element of the stored XML, which is not part
            // of the asset itself.
            doc.getDocumentElement().setAttribute("documentId", String.valueOf(documentId));
            xml = toString(doc);
        } catch (Exception e) {
            throw new MetadataException("The tree cannot be written", e);
        }
        // Every save appends a row, so older revisions stay readable for rollback and history
        // reads. The new row starts undeleted even when earlier revisions were flagged by delete.
        session.createNativeQuery("insert into mdm_metadata_revision (document_id, revision, draft, deleted, ttv_id, xml)"
            + " values (:doc, :rev, :draft, false, :ttv, :xml)")
            .setParameter("doc", documentId).setParameter("rev", revision).setParameter("draft", draft)
            .setParameter("ttv", asset.getTTVId().getId()).setParameter("xml", xml).executeUpdate();
        // Keeps one row per document holding the newest revision, draft or not, and the upsert
        // clears any deleted flag. xmlparse stores the text as an XML value for the searches that
        // join this table.
        session.createNativeQuery("insert into mdm_metadata (document_id, ttv_id, draft, deleted, metadata)"
            + " values (:doc, :ttv, :draft, false, xmlparse(document :xml)) on conflict (document_id) do update"
            + " set ttv_id = excluded.ttv_id, draft = excluded.draft, deleted = false, metadata = excluded.metadata")
            .setParameter("doc", documentId).setParameter("ttv", asset.getTTVId().getId()).setParameter("draft", draft)
            .setParameter("xml", xml).executeUpdate();
        // Field rows are replaced wholesale for the document, so values removed from the tree stop
        // matching in findAsset.
        session.createNativeQuery("delete from mdm_asset_field where document_id = :doc")
            .setParameter("doc", documentId).executeUpdate();
        for (Asset a : asset.getAllAssets(true)) {
            // Asset rows are written only once; an asset already recorded keeps its first document
            // id.
            session.createNativeQuery("insert into mdm_asset (asset_id, document_id) select :id, :doc"
                + " where not exists (select 1 from mdm_asset where asset_id = :id)")
                .setParameter("id", a.getId()).setParameter("doc", documentId).executeUpdate();
            for (Field f : a.getFields()) {
                // Writes one row per field, keyed by the field's TTV XPath, which findAsset
                // matches against its map keys.
                session.createNativeQuery("insert into mdm_asset_field (document_id, asset_id, xpath, value)"
                    + " values (:doc, :id, :xpath, :value)").setParameter("doc", documentId)
                    .setParameter("id", a.getId()).setParameter("xpath", f.getTtvXPath())
                    .setParameter("value", f.getValue()).executeUpdate();
            }
        }
        logger.debug("Saved document " + documentId + " revision " + revision + (draft ? " (draft)" : ""));
        return asset;
    }

    @Override
    public IAssetCompareReport compareAssets(Asset asset1, Asset asset2) {
        return comparator.compareAssets(asset1, asset2);
    }

    @Override
    public Asset getAsset(TTVId ttvId) throws SearchException {
        Long documentId = documentIdOf(ttvId, false);
        // Returns the latest revision of a non-deleted document, drafts included, or null when the
        // TTV id is unknown.
        return documentId == null ? null : latest(documentId, false, true);
    }

    @Override
    public Asset getAsset(TTVId ttvId, String version) throws SearchException {
        // Deleted documents are included. Unlike rollBackToRevision, a revision that does not
        // exist gives null here rather than an exception.
        Long documentId = documentIdOf(ttvId, true);
        if (documentId == null) {
            return null;
        }
        String xml = (String) session().createNativeQuery(
            "select xml from mdm_metadata_revision where document_id = :doc and revision = :rev")
            .setParameter("doc", documentId).setParameter("rev", Integer.parseInt(version.trim())).uniqueResult();
        return xml == null ? null : binder.unbind(parse(xml));
    }

    @Override
    public Asset getAsset(long assetId) throws SearchException {
        Object doc = session().createNativeQuery("select document_id from mdm_asset where asset_id = :id")
            .setParameter("id", assetId).uniqueResult();
        if (doc == null) {
            return null;
        }
        // The whole tree is loaded from its latest revision, deleted or draft, and the requested
        // asset is picked out of it by id.
        Asset root = latest(((Number) doc).longValue(), true, true);
        return root == null ? null : root.getAsset(assetId);
    }

    @Override
    public Asset getDeletedAsset(TTVId ttvId, boolean includeDrafts) throws SearchException {
        Long documentId = documentIdOf(ttvId, true);
        // A document that is not deleted is found as well; drafts are skipped only when
        // includeDrafts is false.
        return documentId == null ? null : latest(documentId, true, includeDrafts);
    }

    @Override
    public void delete(Asset asset) throws SearchException {
        Session session = session();
        // Only stored assets can be deleted. The id of any asset in the tree, not just the root,
        // finds the document.
        Object doc = asset.getId() == null ? null : session.createNativeQuery(
            "select document_id from mdm_asset where asset_id = :id").setParameter("id", asset.getId()).uniqueResult();
        if (doc == null) {
            throw new SearchException("The asset is not stored: " + asset);
        }
        // Deletion only sets flags: every revision and the latest-copy row are kept, and a later
        // saveAsset adds an undeleted revision.
        session.createNativeQuery("update mdm_metadata_revision set deleted = true where document_id = :doc")
            .setParameter("doc", ((Number) doc).longValue()).executeUpdate();
        session.createNativeQuery("update mdm_metadata set deleted = true where document_id = :doc")
            .setParameter("doc", ((Number) doc).longValue()).executeUpdate();
    }

    private Long documentIdOf(TTVId ttvId, boolean includeDeleted) {
        // A missing id gives null, which callers treat as not found.
        if (ttvId == null || ttvId.getId() == null) {
            return null;
        }
        // Any revision carrying the TTV id counts, not only the latest. When several documents
        // share the id, the highest document id wins; for example, documents 7 and 12 give 12.
        List<?> rows = session().createNativeQuery("select document_id from mdm_metadata_revision where ttv_id = :ttv"
            + (includeDeleted ? "" : " and deleted = false") + " order by document_id desc")
            .setParameter("ttv", ttvId.getId()).setMaxResults(1).list();
        return rows.isEmpty() ? null : ((Number) rows.get(0)).longValue();
    }

    private Asset latest(long documentId, boolean includeDeleted, boolean includeDrafts) throws SearchException {
        // The newest revision passing the filters is returned. With drafts excluded, this is the
        // last published revision even if a later draft exists.
        List<?> rows = session().createNativeQuery("select xml from mdm_metadata_revision where document_id = :doc"
            + (includeDeleted ? "" : " and deleted = false") + (includeDrafts ? "" : " and draft = false")
            + " order by revision desc").setParameter("doc", documentId).setMaxResults(1).list();
        return rows.isEmpty() ? null : binder.unbind(parse((String) rows.get(0)));
    }

    /* ---------------- search ---------------- */

    @Override
    public List<String> getFieldValuesFromForRevision(String path, long documentId) {
        // Only revisions older than the newest are read, so a document with one revision gives an
        // empty list. With revisions 1 to 3, values come from 1 and 2.
        List<?> rows = session().createNativeQuery("select xml from mdm_metadata_revision where document_id = :doc"
            + " and revision < (select max(revision) from mdm_metadata_revision where document_id = :doc)")
            .setParameter("doc", documentId).list();
        List<String> values = new ArrayList<String>();
        try {
            for (Object xml : rows) {
                // The XPath runs on each older revision in the order the query returns them (it
                // has no order by), and the text of every matching node is added, duplicates kept.
                NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate(path, parse((String) xml), XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    values.add(nodes.item(i).getTextContent());
                }
            }
        } catch (Exception e) {
            // Any failure, including an unreadable stored revision, surfaces here as an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Bad path " + path, e);
        }
        return values;
    }

    @Override
    public Asset findAsset(Map<String, String> fieldValues) throws SearchException {
        Set<Long> ids = null;
        // Each entry narrows the set, so an asset must match every xpath/value pair. For example,
        // pairs matching {3,5} and {5,9} leave {5}.
        for (Map.Entry<String, String> e : fieldValues.entrySet()) {
            Set<Long> found = new HashSet<Long>();
            // A document counts as live when any of its revisions is undeleted.
            for (Object id : session().createNativeQuery("select f.asset_id from mdm_asset_field f where f.xpath = :xpath"
                + " and f.value = :value and exists (select 1 from mdm_metadata_revision d where d.document_id = f.document_id"
                + " and d.deleted = false)").setParameter("xpath", e.getKey()).setParameter("value", e.getValue())
                .list()) {
                // Ids are normalised to long so the sets compare equal whatever numeric type the
                // driver returns.
                found.add(id instanceof BigInteger ? ((BigInteger) id).longValue() : ((Number) id).longValue());
            }
            if (ids == null) {
                ids = found;
            } else {
                ids.retainAll(found);
            }
        }
        // An empty map or an empty intersection gives null. With several matches, the one the
        // set's iterator yields first is returned through getAsset(long).
        return ids == null || ids.isEmpty() ? null : getAsset(ids.iterator().next());
    }

    /* ---------------- XML ---------------- */

    private static String toString(Document doc) throws Exception {
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The stored text has no XML declaration, only the root element and its content.
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static Document parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace-aware, so prefixed names in the stored XML resolve to their namespaces.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Parse failures become unchecked, so callers need not declare them.
            throw new IllegalStateException("Stored document unreadable", e);
        }
    }
}
