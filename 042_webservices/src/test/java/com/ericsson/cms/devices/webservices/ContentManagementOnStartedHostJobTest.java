/*
 * Runs title, search and file requests against a started host. start runs once for all tests. It
 * adds the two content class types, a films class and a categories class, and a source partner
 * linked to films. Titles saved through savedTitle belong to that class and partner. Requests go
 * through answer, which sets the same origin each time and posts to the host's port, and
 * post(request) also requires an ACK. Search tests repeat their request through untilIndexed until
 * the answer holds the expected ids, and files the tests write go under target/dev10d_cm.
 */
package com.ericsson.cms.devices.webservices;

import static com.ericsson.cms.devices.webservices.DeviceServicesHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.content.ContentTestsServer;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.test.common.WorkflowResponseMessageAssertion;
import com.ericsson.cms.devices.test.common.builder.AssetBuilder;
import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.StartedHostTitles;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.transaction.TransactionManager;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.JBossHost;

/**
 * On the started program (JBossHost as ./start.sh starts it, schema dev10d_cm, its own copy of the product
 * folder whose ElasticSearch.properties names the host's index node on a free port): the title services started as the
 * platform starts them after the workflow licence check (TitleActivator), messages posted to CMAdaptorService.
 */
public class ContentManagementOnStartedHostJobTest {

    /**
     * Schema the host runs in; also used in the direct SQL inserts and in the folder for written
     * files.
     */
    private static final String SCHEMA = "dev10d_cm";
    private static JBossHost host;
    /**
     * Stopped before the host in stop.
     */
    private static TitleActivator titles;
    private static ITitleManager titleManager;
    /**
     * Id of the films content class, set on every title saved through savedTitle and
     * titleOfPackage.
     */
    private static long contentClassId;
    /**
     * Source partner linked to the films class; savedTitle sets it on its titles.
     */
    private static long partnerId;

