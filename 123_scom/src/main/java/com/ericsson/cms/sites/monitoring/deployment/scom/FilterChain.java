package com.ericsson.cms.sites.monitoring.deployment.scom;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

/**
 * A file filter that accepts a file only when every filter of the chain accepts it.
 */
public class FilterChain implements FileFilter {

    private final List<FileFilter> filters;

    public FilterChain(FileFilter... filters) {
        this.filters = Arrays.asList(filters);
    }

    @Override
    public boolean accept(File file) {
        for (FileFilter filter : filters) {
            if (!filter.accept(file)) {
                return false;
            }
        }
        return true;
    }
}
