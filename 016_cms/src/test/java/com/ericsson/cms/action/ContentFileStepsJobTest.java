/*
 * Starts the NAS host once for the class. Each test writes input files into a fresh temporary
 * directory and builds a one-node jPDL process whose node-enter action is the step under test. It
 * sets the variables that action reads, signals once, and checks the files and variables the step
 * left.
 */
package com.ericsson.cms.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.workflow.device.NasHost;

import stubs.contentserver.ContentServerFileManager;

/**
 * Workflow steps that read and write files on the NAS, run as node-enter actions of
 * a jPDL process instance: the sprite manifest step reads the key-frame count and writes the WebVTT
 * manifest; a properties file becomes process variables. The NAS is reached through the content
 * server's file manager (its stand-in, found through the setting cms.content.server.url).
 */
public class ContentFileStepsJobTest {

    /**
     * Each child element of the action names the process variable the step uses for that input or
     * output, so keyframeHeightKey reads "height" and errorMsgKey writes "error".
     */
    private static final String TEMPLATE = "<process-definition name='sprites'>"
            + "<start-state name='start'><transition to='manifest'/></start-state>"
            + "<node name='manifest'><event type='node-enter'>"
            + "<action class='com.ericsson.cms.action.GenerateManifestFileForSpritesActionHandler'>"
            + "<keyframeHeightKey>height</keyframeHeightKey><keyframeWidthKey>width</keyframeWidthKey>"
            + "<gridsizeKey>grid</gridsizeKey><keyframeFolderPathKey>keyframes</keyframeFolderPathKey>"
            + "<spriteFileNameListKey>sprites</spriteFileNameListKey><intervalKey>interval</intervalKey>"
            + "<outputPathKey>manifest</outputPathKey><errorMsgKey>error</errorMsgKey></action>"
            + "</event><transition to='end'/></node>"
            + "<end-state name='end'/></process-definition>";

    private static ContentServerFileManager contentServer;

    @BeforeClass
    public static void startContentServer() throws Exception {
        contentServer = NasHost.start();
    }

    @AfterClass
    public static void stopContentServer() {
        contentServer.stop();
    }

    @Test
    public void spriteManifestIsWrittenToTheNas() throws Exception {
        // The key-frame folder holds totalNumberOfImages.txt with the count 3; the manifest goes
        // into an out subfolder that does not exist yet, so the write has to create it.
        File nas = Files.createTempDirectory("nas").toFile();
        Files.write(new File(nas, "totalNumberOfImages.txt").toPath(), "3".getBytes(StandardCharsets.UTF_8));
        File manifest = new File(nas, "out/sprites.vtt");

        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString(TEMPLATE));
        ContextInstance vars = process.getContextInstance();
        vars.setVariable("height", "90");
        vars.setVariable("width", "160");
        vars.setVariable("grid", "2x1");
        vars.setVariable("keyframes", nas.getPath() + "/");
        vars.setVariable("interval", "10");
        vars.setVariable("sprites", new ArrayList<String>(Arrays.asList("/nas/sp/s1.jpg", "/nas/sp/s2.jpg")));
        vars.setVariable("manifest", manifest.getPath());

        process.signal();

        // On success the step leaves an empty string, not null, in the error variable.
        assertEquals("", vars.getVariable("error"));
        String vtt = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        assertTrue(vtt, vtt.startsWith("WEBVTT"));
        // The expected cues fit image n spanning n·10 to (n+1)·10 seconds, in sprite n/2 (two
        // tiles per sprite for grid 2x1), at x = (n mod 2)·160. So image 1 is s1.jpg at 160 and
        // image 2 is s2.jpg at 0. Only each sprite's file name appears, and cue lines are joined
        // by the platform line separator.
        assertTrue(vtt, vtt.contains("00:00:10.000 --> 00:00:20.000" + System.lineSeparator() + "s1.jpg#xywh=160,0,160,90"));
        assertTrue(vtt, vtt.contains("00:00:20.000 --> 00:00:30.000" + System.lineSeparator() + "s2.jpg#xywh=0,0,160,90"));
    }

    @Test
    public void propertiesFileOnTheNasBecomesProcessVariables() throws Exception {
        File config = new File(Files.createTempDirectory("nas").toFile(), "delivery.properties");
        Files.write(config.toPath(), "targetFolder=/nas/out\nretries=3\n".getBytes(StandardCharsets.UTF_8));
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString("<process-definition name='config'>"
                + "<start-state name='start'><transition to='read'/></start-state>"
                + "<node name='read'><event type='node-enter'><action class='com.ericsson.cms.action.GetPropertiesValues'>"
                + "<PropFilePath>configFile</PropFilePath></action></event><transition to='end'/></node>"
                + "<end-state name='end'/></process-definition>"));
        // The action's PropFilePath names this variable, which holds the file's path.
        process.getContextInstance().setVariable("configFile", config.getPath());

        process.signal();

        // Each key becomes a variable of the same name; values stay strings, so retries is "3",
        // not a number.
        assertEquals("/nas/out", process.getContextInstance().getVariable("targetFolder"));
        assertEquals("3", process.getContextInstance().getVariable("retries"));
    }
}
