package com.mirovio.cms.device.cache.credential;

import com.mirovio.cms.device.cache.ICacheable;

import java.io.File;

/**
 * The content of a credential file, valid as long as the file is not changed (its modification
 * time is the one it was read at).
 */
public class Credential implements ICacheable {

    private final File file;

    private final String content;

    private final long lastModified;

    public Credential(File file, String content, long lastModified) {
        this.file = file;
        this.content = content;
        this.lastModified = lastModified;
    }

    public String getContent() {
        return content;
    }

    @Override
    public boolean isValid() {
        return file.exists() && file.lastModified() == lastModified;
    }

    @Override
    public String toString() {
        return "Credential[" + file.getName() + "]";
    }
}
