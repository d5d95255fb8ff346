/*
 * Base for config transform handlers. It keeps a map of extra parameters and, for a given input
 * file, returns a copy in which the whole-value placeholders ${FILE_NAME} and ${FILE_NAME_HASH}
 * are resolved from that file's name. It also offers a helper that creates the parent directories
 * of an output path.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class ConfigTransformerHandlerBase implements IConfigTransformHandler {
    private Map<String, String> extraParameters;

    protected Map<String, String> replacePlaceHolderForExtraParameters(File fromFile) {
        // A new map is built on each call, so the configured map is never changed; a null
        // configuration yields an empty map.
        Map<String, String> extraParametersWithoutPlaceHolder = new HashMap<String, String>();
        if (extraParameters != null) {
            for (Map.Entry<String, String> parameter : extraParameters.entrySet()) {
                extraParametersWithoutPlaceHolder.put(parameter.getKey(),
                        replaceParameterValue(parameter.getValue(), fromFile));
            }
        }
        return extraParametersWithoutPlaceHolder;
    }

    private String replaceParameterValue(String originalValue, File file) {
        // Only values that are exactly a placeholder are replaced; placeholders embedded in longer
        // text stay as written.
        if ("${FILE_NAME}".equals(originalValue)) { return fileNameWithoutPrefix(file); }

        if ("${FILE_NAME_HASH}".equals(originalValue)) { return String
                .valueOf(fileNameWithoutPrefix(file).hashCode() % 100000); }
        return originalValue;
    }

    private String fileNameWithoutPrefix(File file) {
        String fileName = file.getName();
        int suffixIndicatorIndex = fileName.lastIndexOf(".");
        // Only the last dot is cut: "x.tar.gz" gives "x.tar", a name without a dot stays whole,
        // and ".hidden" gives "".
        if (suffixIndicatorIndex > -1) { return fileName.substring(0, suffixIndicatorIndex); }
        return fileName;
    }

    protected void mkdirForFile(String filePath) {
        new File(filePath).getParentFile().mkdirs();
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void setExtraParameters(Map<String, String> extraParameters) {
        this.extraParameters = extraParameters;
    }

}
