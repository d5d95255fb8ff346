/*
 * Runs a configured list of transform handlers in order, each reading the file the previous one
 * returned, so that only the last handler writes to the requested target path. Every earlier
 * handler writes to a temporary path: the target path plus ".tmp." plus a timestamp. The temporary
 * file is handed to the discard strategy once the rest of the chain has returned. Both setters
 * must be called before transform. A null chain yields null, an empty chain throws
 * IndexOutOfBoundsException from get(0), and a null discard strategy fails in the finally block as
 * soon as two or more handlers run.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;
import com.ericsson.cms.prepack.configmigration.filediscardstrategy.IFileDiscardStrategy;
import com.ericsson.cms.prepack.configmigration.util.TimestampGenerator;

import java.io.File;
import java.util.List;

public class ConfigTransformerHandlerChain extends ConfigTransformerHandlerBase {

    private static final String TEMP_FILE_SUFFIX = ".tmp.";

    private List<IConfigTransformHandler> transformHandlerChain;

    private IFileDiscardStrategy tempFileDiscardStrategy;

    @Override
    public File transform(File fromFile, String toFilePath) throws ConfigMigrationException {
        // Starts with no current handler so that the else branch takes the head of the list as the
        // first handler to run.
        return transformForSingleTransformer(fromFile, toFilePath, null, transformHandlerChain);
    }

    /**
     * Recursive: currentHandler runs now and remainingHandlers run after it, the list shrinking by
     * one per call. With handlers A, B and C, A writes temp1, B reads temp1 and writes temp2, and
     * C reads temp2 and writes toFilePath. Temp2 is discarded after C returns, then temp1,
     * innermost first.
     */
    private File transformForSingleTransformer(File fromFile, String toFilePath, IConfigTransformHandler currentHandler,
            List<IConfigTransformHandler> remainingHandlers) throws ConfigMigrationException {
        // With no chain configured nothing is written and the caller receives null instead of a
        // file.
        if (remainingHandlers == null) {
            return null;
        }

        if (currentHandler != null) {
            if (remainingHandlers.size() > 0) {
                // More handlers follow: write to a temporary file and pass it on
                String tempFilePath = toFilePath + TEMP_FILE_SUFFIX + TimestampGenerator.generateTimeStampInMilSecondWithRandomDigit();
                File tempFile = currentHandler.transform(fromFile, tempFilePath);
                File toFile;
                try {
                    toFile = transformForSingleTransformer(tempFile, toFilePath, remainingHandlers.get(0),
                            remainingHandlers.subList(1, remainingHandlers.size()));
                } finally {
                    // The intermediate file is discarded only after the rest of the chain has finished
                    // with it, even if a later handler throws.
                    tempFileDiscardStrategy.discardFile(tempFile);
                }
                return toFile;
            } else {
                // Last handler writes to the target file
                return currentHandler.transform(fromFile, toFilePath);
            }
        } else {
            // Only the first call gets here; it takes the head handler and passes the tail as a
            // subList view, without copying.
            return transformForSingleTransformer(fromFile, toFilePath, remainingHandlers.get(0),
                    remainingHandlers.subList(1, remainingHandlers.size()));
        }
    }


    public List<IConfigTransformHandler> getTransformHandlerChain() {
        return transformHandlerChain;
    }

    public void setTransformHandlerChain(List<IConfigTransformHandler> transformHandlerChain) {
        this.transformHandlerChain = transformHandlerChain;
    }

    public IFileDiscardStrategy getTempFileDiscardStrategy() {
        return tempFileDiscardStrategy;
    }

    public void setTempFileDiscardStrategy(IFileDiscardStrategy tempFileDiscardStrategy) {
        this.tempFileDiscardStrategy = tempFileDiscardStrategy;
    }

    
}
