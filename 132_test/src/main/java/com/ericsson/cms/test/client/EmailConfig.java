package com.ericsson.cms.test.client;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/** The test client's e-mail settings, read from its emails.cfg properties file. */
public class EmailConfig {

    private final Properties properties = new Properties();

    public void load(File file) throws IOException {
        try (Reader in = new FileReader(file)) {
            properties.load(in);
        }
    }
}
