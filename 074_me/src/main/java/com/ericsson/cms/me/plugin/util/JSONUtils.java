/*
 * Prunes a parsed JSON tree of nested Maps and Lists in place, keeping only the dotted paths found
 * in a set of enhanced fields. It can also flatten those paths into one map keyed by path.
 * pareJsonTree and pareJsonObject call each other, extending the path with ".key" at each map
 * level. List elements get the same path as their list, with no index.
 */
package com.ericsson.cms.me.plugin.util;

import com.ericsson.cms.me.service.util.MESearchUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSONUtils {

    /**
     * Removes every entry of the tree whose path is not among the enhanced fields.
     * 
     * @param jsonTree
     * @param enhancedFields
     * @param parent 
     * @return
     */
    public static boolean pareJsonTree ( Map<String, Object> jsonTree, Set<String> enhancedFields, String parent )
    {
        boolean keepIt = false;
        Set<String> iterSet = new HashSet<String>();
        // Iterates over a copy of the keys so that removing entries from jsonTree inside the loop
        // does not upset the iteration.
        iterSet.addAll(jsonTree.keySet());
        
        for( String curKey : iterSet ){
            // Parent "movie" and key "title" give "movie.title"; a null or empty parent gives just
            // "title".
            String id = "";
            if ((parent != null) && (parent.length() > 0))
                id = parent +"."+curKey;
            else
                id = curKey;
            boolean keepMap = false;
            Object curVal = jsonTree.get(curKey);
            // An entry is removed unless its path is listed or something beneath it is kept. With
            // fields {"a.b"}, the tree {a:{b:1,c:2}, d:3} becomes {a:{b:1}}.
            if( !(keepMap = pareJsonObject(curVal, enhancedFields, id)) ){
                jsonTree.remove(curKey);
            }
            keepIt = keepIt || keepMap;
        }
        
        return keepIt;
    }

    /**
     * @param curVal
     * @param enhancedFields
     * @param path
     * @return
     */
    public static boolean pareJsonObject ( Object curVal, Set<String> enhancedFields, String path )
    {
        
        boolean keepIt = false;
        // An exact path match keeps the whole value, and nothing below it is pruned.
        if( pathExistsInList(path , enhancedFields)){
            keepIt = true;
        } else
        if( curVal instanceof Map<?,?> ){
            Map<String, Object> curMap = (Map<String, Object>) curVal;
            keepIt = pareJsonTree( curMap, enhancedFields, path);
        }else if( curVal instanceof List<?> ){
            List curList = (List<?>)curVal;
            for( int i=0; i< curList.size(); i++ ){
                Object curObj = curList.get(i);
                boolean keepNode = false;
                keepNode = pareJsonObject(curObj, enhancedFields, path);
                if( !keepNode ){
                    
                    curList.remove(i);
                    // Stepping back after a removal means the element that moved into index i is
                    // checked next rather than skipped.
                    i--;
                }
                keepIt = keepIt || keepNode;
            }
        }
        
        return keepIt;
    
    }

    /**
     * @param testPath
     * @param pathList
     * @return
     */
    public static boolean pathExistsInList ( String testPath, Set<String> pathList )
    {
        boolean exists = false;
        for( String curPath : pathList ){
            if( curPath.equals(testPath) ){
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * @param enhancedFields
     * @param movieMap
     * @return
     */
    public static Map<String, Object> flattenJsonTree ( Set<String> enhancedFields, Map<String, Object> movieMap )
    {
        Map<String,Object> results = new HashMap<String, Object>();
        // Null entries are skipped, and a field whose lookup throws is left out, so results may
        // have fewer keys than enhancedFields.
        for( String curField : enhancedFields ){
            if( curField != null ){
                try{
                    Object obj  = new MESearchUtils().getValue(curField,  movieMap);
                    results.put(curField, obj);
                }catch(Exception e){
                    //fields that cannot be resolved are skipped
                }
            }
        }
        
        return results;
    }
}