    @BeforeClass
    public static void start() throws Exception {
        // The host starts first, and everything below works against it.
        host = ContentTestsServer.startHost(SCHEMA, 0);
        titles = StartedHostTitles.start();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            // Adds two content class type rows, 'Content' and 'Category', before any content class
            // is saved.
            s.execute("insert into " + SCHEMA + ".pmm_content_class_type (id, name, istitlegroup) values (0, 'Content', false), (2, 'Category', false)");
        }
        // The films class keeps its default type and the categories class is set to Category;
        // 01CA01 later refuses a films title for a category.
        ContentClass movies = new ContentClass(null, "Dev10d films");
        IContentClassService contentClasses = ServiceRegistry.getDefault().lookup(IContentClassService.class);
        ContentClass categories = new ContentClass(null, "Dev10d categories");
        categories.setType(ContentClass.Type.Category);
        contentClasses.saveContentClass(categories);
        contentClasses.saveContentClass(movies);
        // Read after saveContentClass, which gives the class its id.
        contentClassId = movies.getId();
        // the titles' partner, with the content class an ingest applies
        TransactionManager tm = (TransactionManager) HostNaming.get("java:/TransactionManager");
        tm.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        Partner partner = new Partner();
        partner.setName("Dev10d Films");
        partner.setProviderId("DEV10D.COM");
        partner.setType(PartnerType.SOURCE);
        new PartnerHDAO(session).create(partner);
        session.getTransaction().commit();
        tm.commit();
        // Read after commit; the partner is then linked to the films class.
        partnerId = partner.getId();
        contentClasses.saveContentClassPartner(new ContentClassPartner(contentClassId, partnerId));
        titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }

    @AfterClass
    public static void stop() {
        // The title services stop before the host they run on.
        titles.stop();
        host.stop();
    }

    /** A planned title of the test content class: the package with the given TITLE and MOVIE items. */
    private static Title plannedTitle(String packageId, Item... items) throws Exception {
        // Each item is added as a child of the package group, and the group is then saved as the
        // title's root asset.
        AssetBuilder pkg = new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.PACKAGE).assetId(packageId);
        for (Item item : items) {
            pkg.buildGroup().addChild(item);
        }
        return savedTitle(pkg.buildGroup());
    }

    /** A planned title of the test content class with the given root asset. */
    private static Title savedTitle(Group root) throws Exception {
        Title title = new Title();
        title.setAsset(root);
        title.setContentClassId(contentClassId);
        title.setPartnerId(partnerId);
        // Saved as a planner title with the action source "dev10d", then read back by id; the
        // tests take asset ids, statuses and the document id from this copy.
        long id = titleManager.savePlannerTitle(title, new TitleActionSource("test", null, "dev10d")).getTitle().getId();
        return titleManager.get(id);
    }

    private static Item titleItem(String name) {
        // The display title sits at the field path that the metadata, validation and export tests
        // read back.
        return new AssetBuilder().createAssetItem().itemAssetType(Item.ItemType.TITLE)
                .updateFieldValue("/Fields/Title/DisplayTitle/Value", name).buildItem();
    }

    /**
     * Builds a package with only its identifier field, no TITLE item and no partner. originalId
     * null gives the master and the master's id gives its site copy, as the rules test uses them.
     */
    private static Title titleOfPackage(String packageId, Long originalId) throws Exception {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(new Field("/Fields/Identifier/Id", packageId));
        Title title = new Title();
        title.setAsset(pkg);
        title.setContentClassId(contentClassId);
        title.setOriginalId(originalId);
        return titleManager.get(titleManager.savePlannerTitle(title, new TitleActionSource("test", null, "dev10d"))
                .getTitle().getId());
    }

    /** The service's answer to the request, sent from the workflow process the handlers name as the action's source. */
    private static WorkflowMessage answer(WorkflowMessage request, String service) throws Exception {
        // Overwrites any origin the request has, so a reused request always goes out with the same
        // one.
        request.setOrigin(new MessageKeyImpl("process-d10"));
        return DeviceServicesHost.post("http://127.0.0.1:" + host.getPort(), request, service);
    }

    /**
     * Sets only titleId and returns the answer unchecked, so callers check ACK or NACK themselves.
     */
    private static WorkflowMessage post(String uid, long titleId) throws Exception {
        WorkflowMessage request = request(uid);
        request.putValue("titleId", String.valueOf(titleId));
        return answer(request, "CMAdaptorService");
    }

    /**
     * The first of up to 30 answers, a second apart, that the check accepts, else the last: the index takes a title
     * within its refresh period.
     */
    private static <T> T untilIndexed(Callable<T> ask, Predicate<T> done) throws Exception {
        T last = null;
        // The first call also waits a second, and a null answer never ends the loop. After 30
        // tries the last answer is returned, accepted or not, for the caller's assertion to judge,
        // so the worst case is about 30 seconds plus the calls.
        for (int i = 0; i < 30 && (last == null || !done.test(last)); i++) {
            Thread.sleep(1000);
            last = ask.call();
        }
        return last;
    }

    /** CMAdaptorService's answer, an ACK. */
    private static WorkflowMessage post(WorkflowMessage request) throws Exception {
        WorkflowMessage answer = answer(request, "CMAdaptorService");
        // The error message is the assertion's text, so a NACK shows the handler's reason.
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        return answer;
    }

    /** 01CM41 merges a metadata file (the internal TTV form) into a planned title: the title takes its fields. */
    @Test
    public void aPlannedTitlesMetadataIsIngested() throws Exception {
        Title planned = plannedTitle("PKG-D10-1", titleItem("Working title"));
        // Written under target/dev10d_cm; writeStringToFile creates any missing folders.
        java.io.File metadata = new java.io.File("target/" + SCHEMA + "/night-train.xml");
        // the internal form identifies the package by its asset id
        FileUtils.writeStringToFile(metadata, "<ECMFSpec><PACKAGE kind=\"group\"><Fields><Identifier><Id>" + planned.getAsset().getId() + "</Id>"
                + "</Identifier></Fields><TITLE kind=\"item\"><Fields><Title><DisplayTitle><Value>Night Train</Value>"
                + "</DisplayTitle></Title></Fields></TITLE></PACKAGE></ECMFSpec>", StandardCharsets.UTF_8);
        // The stored TITLE item still says "Working title"; after the merge its display title must
        // be "Night Train".
        WorkflowMessage ingest = request("01CM41");
        ingest.putValue("titleId", String.valueOf(planned.getId()));
        ingest.putValue("metadataPath", metadata.getAbsolutePath());
        post(ingest);
        Asset item = titleManager.get(planned.getId()).getAssets("TITLE").get(0);
        assertEquals("Night Train", item.getFirstField("/Fields/Title/DisplayTitle/Value").getValue());
    }

    /** 01CM65 finds the titles of a content class in the title index (synchronised as the title ingester does). */
    @Test
    public void theSearchFindsTheTitleOfItsContentClass() throws Exception {
        Title planned = plannedTitle("PKG-D10-2", titleItem("Searched film"));
        // Pushes the saved title to the index; the search below is repeated until the index
        // returns it.
        titleManager.syncElasticSearch(planned);
        WorkflowMessage search = request("01CM65");
        search.putValue("contentClassNameValue", "Dev10d films");
        // The retry check is a substring test on the whole value, so id 12 would also pass inside
        // 123. The assertion below then splits on commas and needs the exact id.
        WorkflowMessage answer = untilIndexed(() -> answer(search, "CMAdaptorService"),
                a -> String.valueOf(a.getValue("titleIds")).contains("" + planned.getId()));
        assertEquals(answer.getValue("error-message"), WorkflowMessage.MessageType.ack, answer.getType());
        assertTrue(Arrays.asList(answer.getValue("titleIds").split(",")).contains(String.valueOf(planned.getId())));
        // 01CM89: the title of a metadata document (its root asset)
        WorkflowMessage byDocument = request("01CM89");
        // The root asset's id names the document; the answer's titleId must be the planned title's
        // id.
        byDocument.putValue("documentId", String.valueOf(planned.getAsset().getId()));
        assertEquals(String.valueOf(planned.getId()), post(byDocument).getValue("titleId"));
    }

    /**
     * 01CM85 finds a series title (synchronised to the index as the title ingester does) by its name, a value of
     * two words, and answers the series' document id; 01CM87 finds the season of that series by its name and answers
     * the season's asset id with the series' document id.
     */
    @Test
    public void theSeriesAndItsSeasonAreFoundByName() throws Exception {
        // A SERIES group with one SEASON child; their AssetName values are the two-word name
        // 01CM85 searches for and the season name 01CM87 searches for.
        Group series = new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.SERIES).assetId("SER-D10-6")
                .updateFieldValue("/Fields/AssetName", "Night Trains").buildGroup();
        series.addChild(new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.SEASON)
                .updateFieldValue("/Fields/AssetName", "Night Trains 1").buildGroup());
        Title saved = savedTitle(series);
        titleManager.syncElasticSearch(saved);
        // Both requests and answers identify the series by the title's document id.
        String seriesId = String.valueOf(saved.getDocumentId());
        WorkflowMessage bySeries = request("01CM85");
        bySeries.putValue("field1Xpath", "/Fields/AssetName");
        bySeries.putValue("field1AssetType", "SERIES");
        bySeries.putValue("field1Value", "Night Trains");
        // Repeated until the comma-split seriesIds list holds the document id as a whole element.
        List<String> found = untilIndexed(() -> Arrays.asList(post(bySeries).getValue("seriesIds").split(",")),
                f -> f.contains(seriesId));
        assertTrue(found + " has no " + seriesId, found.contains(seriesId));
        WorkflowMessage bySeason = request("01CM87");
        bySeason.putValue("seriesIds", seriesId);
        bySeason.putValue("field1Xpath", "/Fields/AssetName");
        bySeason.putValue("field1AssetType", "SERIES/SEASON");
        bySeason.putValue("field1Value", "Night Trains 1");
        WorkflowMessage seasons = post(bySeason);
        // matchingSeasonIds and matchingSeriesIds are read as parallel lists: the season's
        // position in the first picks its series in the second. If the season is third in its
        // list, the third series id must be the saved title's document id.
        int at = Arrays.asList(seasons.getValue("matchingSeasonIds").split(",")).indexOf(String.valueOf(saved.getAssets("SEASON").get(0).getId()));
        assertTrue(seasons.getValue("matchingSeasonIds"), at >= 0);
        assertEquals(seriesId, seasons.getValue("matchingSeriesIds").split(",")[at]);
    }

    /** A series taken out of the index takes its seasons with it (01CM87 finds none under its id). */
    @Test
    public void aDeletedSeriesLeavesNoSeasonInTheIndex() throws Exception {
        Group series = new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.SERIES).assetId("SER-D10-7")
                .updateFieldValue("/Fields/AssetName", "Night Buses").buildGroup();
        series.addChild(new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.SEASON)
                .updateFieldValue("/Fields/AssetName", "Night Buses 1").buildGroup());
        Title saved = savedTitle(series);
        titleManager.syncElasticSearch(saved);
        // The stored season's asset id, from the title as read back after saving.
        String seasonId = String.valueOf(saved.getAssets("SEASON").get(0).getId());
        WorkflowMessage bySeason = request("01CM87");
        bySeason.putValue("seriesIds", String.valueOf(saved.getDocumentId()));
        bySeason.putValue("field1Xpath", "/Fields/AssetName");
        bySeason.putValue("field1AssetType", "SERIES/SEASON");
        bySeason.putValue("field1Value", "Night Buses 1");
        // String.valueOf turns a missing value into "null", so the split still gives a list and
        // the loop carries on instead of throwing.
        List<String> found = untilIndexed(() -> Arrays.asList(String.valueOf(post(bySeason).getValue("matchingSeasonIds")).split(",")),
                f -> f.contains(seasonId));
        assertTrue(found + " has no " + seasonId, found.contains(seasonId));
        IElasticSearchService index = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
        // deleteTitle must report success before the season is expected to leave the answers.
        assertTrue(index.deleteTitle(saved));
        // The check is inverted here: the loop ends once the season id is gone.
        List<String> left = untilIndexed(() -> Arrays.asList(String.valueOf(post(bySeason).getValue("matchingSeasonIds")).split(",")),
                f -> !f.contains(seasonId));
        assertFalse(left + " still has " + seasonId, left.contains(seasonId));
    }

    /** 01CM87 given the season's own asset type alone (SEASON, no SERIES/ before it) finds the season. */
    @Test
    public void aSeasonIsFoundByTheSeasonAssetTypeAlone() throws Exception {
        Group series = new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.SERIES).assetId("SER-D10-8")
                .updateFieldValue("/Fields/AssetName", "Night Ferries").buildGroup();
        series.addChild(new AssetBuilder().createAssetGroup().groupAssetType(Group.GroupType.SEASON)
                .updateFieldValue("/Fields/AssetName", "Night Ferries 1").buildGroup());
        Title saved = savedTitle(series);
        titleManager.syncElasticSearch(saved);
        String seasonId = String.valueOf(saved.getAssets("SEASON").get(0).getId());
        WorkflowMessage bySeason = request("01CM87");
        bySeason.putValue("seriesIds", String.valueOf(saved.getDocumentId()));
        bySeason.putValue("field1Xpath", "/Fields/AssetName");
        // Only the asset type differs from the SERIES/SEASON requests above.
        bySeason.putValue("field1AssetType", "SEASON");
        bySeason.putValue("field1Value", "Night Ferries 1");
        List<String> found = untilIndexed(() -> Arrays.asList(String.valueOf(post(bySeason).getValue("matchingSeasonIds")).split(",")),
                f -> f.contains(seasonId));
        assertTrue(found + " has no " + seasonId, found.contains(seasonId));
    }

    /** 01CA01 refuses to put a title of a content class other than the category class into a category. */
    @Test
    public void onlyACategoryPackageIsAssociatedToACategory() throws Exception {
        // The title belongs to the films class, so 01CA01 must answer with a NACK.
        Title planned = plannedTitle("PKG-D10-8", titleItem("Not a category"));
        WorkflowMessage associate = request("01CA01");
        associate.putValue("categoryTitleId", String.valueOf(planned.getId()));
        associate.putValue("categoryPath", "/Movies");
        // answer is used rather than post(request), which would fail on the NACK.
        WorkflowMessage answer = answer(associate, "CategoryMgmtAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, answer.getType());
        assertTrue(answer.getValue("error-message"), answer.getValue("error-message").contains("Non-Category Title"));
    }

    /** 01CM22 retires a title, 01CM05 deletes it. */
    @Test
    public void aTitleIsRetiredThenDeleted() throws Exception {
        Title planned = plannedTitle("PKG-D10-3", titleItem("Old film"));
        WorkflowMessage retire = request("01CM22");
        retire.putValue("titleId", String.valueOf(planned.getId()));
        // The stored status must be RETIRED before the delete is tried.
        post(retire);
        assertEquals(TitleStatus.RETIRED, titleManager.get(planned.getId()).getStatus());
        WorkflowMessage delete = request("01CM05");
        delete.putValue("titleId", String.valueOf(planned.getId()));
        post(delete);
        // After 01CM05 the manager reports the title as inactive.
        assertEquals(false, titleManager.isActive(planned.getId()));
    }

    /**
     * The title's rule steps: 01CM18 nationalises a master title and 01CM19 localises its site copy (the rules
     * engine's normalisation, the title saved), 01CM19 refuses the master, 01CM23 writes the title's metadata in the
     * internal (TTV) form, 01CM11 validates it against that specification (the package has no title item: refused, the
     * missing values named), 01CM12 sends the title's ingested event to the rules engine.
     */
    @Test
    public void titlesAreNationalisedLocalisedWrittenValidatedAndTheRulesNotified() throws Exception {
        // The master has no original id; the copy names the master as its original, which makes it
        // the title 01CM19 may localise.
        Title master = titleOfPackage("PKG-D10R-1", null);
        Title copy = titleOfPackage("PKG-D10R-1-SITE", master.getId());

        WorkflowMessage national = post("01CM18", master.getId());
        assertEquals(national.getValue("error-message"), WorkflowMessage.MessageType.ack, national.getType());
        // The answer's titleStatus must equal the name of the status stored after the step.
        assertEquals(titleManager.get(master.getId()).getStatus().name(), national.getValue("titleStatus"));

        WorkflowMessage local = post("01CM19", copy.getId());
        assertEquals(local.getValue("error-message"), WorkflowMessage.MessageType.ack, local.getType());
        // 01CM19 on the master must be refused with a message containing "cannot be localized".
        WorkflowMessage refused = post("01CM19", master.getId());
        assertEquals(WorkflowMessage.MessageType.nack, refused.getType());
        assertTrue(refused.getValue("error-message"), refused.getValue("error-message").contains("cannot be localized"));

        WorkflowMessage generate = request("01CM23");
        generate.putValue("titleId", String.valueOf(master.getId()));
        generate.putValue("specification", "TTV");
        // 01CM23 writes to this path; the file must hold the package identifier given in
        // titleOfPackage.
        java.io.File metadata = new java.io.File("target/" + SCHEMA + "/PKG-D10R-1.xml");
        generate.putValue("outputFilePath", metadata.getAbsolutePath());
        post(generate);
        assertTrue(FileUtils.readFileToString(metadata, StandardCharsets.UTF_8).contains("<Id>PKG-D10R-1</Id>"));
        WorkflowMessage validate = request("01CM11");
        validate.putValue("titleId", String.valueOf(master.getId()));
        validate.putValue("spec", "TTV");
        // titleOfPackage adds no TITLE item, so the TTV validation must name the DisplayTitle path
        // as a missing required value.
        WorkflowMessage validated = answer(validate, "CMAdaptorService");
        assertEquals(WorkflowMessage.MessageType.nack, validated.getType());
        assertTrue(validated.getValue("error-message"),
                validated.getValue("error-message").contains("//TITLE/Fields/Title/DisplayTitle/Value: required value is missing"));

        // Sends the master's ingested event; only an ACK is required.
        WorkflowMessage rules = post("01CM12", master.getId());
        assertEquals(rules.getValue("error-message"), WorkflowMessage.MessageType.ack, rules.getType());
    }

    /**
     * 01CM78 answers the original file's fields of the MOVIE asset (041's assertion of the answer); 01CM76
     * registers a derived file under it, which the stored title then holds.
     */
    @Test
    public void aFilesFieldsAreReadAndADerivedFileRegistered() throws Exception {
        // One MOVIE item with a single file whose path, checksum "9f2c" and type "video" are the
        // values 01CM78 must echo.
        Item movie = new AssetBuilder().createAssetItem().itemAssetType(Item.ItemType.MOVIE).assetId("MOV-D10-4")
                .addFile("/media/dev10d/film.ts", "9f2c", "video").buildItem();
        Title planned = plannedTitle("PKG-D10-4", titleItem("Film with files"), movie);
        // The MOVIE asset and its first direct file are taken from the stored title, so the ids
        // sent are the stored ones.
        Asset stored = planned.getAssets("MOVIE").get(0);
        File original = stored.getDirectDescendantFiles().get(0);
        WorkflowMessage read = request("01CM78");
        read.putValue("titleId", String.valueOf(planned.getId()));
        read.putValue("assetId", String.valueOf(stored.getId()));
        // The expected answer is an ACK with thirteen fields empty and four taken from the file;
        // WorkflowResponseMessageAssertion compares it with the real answer.
        WorkflowMessage expected = request("01CM78");
        expected.setType(WorkflowMessage.MessageType.ack);
        for (String empty : new String[] { "aspectratio", "bitrate", "duration", "encodeFormat", "encodeProfile", "fileName",
            "fileSize", "height", "lookupKey", "materialId", "mimeType", "resolution", "width" }) {
            expected.putValue(empty, "");
        }
        expected.putValue("fileId", String.valueOf(original.getId()));
        expected.putValue("fileUri", "/media/dev10d/film.ts");
        expected.putValue("checksum", "9f2c");
        expected.putValue("fileType", "video");
        WorkflowResponseMessageAssertion.assetWorkflowResponse(expected, post(read));

        WorkflowMessage register = request("01CM76");
        register.putValue("titleId", String.valueOf(planned.getId()));
        register.putValue("originalFileId", String.valueOf(original.getId()));
        register.putValue("fileURI", "/media/dev10d/film-proxy.mp4");
        register.putValue("fileSize", "2048");
        // The new file's id comes back as derivedFileId and is searched for among all files of the
        // reloaded title.
        String derivedId = post(register).getValue("derivedFileId");
        for (File f : titleManager.get(planned.getId()).getAllFiles()) {
            if (String.valueOf(f.getId()).equals(derivedId)) {
                assertEquals("/media/dev10d/film-proxy.mp4", f.getURL());
                // Returns at the first file with that id once its URL is checked; leaving the loop
                // means no such file was stored.
                return;
            }
        }
        throw new AssertionError("no derived file " + derivedId);
    }

    /** 01CM07 finds the asked asset by its id's value, here above 127; no file of it has the lookup key: FAILED. */
    @Test
    public void theFileInfoFindsAnAssetWhoseIdIsAbove127() throws Exception {
        Item movie = new AssetBuilder().createAssetItem().itemAssetType(Item.ItemType.MOVIE).assetId("MOV-D10-9").buildItem();
        // Sets the item's id to 4129 before saving; the assertion below checks the id the stored
        // asset really has.
        movie.setId(4129L);
        Title planned = plannedTitle("PKG-D10-9", titleItem("Film of a high asset id"), movie);
        WorkflowMessage info = request("01CM07");
        info.putValue("titleId", String.valueOf(planned.getId()));
        info.putValue("assetId", String.valueOf(planned.getAssets("MOVIE").get(0).getId()));
        // A lookup key that no file of the movie has; the answer's result must then be FAILED.
        info.putValue("lookupKey", "no-such-key");
        assertTrue(planned.getAssets("MOVIE").get(0).getId() > 127);
        assertEquals("FAILED", post(info).getValue("result"));
    }

    /**
     * 01CM79 runs a saved title search (as PMM_TITLESEARCH and PMM_TITLESEARCH_COLUMN hold it: the serialized
     * filter, the columns id, the title's name and quick info) into a CSV file, headers from the SearchResultsColumns
     * and quickInfoSearchColumns tables.
     */
    @Test
    public void aSavedSearchIsExportedToAFile() throws Exception {
        Title planned = plannedTitle("PKG-D10-5", titleItem("Saved film"));
        titleManager.syncElasticSearch(planned);
        // The saved search's filter is stored as the Java serialization of a TitleFilter: an IN
        // predicate on the PMM_TITLE id field holding only this title's id.
        ByteArrayOutputStream filter = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(filter)) {
            out.writeObject(new TitleFilter(new ExpValue(new PredicateRightValue("id", "", FieldType.PMM_TITLE,
                    Arrays.asList(String.valueOf(planned.getId())), LogicalOperator.IN, "integer", false))));
        }
        // Rows are inserted directly: search 5, named 'Saved film', with the filter bytes as its
        // last value, and its three columns at positions 1 to 3: id, the display title path and
        // quickInfo.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                PreparedStatement search = c.prepareStatement("insert into " + SCHEMA + ".pmm_titlesearch values (5, 'Saved film', 'dev10d', ?)");
                Statement columns = c.createStatement()) {
            search.setBytes(1, filter.toByteArray());
            search.execute();
            columns.execute("insert into " + SCHEMA + ".pmm_titlesearch_column values (51, 5, 'id', 1),"
                    + " (52, 5, 'PACKAGE/TITLE|/Fields/Title/DisplayTitle/Value', 2), (53, 5, 'quickInfo', 3)");
        }
        java.io.File results = new java.io.File("target/" + SCHEMA + "/saved-search.csv");
        WorkflowMessage export = request("01CM79");
        export.putValue("searchId", "5");
        export.putValue("resultsFilename", results.getAbsolutePath());
        // Each try posts 01CM79, requires success "true" and reads the file; the loop ends once
        // the file has a header and at least one row.
        List<String> lines = untilIndexed(() -> {
            assertEquals("true", post(export).getValue("success"));
            return FileUtils.readLines(results, StandardCharsets.UTF_8);
        }, l -> l.size() >= 2);
        // The file must hold exactly the header and one row for the planned title, with Provider
        // empty in the quick info and Status set to the planned title's status.
        assertEquals(Arrays.asList("Title ID,Title,Quick Info",
                planned.getId() + ",Saved film,Provider:;Status:" + planned.getStatus() + ";"), lines);
    }
}
