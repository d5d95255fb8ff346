/*
 * Converts an ETV-format EPG file into an XMLTV document as a publisher plug-in, and also
 * describes and checks its own configuration properties. toEPGFormat copies the configured
 * property values into a shared map and lets an ETVLoader fill fields with headends, lineups,
 * stations and programs. It then streams a tv root holding the kept channel elements, followed by
 * one programme element per schedule row. The channel and programme writers read only that map and
 * those fields, so both must be filled first. Configured "name=TABLE.column" mappings are checked
 * against the row types by reflection and resolved the same way while writing, and a volatile flag
 * lets cancel() stop the loops.
 */
package com.ericsson.cms.epgmgmt.xmltv.publisher;

import com.ericsson.cms.epgmgmt.etvinternal.CASTNAMEROLEType;
import com.ericsson.cms.epgmgmt.etvinternal.CREDITSNAMEROLEType;
import com.ericsson.cms.epgmgmt.etvinternal.GenericType;
import com.ericsson.cms.epgmgmt.etvinternal.OrderDataType;
import com.ericsson.cms.epgmgmt.etvinternal.RatingType;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.etvloader.ETVLoader;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.logger.PluginLocalLogger;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;
import com.ericsson.cms.epgmgmt.utility.misc.OrderResourceBundleContrl;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.IEPGPluginSimpleLogger;
import com.ericsson.epgmgr.plugin.LicenseFeature;
import com.ericsson.epgmgr.plugin.ManagementFeature;
import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.StatusMonitor;
import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;

/**
 * Plays three host roles at once: the publisher that converts files, a management feature that
 * exposes status and cancellation, and a licensed feature named after FORMAT_NAME. The ETV maps,
 * the configured values and the cancel flag are instance fields that toEPGFormat clears or
 * replaces, while the property bundle is a static field shared by all instances.
 */
