/*
 * Drives the plug-in management servlet class directly, with a web context opened for each test
 * over the module context and closed when the test ends. The first test installs an active
 * provider plug-in and binds an enabled manual task to its format. It then checks that checkPlugin
 * asks for confirmation while that task is enabled, that deactivation disables the task, and that
 * after uninstall listPlugin no longer returns the format. The second test posts two multipart
 * uploads in separate sessions to one servlet instance, then reads the plug-in info for the first
 * session only. The helpers build the multipart body and a zip that holds a jar registering its
 * provider class as a service.
 */
package com.ericsson.cms.epgmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormatResult;
import com.ericsson.cms.epgmgmt.client.model.UIPluginInfo;
import com.ericsson.cms.epgmgmt.client.model.UIPluginMgmtResult;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.job.GuideFileProvider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;

/**
 * Format plug-in management, the screen's deactivate and remove: unchecking "Format
 * enabled" asks checkPlugin (an enabled task of the format: confirm, naming the task), the confirmed
 * deactivation disables the format and its tasks; the remove button of an inactive format uninstalls
 * it at once (code 5, then uninstall) and the list no longer shows it. Uploads: the one servlet serves
 * every user, and each user's "Upload" is inspected for that user.
 */
public class PluginManagementJobTest {

    @Test
    public void deactivateDisablesTheFormatsTasksAndRemoveTakesItOffTheList() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        // Try-with-resources keeps the web context open for the whole test body and closes it at
        // the end, even when an assertion fails.
        try (ClassPathXmlApplicationContext web = new ClassPathXmlApplicationContext(
                new String[] { "applicationContext-epg-web.xml" }, ctx)) {
            // Installs the jar as an active plug-in, with GuideFileProvider registered under
            // IEPGManagerProvider; the returned format supplies both the id the screen works on
            // and the format name the task binds to.
            EpgFormat format = EpgTestContext.installActivePlugin(ctx, "provider/job13-provider.jar",
                    IEPGManagerProvider.class, GuideFileProvider.class);
            IPartnerManager partners = ctx.getBean(IPartnerManager.class);
            Provider provider = new Provider();
            provider.setName("plugin-screen-" + System.nanoTime());
            // The unique name keeps this provider apart from those of earlier runs.
            long providerId = partners.create(provider);
            Task task = new ProviderTask();
            task.setName("ingest " + providerId);
            // The partner is read back from the manager by its id, rather than reusing the
            // Provider instance built above.
            task.setPartner(partners.getPartner(providerId));
            task.setFormatName(format.getFormatName());
            // An enabled task of the format is what makes checkPlugin answer CONFIRM below.
            task.setEnabled(true);
            task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
            ITaskManager tasks = ctx.getBean(ITaskManager.class);
            tasks.createTask(task);

            // The screen is built with new, outside the Spring context, and is called as a plain
            // object.
            PluginMgmtServiceImpl screen = new PluginMgmtServiceImpl();
            UIPluginMgmtResult check = screen.checkPlugin(format.getId());
            assertEquals(UIPluginMgmtResult.CONFIRM, check.getResult());
            // The confirmation names the blocking task; here the only one is the task created
            // above.
            assertEquals(task.getName(), check.getTasks().get(0).getName());

            assertTrue(screen.deactivatePlugin(format.getId()).isSuccess());
            assertFalse(tasks.getTask(task.getId()).isEnabled());
            // With its only task disabled, the format no longer needs confirmation.
            assertEquals(UIPluginMgmtResult.NO_CONFIRM, screen.checkPlugin(format.getId()).getResult());

            // Uninstall runs on the format that is now inactive.
            assertTrue(screen.uninstallPlugin(format.getId()).isSuccess());
            // Every listed plug-in id must differ from the removed format's id.
            for (UIPluginInfo listed : screen.listPlugin().getUiPlugins()) {
                assertFalse(listed.getId().equals(format.getId()));
            }
        }
    }

    @Test
    public void twoUsersUploadingAtOnceEachInspectTheirOwnPlugin() throws Exception {
        try (ClassPathXmlApplicationContext web = new ClassPathXmlApplicationContext(
                new String[] { "applicationContext-epg-web.xml" }, EpgTestContext.get())) {
            // A single servlet instance takes both users' uploads.
            PluginScreen screen = new PluginScreen();
            MockHttpSession first = new MockHttpSession();
            MockHttpSession second = new MockHttpSession();
            // The first session uploads a real package, and the second uploads bytes that are not
            // one. If the stored upload were shared, the second upload would replace the first,
            // and the check below would fail.
            screen.service(upload(first, "guide-plugin.zip", pluginZip()), new MockHttpServletResponse());
            screen.service(upload(second, "other.zip", "not a plug-in package".getBytes(StandardCharsets.UTF_8)),
                    new MockHttpServletResponse());

            // A new request that carries only the first session, as a later RPC call of that user
            // would.
            MockHttpServletRequest call = new MockHttpServletRequest("POST", "/cms_epgmgmt_ui/epgManagerService");
            call.setSession(first);
            // answering makes the request the current thread's, so getPluginInfo reads the upload
            // kept for this session.
            UIEpgFormatResult info = screen.answering(call).getPluginInfo();
            // A result of 0, the ETV format name, and the jar name taken from the zip's entry show
            // that the first user's package was inspected.
            assertEquals(0, info.getResult());
            assertEquals("ETV", info.getUiEpgFormat().getName());
            assertEquals("guide.jar", info.getUiEpgFormat().getJarName());
        }
    }

    /** The screen's servlet, answering a GWT call for the given request as its RPC handling does. */
    static final class PluginScreen extends PluginMgmtServiceImpl {

        /**
         * The servlet class is Serializable, so the subclass declares its own version id.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Sets the inherited perThreadRequest field to a fresh ThreadLocal holding the request, so
         * request lookups made by this thread see it; it returns this so a call can follow in the
         * same expression.
         */
        PluginScreen answering(HttpServletRequest request) {
            perThreadRequest = new ThreadLocal<HttpServletRequest>();
            perThreadRequest.set(request);
            return this;
        }
    }

    /** The upload form's post of one file, in the given session. */
    private static MockHttpServletRequest upload(MockHttpSession session, String fileName, byte[] content)
            throws Exception {
        // The upload posts to the same service path as the later RPC call.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/cms_epgmgmt_ui/epgManagerService");
        request.setSession(session);
        // The boundary XyZ must match the delimiter lines written into the body below, or the part
        // cannot be found.
        request.setContentType("multipart/form-data; boundary=XyZ");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // One part, the form field uploadFormElement with the given filename; the header block
        // ends with an empty line, CRLF CRLF, before the file bytes.
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"uploadFormElement\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        // The closing delimiter ends with "--" after the boundary, which marks the end of the
        // multipart body.
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        request.setContent(body.toByteArray());
        return request;
    }

    /** A plug-in package: a zip holding the provider plug-in's jar. */
    private static byte[] pluginZip() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar)) {
            // A ServiceLoader descriptor: its path names the IEPGManagerProvider interface and its
            // content names the implementing class.
            out.putNextEntry(new JarEntry("META-INF/services/" + IEPGManagerProvider.class.getName()));
            out.write(GuideFileProvider.class.getName().getBytes(StandardCharsets.UTF_8));
            // Turns the class name into its resource path, so a.b.C becomes a/b/C.class.
            String name = GuideFileProvider.class.getName().replace('.', '/') + ".class";
            out.putNextEntry(new JarEntry(name));
            // Copies the compiled class bytes from the test classpath into the jar.
            try (InputStream in = GuideFileProvider.class.getClassLoader().getResourceAsStream(name)) {
                IOUtils.copy(in, out);
            }
        }
        // The jar's try block has already closed the jar stream, so its bytes are complete before
        // they are wrapped in the zip.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The entry name guide.jar is the jar name the second test expects back.
            out.putNextEntry(new ZipEntry("guide.jar"));
            out.write(jar.toByteArray());
        }
        return zip.toByteArray();
    }
}
