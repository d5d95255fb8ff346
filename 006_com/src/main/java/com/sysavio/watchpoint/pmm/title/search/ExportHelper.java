package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.BulkSearchRecordHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Streams title search results as CSV: call addHeader once, then handleRecord once per row. Each
 * call writes one CRLF-terminated line to the stream.
 */
public class ExportHelper implements BulkSearchRecordHandler {
    
    private static final char DELIMITER = ',';
    private static final char QUICK_INFO_DELIMITER = ';';
    private static final char QUICK_INFO_FIELD_VALUE_DELIMITER = ':';
    
    public static final String QUICK_INFO_COL_NAME = "Quick Info";
    
    private Charset charSet;
    private OutputStream outStream;
    private List<ColumnInfo> searchColumns;
    
    
    public ExportHelper(OutputStream outStream, Charset charSet, List<ColumnInfo> searchColumns) {
        this.outStream = outStream;
        this.charSet = charSet;
        this.searchColumns = searchColumns;
    }
    

    @Override
    public void handleRecord(TitleSearchResult.SearchRow searchRow) throws IOException {
        StringBuilder sb = new StringBuilder();
        
        // process value;
        // encode the values of the row, concatenate by DELIMITER
        int quickInfoStart = 0;
        for (int i=0; i < searchColumns.size(); i++) {
            // Consecutive quick info columns share one CSV field, written as name:value; pairs.
            // The combined field is passed through encodeValue once its last pair is written.
            if (searchColumns.get(i).isQuickInfoField()) {
                if (i == 0 || !searchColumns.get(i-1).isQuickInfoField()) {
                    quickInfoStart = sb.length();
                }
                // quick info fields are not added one on each row, instead they are concatenated
                //  together into a single field
                sb.append(searchColumns.get(i).getDisplayName() + QUICK_INFO_FIELD_VALUE_DELIMITER);
                
                // A null value is written as an empty string after the "name:" prefix, so the pair
                // is still present.
                Object value = (searchRow.getValue(i) != null ? searchRow.getValue(i) : "");
                
                String dataType = searchColumns.get(i).getDataType();
                // Date values become "yyyy-MM-dd HH:mm". Seconds and the time zone are dropped.
                if (dataType.equals("date") && value instanceof Date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    sb.append(sdf.format((Date) value));
                } else if (dataType.equals("time") && 
                            value.toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}[.]{1}\\d{1} [+]{1}\\d{1}:\\d{2}")) {
                    // For a value shaped like "yyyy-MM-dd HH:mm:ss.f +h:mm", characters 11 to 18
                    // are the HH:mm:ss part. Only that part is kept.
                    sb.append(value.toString().substring(11, 19));
                } else {
                    sb.append(value);
                }

                sb.append(QUICK_INFO_DELIMITER);
                
                if (searchColumns.size() - 1 == i || !searchColumns.get(i+1).isQuickInfoField()) {
                    String quickInfo = sb.substring(quickInfoStart);
                    sb.setLength(quickInfoStart);
                    encodeValue(sb, quickInfo);
                }
                
                // quick info fields following each other stay in the same csv field; a
                //  DELIMITER is only appended when the next column exists and is NOT a
                //  quick info field
                if (searchColumns.size() - 1 != i && !searchColumns.get(i+1).isQuickInfoField()) {
                    sb.append(DELIMITER);
                }
                
            } else {
                encodeValue(sb, searchRow.getFirstValueAsString(i));
                // Every plain column gets a trailing DELIMITER, including the last one, so data
                // rows end in ",\r\n" unless the last column is quick info.
                sb.append(DELIMITER);
            }
        }
        sb.append("\r\n"); // this is required as final character for line
        // Bytes use the charset passed to the constructor. Header and rows must use the same one.
        outStream.write(sb.toString().getBytes(charSet));
    }
    
    /**
     * Helper function which performs inline/in-place csv encoding
     * @param sb - StringBuilder containing the 'row' with a concatenation of the
     *  encoded values separated by DELIMITER
     * @param value - one of the fields/values to be encoded
     */
    public void encodeValue(StringBuilder sb, String value) {
        // flags that the value needs to be surrounded by quotation marks
        //  and have its quotation marks encoded
        boolean stringNeedsEncoding = false; 
        // Records where this value begins, so an opening quote can later be inserted in front of
        // characters already appended.
        int startIndex = sb.length();
        for(int i=0; i<value.length(); i++) {
            char chr = value.charAt(i);
            // Quoting starts at the first comma or quote; for example a,"b is written as "a,""b".
            // A value with neither is copied unquoted.
            if ( !stringNeedsEncoding && ( (chr == DELIMITER) || (chr == '"') ) ) {
                stringNeedsEncoding = true;
                sb.insert(startIndex,'"');
            }
            if (chr == '"') {
                sb.append('"');
            }
            // TODO - could have to analyze other whitespace, 
            //  for now carriage return, new line will do
            if (chr == '\r' || chr == '\n') {
                // Line breaks become spaces so one value can never split a CSV row.
                sb.append(' ');
            } else {
                sb.append(chr);
            }
        }
        if (stringNeedsEncoding) {
            sb.append('"');
        }
    }

    public void addHeader() throws IOException {
        /*
         * The first row of CSV data holds the column headers as displayed in the UI.
         * All standard columns are added in the order defined at runtime (display
         * name as header text). All quick info fields are combined into a single
         * column called Quick Info, placed where the first quick info field occurs.
         * Its values are written as 'field name' colon 'field value', each followed
         * by a semicolon. Example 'age:10;shoe:red;'
         * 
         * Date Values --> yyyy-MM-dd HH:mm
         */
        StringBuilder sb = new StringBuilder();
        boolean includedQuickInfo = false;
        for (ColumnInfo ci : searchColumns) {
            String displayColName = ci.getDisplayName();
            if (ci.isQuickInfoField()) {
                if (!includedQuickInfo) {
                    // In the header a delimiter goes only between columns, so the header line has
                    // no trailing comma.
                    if (sb.length() > 0)
                        sb.append(DELIMITER);
                    // The Quick Info header appears once, at the position of the first quick info
                    // column, which matches where handleRecord writes the combined field.
                    encodeValue(sb, QUICK_INFO_COL_NAME);
                    includedQuickInfo = true;
                }
            }
            else {
                if (sb.length() > 0)
                    sb.append(DELIMITER);
                encodeValue(sb, displayColName);
            }
        }
        sb.append("\r\n");
        outStream.write(sb.toString().getBytes(charSet));
    }
    
    /**
     * A search column that also carries the header text shown in the export.
     */
    public static class ColumnInfo extends SearchColumn {
        
        private String displayName;
        
        public ColumnInfo(String displayName, boolean quickInfoColumn, String fieldName, String sectionType, FieldType fieldType, String dataType, boolean multiValue) {
            super(sectionType, fieldName, fieldType, dataType, multiValue);
            setQuickInfoField(quickInfoColumn);
            this.displayName = displayName;
        }
        
        public String getDisplayName() { return this.displayName; }
    }
}
