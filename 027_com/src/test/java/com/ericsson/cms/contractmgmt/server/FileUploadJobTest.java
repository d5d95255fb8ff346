/*
 * Drives the file service servlet through the two steps of an upload. First a hand-built multipart
 * POST is handled by service(), then the attach call is made inside an RPC request that carries
 * the same session. setUp wires the four document beans and the contract bean around one
 * EntityManager, each with an AuditManager of its own. It also binds proxies that return null for
 * the beans an attach to a contract does not call. The tests check that the stored
 * ContractDocuments row holds the posted bytes under the right contract, and that two sessions'
 * uploads stay apart. They also check that a target folder outside the working folder is refused
 * with no row stored.
 */
package com.ericsson.cms.contractmgmt.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.entitymanager.AuditManager;
import com.ericsson.entitymanager.ContractDocumentsManager;
import com.ericsson.entitymanager.ContractManager;
import com.ericsson.entitymanager.CopyHolderDocumentsManager;
import com.ericsson.entitymanager.DealDocumentsManager;
import com.ericsson.entitymanager.LicenseDocumentsManager;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealManager;

import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * Upload: the contract screen posts the file as multipart to the upload servlet
 * (web.xml: /portal/uploadFile), then asks the same servlet's RPC (service/contract/fileService) to
 * attach it to a contract: the document is stored with the contract and the file's bytes.
 * ContractManagerRealm on PostgreSQL, schema cm11b_upload.
 */
public class FileUploadJobTest {

    /**
     * Each part in a body starts with two dashes and this value, and the closing line also ends
     * with two dashes.
     */
    private static final String BOUNDARY = "----cm11b";

    private TestUnit unit;
    private EntityManager em;

    @Before
    public void setUp() throws Exception {
        unit = TestUnit.start("ContractManagerRealm", "cm11b_upload");
        EntityManagerFactory emf = unit.emf();
        em = emf.createEntityManager();
        em.getTransaction().begin();
        HostNaming.install();
        // the @Transactional aspect's transaction manager
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/tx-object-store");
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/tx-object-store");
        HostNaming.bind("java:/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
        HostNaming.bind("cms/CopyHolderDocumentsManager/local", bean(new CopyHolderDocumentsManager()));
        HostNaming.bind("cms/ContractDocumentsManager/local", bean(new ContractDocumentsManager()));
        HostNaming.bind("cms/DealDocumentsManager/local", bean(new DealDocumentsManager()));
        HostNaming.bind("cms/LicenseDocumentsManager/local", bean(new LicenseDocumentsManager()));
        HostNaming.bind("cms/ContractManager/local", bean(new ContractManager()));
        // not asked for a contract's document (the site manager: the converter's, for licences)
        for (Class<?> view : new Class<?>[] { ICopyrightHolderManager.class, IDealManager.class, ICMLicenseManager.class,
                ISiteManager.class }) {
            HostNaming.bind("cms/" + view.getSimpleName().substring(1) + "/local",
                    Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { view }, (p, m, a) -> null));
        }
    }

    @After
    public void tearDown() throws Exception {
        HostNaming.clear();
        em.getTransaction().rollback();
        em.close();
        unit.stop();
    }

