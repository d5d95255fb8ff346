/*
 * Runs the migration tool as a child process for each command and checks the files it leaves in a
 * per-test temporary folder. run builds the java command from this JVM's home and class path and
 * collects stdout and stderr together. It requires exit code 0 and the completion line. The tests
 * cover a properties migration with a backup, a preset profile merge and three kinds of file move.
 */
package com.ericsson.cms.prepack.configmigration.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration migration tool run from its command line (its own JVM, as main ends
 * with System.exit) on files made here: MIGRATION rewrites a properties file and keeps a .bak,
 * MERGE joins two preset profiles, FILEMOVE moves a file.
 */
public class ConfigMigrationToolJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String... args) throws Exception {
        // Four fixed slots (java executable, -cp, class path, main class) come first and the
        // tool's arguments follow, e.g. two arguments give an array of six.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = ConfigMigrationTool.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Merging stderr into stdout leaves one stream to drain, so the child cannot block on a
        // full error pipe that nobody reads.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so the process is never stalled writing to a
        // full pipe while the test waits.
        String out = new String(readAll(p), StandardCharsets.UTF_8);
        // The printed output is the assertion message, so a failing run shows what the tool said.
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("Configuration Files Migration Completed!"));
        return out;
    }

    private static byte[] readAll(Process p) throws Exception {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Stops when read returns -1 at end of stream; a blocking read into a non-empty buffer
        // does not return 0.
        for (int n; (n = p.getInputStream().read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    @Test
    public void migrateMergeAndMove() throws Exception {
        File props = tmp.newFile("encoder.properties");
        Files.write(props.toPath(), "encoder.host=localhost\nencoder.port=8080\n".getBytes(StandardCharsets.UTF_8));
        // Without -t, the run must migrate the file in place and leave exactly one backup whose
        // name starts with encoder.properties.bak.
        run("-i", props.getPath());
        File[] baks = tmp.getRoot().listFiles((d, n) -> n.startsWith("encoder.properties.bak."));
        assertEquals(1, baks.length);
        String migrated = new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8);
        assertTrue(migrated, migrated.contains("encoder.host") && migrated.contains("encoder.port"));

        File in = tmp.newFolder("profiles");
        Files.write(new File(in, "a.xml").toPath(),
                "<Profiles><Profile name=\"a\"/><DeviceSettings id=\"d1\"/></Profiles>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(in, "b.xml").toPath(),
                "<Profiles><Profile name=\"b\"/></Profiles>".getBytes(StandardCharsets.UTF_8));
        File merged = new File(tmp.getRoot(), "merged.xml");
        run("-t", "MERGE", "-i", in.getPath(), "-o", merged.getPath(), "-c", "presetprofile");
        // All whitespace is stripped so the check does not depend on how the tool indents its
        // output.
        String xml = new String(Files.readAllBytes(merged.toPath()), StandardCharsets.UTF_8).replaceAll("\\s", "");
        // DeviceSettings must come first and then two profiles in either order; the pattern allows
        // a or b in each slot, and the contains checks make sure both names are present.
        assertTrue(xml, xml.matches(".*<Profiles><DeviceSettingsid=\"d1\"/><Profilename=\"[ab]\"/><Profilename=\"[ab]\"/></Profiles>")
                && xml.contains("\"a\"") && xml.contains("\"b\""));

        Path target = tmp.newFolder("moved").toPath();
        // After the move the source must be gone and the file must sit under the target with its
        // own name.
        run("-t", "FILEMOVE", "-i", merged.getPath(), "-o", target.toString(), "-sc");
        assertFalse(merged.exists());
        assertTrue(Files.exists(target.resolve("merged.xml")));
    }

    @Test
    public void movingAllFilesOfADirectoryKeepsItsParent() throws Exception {
        File parent = tmp.newFolder("parent");
        File in = new File(parent, "in");
        assertTrue(in.mkdir());
        Files.write(new File(in, "a.xml").toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
        Path target = tmp.newFolder("moved").toPath();
        // The input is a directory: its file must reach the target while the folder above it still
        // exists.
        run("-t", "FILEMOVE", "-i", in.getPath(), "-o", target.toString(), "-sc");
        assertTrue(Files.exists(target.resolve("a.xml")));
        assertTrue(parent.isDirectory());
    }

    @Test
    public void movingSameNamedFilesOfSubFoldersKeepsTheirSubPaths() throws Exception {
        File in = tmp.newFolder("in");
        for (String sub : new String[] { "a", "b" }) {
            assertTrue(new File(in, sub).mkdir());
            Files.write(new File(in, sub + "/c.xml").toPath(), ("<" + sub + "/>").getBytes(StandardCharsets.UTF_8));
        }
        Path target = tmp.newFolder("moved").toPath();
        run("-t", "FILEMOVE", "-i", in.getPath(), "-o", target.toString(), "-sc");
        // Each c.xml keeps its sub-folder, so the two same-named files do not overwrite each other
        // in the target.
        assertEquals("<a/>", new String(Files.readAllBytes(target.resolve("a/c.xml")), StandardCharsets.UTF_8));
        assertEquals("<b/>", new String(Files.readAllBytes(target.resolve("b/c.xml")), StandardCharsets.UTF_8));
    }
}
