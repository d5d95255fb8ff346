/*
 * Accepts every directory and any file whose path fully matches one of the given regular
 * expressions.
 */
package com.ericsson.cms.prepack.configmigration;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.regex.Pattern;

public class RegexFileFilter implements FileFilter {
    
    public List<String> regExps;

    public RegexFileFilter(List<String> wildcardExps) {
        this.regExps = wildcardExps;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
         
         for (String regExp : regExps) {
             // Pattern.matches needs the whole path to match, e.g. ".*\\.xml" accepts "conf/a.xml"
             // but "a\\.xml" does not.
             if (Pattern.matches(regExp, file.getPath())) {
                 return true;
             }
         }
         
         return false;
    }

}