    @Test
    public void uploadedFileIsStoredWithItsContract() throws Exception {
        Contract contract = new Contract();
        contract.setName("Library");
        // The flush writes the contract's row before the document is attached to it by its id.
        em.persist(contract);
        em.flush();
        RpcFileService servlet = new RpcFileService();

        MockHttpServletRequest post = new MockHttpServletRequest("POST", "/portal/uploadFile");
        post.setContentType("multipart/form-data; boundary=" + BOUNDARY);
        // The filename carries a Windows path, while the assertion below expects only terms.txt,
        // the part after the last backslash.
        post.setContent(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploadFormElement\"; filename=\"C:\\docs\\terms.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nsigned terms\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse posted = new MockHttpServletResponse();
        servlet.service(post, posted);
        // A handled upload answers with status 201 and the body OK.
        assertEquals(201, posted.getStatus());
        assertEquals("OK", posted.getContentAsString());

        UiDocument document = new UiDocument();
        document.setDocumentType(UiDocumentType.CONTRACT);
        document.setParentId(contract.getIdContract());
        File folder = new File("target/cm11b-upload/");
        // The folder is relative to the working folder and is created if missing; the separator is
        // appended when it is passed, so the path ends with one.
        folder.mkdirs();
        // The session of the POST is the one that carries the uploaded file to the attach call.
        UiDocument attached = servlet.uploadAttachment(post.getSession(), folder.getPath() + File.separator, document);

        assertEquals("terms.txt", attached.getFileName());
        assertNotNull(attached.getKey());
        // Clearing the persistence context makes find read the row from the database instead of
        // returning an instance already held by em.
        em.clear();
        ContractDocuments stored = em.find(ContractDocuments.class, attached.getKey());
        assertEquals(contract.getIdContract(), stored.getContract().getIdContract());
        assertArrayEquals("signed terms".getBytes(StandardCharsets.UTF_8), stored.getFileBytes());
    }

    @Test
    public void uploadsOfTwoUsersAreEachAttachedToTheirOwnContract() throws Exception {
        Contract first = new Contract();
        first.setName("Library");
        em.persist(first);
        Contract second = new Contract();
        second.setName("Archive");
        em.persist(second);
        em.flush();
        RpcFileService servlet = new RpcFileService();
        File folder = new File("target/cm11b-upload/");
        folder.mkdirs();

        // one user posts a file, a second user posts another before the first attaches his
        HttpSession firstUser = post(servlet, "library.txt", "library terms");
        // Both files are posted before either is attached, so each attach must take the file from
        // its own session and not the latest upload.
        HttpSession secondUser = post(servlet, "archive.txt", "archive terms");
        UiDocument firstDocument = new UiDocument();
        firstDocument.setDocumentType(UiDocumentType.CONTRACT);
        firstDocument.setParentId(first.getIdContract());
        UiDocument firstAttached = servlet.uploadAttachment(firstUser, folder.getPath() + File.separator, firstDocument);
        UiDocument secondDocument = new UiDocument();
        secondDocument.setDocumentType(UiDocumentType.CONTRACT);
        secondDocument.setParentId(second.getIdContract());
        UiDocument secondAttached = servlet.uploadAttachment(secondUser, folder.getPath() + File.separator, secondDocument);

        assertEquals("library.txt", firstAttached.getFileName());
        assertEquals("archive.txt", secondAttached.getFileName());
        em.clear();
        assertArrayEquals("library terms".getBytes(StandardCharsets.UTF_8),
                em.find(ContractDocuments.class, firstAttached.getKey()).getFileBytes());
        assertArrayEquals("archive terms".getBytes(StandardCharsets.UTF_8),
                em.find(ContractDocuments.class, secondAttached.getKey()).getFileBytes());
    }

    @Test
    public void uploadIsNotAttachedThroughAFolderOutsideTheWorkingFolder() throws Exception {
        Contract contract = new Contract();
        contract.setName("Library");
        em.persist(contract);
        em.flush();
        RpcFileService servlet = new RpcFileService();
        HttpSession user = post(servlet, "terms.txt", "signed terms");
        UiDocument document = new UiDocument();
        document.setDocumentType(UiDocumentType.CONTRACT);
        document.setParentId(contract.getIdContract());

        try {
            // The system temporary folder is given as the target, and the attach is expected to
            // fail.
            servlet.uploadAttachment(user, System.getProperty("java.io.tmpdir") + File.separator, document);
            fail("attached through " + System.getProperty("java.io.tmpdir"));
        } catch (TransactionalException expected) {
            // the file is written only inside the working folder; the transaction aspect wraps the refusal
            assertTrue(expected.getCause() instanceof NeptuneException);
        }
        em.clear();
        // The refused attach must leave no ContractDocuments row at all.
        assertEquals(0, em.createQuery("from ContractDocuments").getResultList().size());
    }

    /** Posts a file as the screen's upload form does, in a session of its own; returns that session. */
    private static HttpSession post(FileServiceImpl servlet, String fileName, String content) throws Exception {
        // Each call builds a new mock request, and its getSession creates a new session, so two
        // calls give two separate sessions.
        MockHttpServletRequest post = new MockHttpServletRequest("POST", "/portal/uploadFile");
        post.setContentType("multipart/form-data; boundary=" + BOUNDARY);
        post.setContent(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploadFormElement\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse posted = new MockHttpServletResponse();
        // The 201 is asserted here, so a refused post fails the calling test at this step.
        servlet.service(post, posted);
        assertEquals(201, posted.getStatus());
        return post.getSession();
    }

    /**
     * The servlet, its RPC method called as GWT-RPC calls it: within a request, which comes from the
     * browser in the session of the upload.
     */
    private static class RpcFileService extends FileServiceImpl {

        UiDocument uploadAttachment(HttpSession session, String filePath, UiDocument document) throws Exception {
            // The RPC request gets the upload's session, which is how the attach finds the posted
            // file.
            MockHttpServletRequest rpc = new MockHttpServletRequest("POST", "/portal/service/contract/fileService");
            rpc.setSession(session);
            // A new per-thread holder is put into the inherited field on every call and filled
            // with the RPC request. It is removed in finally, so the request does not stay with
            // the thread after the call, even when the call throws.
            perThreadRequest = new ThreadLocal<HttpServletRequest>();
            perThreadRequest.set(rpc);
            try {
                return uploadAttachment(filePath, document);
            } finally {
                perThreadRequest.remove();
            }
        }
    }

    private Object bean(Object bean) throws Exception {
        // The EntityManager is offered to every bean; a bean without that field is skipped by
        // inject.
        inject(bean, "entityManager", em);
        // An AuditManager gets no audit bean of its own, which stops the recursion; otherwise
        // bean(new AuditManager()) would keep creating audit beans without end.
        if (!(bean instanceof AuditManager)) {
            // the document beans audit what they store
            AuditManager audits = (AuditManager) bean(new AuditManager());
            // Every method of this proxy returns the string editor, so only methods returning
            // String or Object can be called on it.
            inject(audits, "authorizationService", Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { IAuthorizationService.class }, (p, m, a) -> "editor"));
            inject(bean, "auditManager", audits);
        }
        return bean;
    }

    /**
     * A field name that matches nothing on the bean's own class is skipped without notice, which
     * lets bean() offer the same two fields to every bean.
     */
    private static void inject(Object bean, String name, Object value) throws Exception {
        try {
            Field f = bean.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(bean, value);
        } catch (NoSuchFieldException e) {
            // this bean has no such reference
        }
    }
}
