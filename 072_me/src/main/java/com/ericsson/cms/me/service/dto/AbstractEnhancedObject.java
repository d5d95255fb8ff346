package com.ericsson.cms.me.service.dto;

import com.ericsson.cms.me.service.annotation.AssetType;
import com.ericsson.cms.me.service.annotation.AssetTypeEnum;
import com.ericsson.cms.me.service.annotation.FieldXPath;
import com.ericsson.cms.me.service.annotation.FieldXPathType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class contains some basic information to be inherited by the enhanced objects
 */
public abstract class AbstractEnhancedObject {
  private static final Map<Class<?>, AssetType> ASSET_TYPES = new ConcurrentHashMap<>();
  /**
   * Holds fields whose FieldXPath type is FIELD; FILE_MAPS holds all other annotated fields. Both
   * maps are filled together inside one computeIfAbsent.
   */
  private static final Map<Class<?>, Map<Field, FieldXPath>> FIELD_MAPS = new ConcurrentHashMap<>();
  private static final Map<Class<?>, Map<Field, FieldXPath>> FILE_MAPS = new ConcurrentHashMap<>();

  /**
   * Parses the annotations of the runtime subclass. Only the class structure is read, so subclass
   * field values need not be set yet.
   */
  public AbstractEnhancedObject() {
    parseAnnotation();
  }

  /**
   * this method creates a map that holds each field and its xpath. It parse and extract these data from the FieldXPath annotation
   */
  protected void parseAnnotation() {
    final Class<?> clazz = getClass();
    // Classes without @AssetType are left out of the caches. The getters below need that entry, so
    // every subclass that uses them must carry the annotation.
    if (ASSET_TYPES.containsKey(clazz) || !clazz.isAnnotationPresent(AssetType.class)) {
      return;
    }
    // Two threads can both pass the check above; computeIfAbsent fills the maps once while the
    // other waits, and the asset type is cached only after, so a thread that finds it finds both maps
    // filled.
    // parsing fields into FieldXpath annotations to each field
    final Field[] fields = clazz.getDeclaredFields();
    FIELD_MAPS.computeIfAbsent(clazz, key -> {
      final Map<Field, FieldXPath> map = new HashMap<>(fields.length);
      // The file map is created even when it stays empty. getFileMap is therefore non-null for
      // annotated classes, and getFileAsset can test isEmpty.
      final Map<Field, FieldXPath> fileMap = FILE_MAPS.computeIfAbsent(clazz, fileKey -> new HashMap<>(fields.length));
      for (Field field : fields) {
        if (field.isAnnotationPresent(FieldXPath.class)) {
          final FieldXPath fieldXpath = field.getAnnotation(FieldXPath.class);
          // filing the field to either field map or file map
          if (fieldXpath.type() == FieldXPathType.FIELD) {
            map.put(field, fieldXpath);
          } else {
            fileMap.put(field, fieldXpath);
          }
        }
      }
      return map;
    });
    ASSET_TYPES.putIfAbsent(clazz, clazz.getAnnotation(AssetType.class));
  }

  /**
   * This method returns the asset type of this class
   * 
   * @return the asset type
   */
  @JsonIgnore
  public AssetTypeEnum getAssetType() {
    return ASSET_TYPES.get(getClass()).value();
  }

  @JsonIgnore
  public boolean isMultipleField() {
    return ASSET_TYPES.get(getClass()).isMultipleField();
  }

  @JsonIgnore
  public boolean isMultipleAsset() {
    return ASSET_TYPES.get(getClass()).isMultipleAsset();
  }

