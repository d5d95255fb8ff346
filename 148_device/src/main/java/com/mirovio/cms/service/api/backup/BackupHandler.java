package com.mirovio.cms.service.api.backup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Applies backup settings to the Kubernetes resources of the backup jobs through the cluster's
 * command-line client: a cron job's schedule and whether it is suspended, and one setting line
 * ("key: value" or "key=value") of a text entry of a config map. The client is the setting
 * {@code com.mirovio.cms.kubectl} (default "kubectl" on the path), the namespace the setting
 * {@code com.mirovio.cms.kube.namespace} (default: the client's own). A setting with no value is
 * left as it is.
 */
public final class BackupHandler {

    private static final Logger logger = Logger.getLogger(BackupHandler.class);
    private static final ObjectMapper JSON = new ObjectMapper();

    private BackupHandler() {
    }

    /** Sets the cron schedule (e.g. "0 2 * * *") of the cron job. */
    public static void updateCronjobsSchedule(String cronJob, String schedule) throws IOException, InterruptedException {
        if (schedule == null) {
            logger.info("No schedule given for cron job " + cronJob + ": left as it is");
            return;
        }
        patch("cronjob", cronJob, Collections.singletonMap("spec", Collections.singletonMap("schedule", schedule)));
    }

    /** Enables ("true") or suspends (anything else) the cron job. */
    public static void changeCronjobsEnableStatus(String cronJob, String enable) throws IOException, InterruptedException {
        if (enable == null) {
            logger.info("No enable status given for cron job " + cronJob + ": left as it is");
            return;
        }
        boolean suspend = !Boolean.parseBoolean(enable.trim());
        patch("cronjob", cronJob, Collections.singletonMap("spec", Collections.singletonMap("suspend", suspend)));
    }

    /**
     * Sets the setting in the config map's entry: the line of the key gets the value (keeping the
     * line's separator), or a "key: value" line is added.
     */
    public static void updateConfigMapDataWithKey(String configMap, String dataKey, String key, String value)
        throws IOException, InterruptedException {
        if (value == null) {
            logger.info("No value given for " + key + " of " + configMap + "/" + dataKey + ": left as it is");
            return;
        }
        String jsonPath = "jsonpath={.data." + dataKey.replace(".", "\\.") + "}";
        String text = run("get", "configmap", configMap, "-o", jsonPath);
        String updated = setLine(text, key, value);
        patch("configmap", configMap, Collections.singletonMap("data", Collections.singletonMap(dataKey, updated)));
    }

    static String setLine(String text, String key, String value) {
        List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\n", -1)));
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line.trim();
            if (trimmed.startsWith(key)) {
                String rest = trimmed.substring(key.length()).trim();
                if (rest.startsWith(":") || rest.startsWith("=")) {
                    String sep = rest.startsWith(":") ? ": " : "=";
                    lines.set(i, line.substring(0, line.indexOf(key)) + key + sep + value);
                    found = true;
                }
            }
        }
        if (!found) {
            if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
                lines.set(lines.size() - 1, key + ": " + value);
                lines.add("");
            } else {
                lines.add(key + ": " + value);
            }
        }
        return String.join("\n", lines);
    }

    private static void patch(String kind, String name, Map<String, ?> body) throws IOException, InterruptedException {
        run("patch", kind, name, "--type", "merge", "-p", JSON.writeValueAsString(body));
        logger.info("Patched " + kind + " " + name);
    }

    private static String run(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("com.mirovio.cms.kubectl", "kubectl"));
        String namespace = System.getProperty("com.mirovio.cms.kube.namespace");
        if (namespace != null) {
            cmd.add("-n");
            cmd.add(namespace);
        }
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).start();
        String[] err = { "" };
        Thread errReader = new Thread(() -> {
            try {
                err[0] = read(p.getErrorStream());
            } catch (IOException e) {
                logger.debug("Could not read error output of " + String.join(" ", cmd), e);
            }
        });
        errReader.start();
        String out = read(p.getInputStream());
        int rc = p.waitFor();
        errReader.join();
        if (rc != 0) {
            throw new IOException(String.join(" ", cmd) + " failed (" + rc + "): " + (out + err[0]).trim());
        }
        if (!err[0].trim().isEmpty()) {
            logger.warn(String.join(" ", cmd) + ": " + err[0].trim());
        }
        return out;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
