/*
 * Discard strategy that leaves the file untouched, neither moving nor deleting it.
 */
package com.ericsson.cms.prepack.configmigration.filediscardstrategy;

import java.io.File;

public class DoNothingFileStrategy implements IFileDiscardStrategy {

    @Override
    public void discardFile(File fileToDiscard) {
        //Do nothing
    }

}
