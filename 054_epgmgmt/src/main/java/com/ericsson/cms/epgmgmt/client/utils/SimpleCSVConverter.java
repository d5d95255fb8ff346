/*
 * Converts a list of beans into CSV text, one line per bean and no header line. Each column name
 * is a bean property path read through Spring's BeanWrapper and turned into a String by a
 * FormattingConversionService, with Dates written as "yyyy-MM-dd HH:mm:ss". writeLine and
 * safeWriteColumn then quote and escape each value. Columns must be set, by constructor or
 * setColumns, before convert is called.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.format.datetime.DateFormatter;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.format.support.FormattingConversionServiceFactoryBean;
import org.springframework.util.Assert;

public class SimpleCSVConverter<T> {

  /**
   * Property names in output order; their count fixes the number of fields on every line.
   */
  private String[] columns;
  public static final char DEFAULT_ESCAPE_CHARACTER = '"';
  public static final char DEFAULT_SEPARATOR = ',';
  public static final char DEFAULT_QUOTE_CHARACTER = '"';
  public static final char NO_QUOTE_CHARACTER = '\0';
  public static final char NO_ESCAPE_CHARACTER = '\0';
  public static final String DEFAULT_LINE_END = "\n";
  private char separator = DEFAULT_SEPARATOR;
  private char quotechar = DEFAULT_QUOTE_CHARACTER;
  /**
   * Equals the quote character by default, so an embedded quote is doubled.
   */
  private char escapechar = DEFAULT_ESCAPE_CHARACTER;
  private String lineEnd = DEFAULT_LINE_END;
  private static final Logger logger = LoggerFactory.getLogger(SimpleCSVConverter.class);

  private FormattingConversionService conversionService;

  /**
   * this() runs first, so the conversion service exists before columns are assigned.
   */
  public SimpleCSVConverter(String[] columns) {
    this();
    this.columns = columns;
  }

  public SimpleCSVConverter() {
    initConversionService();
  }

  private void initConversionService() {
    FormattingConversionServiceFactoryBean factoryBean = new FormattingConversionServiceFactoryBean();
    // afterPropertiesSet must run before getObject, because the factory bean builds the service
    // there.
    factoryBean.afterPropertiesSet();
    conversionService = factoryBean.getObject();
    conversionService.addFormatterForFieldType(Date.class, new DateFormatter("yyyy-MM-dd HH:mm:ss"));
  }

  public void setColumns(String[] columns) {
    this.columns = columns;
  }

  public String convert(List<T> allLines) {
    // Throws IllegalArgumentException when columns is null or empty; an empty allLines gives "".
    Assert.notEmpty(columns, "Have to set the column mapping first");
    StringBuilder sw = new StringBuilder(2000);
    for (T t : allLines) {
      String[] line = new String[columns.length];
      BeanWrapperImpl impl = new BeanWrapperImpl(t);
      for (int i = 0; i < line.length; i++) {
        line[i] = readValue(impl, i);
      }
      writeLine(sw, line);
    }
    return sw.toString();
  }

  /**
   * Returns null both for a null property and for any read or conversion failure, which is logged,
   * so either case becomes an empty field.
   */
  private String readValue(BeanWrapper bean, int i) {
    try {
      Object value = bean.getPropertyValue(columns[i]);
      if(value == null)
        return null;
      TypeDescriptor typeDesc = bean.getPropertyTypeDescriptor(columns[i]);
      TypeDescriptor strDesc = TypeDescriptor.valueOf(String.class);
      return (String) conversionService.convert(value, typeDesc, strDesc);
    } catch (Exception e) {
      logger.error("Failed to read value for:" + columns[i], e);
    }
    return null;
  }

  private void writeLine(StringBuilder sw, String[] line) {
    if (line == null) {
      return;
    }
    String quoteString = quotechar != NO_QUOTE_CHARACTER ? Character.toString(quotechar) : "";
    for (int i = 0; i < line.length; i++) {
      if (i != 0) {
        sw.append(separator);
      }
      String columnValue = line[i];
      // A null value writes nothing between separators, while "" writes two quote characters, so
      // the two stay distinguishable.
      if (columnValue != null) {
        sw.append(quoteString);
        safeWriteColumn(sw, columnValue);
        sw.append(quoteString);
      }
    }
    sw.append(lineEnd);
  }

  private void safeWriteColumn(StringBuilder sw, String value) {
    for (int j = 0; j < value.length(); j++) {
      char nextChar = value.charAt(j);
      // Example with defaults: a"b is written as a""b inside the surrounding quotes.
      if (escapechar != NO_ESCAPE_CHARACTER && (nextChar == this.quotechar || nextChar == this.escapechar)) {
        sw.append(escapechar);
      }
      sw.append(nextChar);
    }
  }
}