  /**
   * This method builds the ORIGINAL file (Asset) from the fields of the file map
   * 
   * @return the File asset and null if the annotation of the class does not contains any fields that represents file
   */
  @JsonIgnore
  public Asset getFileAsset() throws IllegalAccessException {
    // No FILE-typed fields means there is no file to build, and null is returned.
    if (getFileMap().isEmpty()) {
      return null;
    }
    File file = new File();
    file.setFileType(FileType.ORIGINAL);
    for (Map.Entry<Field, FieldXPath> entry : getFileMap().entrySet()) {
      Field key = entry.getKey();
      // Annotated fields are private, so access must be opened before the reflective read.
      key.setAccessible(true);
      Object value = key.get(this);
      // Each FILE field becomes one metadata field keyed by its xpath, with null written as "".
      // Order follows HashMap iteration, not declaration order.
      file.addField(new com.sysavio.metadatamanager.model.Field(entry.getValue().value(),
          value == null ? "" : value.toString()));
    }
    return file;
  }

  @JsonIgnore
  public Asset getParentAsset(Title title) throws IllegalAccessException {
    // Takes the first asset of this class's type from the title, so the title must already contain
    // one.
    return title.getAssets(getAssetType().getType()).get(0);
  }

  /**
   * Returns the list of meFields of this object that are marked to be checked and have a value
   * 
   * @return the list of meFields
   * @throws IllegalAccessException
   */
  @JsonIgnore
  public List<MEField> getCheckFields() throws IllegalAccessException {
    // Only fields flagged checkExist whose value is non-null are returned. An empty string still
    // counts as a value.
    return getCheckFields(getFieldMap());
  }

  /**
   * Returns the list of meFields of this object
   * 
   * @return the list of meFields
   * @throws IllegalAccessException
   */
  @JsonIgnore
  public List<MEField> getFields() throws IllegalAccessException {
    return getMeFields(getFieldMap());
  }

  /*
   * Returns the list of meFields including all fields, fields without a value get an empty value
   */
  private List<MEField> getMeFields(Map<Field, FieldXPath> fieldXpathMap) throws IllegalAccessException {
    // Returns an immutable empty list here; otherwise the result is a fresh ArrayList.
    if (fieldXpathMap.isEmpty()) {
      return Collections.emptyList();
    }
    List<MEField> fields = new ArrayList<>(fieldXpathMap.size());
    for (Map.Entry<Field, FieldXPath> entry : fieldXpathMap.entrySet()) {
      Field key = entry.getKey();
      key.setAccessible(true);
      Object v = key.get(this);
      // Null becomes "", so every FIELD-typed field appears in the result.
      String value = v == null ? "" : v.toString();
      final MEField field = new MEField(getAssetType(), entry.getValue().value(), value,
          entry.getValue().indexPosition());
      fields.add(field);
    }
    return fields;
  }

  /**
   * Gets the field map if exists
   * 
   * @return the fields of this class that represent a field
   */
  @JsonIgnore
  protected Map<Field, FieldXPath> getFieldMap() {
    // Null for classes without @AssetType, since parseAnnotation never caches them.
    return FIELD_MAPS.get(getClass());
  }

  /**
   * Gets the file map if exists
   * 
   * @return the fields of this class that represent a file
   */
  @JsonIgnore
  protected Map<Field, FieldXPath> getFileMap() {
    return FILE_MAPS.get(getClass());
  }

  /*
   * Returns the list of meFields to be checked, only the ones marked with checkExist that have a value
   */
  @JsonIgnore
  protected List<MEField> getCheckFields(Map<Field, FieldXPath> fieldXpathMap) throws IllegalAccessException {
    if (fieldXpathMap.isEmpty()) {
      return Collections.emptyList();
    }
    final List<MEField> fields = new ArrayList<>(fieldXpathMap.size());
    for (Map.Entry<Field, FieldXPath> entry : fieldXpathMap.entrySet()) {
      if (!entry.getValue().checkExist()) {
        continue;
      }
      Field key = entry.getKey();
      key.setAccessible(true);
      Object v = key.get(this);
      // Null values are skipped, so an unset checkExist field is not reported.
      if (v == null) {
        continue;
      }
      final MEField field = new MEField(getAssetType(), entry.getValue().value(), v.toString(),
          entry.getValue().indexPosition());
      fields.add(field);
    }
    return fields;
  }
}