public class XMLTVPublisher
    implements IEPGManagerPublisher, ManagementFeature, LicenseFeature {

  /**
   * Set through setLogger and handed on to the ETVLoader. getProperties, toEPGFormat and the
   * writers call it unconditionally, so the host has to call setLogger before any of them.
   */
  private IEPGPluginLogger pluginLogger;
  /**
   * Only stored and returned by getPluginLocale. The output language comes from the
   * default.Language property and from station generics instead.
   */
  private Locale pluginLocale;
  /**
   * Loaded lazily by initializeProperties on the first getProperties or validateProperties call,
   * then kept for every instance. It supplies each property's default value, its "key.doc" label
   * and tooltip, its "key.error" message, and the "additional.errorN" texts that the mapping
   * validators assemble.
   */
  private static ResourceBundle xmltvPublisherProperties;
  public static final String VERSION = "3.0";
  /**
   * Returned by getPluginFrameworkVersions and holds only VERSION.
   */
  private static final String[] SUPPORTED_FRAMEWORK_VERSIONS = {VERSION};
  public static final String FORMAT_NAME = "XMLTV";
  /**
   * Accepts an optional minus sign, one or more digits and an optional dot followed by any number
   * of digits. "4.99", "-3" and "7." match, while ".5" and "1e3" do not. isDouble uses it to
   * decide whether the fourth USERDATA entry is written as a price.
   */
  private static Pattern decimalPattern = Pattern.compile("-?\\d+(\\.\\d*)?");
  /**
   * Maps each property name to its configured value for the current conversion and is refilled by
   * each toEPGFormat. ConcurrentHashMap refuses null values, which is why
   * loadConfiguredPluginPropertyValues drops properties with no configured value, and why lookups
   * of such names come back null.
   */
  private final ConcurrentHashMap<String, String> configuredPluginProperties =
      new ConcurrentHashMap<String, String>();
  /**
   * Station numbers the loader reports for the filtered headends. It is consulted only when
   * headend.id.Filter is set, and each station or schedule number is trimmed and upper-cased
   * before the lookup. An empty list with the filter on stops both channel and programme writing.
   */
  private CopyOnWriteArrayList<String> listedStations =
      new CopyOnWriteArrayList<String>();
  /**
   * Headends keyed by headend id. A HEADEND mapping reaches them through a lineup's CLHEADENDID.
   */
  private Map<String, RowTypeSGDHEADEND> headends;
  /**
   * Stations keyed by station number. Programme writing looks a schedule's station up here for
   * mappings, generics and channel language.
   */
  private Map<String, RowTypeSGDSTATION> stations;
  /**
   * Lineups grouped per station number. The size of a station's group decides how many values
   * HEADEND and LINEUP mappings produce.
   */
  private OrderListValueMap<RowTypeSGDLINEUP> lineups;
  /**
   * Program rows in loader order, each carrying its own schedule rows. One programme element is
   * written per schedule row.
   */
  private List<RowTypeSGDPROGRAM> programs;
  /**
   * Declared volatile so that a cancel() call made on another thread is seen by the next
   * checkCancel in the conversion loops.
   */
  private volatile boolean isCanceled;
  /**
   * Optional; setProgress does nothing while it is null.
   */
  private StatusMonitor statusMonitor;
  private static Logger localLogger = Logger.getLogger(XMLTVPublisher.class
      .getName());

  static {
    PluginLocalLogger.setupValidatorLogger(XMLTVPublisher.class);
  }

  /**
   * Kept in a field so that cancel() can reach the loader while it is still reading the ETV file.
   */
  private ETVLoader etvLoader;

  /**
   * The cancel flag starts false, and only cancel() changes it afterwards.
   */
  public XMLTVPublisher() {
    this.isCanceled = false;
  }

  /**
   * Builds a new map on each call. The ETV_FORMAT value is also what loadETV passes to the
   * ETVLoader constructor, so changing it here changes the format the loader is asked to read.
   */
  @Override
  public Map<PluginAttribute, String> getAttributes() {
    Map<PluginAttribute, String> attributeMap =
        new HashMap<PluginAttribute, String>(1);
    attributeMap.put(PluginAttribute.INFO, "XMLTV Publisher Plug-in.");
    attributeMap.put(PluginAttribute.ETV_FORMAT, "ETV_MIX");
    return attributeMap;
  }

  @Override
  public String getFormat() throws EPGPluginException {
    return FORMAT_NAME;
  }

  /**
   * Builds one PluginProperty per plain key of the bundle, skipping helper keys that end in .doc
   * or .error or that contain additional.error. Each plain key needs a companion "key.doc" entry
   * of the form "label,tooltip", split at the first comma only. For example, "Default
   * Language,Used for display names, titles" gives the label "Default Language" and the tooltip
   * "Used for display names, titles". A missing .doc entry, or one without a comma, raises a
   * RuntimeException that is logged and rethrown as EPGPluginException.
   */
  @Override
  @SuppressWarnings("unchecked")
  public List<PluginProperty> getProperties() throws EPGPluginException {
    localLogger.log(Level.INFO, "begin-getProperties()");
    List<PluginProperty> xmltvProperties =
        new ArrayList<PluginProperty>();
    try {
      if (xmltvPublisherProperties == null) {
        initializeProperties();
      }
      Enumeration<String> propertyKeys = xmltvPublisherProperties.getKeys();
      while (propertyKeys.hasMoreElements()) {
        String key = propertyKeys.nextElement();
        if (key.endsWith(".doc") ||
            key.endsWith(".error") ||
            key.contains("additional.error")) {
          continue;
        }
        String labelToolTip = xmltvPublisherProperties.getString(key + ".doc");
        String uiLabel = labelToolTip.split(",", 2)[0];
        String uiToolTip = labelToolTip.split(",", 2)[1];
        // The bundle value fills the slot ahead of the configured value, which stays null here.
        // Label and tooltip come from the .doc entry.
        xmltvProperties.add(new PluginProperty(key,
            xmltvPublisherProperties.getString(key),
            null, null, uiLabel, uiToolTip, null));
      }
    } catch (RuntimeException ex) {
      pluginLogger.logError("uanble to load xmltv receiver plugin properties, "
          + "error: " + ex.getLocalizedMessage());
      localLogger.log(Level.SEVERE, "error found while retrieving plug-in "
          + "properties.", ex);
      throw new EPGPluginException(ex);
    }
    pluginLogger.logInformation("Total properties found for xmltv receiver "
        + "plugin - "
        + xmltvProperties.size());
    localLogger.log(Level.INFO, "end-getProperties()");
    return xmltvProperties;
  }

  @Override
  public String getVersion() {
    return VERSION;
  }

  @Override
  public void setLocale(Locale locale) {
    pluginLocale = locale;
  }

  @Override
  public void setLogger(IEPGPluginLogger pluginLogger) {
    this.pluginLogger = pluginLogger;
  }

  /**
   * The property file for validateProperties(List properties) method
   * file name:
   * com\ericsson\cms\epgmgmt\xmltv\publisher\xmltvpublisher.properties
   * the format please refer the property file
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean
      validateProperties(List<PluginProperty> properties)
      throws EPGPluginException {
    // assume valid by default
    boolean isValid = true;
    // Checks every property in the list without stopping at the first problem, so each faulty
    // property gets its own error message, and the overall result is false if any check fails. A
    // property with no configured value passes the yes/no and schema checks. Any exception, such
    // as a missing error text in the bundle, is logged and turns the result into false instead of
    // propagating.
    localLogger.log(Level.INFO, "begin-validateProperties(List<PluginProperty> "
        + "properties)");
    try {
      if (xmltvPublisherProperties == null) {
        initializeProperties();
      }
      for (PluginProperty pp : properties) {
        // check for tv.attributes
        if (pp.getName().equalsIgnoreCase("tv.attributes")) {
          // tv.attributes accepts only yes or no, in any letter case. includeTvAttributes compares
          // against that value when it writes the root element.
          String value = pp.getConfiguredValue();
          if (value != null) {
            if (!value.equalsIgnoreCase("yes")
                && !value.equalsIgnoreCase("no")) {
              pp.setErrorMessage(xmltvPublisherProperties.getString(pp
                  .getName()
                  + ".error"));
            }
          }
          // Tests the property's error message rather than a local flag, so a message the property
          // already carried on entry also makes the list invalid.
          if (pp.getErrorMessage() != null
              && pp.getErrorMessage().length() > 0) {
            // an error occurred
            isValid = false;
          }
        }
        // check for tv.dtd.schema.name
        if (pp.getName().equalsIgnoreCase("tv.dtd.schema.name")) {
          // An empty tv.dtd.schema.name means no schema reference. Otherwise the name must end in
          // .dtd or .xsd in any case, e.g. xmltv.dtd or tv.XSD, because toEPGFormat chooses
          // between a DOCTYPE and an xsi:noNamespaceSchemaLocation attribute by that ending alone.
          String value = pp.getConfiguredValue();
          if (value != null) {
            if (!"".equalsIgnoreCase(value)) {
              if (!(value.toLowerCase().endsWith(".dtd")
                  || value.toLowerCase().endsWith(".xsd"))) {
                pp.setErrorMessage(xmltvPublisherProperties.getString(pp
                    .getName()
                    + ".error"));
              }
            }
          }
          if (pp.getErrorMessage() != null
              && pp.getErrorMessage().length() > 0) {
            // an error occurred
            isValid = false;
          }
        }
        // check for create.std.ext.fields
        if (pp.getName().equalsIgnoreCase("create.std.ext.fields")) {
          // create.std.ext.fields, and create.E///.ext.fields below, follow the same yes/no rule
          // as tv.attributes. The programme writer compares them with yes to decide on program-id
          // and on the extension fields.
          String value = pp.getConfiguredValue();
          if (value != null) {
            if (!value.equalsIgnoreCase("yes")
                && !value.equalsIgnoreCase("no")) {
              pp.setErrorMessage(xmltvPublisherProperties.getString(pp
                  .getName()
                  + ".error"));
            }
          }
          if (pp.getErrorMessage() != null
              && pp.getErrorMessage().length() > 0) {
            // an error occurred
            isValid = false;
          }
        }
        // check for create.E///.ext.fields
        if (pp.getName().equalsIgnoreCase("create.E///.ext.fields")) {
          String value = pp.getConfiguredValue();
          if (value != null) {
            if (!value.equalsIgnoreCase("yes")
                && !value.equalsIgnoreCase("no")) {
              pp.setErrorMessage(xmltvPublisherProperties.getString(pp
                  .getName()
                  + ".error"));
            }
          }
          if (pp.getErrorMessage() != null
              && pp.getErrorMessage().length() > 0) {
            // an error occurred
            isValid = false;
          }
        }
        // check for additional.chan.attributes, additional.chan.elements,
        // E///.exp.chan.generics, E///.exp.chan.lang.generics
        if (pp.getName().equalsIgnoreCase("additional.chan.attributes")
            || pp.getName().equalsIgnoreCase("additional.chan.elements")
            || pp.getName().equalsIgnoreCase("E///.exp.chan.generics")
            || pp.getName().equalsIgnoreCase("E///.exp.chan.lang.generics")) {
          // The four channel-level mapping properties share one validator. It writes its own error
          // message on the property and allows only HEADEND, LINEUP and STATION tables.
          boolean isAdditionalElementAttributeValueValid =
              validateAdditionalChannelElementAttributesValue(pp);
          if (!isAdditionalElementAttributeValueValid) {
            isValid = false;
          }

        }
        // check for additional.prog.attributes, additional.prog.elements,
        // E///.exp.prog.generics, E///.exp.prog.lang.generics
        if (pp.getName().equalsIgnoreCase("additional.prog.attributes")
            || pp.getName().equalsIgnoreCase("additional.prog.elements")
            || pp.getName().equalsIgnoreCase("E///.exp.prog.generics")
            || pp.getName().equalsIgnoreCase("E///.exp.prog.lang.generics")) {
          // Programme-level mappings may also name SCHEDULE and PROGRAM columns, so they need the
          // wider validator.
          boolean isAdditionalElementAttributeValueValid =
              validateAdditionalProgrammeElementAttributesValue(pp);
          if (!isAdditionalElementAttributeValueValid) {
            isValid = false;
          }
        }
      }
      localLogger.log(Level.INFO, "end-validateProperties(List<PluginProperty> "
          + "properties)");
    } catch (Exception ex) {
      localLogger.log(Level.SEVERE, "error found while validating configured "
          + "values for plug-in.", ex);
      // Bundle lookups inside the validators can throw, so this catch reports the configuration as
      // invalid rather than failing the host call.
      isValid = false;
    }
    return isValid;
  }

  /**
   * Runs the whole conversion in a fixed order. It resets progress, tags the logger with the
   * publisher id, reloads the configured values, parses the headend filter and loads the ETV file
   * (20 percent). It then streams the XML prolog, the tv root and all channels (50 percent), and
   * all programmes before closing the root (100 percent). Any failure inside the try, including a
   * cancellation, is logged and rethrown as EPGPluginException after the writer and stream are
   * closed. A normal return always yields true.
   */
  @Override
  public boolean toEPGFormat(String etvEPGFileName, String altEPGFileName,
      List<PluginProperty> pluginProperties) throws EPGPluginException {
    // to reset the progress
    setProgress(0);
    boolean result = true;
    long sTime = System.currentTimeMillis();
    // set the source id and type on pluginLogger
    this.pluginLogger.setSourceId(getIdFromPluginProperty(pluginProperties));
    this.pluginLogger.setSourceType("EPG Receiver");
    pluginLogger.logInformation("Begin Translation -from ETV format to XMLTV "
        + "format");
    localLogger.log(Level.INFO, "begin translation -from ETV format to XMLTV "
        + "format");
    // flushing off any old configure values for plug-in properties.
    this.configuredPluginProperties.clear();
    // The map outlives a single call, and null values are skipped when loading. The clear just
    // above therefore stops a value from an earlier run from surviving for a property that is
    // unset now.
    loadConfiguredPluginPropertyValues(pluginProperties);
    FileOutputStream output = null;
    XMLStreamWriter xmlWriter = null;

    boolean isHeadendFilterEnabled = false;
    List<String> filterHeadends = new ArrayList<String>();
    try {
      // check whether headend.id.Filter is enabled.
      String headendIdFilter = getPluginProperty("headend.id.Filter");
      // The filter is on whenever headend.id.Filter holds any text, and its comma-separated ids
      // are upper-cased, so "hd1,hd2" becomes HD1 and HD2. When the filter is off, the list stays
      // empty and every station and schedule is written.
      if (headendIdFilter != null
          && !"".equalsIgnoreCase(headendIdFilter)
          && headendIdFilter.split(",") != null
          && headendIdFilter.split(",").length > 0) {
        isHeadendFilterEnabled = true;
        StringTokenizer st = new StringTokenizer(headendIdFilter, ",");
        while (st.hasMoreElements()) {
          filterHeadends.add(st.nextToken().toUpperCase());
        }
      }
      // Checking before the load lets a cancel that arrived before the job started end it without
      // reading the ETV file.
      checkCancel();
      // Fills the headend, lineup, station, program and listed-station fields that both writers
      // below depend on.
      loadETV(etvEPGFileName, isHeadendFilterEnabled, filterHeadends);
      setProgress(20);
      output = new FileOutputStream(altEPGFileName);
      XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
      // The writer's encoding must match the UTF-8 named in the declaration on the next line.
      xmlWriter = outputFactory.createXMLStreamWriter(output, "UTF-8");
      xmlWriter.writeStartDocument("UTF-8", "1.0");
      // Defaulting to the empty string makes both ending tests below false when no schema is
      // configured, so neither a DOCTYPE nor xsi attributes are written.
      String assignDtdSchema = getPluginProperty("tv.dtd.schema.name", "");
      if (assignDtdSchema.toLowerCase().endsWith(".dtd")) {
        // A DOCTYPE has to precede the root element, so it is written before tv is started. For
        // example, xmltv.dtd yields <!DOCTYPE tv SYSTEM "xmltv.dtd">.
        xmlWriter.writeDTD(String.format("<!DOCTYPE tv SYSTEM "
            + "\"%s\">", assignDtdSchema));
      }
      xmlWriter.writeStartElement("tv");
      // Root attributes and the xsi namespace must be written while tv is the element just
      // started, before any child. That is why they come before the channel writer.
      includeTvAttributes(xmlWriter);
      if (assignDtdSchema.toLowerCase().endsWith(".xsd")) {
        xmlWriter.writeNamespace("xsi",
            "http://www.w3.org/2001/XMLSchema-instance");
        xmlWriter.writeAttribute(
            "xsi",
            "http://www.w3.org/2001/XMLSchema-instance",
            "noNamespaceSchemaLocation",
            assignDtdSchema);
      }
      xmlWriter.flush();
      // Channels are written before programmes, since each programme's channel attribute refers to
      // a channel id written here.
      handleStationElements(output, xmlWriter, isHeadendFilterEnabled);
      xmlWriter.flush();
      setProgress(50);
      handleProgramElements(output, xmlWriter, isHeadendFilterEnabled);
      xmlWriter.flush();
      xmlWriter.writeEndElement();
      xmlWriter.writeEndDocument();
      xmlWriter.flush();
      output.flush();
      setProgress(100);
      long eTime = System.currentTimeMillis();
      long sec = (eTime - sTime) / 1000;
      localLogger.log(Level.INFO, "end translation -from ETV format to XMLTV "
          + "format.");
      localLogger.log(Level.INFO, "time took to complete the transformation: "
          + sec + " sec");
    } catch (Exception ex) {
      localLogger.log(Level.SEVERE, "error found while translating EPG data "
          + "from ETV format to XMLTV format.", ex);
      throw new EPGPluginException("Error found while translating EPG data "
          + "from ETV format to XMLTV format.", ex);
    } finally {
      try {
        if (xmlWriter != null) {
          xmlWriter.close();
        }
        IOUtils.closeQuietly(output);
      } catch (XMLStreamException xsEx) {
        localLogger.log(Level.WARNING, "error found while releasing resources.",
            xsEx);
      }
    }
    pluginLogger.logInformation("End Translation -from ETV format to XMLTV "
        + "format");

    return result;
  }

  /**
   * Returns the configured value of the first property whose name ends in PUBLISHER_ID, parsed as
   * a long. It returns -1 when the list is null or has no such property.
   */
  private long getIdFromPluginProperty(
      List<PluginProperty> pluginProperties) {
    if (pluginProperties == null) {
      return -1;
    }
    for (PluginProperty ppv : pluginProperties) {
      if (ppv.getName().endsWith("PUBLISHER_ID")) {
        return Long.parseLong(ppv.getConfiguredValue());
      }
    }
    return -1;
  }

  private void loadETV(String etvEPGFileName, boolean isHeadendFilterEnabled,
      List<String> filterHeadends) throws XMLStreamException, JAXBException,
      IOException {
    // A fresh loader is built per conversion from the ETV_FORMAT attribute, the upper-cased filter
    // ids and the filter flag. It is stored in etvLoader before load so cancel() can forward to it
    // during the read, and its getters are read only after load returns.
    etvLoader =
        new ETVLoader(getAttributes().get(PluginAttribute.ETV_FORMAT),
            filterHeadends, isHeadendFilterEnabled);
    etvLoader.setPluginLogger(this.pluginLogger);
    etvLoader.load(etvEPGFileName);
    headends = etvLoader.getHeadends();
    lineups = etvLoader.getLineups();
    stations = etvLoader.getStations();
    programs = etvLoader.getPrograms();
    listedStations = etvLoader.getListedStations();
  }

  public IEPGPluginLogger getPluginLogger() {
    return this.pluginLogger;
  }

  public Locale getPluginLocale() {
    return this.pluginLocale;
  }

  /**
   * Loads the bundle through OrderResourceBundleContrl into the static field. A failure is
   * reported through pluginLogger and rethrown as EPGPluginException; the field then stays null,
   * so the next caller tries the load again.
   */
  private void initializeProperties() throws EPGPluginException {
    try {
      // (points to
      // com/ericsson/cms/epgmgmt/xmltv/publisher/xmltvpublisher.properties)
      String propertiesFileName =
          "com.ericsson.cms.epgmgmt.xmltv.publisher.xmltvpublisher";
      xmltvPublisherProperties = ResourceBundle.getBundle(
          propertiesFileName, new OrderResourceBundleContrl());
    } catch (Exception ex) {
      pluginLogger.logError("uanble to load xmltv receiver plugin properties "
          + "file, error:"
          + ex.getLocalizedMessage());
      localLogger.log(Level.SEVERE, "error found while initializating plug-in "
          + "properties.", ex);
      throw new EPGPluginException(ex);
    }
  }

  /**
   * Writes one channel element per kept station. The four mapping properties are validated once
   * before the loop; an invalid one is not written at all, and its error message lands on a
   * temporary property and is dropped. For each station it checks for cancellation, applies the
   * headend filter and picks the channel language. It then writes the id and mapped attributes,
   * two display-name elements, the optional description, mapped elements and generic elements.
   */
  private void handleStationElements(FileOutputStream output, XMLStreamWriter xmlWriter,
      boolean isHeadendFilterEnabled)
      throws XMLStreamException, JAXBException, IOException {
    long sTime = System.currentTimeMillis();
    localLogger.log(Level.INFO, "begin - handleStationElements.");
    pluginLogger.logInformation("Start- create XMLTV Channel elements.");
    // intialize
    boolean includeAdditionalChannelAttributes = false;
    boolean includeAdditionalChannelElements = false;
    boolean includeEricssonExpChannelGenerics = false;
    boolean includeEricssonExpLangChannelGenerics = false;
    // default language will be used for display
    String channelLang = getPluginProperty("default.Language");
    String ericExtFields = getPluginProperty("create.E///.ext.fields");
    String additionalChannelAttributes =
        getPluginProperty("additional.chan.attributes");
    String additionalChannelElemets =
        getPluginProperty("additional.chan.elements");
    String ericssonExpChannelGenerics =
        getPluginProperty("E///.exp.chan.generics");
    String ericssonExpLangChannelGenerics =
        getPluginProperty("E///.exp.chan.lang.generics");
    // The raw strings are wrapped in throwaway PluginProperty objects only because the validators
    // take a PluginProperty and read its configured value.
    PluginProperty channelAttrib =
        new PluginProperty("additional.chan.attributes", null,
            additionalChannelAttributes, null, null, null, null);
    PluginProperty channelElement =
        new PluginProperty("additional.chan.elements", null,
            additionalChannelElemets, null, null, null, null);
    PluginProperty ericssonChannelGenerics =
        new PluginProperty("E///.exp.chan.generics", null,
            ericssonExpChannelGenerics, null, null, null, null);
    PluginProperty ericssonLangChannelGenerics =
        new PluginProperty("E///.exp.chan.lang.generics", null,
            ericssonExpLangChannelGenerics, null, null, null, null);
    if (additionalChannelAttributes != null
        && additionalChannelAttributes.length() > 0) {
      if (validateAdditionalChannelElementAttributesValue(channelAttrib)) {
        includeAdditionalChannelAttributes = true;
      }
    }
    if (additionalChannelElemets != null
        && additionalChannelElemets.length() > 0) {
      if (validateAdditionalChannelElementAttributesValue(channelElement)) {
        includeAdditionalChannelElements = true;
      }
    }
    if (ericssonExpChannelGenerics != null
        && ericssonExpChannelGenerics.length() > 0) {
      if (validateAdditionalChannelElementAttributesValue(
          ericssonChannelGenerics)) {
        includeEricssonExpChannelGenerics = true;
      }
    }
    if (ericssonExpLangChannelGenerics != null
        && ericssonExpLangChannelGenerics.length() > 0) {
      if (validateAdditionalChannelElementAttributesValue(
          ericssonLangChannelGenerics)) {
        includeEricssonExpLangChannelGenerics = true;
      }
    }
    for (final Map.Entry<String, RowTypeSGDSTATION> stationEntry : stations.entrySet()) {
      // first get ref to the station
      checkCancel();
      RowTypeSGDSTATION station = stationEntry.getValue();
      boolean inlcudeChannel = true;
      if (isHeadendFilterEnabled) {
        // With the filter on and no listed stations, the method logs a warning and returns on the
        // first station, so no channels are written. With no stations at all, the loop never runs
        // and nothing is logged.
        if (this.listedStations.size() == 0) {
          pluginLogger.logWarning(String.format(
                  "No channels are assoicated to the headends mentioned in "
                  + "%s property.",
                  "headend.id.Filter"));
          return;
        }
      }
      // check whether filter is enabled.
      if (isHeadendFilterEnabled && station.getSTATIONNUM() != null) {
        // A station is dropped only when its trimmed, upper-cased number is missing from
        // listedStations. A station with no number is kept even with the filter on.
        if(!this.listedStations.contains(
            station.getSTATIONNUM().trim().toUpperCase())) {
          inlcudeChannel = false;
        }
      }
      if (inlcudeChannel) {
        // get the station generics
        List<GenericType> stationGenerics = station.getSTATIONGENERIC();
        // A station without a primary-language generic falls back to the configured default
        // language.
        channelLang = getChannelLanguage(stationGenerics,
            getPluginProperty("default.Language"));
        // The channel id is the station number. Programme elements later put the schedule's
        // station number in their channel attribute, which is how the two are linked.
        xmlWriter.writeStartElement("channel");
        // now write the attribute
        xmlWriter.writeAttribute("id", station.getSTATIONNUM());
        // Mapped channel attributes have to be written here, right after the start tag and before
        // display-name, because the writer accepts attributes only on the element just started.
        if (includeAdditionalChannelAttributes) {
          handleAdditionalElementAttributes(xmlWriter, station, null, null,
              additionalChannelAttributes, true, false);
        }
        // Two display-name elements are always written: the call sign first, the affiliate second.
        // Each is written as empty text when missing, and each is tagged with the channel
        // language.
        xmlWriter.writeStartElement("display-name");
        xmlWriter.writeAttribute("lang", channelLang);
        xmlWriter.writeCharacters(station.getSTATIONCALLSIGN() != null
            ? station.getSTATIONCALLSIGN() : "");
        xmlWriter.writeEndElement();
        xmlWriter.writeStartElement("display-name");
        xmlWriter.writeAttribute("lang", channelLang);
        xmlWriter.writeCharacters(
            station.getSTATIONAFFIL() == null ? "" : station.getSTATIONAFFIL());
        xmlWriter.writeEndElement();

        // The description holding the station name is written only when create.E///.ext.fields is
        // yes.
        if (ericExtFields.equalsIgnoreCase("yes")) {
          xmlWriter.writeStartElement("description");
          xmlWriter.writeAttribute("lang", channelLang);
          xmlWriter.writeCharacters(station.getSTATIONNAME() != null
              ? station.getSTATIONNAME()
              : "");
          xmlWriter.writeEndElement();
        }
        // written out additional element attributes.
        if (includeAdditionalChannelElements) {
          handleAdditionalElementAttributes(xmlWriter, station, null, null,
              additionalChannelElemets, false, true);
        }
        // write out ericsson generic and multi lang generic elements
        if (ericExtFields.equalsIgnoreCase("yes")
            && includeEricssonExpChannelGenerics) {
          // Generic and language-tagged generic elements need both the extension switch and a
          // mapping property that passed validation.
          handleEricssonGenericElements(xmlWriter, station, null, null,
              ericssonExpChannelGenerics);
        }
        if (ericExtFields.equalsIgnoreCase("yes")
            && includeEricssonExpLangChannelGenerics) {
          handleEricssonMulitLangGenericElements(xmlWriter, station, null, null,
              ericssonExpLangChannelGenerics, channelLang);
        }
        // Closing and flushing per channel pushes each finished channel to the file before the
        // next station is handled.
        xmlWriter.writeEndElement();
        xmlWriter.flush();
        output.flush();
      }
    }
    output.flush();
    pluginLogger.logInformation("End- create XMLTV Channel elements.");
    localLogger.log(Level.INFO, "end - handleStationElements. time took: "
                    + (System.currentTimeMillis() - sTime) / (double) 1000 + " sec");
  }

  /**
   * Writes one programme element per schedule row of every program, after the same up-front
   * validation of the four programme mapping properties that the channel writer does. The order
   * inside each element is fixed. Attributes come first (times, channel, ids, mapped attributes).
   * Then follow title, sub-title, descriptions, credits, date, categories, language, length, url,
   * country, episode number, video, audio, flags, rating and star rating. Generic elements,
   * extension fields and mapped elements come last.
   */
  private void handleProgramElements(FileOutputStream output, XMLStreamWriter xmlWriter,
      boolean isHeadendFilterEnabled)
      throws XMLStreamException, JAXBException, IOException {
    long sTime = System.currentTimeMillis();
    localLogger.log(Level.INFO, "begin - handleProgramElements.");
    pluginLogger.logInformation("Start- create XMLTV Programme elements.");
    boolean includeAdditionalProgrammeAttributes = false;
    boolean includeAdditionalProgrammeElements = false;
    boolean includeEricssonExpProgrammeGenerics = false;
    boolean includeEricssonExpLangProgrammeGenerics = false;
    // Filled at most once per call, on the first programme that needs US TV values translated for
    // a CTV authority.
    Map<String, String> ustvctvRatingMap = null;

    // std extension fileds
    String stdExtFields = getPluginProperty("create.std.ext.fields");
    String ericExtFields = getPluginProperty("create.E///.ext.fields");
    String additionalProgrammeAttributes =
        getPluginProperty("additional.prog.attributes");
    String additionalProgrammeElemets =
        getPluginProperty("additional.prog.elements");
    String ericssonExpProgrammeGenerics =
        getPluginProperty("E///.exp.prog.generics");
    String ericssonExpLangProgrammeGenerics =
        getPluginProperty("E///.exp.prog.lang.generics");
    PluginProperty ercssonProgrammeAttributes =
        new PluginProperty("additional.prog.attributes",
            null, additionalProgrammeAttributes, null, null, null, null);
    PluginProperty ercssonProgrammeElements =
        new PluginProperty("additional.prog.elements",
            null, additionalProgrammeElemets, null, null, null, null);
    PluginProperty ercssonProgrammeGenerics =
        new PluginProperty("E///.exp.prog.generics",
            null, ericssonExpProgrammeGenerics, null, null, null, null);
    PluginProperty ercssonProgrammeLangGenerics =
        new PluginProperty("E///.exp.prog.lang.generics",
            null, ericssonExpLangProgrammeGenerics, null, null, null, null);
    if (additionalProgrammeAttributes != null
        && additionalProgrammeAttributes.length() > 0) {
      if (validateAdditionalProgrammeElementAttributesValue(
          ercssonProgrammeAttributes)) {
        includeAdditionalProgrammeAttributes = true;
      }
    }
    if (additionalProgrammeElemets != null
        && additionalProgrammeElemets.length() > 0) {
      if (validateAdditionalProgrammeElementAttributesValue(
          ercssonProgrammeElements)) {
        includeAdditionalProgrammeElements = true;
      }
    }
    if (ericssonExpProgrammeGenerics != null
        && ericssonExpProgrammeGenerics.length() > 0) {
      if (validateAdditionalProgrammeElementAttributesValue(
          ercssonProgrammeGenerics)) {
        includeEricssonExpProgrammeGenerics = true;
      }
    }
    if (ericssonExpLangProgrammeGenerics != null
        && ericssonExpLangProgrammeGenerics.length() > 0) {
      if (validateAdditionalProgrammeElementAttributesValue(
          ercssonProgrammeLangGenerics)) {
        includeEricssonExpLangProgrammeGenerics = true;
      }
    }
    // just loop through the programs and write.
    for (RowTypeSGDPROGRAM program : programs) {
      // Null programs, and programs without schedule rows, produce no output. A program with three
      // schedule rows produces three programme elements that share its title and description.
      if (program == null || program.getSCHEDULE() == null
          || program.getSCHEDULE().getRow() == null
          || program.getSCHEDULE().getRow().size() == 0) {
        continue;
      }
      // repeat the logic for each schedule
      List<RowTypeSGDSCHEDULE> schedules = program.getSCHEDULE().getRow();
      for (RowTypeSGDSCHEDULE schedule : schedules) {
        checkCancel();
        boolean includeProgramme = true;
        if (isHeadendFilterEnabled) {
          // Unlike the channel writer, this early return with the filter on and no listed stations
          // logs no warning.
          if (this.listedStations.size() == 0) {
            return;
          }
        }
        if (isHeadendFilterEnabled && schedule.getSTATIONNUM() != null) {
          if(!this.listedStations.contains(
              schedule.getSTATIONNUM().trim().toUpperCase())) {
            includeProgramme = false;
          }
        }
        if (includeProgramme) {
          // mandatory start and stop times
          xmlWriter.writeStartElement("programme");
          // start is the air date's XML form with its separators removed: 2015-03-01T20:30:00
          // becomes 20150301203000 +0000.
          xmlWriter.writeAttribute("start",
              toXmltvDateFormat(schedule.getAIRDATE().toXMLFormat()));
          // stop adds the schedule's HHMMSS duration to the air date. A missing duration leaves
          // stop as an empty string.
          xmlWriter.writeAttribute("stop",
              computeEndTime(schedule.getAIRDATE().toGregorianCalendar(),
                  schedule.getDURATION()));
          // mandatory channel attribute
          xmlWriter.writeAttribute("channel",
              schedule.getSTATIONNUM() != null ? schedule.getSTATIONNUM() : "");
          // now add the standard fields.
          if (stdExtFields.equalsIgnoreCase("yes")) {
            // program-id carries the schedule's database key when create.std.ext.fields is yes.
            xmlWriter.writeAttribute("program-id", schedule.getDATABASEKEY());
          }
          // now write out the Ericsson fields, if configured.
          if (ericExtFields.equalsIgnoreCase("yes")) {
            // The id joins station number, start time without its zone suffix, and database key
            // with underscores. The helper below takes the key before the time but formats the
            // time first. Station 10021, key EP0001 and start 20150301203000 give
            // 10021_20150301203000_EP0001.
            xmlWriter.writeAttribute("Ericsson_ProgramId",
                populateEricssonProgramId(schedule.getSTATIONNUM(),
                schedule.getDATABASEKEY(),
                toXmltvDateFormat(
                schedule.getAIRDATE().toXMLFormat()).replace(" +0000", "").trim()));
          }
          // written out additional element attributes.
          if (includeAdditionalProgrammeAttributes
              && schedule.getSTATIONNUM() != null) {
            // Mapped attributes need a station number, because HEADEND and LINEUP columns are
            // resolved through that station's lineups. They must also be written before title
            // opens the first child.
            handleAdditionalElementAttributes(xmlWriter,
                this.stations.get(schedule.getSTATIONNUM()), schedule, program,
                additionalProgrammeAttributes, true, false);
          }
          // create the Programme Title.
          xmlWriter.writeStartElement("title");
          // Title and sub-title are always written, as empty text when missing. Like desc and
          // category, they take the program's language, or an empty lang attribute when there is
          // none.
          xmlWriter.writeAttribute("lang",
              program.getLANGUAGE() != null ? program.getLANGUAGE() : "");
          xmlWriter.writeCharacters(
              program.getTITLE() != null ? program.getTITLE() : "");
          xmlWriter.writeEndElement();
          // create the Programme Sub-title.
          xmlWriter.writeStartElement("sub-title");
          xmlWriter.writeAttribute("lang",
              program.getLANGUAGE() != null ? program.getLANGUAGE() : "");
          xmlWriter.writeCharacters(program.getEPITITLE() != null
              ? program.getEPITITLE() : "");
          xmlWriter.writeEndElement();
          // create the Programme Description.
          // multiple desc tags can be written.
          List<String> descs = program.getDESC();
          // Every non-blank description becomes its own desc element, in list order; blank ones
          // are skipped.
          if (descs != null) {
            for (String desc : descs) {
              if (isEmpty(desc)) {
                continue;
              }
              xmlWriter.writeStartElement("desc");
              xmlWriter.writeAttribute("lang",
                  program.getLANGUAGE() != null ? program.getLANGUAGE() : "");
              xmlWriter.writeCharacters(desc);
              xmlWriter.writeEndElement();
            }
          }
          // writing list of credit roles based on configurable properties
          handleCreditsRolesElements(xmlWriter, program);

          // programme date element
          xmlWriter.writeStartElement("date");
          // date is always written and is left empty when the program has no year.
          xmlWriter.writeCharacters(
              program.getYEAR() != null ? program.getYEAR() : "");
          xmlWriter.writeEndElement();
          // now the programme categories
          List<String> genDescs = program.getGENREDESC();
          // Each genre description becomes a category element. Unlike desc, the entries are not
          // checked for blanks.
          if (genDescs != null) {
            for (String genDesc : genDescs) {
              xmlWriter.writeStartElement("category");
              xmlWriter.writeAttribute("lang",
                  program.getLANGUAGE() != null ? program.getLANGUAGE() : "");
              xmlWriter.writeCharacters(genDesc);
              xmlWriter.writeEndElement();
            }
          }
          // now the program Language
          List<GenericType> pgGenerics = program.getPROGRAMGENERIC();
          // program original language
          fillElementTag(xmlWriter, pgGenerics, program.getPROGRAMLANGUAGE(),
              "language", "original language");
          // Length is RUNTIME converted to minutes, e.g. 0130 gives 90. An empty element is
          // written when RUNTIME is missing.
          xmlWriter
              .writeStartElement("length");
          xmlWriter.writeAttribute("units", "minutes");
          xmlWriter.writeCharacters(program.getRUNTIME() != null
              ? Long.toString(computeRunTime(program.getRUNTIME())) : "");
          xmlWriter.writeEndElement();
          // Up to two url elements come next. country then works like language above: the
          // program's own value first, then any new values from the origin-country generics.
          fillUrlTag(xmlWriter, pgGenerics);
          fillElementTag(xmlWriter, pgGenerics, program.getORGCOUNTRY(),
              "country", "origin country");
          xmlWriter
              .writeStartElement("episode-num");
          // episode-num always carries the onscreen system, with the synopsis episode number as
          // text or empty when missing.
          xmlWriter.writeAttribute("system", "onscreen");
          xmlWriter.writeCharacters(program.getSYNEPINUM() != null
              ? program.getSYNEPINUM() : "");
          xmlWriter.writeEndElement();
          // video and audio always receive a present=yes child from their fill methods, so neither
          // element is ever empty.
          xmlWriter.writeStartElement("video");
          fillVideoTag(xmlWriter, program, schedule);
          xmlWriter.writeEndElement();
          xmlWriter.writeStartElement("audio");
          fillAudioTag(xmlWriter, schedule);
          xmlWriter.writeEndElement();
          // previously shown
          if (schedule.getREPEAT() != null &&
              schedule.getREPEAT().equalsIgnoreCase("y")) {
            xmlWriter.writeStartElement("previously-shown");
            xmlWriter.writeEndElement();
          }
          // premiere flag
          if (schedule.getPREMIEREFINALE() != null &&
              schedule.getPREMIEREFINALE().toLowerCase().contains("premiere")) {
            // Both flags test for a word inside PREMIEREFINALE, so a value containing both
            // premiere and finale writes both premiere and last-chance.
            xmlWriter.writeStartElement("premiere");
            xmlWriter.writeEndElement();
          }
          // finale flag
          if (schedule.getPREMIEREFINALE() != null &&
              schedule.getPREMIEREFINALE().toLowerCase().contains("finale")) {
            xmlWriter.writeStartElement("last-chance");
            xmlWriter.writeEndElement();
          }
          // now the subtitle flag
          if (schedule.getSUBTITLED() != null &&
              schedule.getSUBTITLED().equalsIgnoreCase("Y")) {
            // A subtitled schedule is always reported as teletext subtitles.
            xmlWriter.writeStartElement("subtitles");
            xmlWriter.writeAttribute("type", "teletext");
            xmlWriter.writeEndElement();
          }
          // When the program has rating entries, one rating is chosen by authority. Entries with a
          // blank authority are ignored. For a repeated authority, the later value replaces the
          // earlier one while the authority keeps its first position in the map.
          List<RatingType> rTypes = program.getPROGRAMRATING();
          if (rTypes != null && rTypes.size() > 0) {
            Map<String, RatingType> authorityToRatingTypeMap
                    = new LinkedHashMap<String, RatingType>();
            for (RatingType ratingType : rTypes) {
              if (ratingType.getAuthority() != null
                  && !ratingType.getAuthority().equals("")) {
                // create map of rating type with authority as key and RatingType
                // as value
                authorityToRatingTypeMap.put(ratingType.getAuthority(),
                    ratingType);
              }
            }
            // read the configured properties
            String propertyRating3 = getPluginProperty("program.tv.rating.3",
                "");
            String propertyRating2 = getPluginProperty("program.tv.rating.2",
                "");
            String propertyRating1 = getPluginProperty("program.tv.rating.1",
                "");
            /*
             * if it is not configured, then the first rating from ETV will be
             * considered
             */
            String valueToStamp = "";
            String authorityFound = "";

            // if the authorityToRatingTypeMap is filled,
            // then perform the following action.
            if (!authorityToRatingTypeMap.isEmpty()) {
              // Configured authorities are tried in the order rating.3, rating.2, rating.1. For
              // example, ratings US TV:TV-14 and MPAA:R with rating.3=MPAA choose R from MPAA. The
              // first ETV rating is used only when none of the three is configured; if some are
              // configured but none matches, nothing is chosen here.
              if (authorityToRatingTypeMap.containsKey(propertyRating3)) {
                valueToStamp =
                    authorityToRatingTypeMap.get(propertyRating3).getValue();
                authorityFound = propertyRating3;
              } else if (authorityToRatingTypeMap.containsKey(propertyRating2)) {
                valueToStamp =
                    authorityToRatingTypeMap.get(propertyRating2).getValue();
                authorityFound = propertyRating2;
              } else if (authorityToRatingTypeMap.containsKey(propertyRating1)) {
                valueToStamp =
                    authorityToRatingTypeMap.get(propertyRating1).getValue();
                authorityFound = propertyRating1;
              }
              /*
               * If none of the configured ratings 3,2,1 is set, then the
               * first rating type value is stamped.
               */
              else if (propertyRating3.equals("") && propertyRating2.equals("")
                  && propertyRating1.equals("")) {
                for (Map.Entry<String, RatingType> entry : authorityToRatingTypeMap.entrySet()) {
                  valueToStamp = entry.getValue().getValue();
                  authorityFound = entry.getKey();
                  break;
                }
              }
            }

            // Now we have finalized which value to be stamped.
            // Now map the values according to authorities
            String authorityToStamp =
                getPluginProperty("program.authority", authorityFound);
            // program.authority overrides the system name that is written, falling back to the
            // chosen authority. Only a US TV rating stamped as CTV is translated, through the
            // rating map with an upper-cased, trimmed key. Values with no mapping are written
            // unchanged.
            if (authorityFound != null
                && authorityFound.equalsIgnoreCase("US TV")
                && authorityToStamp.equalsIgnoreCase("CTV")
                && valueToStamp != null) {
              // we need to maintain our USTVToCTV values
              // thread safe singleton pattern not implemented here
              if (ustvctvRatingMap == null) {
                ustvctvRatingMap = getUSTVCTVRatingMap();
              }
              if (ustvctvRatingMap
                  .containsKey(valueToStamp.toUpperCase().trim())) {
                valueToStamp =
                    ustvctvRatingMap.get(valueToStamp.toUpperCase().trim());
              }
            }
            // finally no value to stamp found
            if (valueToStamp == null || valueToStamp.trim().equals("")) {
              // An empty chosen value falls back to program.default.tv.rating.value, which may
              // itself be empty.
              valueToStamp = getPluginProperty("program.default.tv.rating.value", "");
            }
            // No rating element is written when the system name ends up empty, for example when
            // the configured authorities all miss and program.authority is unset.
            if (!authorityToStamp.equals("")) {
              xmlWriter.writeStartElement("rating");
              xmlWriter.writeAttribute("system", authorityToStamp);
              xmlWriter.writeStartElement("value");
              xmlWriter.writeCharacters(valueToStamp);
              xmlWriter.writeEndElement();
              xmlWriter.writeEndElement();
            }
          } else if (schedule.getTVRATING() != null) {
            // Without program rating entries, the schedule's TV rating is written under US TV, and
            // failing that the program's MPAA rating. At most one rating element results.
            xmlWriter.writeStartElement("rating");
            xmlWriter.writeAttribute("system", "US TV");
            xmlWriter.writeStartElement("value");
            xmlWriter.writeCharacters(
                schedule.getTVRATING() != null ? schedule.getTVRATING() : "");
            xmlWriter.writeEndElement();
            xmlWriter.writeEndElement();
          } else if (program.getMPAARATING() != null) {
            xmlWriter.writeStartElement("rating");
            xmlWriter.writeAttribute("system", "MPAA");
            xmlWriter.writeStartElement("value");
            xmlWriter.writeCharacters(program.getMPAARATING() != null
                ? program.getMPAARATING() : "");
            xmlWriter.writeEndElement();
            xmlWriter.writeEndElement();
          }
          // The star rating is derived from the length of the text (see computeStarRating) and
          // written out of five, so ***+ gives 3/5.
          if (program.getSTARRATING() != null) {
            // some calculation is required. No formated value is coming.
            xmlWriter.writeStartElement("star-rating");
            xmlWriter.writeStartElement("value");
            xmlWriter.writeCharacters(
                Integer.toString(computeStarRating(
                program.getSTARRATING())) + "/5");
            xmlWriter.writeEndElement();
            xmlWriter.writeEndElement();
          }

          // now write out the Ericsson fields, if configured.
          if (ericExtFields.equalsIgnoreCase("yes")
              && includeEricssonExpProgrammeGenerics) {
            handleEricssonGenericElements(xmlWriter,
                stations.get(schedule.getSTATIONNUM()), schedule, program,
                ericssonExpProgrammeGenerics);
          }
          if (ericExtFields.equalsIgnoreCase("yes")
              && includeEricssonExpLangProgrammeGenerics) {
            // we need to get the language of the channel
            // each programme will correspond to a channel
            String channelLang = getPluginProperty("default.Language");
            // Language-tagged generic elements use the channel language of the schedule's station.
            // It is worked out again per programme, the same way as for channel elements.
            RowTypeSGDSTATION station = stations.get(schedule.getSTATIONNUM());
            List<GenericType> stationGenerics = station.getSTATIONGENERIC();
            channelLang = getChannelLanguage(stationGenerics, channelLang);
            handleEricssonMulitLangGenericElements(xmlWriter, station, schedule,
                program, ericssonExpLangProgrammeGenerics, channelLang);
          }
          // Creating Ericsson Extension Fields.
          if (ericExtFields.equalsIgnoreCase("yes")) {
            // The extension fields add the series id, the restriction features and the price taken
            // from the schedule.
            fillEricssonExtensionFields(xmlWriter, schedule);
          }

          // written out additional element attributes.
          if (includeAdditionalProgrammeElements
              && schedule.getSTATIONNUM() != null) {
            // Mapped elements are the last children before the programme closes.
            handleAdditionalElementAttributes(xmlWriter,
                this.stations.get(schedule.getSTATIONNUM()), schedule, program,
                additionalProgrammeElemets, false, true);
          }

          // programme ends
          xmlWriter.writeEndElement();
          // Each programme is flushed to the file as soon as it is closed.
          xmlWriter.flush();
          output.flush();
        }
      }
      xmlWriter.flush();
    }
    output.flush();
    pluginLogger.logInformation("End- create XMLTV Programme elements.");
    localLogger.log(Level.INFO, "end - handleProgramElements. time took: "
                    + (System.currentTimeMillis() - sTime) / (double) 1000 + " sec");
  }

  /**
   * credits.roles lists the role names that become element names, e.g. actor,director. For each
   * role, credits.roles.<role>.values lists role descriptions such as Actor,Guest Star. Every cast
   * or crew entry whose role description equals one of those values, ignoring case, becomes an
   * element under that role name. Output goes role by role, then value by value, with cast entries
   * before crew entries. A blank credits.roles logs an error and writes no credits; a role with
   * blank values is skipped.
   */
  public void handleCreditsRolesElements(XMLStreamWriter xmlWriter,
      RowTypeSGDPROGRAM program) throws XMLStreamException {

    String creditsRoles = this.configuredPluginProperties.get("credits.roles");

    if (StringUtils.isBlank(creditsRoles)) {
      pluginLogger.logError("created credits elements failed. uanble to find "
          + "out credits.roles from properties file");
      return;
    }

    String[] roleArray = creditsRoles.split(",");

    List<Map<String, String>> creditsElementsList =
        new ArrayList<Map<String, String>>();

    for (String role : roleArray) {
      String languageKey = "credits.roles." + role.trim() + ".values";
      String languageValue = this.configuredPluginProperties.get(languageKey);

      if (StringUtils.isBlank(languageValue)) {
        continue;
      }

      String[] valueArray = languageValue.split(",");

      for (String value : valueArray) {
        creditsElementsList.addAll(createCreditsRoleList(
            program.getCASTNAMEROLE(),
            program.getCREDITSNAMEROLE(), role, value.trim()));
      }
    }
    outputXmlElements(xmlWriter, creditsElementsList);
  }

  /**
   * output credits xml elements.
   *
   * @param creditsElementsList
   */
  private void outputXmlElements(XMLStreamWriter xmlWriter,
      List<Map<String, String>> creditsElementsList)
      throws XMLStreamException {

    // An empty list writes nothing, so a programme without matching people has no credits element.
    if (creditsElementsList.isEmpty()) {
      return;
    }
    xmlWriter.writeStartElement("credits");
    for (Map<String, String> elementMap : creditsElementsList) {
      // Each map holds a single entry, whose key is the element name and whose value is the
      // person's name.
      String role = (String) elementMap.keySet().toArray()[0];
      xmlWriter.writeStartElement(role);
      xmlWriter.writeCharacters(elementMap.get(role));
      xmlWriter.writeEndElement();
    }
    xmlWriter.writeEndElement();
    xmlWriter.flush();
  }

  public void loadConfiguredPluginPropertyValues(
      List<PluginProperty> pluginProperties) {
    // Copies each name and configured value into the map. Entries with a null value are left out
    // because ConcurrentHashMap accepts no nulls, and a later property with the same name
    // overwrites an earlier one.
    for (PluginProperty pp : pluginProperties) {
      if (pp.getConfiguredValue() != null) {
        this.configuredPluginProperties.put(pp.getName(), pp.
            getConfiguredValue());
      }
    }
  }

  /**
   * This method ensures null safe behaviour, in case of inappropriate keys.
   *
   * @param property
   * @return string value.
   */
  public String getPluginProperty(String property) {
    // A null name gives the empty string. A name that was never configured gives null from the map
    // lookup; the two-argument form below turns that null into its default.
    String value = "";
    if (property != null) {
      value = this.configuredPluginProperties.get(property);
    }
    return value;

  }

  /**
   * This method ensures null safe behaviour, in case of inappropriate keys.
   * This method takes into account the defaultValue
   *
   * @param property
   * @return string value.
   */
  private String getPluginProperty(String property, String defaultValue) {
    // Whitespace-only values count as unset: with default x, a configured value of three spaces
    // returns x.
    String value = getPluginProperty(property);
    return value != null && !value.trim().equals("") ? value : defaultValue;
  }

  private String getChannelLanguage(List<GenericType> stationGenerics,
      String defaultLanguage) {
    // The first generic with asset Title, name primary-language and a non-empty value decides the
    // language, and its value is trimmed. Otherwise the given default is returned unchanged.
    String channelLanguage = defaultLanguage;

    if (stationGenerics != null && stationGenerics.size() > 0) {
      for (GenericType gType : stationGenerics) {
        // do validation first
        if (validateGenericType(gType, "Title", "primary-language")) {
          channelLanguage = gType.getValue().trim();
          break;
        }
      }
    }
    return channelLanguage;
  }

  private Boolean validateGenericType(GenericType gType, String assetName,
      String expectedName) {
    // Asset and name are matched ignoring case. The value only needs a length above zero, so a
    // single space passes.
    return gType.getAsset() != null
        && gType.getAsset().equalsIgnoreCase(assetName)
        && gType.getName() != null
        && gType.getName().equalsIgnoreCase(expectedName)
        && gType.getValue() != null && gType.getValue().length() > 0;
  }

  /**
   * Converts the xml date format to xmltv date format which has the following
   * pattern YYYYMMDDHHMMSS +0000
   *
   * @param etvDate
   * @return
   */
  private String toXmltvDateFormat(String etvDate) {
    // Works on the text alone: every dash, T and colon is removed and +0000 is appended. For
    // example, 2015-03-01T20:30:00 becomes 20150301203000 +0000.
    String date = etvDate.replace("-", "");
    date = date.replace("T", "");
    date = date.replace(":", "");
    date = date + " +0000";
    return date;
  }

  /**
   * The stop time needs to be computed based on the duration
   *
   * @param startDate
   * @param duration
   * @return
   */
  private String computeEndTime(GregorianCalendar startDate, String duration) {
    // Reads the duration by fixed position as two-digit hours, minutes and seconds, so it expects
    // at least six characters; 013000 means 1 h 30 min 0 s. Added to 2015-03-01 20:30:00, that
    // gives 20150301220000 +0000. The given calendar is itself advanced, and the caller passes a
    // fresh one from toGregorianCalendar each time.
    String endTime = "";
    // if the duration is missing empty endTime is returned.
    int hr = 0;
    int min = 0;
    int sec = 0;
    if (duration != null && startDate != null) {
      hr = Integer.parseInt(duration.substring(0, 2).trim());
      min = Integer.parseInt(duration.substring(2, 4).trim());
      sec = Integer.parseInt(duration.substring(4, 6).trim());
      startDate.add(Calendar.SECOND, sec);
      startDate.add(Calendar.MINUTE, min);
      startDate.add(Calendar.HOUR, hr);
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
      endTime = formatter.format(startDate.getTime()) + " +0000";

    }
    return endTime;
  }

  /**
   * Scans the cast list and then the credits list for entries whose role description equals value,
   * ignoring case. Each match becomes a one-entry map from role to "first last". A missing first
   * or last name becomes empty text, so an entry with only the last name Smith gives " Smith".
   * Null lists add nothing.
   */
  private List<Map<String, String>> createCreditsRoleList(
      List<CASTNAMEROLEType> castNameRoles,
      List<CREDITSNAMEROLEType> creditsNameRoles,
      String role, String value)
      throws XMLStreamException {

    List<Map<String, String>> creditsElementsList =
        new ArrayList<Map<String, String>>();
    if (castNameRoles != null) {
      // cast name role
      for (CASTNAMEROLEType cnrType : castNameRoles) {
        String firstName =
            cnrType.getCASTFIRSTNAME() != null ? cnrType.getCASTFIRSTNAME() : "";
        String lastName =
            cnrType.getCASTLASTNAME() != null ? cnrType.getCASTLASTNAME() : "";
        if (cnrType.getCASTROLEDESC() != null
            && cnrType.getCASTROLEDESC().equalsIgnoreCase(value)) {
          Map<String, String> element = new HashMap<String, String>();
          element.put(role, (firstName + " " + lastName));
          creditsElementsList.add(element);
        }
      }
    }
    if (creditsNameRoles != null) {
      for (CREDITSNAMEROLEType cnrType : creditsNameRoles) {
        String firstName =
            cnrType.getCREDITSFIRSTNAME() != null ? cnrType.getCREDITSFIRSTNAME()
                : "";
        String lastName =
            cnrType.getCREDITSLASTNAME() != null ? cnrType.getCREDITSLASTNAME()
                : "";
        if (cnrType.getCREDITSROLEDESC() != null
            && cnrType.getCREDITSROLEDESC().equalsIgnoreCase(value)) {
          Map<String, String> element = new HashMap<String, String>();
          element.put(role, (firstName + " " + lastName));
          creditsElementsList.add(element);
        }
      }
    }
    return creditsElementsList;
  }

  /**
   * Takes the first two characters as hours and the next two as minutes: 0130 gives 1*60+30 = 90.
   * It returns -1 for null, though the caller only passes non-null runtimes.
   */
  private long computeRunTime(String runTime) {
    long runTimeInMin = -1;
    int hr = 0;
    int min = 0;
    if (runTime != null) {
      hr = Integer.parseInt(runTime.substring(0, 2).trim());
      min = Integer.parseInt(runTime.substring(2, 4).trim());
      runTimeInMin = hr * 60 + min;
    }
    return runTimeInMin;
  }

  /**
   * Scans all program generics. For each of official program url and additional program url, the
   * last matching entry wins. The official url is written first, and either one is left out when
   * absent.
   */
  private void fillUrlTag(XMLStreamWriter xmlWriter,
      List<GenericType> pgGenerics) throws XMLStreamException {
    if (pgGenerics != null && pgGenerics.size() > 0) {
      String officialProgramURL = null;
      String additionalProgramURL = null;
      for (GenericType gType : pgGenerics) {
        if (validateGenericType(gType, "Title", "official program url")) {
          officialProgramURL = gType.getValue();
        } else if (validateGenericType(gType, "Title",
            "additional program url")) {
          additionalProgramURL = gType.getValue();
        }
      }
      if (officialProgramURL != null) {
        xmlWriter.writeStartElement("url");
        xmlWriter.writeCharacters(officialProgramURL);
        xmlWriter.writeEndElement();
      }
      if (additionalProgramURL != null) {
        xmlWriter.writeStartElement("url");
        xmlWriter.writeCharacters(additionalProgramURL);
        xmlWriter.writeEndElement();
      }
      xmlWriter.flush();
    }
  }

  /**
   * The LinkedHashSet keeps insertion order and drops repeats, so the program value comes first
   * and the generics add only new values. For example, en plus generics en;fr writes en, then fr.
   * A missing program value adds an empty string, so an empty element is written first.
   */
  private void fillElementTag(XMLStreamWriter xmlWriter,
      List<GenericType> pgGenerics, String valueinProgram, String element,
      String genericName) throws XMLStreamException {

    // first value comes from programme
    Set<String> set = new LinkedHashSet<String>();
    set.add(valueinProgram != null ? valueinProgram : "");
    // now values from the generic type
    List<String> elementValues = findValuesInGeneric(pgGenerics, "Title",
        genericName);
    set.addAll(elementValues);
    for (String value : set) {
      xmlWriter.writeStartElement(element);
      xmlWriter.writeCharacters(value);
      xmlWriter.writeEndElement();
    }

  }

  /**
   * Collects values from all matching generics, splitting on semicolons without trimming. US;CA
   * gives US and CA, while US; CA keeps the leading space on the second value.
   */
  private List<String> findValuesInGeneric(List<GenericType> pgGenerics,
      String assetName, String name) {
    List<String> results = new ArrayList<String>();
    if (pgGenerics != null && pgGenerics.size() != 0) {
      for (GenericType gType : pgGenerics) {
        // do validation
        if (validateGenericType(gType, assetName, name)) {
          // check if the value contains semi colons
          if (gType.getValue().contains(";")) {
            String[] values = gType.getValue().split(";");
            results.addAll(Arrays.asList(values));
          } else {
            results.add(gType.getValue());
          }
        }
      }
      return results;
    }
    return results;
  }

  /**
   * present is always yes. colour is yes when COLORCODE contains colo in any case, which covers
   * both the Color and Colour spellings. It is no otherwise, including when COLORCODE is missing.
   */
  private void fillVideoTag(XMLStreamWriter xmlWriter,
      RowTypeSGDPROGRAM program, RowTypeSGDSCHEDULE schedule)
      throws XMLStreamException {
    // this is mandatory
    xmlWriter.writeStartElement("present");
    xmlWriter.writeCharacters("yes");
    xmlWriter.writeEndElement();
    xmlWriter.writeStartElement("colour");
    xmlWriter.writeCharacters((program.getCOLORCODE() != null
        && program.getCOLORCODE().toLowerCase().contains("colo"))
        ? "yes" : "no");
    xmlWriter.writeEndElement();

    // fill the aspect ratio
    if (schedule.getLETTERBOX() != null &&
        schedule.getLETTERBOX().equalsIgnoreCase("y")) {
      // A letterboxed schedule is taken as 16:9. Otherwise, the first aspect-ratio generic whose
      // text before its first space contains a colon supplies the ratio, so 4:3 Full Screen gives
      // 4:3. A value with no space at all is skipped.
      xmlWriter.writeStartElement("aspect");
      xmlWriter.writeCharacters("16:9");
      xmlWriter.writeEndElement();
    } else {
      List<GenericType> scheduleGens = schedule.getSCHEDULEGENERIC();
      if (scheduleGens != null) {
        // first numeric part of the aspect ratio eg: 16:9, top one we take
        String aValue = "";
        for (GenericType gType : scheduleGens) {
          if (validateGenericType(gType, "Title", "aspect-ratio")) {
            aValue = gType.getValue();
            // confirm whether the value contains aspect ratio
            if (aValue.indexOf(' ') != -1) {
              if (aValue.substring(0, aValue.indexOf(' ')).contains(":")) {
                xmlWriter.writeStartElement("aspect");
                xmlWriter.writeCharacters(aValue.substring(0,
                    aValue.indexOf(' ')));
                xmlWriter.writeEndElement();
                break;
              }
            }
          }
        }
      }
    }
    // quality comes from the text of the first hdtv level generic. Only when no such generic
    // exists does an HDTV flag of y write the word HDTV.
    List<GenericType> programGens = program.getPROGRAMGENERIC();
    boolean isConditionMet = false;
    // quality from the hdtv level generic
    if (programGens != null) {
      for (GenericType gType : programGens) {
        if (validateGenericType(gType, "Title", "hdtv level")) {
          xmlWriter.writeStartElement("quality");
          xmlWriter.writeCharacters(gType.getValue());
          xmlWriter.writeEndElement();
          isConditionMet = true;
          break;
        }
      }
    }
    // still condition not met
    if (isConditionMet == false) {
      if (schedule.getHDTV() != null
          && schedule.getHDTV().trim().equalsIgnoreCase("y")) {
        xmlWriter.writeStartElement("quality");
        xmlWriter.writeCharacters("HDTV");
        xmlWriter.writeEndElement();
      }
    }
  }

  private void fillAudioTag(XMLStreamWriter xmlWriter,
      RowTypeSGDSCHEDULE schedule) throws XMLStreamException {
    // present is always yes. A non-empty DOLBY value is written as the stereo text and takes
    // precedence over the STEREO flag, which writes STEREO, so at most one stereo element appears.
    xmlWriter.writeStartElement("present");
    xmlWriter.writeCharacters("yes");
    xmlWriter.writeEndElement();
    /*
     * XMLTV allows 0 or 1 stereo tag.
     */
    if (schedule.getDOLBY() != null && schedule.getDOLBY().length() > 0) {
      xmlWriter.writeStartElement("stereo");
      xmlWriter.writeCharacters(schedule.getDOLBY());
      xmlWriter.writeEndElement();
    } else if (schedule.getSTEREO() != null
        && schedule.getSTEREO().equalsIgnoreCase("y")) {
      xmlWriter.writeStartElement("stereo");
      xmlWriter.writeCharacters("STEREO");
      xmlWriter.writeEndElement();
    }
  }

  /**
   * Counts the characters left after removing plus signs and trimming, capped at 5. So ***+ gives
   * 3, ****** gives 5, and null gives 0.
   */
  private int computeStarRating(String starRating) {
    int rating = 0;
    if (starRating != null) {
      // remove the '+'
      starRating = starRating.replace("+", "");
    }
    if (starRating != null && starRating.trim().length() > 5) {
      rating = 5;
    }
    if (starRating != null && starRating.trim().length() <= 5) {
      rating = starRating.trim().length();
    }
    return rating;
  }

  /**
   * seriesId is always written, empty when there is no series link or identifier. USERDATA is read
   * by position. Entries 0 (PVR) and 2 (time-shift) are restrictions accepted as Local, Network or
   * Both. Entry 1 is a catch-up restriction accepted only as Network. Entry 3 is a price.
   */
  private void fillEricssonExtensionFields(XMLStreamWriter xmlWriter,
      RowTypeSGDSCHEDULE schedule) throws XMLStreamException {
    // create the series ID
    xmlWriter.writeStartElement("seriesId");
    xmlWriter.writeCharacters((schedule.getSERIESLINK() != null && schedule
        .getSERIESLINK().getSeriesIdentifier() != null) ?
        schedule.getSERIESLINK().getSeriesIdentifier() : "");
    xmlWriter.writeEndElement();

    // now write out restrictions
    List<String> sUserData = new ArrayList<String>();
    for (OrderDataType userData : schedule.getUSERDATA()) {
      sUserData.add(userData.getValue());
    }
    // The feature wrapper is opened by whichever restriction is written first and closed after the
    // third check, so it wraps only restrictions that were actually written. USERDATA Local,
    // empty, Both, 4.99 gives a wrapper holding the PVR and time-shift restrictions, followed by
    // the price.
    boolean includedTag = false;
    if (verifyScheduleUserData(sUserData, 0)) {
      if (sUserData.get(0).equalsIgnoreCase("Local")
          || sUserData.get(0).equalsIgnoreCase("Network")
          || sUserData.get(0).equalsIgnoreCase("Both")) {
        if (!includedTag) {
          xmlWriter.writeStartElement("Ericsson_Feature");
          includedTag = true;
        }
        xmlWriter.writeStartElement("Ericsson_PVRRestriction");
        xmlWriter.writeCharacters(sUserData.get(0).trim());
        xmlWriter.writeEndElement();
      }
    }
    if (verifyScheduleUserData(sUserData, 1)) {
      if (sUserData.get(1).equalsIgnoreCase("Network")) {
        if (!includedTag) {
          xmlWriter.writeStartElement("Ericsson_Feature");
          includedTag = true;
        }
        xmlWriter.writeStartElement("Ericsson_CatchupTVRestriction");
        xmlWriter.writeCharacters(sUserData.get(1).trim());
        xmlWriter.writeEndElement();
      }
    }
    if (verifyScheduleUserData(sUserData, 2)) {
      if (sUserData.get(2).equalsIgnoreCase("Local")
          || sUserData.get(2).equalsIgnoreCase("Network")
          || sUserData.get(2).equalsIgnoreCase("Both")) {
        if (!includedTag) {
          xmlWriter.writeStartElement("Ericsson_Feature");
          includedTag = true;
        }
        xmlWriter.writeStartElement("Ericsson_TimeShiftRestriction");
        xmlWriter.writeCharacters(sUserData.get(2).trim());
        xmlWriter.writeEndElement();
      }
    }
    if (sUserData != null && sUserData.size() > 0) {
      if (includedTag) {
        xmlWriter.writeEndElement();
      }
    }
    // The price sits outside the wrapper and is written only when the trimmed entry passes
    // isDouble, so 4.99 is written and free is not.
    if (verifyScheduleUserData(sUserData, 3)) {
      if (isDouble(sUserData.get(3).trim())) {
        xmlWriter.writeStartElement("Ericsson_PPV_Price");
        xmlWriter.writeCharacters(sUserData.get(3).trim());
        xmlWriter.writeEndElement();
      }
    }
  }

  private boolean isDouble(String string) {
    return decimalPattern.matcher(string).matches();
  }

  /**
   * True when the list reaches the index and the entry there has non-blank text; index 3 therefore
   * needs at least four entries.
   */
  private boolean verifyScheduleUserData(List<String> sUserData, int index) {
    return sUserData != null && sUserData.size() >= (index + 1)
        && sUserData.get(index) != null
        && sUserData.get(index).trim().length() > 0;
  }

  /**
   * Accepts null or empty values. Otherwise the value must pass the format check, e.g.
   * lcn=LINEUP.cltmschan,tier=LINEUP.clservicetier. Each name may appear only once, ignoring case;
   * each table must be HEADEND, LINEUP or STATION; and each column must have a matching getter.
   * The first failure sets an error message built from the bundle and returns false.
   */
  private boolean validateAdditionalChannelElementAttributesValue(
      PluginProperty pp) {
    boolean result = true;
    String value = pp.getConfiguredValue();
    if (value != null && value.length() > 0) {
      if (!validateAdditionalElementAttributeFormat(value)) {
        pp.setErrorMessage(xmltvPublisherProperties
            .getString("additional.error0"));
        return false;
      }
      List<String> attributeNames = new ArrayList<String>();
      StringTokenizer st = new StringTokenizer(value, ",");
      while (st.hasMoreElements()) {
        String element = st.nextToken();
        String[] attribute = element.split("=");
        String attributeName = attribute[0].trim();
        if (attributeNames.contains(attributeName.toUpperCase())) {
          pp.setErrorMessage(xmltvPublisherProperties
              .getString("additional.error1")
              + " "
              + xmltvPublisherProperties
              .getString("additional.error9"));
          return false;
        }
        attributeNames.add(attributeName.toUpperCase());
        // now the value
        String attributeValue = attribute[1];
        // Table and column are split at the first dot of the value, so
        // STATION.stationgeneric|Title|primary-language gives STATION and
        // stationgeneric|Title|primary-language.
        String etvTable =
            attributeValue.substring(0, attributeValue.indexOf('.'));
        String etvColumn =
            attributeValue.substring(attributeValue.indexOf('.') + 1);
        if (!(etvTable.equalsIgnoreCase("HEADEND")
            || etvTable.equalsIgnoreCase("LINEUP") || etvTable
            .equalsIgnoreCase("STATION"))) {
          pp.setErrorMessage(xmltvPublisherProperties
              .getString("additional.error1")
              + " "
              + xmltvPublisherProperties
              .getString("additional.error2"));
          return false;
        }
        // now check for etvCoumn
        if (!verifyEtvFieldInEtvTable(etvTable, etvColumn)) {
          // The error for an unknown column lists the accepted columns per table, filled into the
          // bundle's templates with MessageFormat.
          StringBuffer errMsg = new StringBuffer();
          errMsg.append(
              xmltvPublisherProperties
              .getString("additional.error1")).append(" ");
          errMsg.append(
              xmltvPublisherProperties
              .getString("additional.error2")).append(" ");
          errMsg.append(MessageFormat.format(
              xmltvPublisherProperties.getString("additional.error3"),
              "heheadendid, hecommunityname, hecountyname, hecountysize, "
              + "hestcountycode, hestateserved, hezipcode, hedmacode, hedmaname, "
              + "hemsocode, hedmarank, heheadendname, heheadendlocation, "
              + "hemsoname, hetimezonecode, hegeneric")).append(" ");
          errMsg.append(MessageFormat.format(
              xmltvPublisherProperties.getString("additional.error4"),
              "clrowid, clstationnum, clheadendid, cldevice, cltmschan, "
              + "clservicetier, cleffectivedate, clexpirationdate, clgeneric"))
              .append(" ");
          errMsg.append(MessageFormat.format(
              xmltvPublisherProperties.getString("additional.error5"),
              "stationnum, stationtimezone, stationname, stationcallsign, "
              + "stationaffil, stationcity, stationstate, stationzipcode, "
              + "stationcountry, dmaname, dmanum, fccchannelnum, userdata, "
              + "stationgeneric"));
          pp.setErrorMessage(errMsg.toString());
          return false;
        }
      }
    }
    return result;
  }

  /**
   * Runs the same checks as the channel validator, but SCHEDULE and PROGRAM columns are also
   * allowed, and the table error uses the additional.error8 text. Its unknown-column message lists
   * the columns of all five tables.
   */
  private boolean
      validateAdditionalProgrammeElementAttributesValue(PluginProperty pp) {
    boolean result = true;
    String value = pp.getConfiguredValue();
    if (value != null && value.length() > 0) {
      if (!validateAdditionalElementAttributeFormat(value)) {
        pp.setErrorMessage(xmltvPublisherProperties
            .getString("additional.error0"));
        return false;
      }
      List<String> attributeNames = new ArrayList<String>();
      StringTokenizer st = new StringTokenizer(value, ",");
      while (st.hasMoreElements()) {
        String element = st.nextToken();
        String[] attribute = element.split("=");
        String attributeName = attribute[0].trim();
        if (attributeNames.contains(attributeName.toUpperCase())) {
          pp.setErrorMessage(xmltvPublisherProperties
              .getString("additional.error1")
              + " "
              + xmltvPublisherProperties
              .getString("additional.error9"));
          return false;
        }
        attributeNames.add(attributeName.toUpperCase());
        // now the value
        String attributeValue = attribute[1];
        String etvTable =
            attributeValue.substring(0, attributeValue.indexOf('.'));
        String etvColumn =
            attributeValue.substring(attributeValue.indexOf('.') + 1);
        if (!(etvTable.equalsIgnoreCase("HEADEND")
            || etvTable.equalsIgnoreCase("LINEUP")
            || etvTable.equalsIgnoreCase("STATION")
            || etvTable.equalsIgnoreCase("SCHEDULE") || etvTable
            .equalsIgnoreCase("PROGRAM"))) {
          pp.setErrorMessage(xmltvPublisherProperties
              .getString("additional.error1")
              + " "
              + xmltvPublisherProperties
              .getString("additional.error8"));
          return false;
        }
        // now check for etvCoumn
        if (!verifyEtvFieldInEtvTable(etvTable, etvColumn)) {
          StringBuffer errMsg = new StringBuffer();
          errMsg.append(
              xmltvPublisherProperties
              .getString("additional.error1")).append(" ");
          errMsg.append(
              xmltvPublisherProperties
              .getString("additional.error8")).append(" ");
          errMsg.append(MessageFormat.format(
              xmltvPublisherProperties.getString("additional.error3"),
              "heheadendid, hecommunityname, hecountyname, hecountysize, "
              + "hestcountycode, hestateserved, hezipcode, hedmacode, hedmaname, "
              + "hemsocode, hedmarank, heheadendname, heheadendlocation, "
              + "hemsoname, hetimezonecode, hegeneric")).append(" ");
          errMsg.append(MessageFormat.format(
              xmltvPublisherProperties.getString("additional.error4"),
              "clrowid, clstationnum, clheadendid, cldevice, cltmschan, "
              + "clservicetier, cleffectivedate, clexpirationdate, clgeneric"))
              .append(" ");
          errMsg.append(MessageFormat.format(
              xmltvPublisherProperties.getString("additional.error5"),
              "stationnum, stationtimezone, stationname, stationcallsign, "
              + "stationaffil, stationcity, stationstate, stationzipcode, "
              + "stationcountry, dmaname, dmanum, fccchannelnum, userdata, "
              + "stationgeneric")).append(" ");
          errMsg.append(MessageFormat.format(
              xmltvPublisherProperties.getString("additional.error6"),
              "stationnum, databasekey, language, airdate, duration, partnum, "
              + "numofparts, cc, stereo, repeat, livetapedelay, subtitled, "
              + "premierefinale, joinedinprogress, cableintheclassroom, "
              + "tvrating, sap, blackout, sexrating, violencerating, "
              + "languagerating, dialograting, fvrating, enhanced, threed, "
              + "letterbox, hdtv, dolby, dvs, userdata, schedulegeneric, "
              + "requestrecord")).append(" ");
          errMsg.append(MessageFormat.format(
              xmltvPublisherProperties.getString("additional.error7"),
              "databasekey, language, title, reducedtitle, alttitle, "
              + "reduceddesc, advisorydesc, genredesc, desc, year, mpaarating, "
              + "starrating, runtime, colorcode, programlanguage, orgcountry, "
              + "madefortv, sourcetype, showtype, holiday, synepinum, "
              + "altsynepinum, epititle, netsynsource, netsyntype, orgstudio, "
              + "gamedate, gametimezone, orgairdate, uniqueid, userdata, "
              + "programgeneric"));
          pp.setErrorMessage(errMsg.toString());
          return false;
        }
      }
    }
    return result;
  }

  /**
   * checks for format
   *
   * @param value
   * @return
   */
  private boolean validateAdditionalElementAttributeFormat(String value) {
    // The value as a whole must contain an equals sign and a dot. Each comma-separated entry must
    // then split into a name and a value, the value must contain a dot, and a column naming a
    // generic must have exactly three pipe-separated parts, column|asset|name. So
    // a=STATION.stationgeneric|Title|primary-language passes, while a=STATION.stationgeneric does
    // not.
    boolean result = true;
    if (value.indexOf('=') != -1 && value.indexOf('.') != -1) {
      StringTokenizer st = new StringTokenizer(value, ",");
      while (st.hasMoreElements()) {
        String element = st.nextToken();
        String[] attribute = element.split("=");
        if (attribute == null || attribute.length < 2) {
          return false;
        }
        // now the value
        String attributeValue = attribute[1];
        if (attributeValue == null || attributeValue.indexOf('.') == -1) {
          return false;
        }
        // now we ensure that the column format is correct
        String etvColumn =
            attributeValue.substring(attributeValue.indexOf('.') + 1);

        if (etvColumn.toUpperCase().contains("GENERIC")) {
          if (etvColumn.indexOf('|') == -1
              || etvColumn.split("\\|").length != 3) {
            return false;
          }
        }
      }
    } else {
      return false;
    }
    return result;
  }

  /**
   * Maps the table to its row class and, for generic columns, keeps only the part before the first
   * pipe. It strips trailing digits (desc2 becomes desc) and rejects unsupported PROGRAM and
   * SCHEDULE columns. It then looks for a public method named get plus the upper-cased column,
   * here getDESC. The result is whether such a getter was found, so any exception also ends in
   * false.
   */
  private boolean verifyEtvFieldInEtvTable(String etvTable, String etvColumn) {
    boolean result = true;
    boolean isFound = false;
    String localEtvColumn = etvColumn;
    try {
      Class etvClass = null;
      if (etvTable.equalsIgnoreCase("HEADEND")) {
        etvClass =
            Class
            .forName("com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDHEADEND");
      } else if (etvTable.equalsIgnoreCase("LINEUP")) {
        etvClass =
            Class.forName("com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDLINEUP");
      } else if (etvTable.equalsIgnoreCase("STATION")) {
        etvClass =
            Class
            .forName("com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSTATION");
      } else if (etvTable.equalsIgnoreCase("SCHEDULE")) {
        etvClass =
            Class
            .forName("com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSCHEDULE");
      } else if (etvTable.equalsIgnoreCase("PROGRAM")) {
        etvClass =
            Class
            .forName("com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDPROGRAM");
      }

      Method[] etvMethods = etvClass.getMethods();
      if (etvColumn.toUpperCase().contains("GENERIC")) {
        localEtvColumn = etvColumn.split("\\|")[0];
      }
      // remove end digits
      localEtvColumn = localEtvColumn.replaceAll("\\d*$", "");
      if (etvTable.equalsIgnoreCase("PROGRAM") || etvTable
          .equalsIgnoreCase("SCHEDULE")) {
        if (verifyNonSupportedEtvFields(etvTable, localEtvColumn)) {
          return false;
        }
      }
      for (Method m : etvMethods) {
        if (m.getName().equals("get" + localEtvColumn.toUpperCase())) {
          isFound = true;
          break;
        }
      }
    } catch (Exception ex) {
      localLogger.log(Level.SEVERE, "exception found while validating plug-in "
          + "property.", ex);
      result = false;
    }
    // return the final result
    result = isFound;
    return result;
  }

  /**
   * Some ETV fields are not supported.
   * @param etvTable
   * @param etvColumn
   * @return
   */
  private boolean verifyNonSupportedEtvFields(String etvTable,
      String etvColumn) {
    // Lists the SCHEDULE and PROGRAM columns that are refused even though a getter for them may
    // exist. getEtvFieldValueFromEtvTable turns only strings, decimals, calendars, and lists of
    // generics or strings into text.
    boolean result = false;
    if (etvTable.equalsIgnoreCase("SCHEDULE")) {
      if (etvColumn.equalsIgnoreCase("eventid")
          || etvColumn.equalsIgnoreCase("serieslink")) {
        result = true;
      }
    } else if (etvTable.equalsIgnoreCase("PROGRAM")) {
      if (etvColumn.equalsIgnoreCase("castnamerole")
          || etvColumn.equalsIgnoreCase("creditsnamerole")
          || etvColumn.equalsIgnoreCase("programrating")
          || etvColumn.equalsIgnoreCase("audiocomponent")
          || etvColumn.equalsIgnoreCase("subtitlecomponent")
          || etvColumn.equalsIgnoreCase("schedule")) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Chooses the source row: for LINEUP, the loopCount-th lineup of the station; for HEADEND, the
   * headend that lineup names; otherwise the station, schedule or program passed in. The getter is
   * found the same way as in verifyEtvFieldInEtvTable, and its result is turned into text
   * according to its return type. Other types give empty text, and any exception is logged and
   * also gives empty text.
   */
  private String getEtvFieldValueFromEtvTable(String etvTable,
      String etvColumn, int loopCount, RowTypeSGDSTATION station,
      RowTypeSGDSCHEDULE schedule, RowTypeSGDPROGRAM program) {
    String result = "";
    String etvColumnIn = etvColumn;
    String localEtvColumn = etvColumn;
    try {
      Object etvObject = null;
      if (etvTable.equalsIgnoreCase("HEADEND")) {
        etvObject =
            headends.get(lineups.getValues(station.getSTATIONNUM())
            .get(loopCount).getCLHEADENDID());
      } else if (etvTable.equalsIgnoreCase("LINEUP")) {
        etvObject = lineups.getValues(station.getSTATIONNUM()).get(loopCount);
      } else if (etvTable.equalsIgnoreCase("STATION")) {
        etvObject = station;
      } else if (etvTable.equalsIgnoreCase("SCHEDULE")) {
        etvObject = schedule;
      } else if (etvTable.equalsIgnoreCase("PROGRAM")) {
        etvObject = program;
      }
      // now using reflection find out the value.
      if (etvColumn.toUpperCase().contains("GENERIC")) {
        localEtvColumn = etvColumn.split("\\|")[0];
      }
      String etvColumnGiven = localEtvColumn;
      // remove end digits
      localEtvColumn = localEtvColumn.replaceAll("\\d*$", "");
      Method m = etvObject.getClass().getMethod(
          "get" + localEtvColumn.toUpperCase());
      Object obj = null;
      obj = m.invoke(etvObject, new Object[0]);
      if (m.getReturnType().getName().equalsIgnoreCase(
          "java.lang.String")) {
        result = obj != null ? obj.toString() : "";
      } else if (m.getReturnType().getName().equalsIgnoreCase(
          "java.math.BigDecimal")) {
        result = obj != null ? obj.toString() : "";
      } else if (m.getReturnType().getName().equalsIgnoreCase(
          "javax.xml.datatype.XMLGregorianCalendar")) {
        result = obj != null ? ((XMLGregorianCalendar) obj).toXMLFormat() : "";
      } else if (m.getReturnType().getName().equalsIgnoreCase(
          "java.util.List")) {
        // A list of generics yields the value of the first generic matching the asset and name
        // from column|asset|name, e.g. stationgeneric|Title|primary-language. A list of strings
        // uses the column's trailing number as a 1-based index: on a list of two descriptions,
        // desc2 gives the second and desc3 gives empty text. Only the first element's type decides
        // which case applies.
        if (obj != null && ((List) obj).size() > 0) {
          Object resultObj = ((List) obj).get(0);
          if (resultObj != null
              && resultObj
              .getClass()
              .getName()
              .equalsIgnoreCase(
              "com.ericsson.cms.epgmgmt.etvinternal.GenericType")) {
            // apply validation for generic type
            String asset = etvColumnIn.split("\\|")[1].trim();
            String name = etvColumnIn.split("\\|")[2].trim();
            List<GenericType> gTypes = (List<GenericType>) obj;
            for (GenericType gType : gTypes) {
              if (validateGenericType(gType, asset, name)) {
                result = gType.getValue();
                break;
              }
            }
          } else if (resultObj != null
              && resultObj
              .getClass()
              .getName()
              .equalsIgnoreCase(
              "java.lang.String")) {
            // try to take out the index number of a field eg: multiple
            // instance of field name.
            int index = -1;
            index = Integer
                .parseInt(etvColumnGiven.substring(localEtvColumn.length()));
            if (index != -1 && index - 1 >= 0 && index <= ((List) obj).size()) {
              // lets take the value
              if (((List) obj).get(index - 1) != null) {
                resultObj = ((List) obj).get(index - 1);
                result = resultObj.toString();
              }
            }
          }
        }
      }
    } catch (RuntimeException rtEx) {
      localLogger.log(Level.SEVERE, "in transforamtion. exception found while "
          + "getting etvElement from etvTable.", rtEx);
      result = "";
    } catch (Exception ex) {
      localLogger.log(Level.SEVERE, "in transforamtion. exception found while "
          + "getting etvElement from etvTable.", ex);
      result = "";
    }
    // return the final result.
    return result;
  }

  /**
   * Writes each name=TABLE.column pair as an attribute, an element, or both, as the two flags say.
   * HEADEND and LINEUP columns produce one value per lineup of the station. With more than one
   * lineup, the names get _1, _2 and so on, so tier over two lineups gives tier_1 and tier_2,
   * while a single lineup keeps the plain name.
   */
  private void handleAdditionalElementAttributes(XMLStreamWriter xmlWriter,
      RowTypeSGDSTATION station, RowTypeSGDSCHEDULE schedule,
      RowTypeSGDPROGRAM program, String value, boolean isAttribute,
      boolean isElement) throws XMLStreamException {
    StringTokenizer st = new StringTokenizer(value, ",");
    while (st.hasMoreElements()) {
      String element = st.nextToken();
      String[] attribute = element.split("=");
      String attributeName = attribute[0].trim();
      // now the value
      String attributeValue = attribute[1];
      String etvTable =
          attributeValue.substring(0, attributeValue.indexOf('.')).trim();
      String etvColumn =
          attributeValue.substring(attributeValue.indexOf('.') + 1).trim();
      int loop = 1;
      boolean shouldAppendIndex = false;
      if (etvTable.equalsIgnoreCase("HEADEND")
          || etvTable.equalsIgnoreCase("LINEUP")) {
        loop = lineups.getValues(station.getSTATIONNUM()).size();
        shouldAppendIndex = loop > 1 ? true: false;
      }
      for (int i = 0; i < loop; i++) {
        String idxAttributeName = shouldAppendIndex? attributeName + "_"
            + (i + 1) : attributeName;
        if (isAttribute) {
          xmlWriter.writeAttribute(idxAttributeName,
              getEtvFieldValueFromEtvTable(etvTable, etvColumn, i, station,
                  schedule, program));
        }
        if (isElement) {
          xmlWriter.writeStartElement(idxAttributeName);
          xmlWriter.writeCharacters(getEtvFieldValueFromEtvTable(etvTable,
              etvColumn, i, station, schedule, program));
          xmlWriter.writeEndElement();
        }
      }
    }
    xmlWriter.flush();
  }

  // write generic elements with their configured name
  private void handleEricssonGenericElements(XMLStreamWriter xmlWriter,
      RowTypeSGDSTATION station, RowTypeSGDSCHEDULE schedule,
      RowTypeSGDPROGRAM program, String value) throws XMLStreamException {
    // Writes a generic_attrs element per mapping, with the configured name in a name attribute.
    // Lineup-based mappings repeat the element once per lineup without any suffix, so those copies
    // differ only in their order.
    StringTokenizer st = new StringTokenizer(value, ",");
    while (st.hasMoreElements()) {
      String element = st.nextToken();
      String[] attribute = element.split("=");
      String attributeName = attribute[0].trim();
      // now the value
      String attributeValue = attribute[1];
      String etvTable =
          attributeValue.substring(0, attributeValue.indexOf('.')).trim();
      String etvColumn =
          attributeValue.substring(attributeValue.indexOf('.') + 1).trim();
      int loop = 1;
      if (etvTable.equalsIgnoreCase("HEADEND")
          || etvTable.equalsIgnoreCase("LINEUP")) {
        loop = lineups.getValues(station.getSTATIONNUM()).size();
      }
      for (int i = 0; i < loop; i++) {
        xmlWriter.writeStartElement("generic_attrs");
        xmlWriter.writeAttribute("name", attributeName);
        xmlWriter.writeCharacters(getEtvFieldValueFromEtvTable(etvTable,
            etvColumn, i, station, schedule, program));
        xmlWriter.writeEndElement();
      }
    }
    xmlWriter.flush();
  }

  private void handleEricssonMulitLangGenericElements(
      XMLStreamWriter xmlWriter,
      RowTypeSGDSTATION station, RowTypeSGDSCHEDULE schedule,
      RowTypeSGDPROGRAM program, String value, String language)
      throws XMLStreamException {
    // Works like the generic writer above, but the element is generic_multi_lang_attrs and it also
    // carries the given language in lang.
    StringTokenizer st = new StringTokenizer(value, ",");
    while (st.hasMoreElements()) {
      String element = st.nextToken();
      String[] attribute = element.split("=");
      String attributeName = attribute[0].trim();
      // now the value
      String attributeValue = attribute[1];
      String etvTable =
          attributeValue.substring(0, attributeValue.indexOf('.')).trim();
      String etvColumn =
          attributeValue.substring(attributeValue.indexOf('.') + 1).trim();
      int loop = 1;
      if (etvTable.equalsIgnoreCase("HEADEND")
          || etvTable.equalsIgnoreCase("LINEUP")) {
        loop = lineups.getValues(station.getSTATIONNUM()).size();
      }
      for (int i = 0; i < loop; i++) {
        xmlWriter.writeStartElement("generic_multi_lang_attrs");
        xmlWriter.writeAttribute("name", attributeName);
        xmlWriter.writeAttribute("lang", language);
        xmlWriter.writeCharacters(getEtvFieldValueFromEtvTable(etvTable,
            etvColumn, i, station, schedule, program));
        xmlWriter.writeEndElement();
      }
    }
    xmlWriter.flush();
  }

  /**
   * used to include the attributes for top level element
   * @param xmlWriter
   */
  private void includeTvAttributes(XMLStreamWriter xmlWriter)
      throws XMLStreamException {
    // Must run while tv is the element just started. When tv.attributes is yes, it adds fixed
    // source-info-name, generator-info-name and generator-info-url attributes.
    String tvAttributes = getPluginProperty("tv.attributes");
    if (tvAttributes.equalsIgnoreCase("yes")) {
      xmlWriter.writeAttribute("source-info-name", "CMS EPG Manager");
      xmlWriter.writeAttribute("generator-info-name", "CMS EPG Manager/1.0");
      xmlWriter.writeAttribute("generator-info-url", "http://www.vendor.example/");
    }
  }

  /**
   * True for null, empty and whitespace-only text.
   */
  private boolean isEmpty(String string) {
    return (string == null) || string.isEmpty() || string.trim().isEmpty();
  }

  private String populateEricssonProgramId(String stationNum,
          String databaseKey, String startTime) {
    // Blank parts become empty text but both underscores stay, so a missing database key gives
    // 10021_20150301203000_.
    return String.format("%s_%s_%s",
            !isEmpty(stationNum)? stationNum: "",
            !isEmpty(startTime)? startTime: "",
            !isEmpty(databaseKey)? databaseKey: "");
  }

  /**
   * This method is used to get USTV-CTV Rating Map for values mentioned in
   * properties file.
   *
   * @return
   */
  private Map<String, String> getUSTVCTVRatingMap() {
    // Keys are upper-cased and trimmed and values are trimmed, matching the lookup in
    // handleProgramElements. If the bundle cannot be loaded, the RuntimeException is logged and an
    // empty map is returned, so US TV values are then written unmapped.
    Map<String, String> ustvctvRatingMap = new HashMap<String, String>();
    try {
      // (points to
      // com/ericsson/cms/epgmgmt/xmltv/publisher/ustvctvratingmap.properties)
      String propertiesFileName =
          "com.ericsson.cms.epgmgmt.xmltv.publisher.ustvctvratingmap";
      ResourceBundle ustvctvratingmapProperties = ResourceBundle.
          getBundle(propertiesFileName);
      if (ustvctvratingmapProperties != null) {
        Enumeration<String> propertyKeys = ustvctvratingmapProperties.getKeys();
        while (propertyKeys.hasMoreElements()) {
          String key = propertyKeys.nextElement();
          ustvctvRatingMap.put(key.toUpperCase().trim(), ustvctvratingmapProperties.
              getString(key).trim());
        }
      }
    } catch (java.lang.RuntimeException rtEx) {
      pluginLogger.logError("uanble to load USTV-CTV Rating Map properties file, "
          + "error:" + rtEx.getLocalizedMessage());
      localLogger.log(Level.SEVERE, "error found while loading USTV-CTV Rating "
          + "Map properties.", rtEx);
    }
    return ustvctvRatingMap;
  }

  /**
   * A license is required, and it is looked up under the XMLTV format name.
   */
  @Override
  public boolean isLicenseMandatory() { return true; }

  @Override
  public String getLicenseName() { return FORMAT_NAME; }

  /**
   * The data source is ignored; this class reads everything from the ETV file and its properties.
   */
  @Override
  public void addDataSource(String beanName, DataSource ds) { }

  @Override
  public void setJobId(String jobId) {
    // NOP
  }

  @Override
  public void cancel() {
    // Sets the flag that checkCancel tests before the load, per station and per schedule, and
    // passes the request on to the loader if one exists. Nothing resets the flag afterwards, so
    // later conversions on this instance also stop at their first check.
    this.isCanceled = true;
    if (etvLoader != null) {
      etvLoader.cancel();
    }
  }

  @Override
  public void setStatusMonitor(StatusMonitor statusMonitor) {
    this.statusMonitor = statusMonitor;
  }

  public String[] getPluginFrameworkVersions() {
    return SUPPORTED_FRAMEWORK_VERSIONS;
  }

  /** The XMLTV file is written where the host asks; nothing is exported to a folder of its own. */
  @Override
  public Map<String, Object> publishSettingAttribute() {
    return new HashMap<String, Object>();
  }

  @Override
  public void setExportTaskInfo(ExportTaskInfo exportTaskInfo) {
    // NOP: the conversion needs only the ETV file and the plug-in properties
  }

  @Override
  public void setActivityLogger(IActivityLogger activityLogger) {
    // NOP: activity is reported through the plug-in logger
  }

  @Override
  public void setSimpleLogger(IEPGPluginSimpleLogger simpleLogger) {
    // NOP: activity is reported through the plug-in logger
  }

  /** A running conversion stops at its next check once cancel() is called. */
  @Override
  public Map<String, Object> getPluginStatus() {
    Map<String, Object> status = new HashMap<String, Object>();
    status.put(IS_CAN_CANCEL_PROPERTY_KEY, Boolean.TRUE);
    return status;
  }

  public void checkCancel() {
    // The RuntimeException is caught in toEPGFormat and rethrown as EPGPluginException, which is
    // how a cancel ends a running conversion.
    if (this.isCanceled) {
      throw new RuntimeException("The job has been canceled.");
    }
  }

  public void setProgress(int percentage) {
    // Forwards the percentage only when a status monitor was set, so conversions without a monitor
    // still run.
    if (statusMonitor != null) {
      statusMonitor.setProgress(percentage);
    }
  }
}
