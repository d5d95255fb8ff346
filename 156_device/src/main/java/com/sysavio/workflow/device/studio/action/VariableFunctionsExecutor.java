/*
 * Routes a workflow message, by its message UID, to one of many static handlers that copy values,
 * edit string lists, treat a pair of index-aligned key and value lists as a map, log a variable,
 * or send a template-creation control message to a dispatcher service. Except for
 * putMapValueIntoList, each handler that builds a response starts from an ack made from the
 * incoming message and writes its result under fixed keys. If it catches an exception, it turns
 * that ack into a nack carrying error-message. Parameters are read through helper getters that
 * swallow failures and return defaults, namely an empty list, 0, false or "", so missing input
 * usually yields an empty or default result rather than a nack. The class keeps no state between
 * calls beyond constants and the logger.
 */
package com.sysavio.workflow.device.studio.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class VariableFunctionsExecutor
{
  private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(VariableFunctionsExecutor.class));

  private static final String STRING = "string";
  private static final String LIST = "list";
  private static final String SEP = ",";
  /**
   * Public key under which every handler stores the caught exception's message (or a fixed text)
   * when it turns the ack into a nack.
   */
  public static final String ERROR_MESSAGE = "error-message";

  private static final String NEW_LIST = "newlist";
  private static final String REMOVE_LIST = "removeList";
  private static final String OTHER_LIST = "otherList";
  private static final String ORIGIN_LIST = "originList";

  /**
   * The map handlers treat KEY_LIST and VALUE_LIST as one map: the value for keylist[i] is
   * valuelist[i], so the two lists must stay aligned by index.
   */
  private static final String KEY_LIST = "keylist";
  private static final String VALUE_LIST = "valuelist";
  private static final String NEW_KEY_LIST = "newKeylist";
  private static final String NEW_VALUE_LIST = "newValuelist";

  private static final String FROM = "from";
  private static final String TO = "to";

  private static final String INDEX = "index";
  private static final String CREATE_COMMAND = "create";
  /**
   * Message UID passed to the factory when triggerTemplate builds its control message.
   */
  private static final String MESSAGE_UID = "120106";
  private static final String CREATE_ID = "CreateID";

  private static final String ENTRY_DELIMITER = "entryDelimiter";
  private static final String MAP_DELIMITER = "mapDelimiter";
  /**
   * Used when the entryDelimiter or mapDelimiter parameter is absent or empty, so key list [a,b]
   * and value list [1,2] render as "a:1;b:2;".
   */
  private static final String ENTRY_DELIMITER_DEFAULT = ";";
  private static final String MAP_DELIMITER_DEFAULT = ":";

  private static final String REMOVE_DUPLICATES = "removeDuplicates";
  private static final String LIST1 = "list1";
  private static final String LIST2 = "list2";

  private static final String INTERSECTION = "intersection";
  private static final String PARTITIONED_SIZE = "partitionedSize";
  private static final String PARTITIONED_LIST = "partitionedList";
  private static final String VALUE = "value";
  private static final String SIZE = "size";

  /**
   * Private constructor; the class is only used through its static execute entry point.
   */
  private VariableFunctionsExecutor()
  {
  }

  /**
   * Picks the handler by exact, case-sensitive comparison of the UID string. Both 01VF09 and
   * 01VF11 share copyStringVariable. An unrecognised UID throws a RuntimeException to the caller
   * instead of returning a nack, unlike failures inside the handlers.
   */
  public static WorkflowMessage execute(WorkflowMessage message)
  {
    String UID = message.getMessageUID().getUID();

    if (UID.equals("01VF03"))
    {
      return addStringToList(message);
    }
    else if (UID.equals("01VF04"))
    {
      return addUniqueStringToList(message);
    }
    else if (UID.equals("01VF02"))
    {
      return copyIntVariables(message);
    }
    else if (UID.equals("01VF08"))
    {
      return copyListVariable(message);
    }
    else if (UID.equals("01VF07"))
    {
      return copyMixedVariables(message);
    }
    else if (UID.equals("01VF01"))
    {
      return copyStringVariables(message);
    }
    else if (UID.equals("01VF06"))
    {
      return deleteItemFromListAtIndex(message);
    }
    else if (UID.equals("01VF05"))
    {
      return deleteStringFromList(message);
    }
    else if (UID.equals("01VF09") || UID.equals("01VF11"))
    {
      return copyStringVariable(message);
    }
    else if (UID.equals("01VF10"))
    {
      return listContains(message);
    }
    else if (UID.equals("01VF12"))
    {
      return joinList(message);
    }
    else if (UID.equals("01VF13"))
    {
      return logVariable(message);
    }
    else if (UID.equals("01VF14"))
    {
      return triggerTemplate(message);
    }
    else if (UID.equals("01VF15"))
    {
      return getMapValueFromList(message);
    }
    else if (UID.equals("01VF16"))
    {
      return putMapValueIntoList(message);
    }
    else if (UID.equals("01VF17"))
    {
      return sortList(message);
    }
    else if (UID.equals("01VF18"))
    {
      return deleteFromList(message);
    }
    else if (UID.equals("01VF19"))
    {
      return reverseList(message);
    }
    else if (UID.equals("01VF20"))
    {
      return converStringToMap(message);
    }
    else if (UID.equals("01VF21"))
    {
      return convertMapToString(message);
    }
    else if (UID.equals("01VF22"))
    {
      return addOrUpdateMapEntry(message);
    }
    else if (UID.equals("01VF23"))
    {
      return combineLists(message);
    }
    else if (UID.equals("01VF24"))
    {
      return getListIntersection(message);
    }
    else if (UID.equals("01VF25"))
    {
      return partitionLists(message);
    }
    else if (UID.equals("01VF26"))
    {
      return constructListWithSameValue(message);
    }
    else
    {
      throw new RuntimeException("Message UID \"" + UID + "\" cannot be processed.");
    }
  }

  /**
   * Builds a control message whose command is "create" with the template name and priority, then
   * adds titleId, providerId and up to twelve named parameters. It sends this through the
   * dispatcher service and returns the creation id it receives under CreateID. Any exception from
   * validation, lookup or sending becomes a nack.
   */
  private static WorkflowMessage triggerTemplate(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      Util.validateRequired(message, new String[] { "templateName" });
      WorkflowMessage wpclMessage = WorkflowMessageFactory.createControlMessage(MESSAGE_UID);
      fillCommandParameters(message, wpclMessage);
      fillSimpleParameters(message, wpclMessage);
      WorkflowCreationMessageDispatcher dispatcher = getRabbitServiceDispatcher();
      // The string returned by the dispatcher becomes the CreateID value in the ack, so callers
      // can correlate the created workflow with this request.
      String createId = dispatcher.send(ComponentType.RESOURCE_01VF14, wpclMessage);
      responseMessage.putValue(CREATE_ID, createId);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.triggerTemplate() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Copies titleId and providerId as they are, even when null, into the outgoing message.
   */
  private static void fillSimpleParameters(WorkflowMessage message, WorkflowMessage wpclMessage)
  {
    Object titleId = message.getParameterValue("titleId");
    wpclMessage.putValue("titleId", titleId);
    Object providerId = message.getParameterValue("providerId");
    wpclMessage.putValue("providerId", providerId);

    // Reads parameterName1 through parameterName12 paired with parameterValue1 through
    // parameterValue12. A pair whose name is null or empty is skipped, so gaps are allowed, e.g.
    // only pairs 1 and 4 set. A name that is not a String throws ClassCastException, which
    // triggerTemplate turns into a nack.
    for (int i = 1; i < 13; i++)
    {
      String name = (String) message.getParameterValue("parameterName" + i);
      Object value = message.getParameterValue("parameterValue" + i);
      if (StringUtils.isNotEmpty(name))
      {
        wpclMessage.putValue(name, value);
      }
    }
  }
  /**
   * Adds the "_template" and "priority" command parameters; both values are cast to String, so a
   * non-string priority makes the caller nack.
   */
  private static void fillCommandParameters(WorkflowMessage message, WorkflowMessage wpclMessage)
  {
    WPCLCommand createCommand = new WPCLCommand(CREATE_COMMAND);
    createCommand.addParameter("_template", (String) message.getParameterValue("templateName"));
    createCommand.addParameter("priority", (String) message.getParameterValue("priority"));
    wpclMessage.setCommand(createCommand);
  }
  /**
   * Writes one log line of the form Variable "name" = value at the requested level; the ack
   * carries no result values.
   */
  private static WorkflowMessage logVariable(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      String name = message.getValue("name");
      String value = message.getValue("value");
      String level = message.getValue("level");
      // The level text is upper-cased before lookup, so "warn" selects WARN. A missing level
      // throws NullPointerException here and the handler answers with a nack. With log4j's
      // Level.toLevel, an unknown name falls back to DEBUG.
      level = level.toUpperCase();
      logger.log(Level.toLevel(level), "Variable \"" + name + "\" = " + value);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.logVariable() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  private static WorkflowMessage joinList(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);

    //TODO: needs implementation

    return null;
  }

  /**
   * Returns under "index" the position of the first list element that the "string" parameter,
   * compiled as a regular expression, matches in full, or -1 if none does. For example, the
   * pattern b\d against [a1, b2, b3] gives 1.
   */
  private static WorkflowMessage listContains(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> list = getListParameter(message, LIST);
      String pattern = message.getValue(STRING);
      // A null or syntactically invalid pattern throws here, so the whole request becomes a nack
      // and no index is written.
      Pattern p = Pattern.compile(pattern);
      boolean found = false;
      for (int i = 0; i < list.size(); i++)
      {
        // matches() requires the whole element to match; "b" does not match "b2", while "b.*"
        // does.
        Matcher m = p.matcher(list.get(i));
        if (m.matches())
        {
          responseMessage.putValue(INDEX, Integer.valueOf(i));
          found = true;
          break;
        }
      }
      if (!found)
      {
        responseMessage.putValue(INDEX, Integer.valueOf(-1));
      }
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.listContains() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Shared by two UIDs: copies the "from" value to "to" in the ack unchanged.
   */
  private static WorkflowMessage copyStringVariable(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      responseMessage.putValue(TO, message.getValue(FROM));
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.copyStringVariable() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * The list elements were trimmed by getListParameter, but the "string" value is not, so " a"
   * will not remove "a". List.remove(Object) drops only the first equal element; [a, b, a] minus
   * "a" gives [b, a].
   */
  private static WorkflowMessage deleteStringFromList(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> list = getListParameter(message, LIST);
      String string = message.getValue(STRING);
      list.remove(string);
      responseMessage.putValue(NEW_LIST, list);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.deleteStringFromList() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  private static WorkflowMessage deleteItemFromListAtIndex(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      // getIntParameter returns a primitive int, so remove(int) removes by position rather than by
      // value. A missing or non-numeric index becomes 0 and drops the first element. An
      // out-of-range index, or any index on an empty list, throws and yields a nack.
      List<String> list = getListParameter(message, LIST);
      list.remove(getIntParameter(message, INDEX));
      responseMessage.putValue(NEW_LIST, list);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.deleteItemFromListAtIndex() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Copies the five from1..from5 values to to1..to5; absent inputs are copied as whatever getValue
   * returns for them.
   */
  private static WorkflowMessage copyStringVariables(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      responseMessage.putValue("to1", message.getValue("from1"));
      responseMessage.putValue("to2", message.getValue("from2"));
      responseMessage.putValue("to3", message.getValue("from3"));
      responseMessage.putValue("to4", message.getValue("from4"));
      responseMessage.putValue("to5", message.getValue("from5"));
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.copyStringVariables() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Copies three fromintN and three fromstringN values to the matching toint and tostring keys.
   * Both kinds are read through getValue, so no conversion to numbers takes place.
   */
  private static WorkflowMessage copyMixedVariables(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      responseMessage.putValue("toint1", message.getValue("fromint1"));
      responseMessage.putValue("toint2", message.getValue("fromint2"));
      responseMessage.putValue("toint3", message.getValue("fromint3"));
      responseMessage.putValue("tostring1", message.getValue("fromstring1"));
      responseMessage.putValue("tostring2", message.getValue("fromstring2"));
      responseMessage.putValue("tostring3", message.getValue("fromstring3"));
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.copyMixedVariables() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * The list written to "to" is a new trimmed copy from getListParameter. A missing or unreadable
   * "from" list is copied as an empty list and still acks.
   */
  private static WorkflowMessage copyListVariable(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      responseMessage.putValue(TO, getListParameter(message, FROM));
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.copyListVariable() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  private static WorkflowMessage copyIntVariables(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      responseMessage.putValue("to1", message.getValue("from1"));
      responseMessage.putValue("to2", message.getValue("from2"));
      responseMessage.putValue("to3", message.getValue("from3"));
      responseMessage.putValue("to4", message.getValue("from4"));
      responseMessage.putValue("to5", message.getValue("from5"));
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.copyIntVariables() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * The membership check compares against trimmed elements, so " x" is appended even when "x" is
   * already present.
   */
  private static WorkflowMessage addUniqueStringToList(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> list = getListParameter(message, LIST);
      String s = message.getValue(STRING);
      if (!list.contains(s))
      {
        list.add(s);
      }
      responseMessage.putValue(NEW_LIST, list);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.addUniqueStringToList() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Appends the "string" value at the end without checking for duplicates, e.g. [a] plus "a" gives
   * [a, a].
   */
  private static WorkflowMessage addStringToList(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> list = getListParameter(message, LIST);
      list.add(message.getValue(STRING));
      responseMessage.putValue(NEW_LIST, list);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.addStringToList() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Looks up "key" in keylist and returns the value at the same index of valuelist under "value",
   * or "" when the key is absent. For example, keys [k1, k2] with values [v1, v2] and key k2 give
   * v2. The first matching index wins when keys repeat.
   */
  private static WorkflowMessage getMapValueFromList(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> keylist = getListParameter(message, KEY_LIST);
      List<String> valuelist = getListParameter(message, VALUE_LIST);
      String key = message.getValue("key");
      int matchedIndex = -1;
      for (int i = 0; i < keylist.size(); i++)
      {
        if (keylist.get(i).equals(key))
        {
          matchedIndex = i;
          break;
        }
      }
      if (matchedIndex > -1)
      {
        // If valuelist is shorter than the matched index, get throws and the request becomes a
        // nack instead of returning "".
        responseMessage.putValue("value", valuelist.get(matchedIndex));
      }
      else
      {
        responseMessage.putValue("value", "");
      }
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.getMapValueFromList() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Appends key and value to the ends of the two lists without checking whether the key already
   * exists, so repeated calls can duplicate keys. This handler has no try block, so any exception
   * from these calls reaches the caller of execute rather than becoming a nack.
   */
  private static WorkflowMessage putMapValueIntoList(WorkflowMessage message)
  {
    List<String> keylist = getListParameter(message, KEY_LIST);
    List<String> valuelist = getListParameter(message, VALUE_LIST);
    String key = message.getValue("key");
    String value = message.getValue("value");
    keylist.add(key);
    valuelist.add(value);
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    responseMessage.putValue(NEW_KEY_LIST, keylist);
    responseMessage.putValue(NEW_VALUE_LIST, valuelist);
    return responseMessage;
  }

  /**
   * Sorts in natural String order, which is case-sensitive: [b, B, a] becomes [B, a, b].
   */
  private static WorkflowMessage sortList(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> origList = getListParameter(message, LIST);
      // For an empty or missing list, no newlist value is written at all, while the ack itself is
      // still returned.
      if (!origList.isEmpty())
      {
        Collections.sort(origList);
        responseMessage.putValue(NEW_LIST, origList);
      }
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.sortList() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Removes every element found in removeList, then the comma-separated items of the "string"
   * parameter. The order matters: removeAll drops all copies, while each comma item drops only its
   * first copy. Example: list [a, b, a, c], removeList [c] and string "a, b" give [a, b, a] after
   * removeAll, then [b, a], then [a].
   */
  private static WorkflowMessage deleteFromList(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> origList = getListParameter(message, LIST);
      List<String> removeList = getListParameter(message, REMOVE_LIST);
      // The string parameter may be null when absent; defaultString turns that into "" so the
      // isEmpty test below is safe.
      String strings = StringUtils.defaultString(getStringParameter(message, STRING));
      if (!origList.isEmpty() && !removeList.isEmpty())
      {
        origList.removeAll(removeList);
      }

      // This test sees the list after the removeAll above, so if that emptied the list the comma
      // items are skipped.
      if (!origList.isEmpty() && !strings.isEmpty())
      {
        // SEP is a single comma and each piece is trimmed, so "a , b" removes "a" and "b".
        String[] list = strings.split(SEP);
        for (String item : list)
        {
          origList.remove(item.trim());
        }
        origList.removeAll(removeList);
      }

      responseMessage.putValue(NEW_LIST, origList);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.sortList() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  private static WorkflowMessage reverseList(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> origList = getListParameter(message, LIST);
      Collections.reverse(origList);
      responseMessage.putValue(NEW_LIST, origList);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.reverseList() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Returns a new ArrayList holding each element trimmed. Handlers can therefore mutate their list
   * without touching the one stored in the request message. A null element throws
   * NullPointerException, which getListParameter swallows.
   */
  private static List<String> getList(List<String> list)
  {
    List<String> array = new ArrayList();
    for (int i = 0; i < list.size(); i++)
    {
      array.add(list.get(i).trim());
    }
    return array;
  }

  /**
   * Returns an empty list when the parameter is absent, is not a List, or contains a null. In
   * every such case the handler proceeds as if given an empty list instead of failing.
   */
  private static List<String> getListParameter(WorkflowMessage message, String name)
  {
    try
    {
      return getList((List) message.getParameterValue(name));
    }
    catch (Exception exception)
    {
    }
    return new ArrayList();
  }

  /**
   * Expects the value as a String and parses it as an int. Null, a non-String, or text such as
   * "2.5" all give 0, which handlers then use as index 0 or size 0.
   */
  private static int getIntParameter(WorkflowMessage message, String name)
  {
    try
    {
      return Integer.valueOf((String) message.getParameterValue(name)).intValue();
    }
    catch (Exception exception)
    {
    }
    return 0;
  }

  /**
   * Boolean.valueOf is true only for "true" in any letter case; anything else, including null, is
   * false. A non-String value throws ClassCastException, which is logged at debug level and gives
   * false.
   */
  private static boolean getBooleanParameter(WorkflowMessage message, String name)
  {
    try
    {
      return Boolean.valueOf((String) message.getParameterValue(name)).booleanValue();
    }
    catch (Exception e)
    {
      logger.debug("Get boolean value error: ", e);
    }
    return false;
  }


  /**
   * A null parameter is returned as null, not "", which is why callers wrap this in defaultString.
   * Only a value of another type reaches the catch and becomes "".
   */
  private static String getStringParameter(WorkflowMessage message, String name)
  {
    try
    {
      return (String) message.getParameterValue(name);
    }
    catch (Exception exception)
    {
    }
    return "";
  }

  /**
   * Looks the dispatcher service up in the default registry on every call. A registered object of
   * another type causes a ClassCastException, which triggerTemplate reports as a nack.
   */
  private static WorkflowCreationMessageDispatcher getRabbitServiceDispatcher()
  {
    return (WorkflowCreationMessageDispatcher) ServiceRegistry.getDefault().lookup("com.sysavio.workflow.message.producer.CreationMessageDispatcher");
  }

  /**
   * Updates the value for an existing key or appends a new pair, returning both lists as
   * newKeylist and newValuelist. For example, keys [a, b] with values [1, 2] and key b, value 9
   * give [a, b] and [1, 9]; key c, value 3 appends to give [a, b, c] and [1, 2, 3].
   */
  private static WorkflowMessage addOrUpdateMapEntry(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> keylist = getListParameter(message, KEY_LIST);
      List<String> valuelist = getListParameter(message, VALUE_LIST);
      String key = getStringParameter(message, "key");
      String value = getStringParameter(message, "value");

      // Unequal list sizes would break the index pairing that the update below relies on, so the
      // handler returns a nack with a fixed message and leaves both lists out.
      if (keylist.size() != valuelist.size())
      {
        responseMessage.setType(WorkflowMessage.MessageType.nack);
        responseMessage.putValue(ERROR_MESSAGE, "Size of keylist is no equal to valuelist");
        return responseMessage;
      }

      if (keylist.contains(key))
      {
        // indexOf finds only the first occurrence, so when the key appears twice only its first
        // value changes.
        int index = keylist.indexOf(key);
        valuelist.set(index, value);
      }
      else
      {
        keylist.add(key);
        valuelist.add(value);
      }

      responseMessage.putValue(NEW_KEY_LIST, keylist);
      responseMessage.putValue(NEW_VALUE_LIST, valuelist);

      return responseMessage;
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.AddOrUpdateMapEntry() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Renders the parallel lists as key, map delimiter, value and entry delimiter for each pair,
   * including a trailing entry delimiter. Keys [a, b] with values [1, 2] and delimiters "=" and
   * "&" give "a=1&b=2&". Empty lists give "".
   */
  private static WorkflowMessage convertMapToString(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> keylist = getListParameter(message, KEY_LIST);
      List<String> valuelist = getListParameter(message, VALUE_LIST);
      String entryDelimiter = StringUtils.defaultString(getStringParameter(message, ENTRY_DELIMITER));
      String mapDelimiter = StringUtils.defaultString(getStringParameter(message, MAP_DELIMITER));

      if (keylist.size() != valuelist.size())
      {
        responseMessage.setType(WorkflowMessage.MessageType.nack);
        responseMessage.putValue(ERROR_MESSAGE, "Size of keylist is no equal to valuelist");
        return responseMessage;
      }

      entryDelimiter = entryDelimiter.isEmpty() ? ENTRY_DELIMITER_DEFAULT : entryDelimiter;
      mapDelimiter = mapDelimiter.isEmpty() ? MAP_DELIMITER_DEFAULT : mapDelimiter;

      StringBuilder stringBuffer = new StringBuilder();
      for (int i = 0; i < keylist.size(); i++)
      {
        stringBuffer.append(keylist.get(i)).append(mapDelimiter).append(valuelist.get(i)).append(entryDelimiter);
      }

      responseMessage.putValue(STRING, stringBuffer.toString());
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.convertMapToString() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Parses a string such as "a:1;b:2;" back into key list [a, b] and value list [1, 2], stored
   * under keylist and valuelist, mirroring convertMapToString. The input is trimmed first. A blank
   * or absent string returns two empty lists without parsing.
   */
  private static WorkflowMessage converStringToMap(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      String mapString = StringUtils.defaultString(getStringParameter(message, STRING)).trim();
      String entryDelimiter = StringUtils.defaultString(getStringParameter(message, ENTRY_DELIMITER));
      String mapDelimiter = StringUtils.defaultString(getStringParameter(message, MAP_DELIMITER));

      if (mapString.isEmpty())
      {
        responseMessage.putValue(KEY_LIST, Collections.emptyList());
        responseMessage.putValue(VALUE_LIST, Collections.emptyList());
        return responseMessage;
      }

      entryDelimiter = entryDelimiter.isEmpty() ? ENTRY_DELIMITER_DEFAULT : entryDelimiter;
      mapDelimiter = mapDelimiter.isEmpty() ? MAP_DELIMITER_DEFAULT : mapDelimiter;

      // Only the last single character is compared with the entry delimiter, so a trailing
      // one-character delimiter is stripped once, e.g. "a:1;" becomes "a:1". A multi-character
      // entry delimiter never equals it and is left in place.
      if (entryDelimiter.equals(mapString.substring(mapString.length() - 1)))
      {
        mapString = mapString.substring(0, mapString.length() - 1);
      }

      List<String> keyList = new ArrayList<>();
      List<String> valueList = new ArrayList<>();
      // String.split treats both delimiters as regular expressions, so a delimiter with regex
      // meaning, such as "|" or ".", does not split on the literal character.
      String[] entries = mapString.split(entryDelimiter);
      for (String mapEntry : entries)
      {
        // Only the first two pieces of each entry are used, so "a:1:x" gives key a and value 1. An
        // entry with no map delimiter, such as "a", has no second piece; the lookup below then
        // throws and the whole request becomes a nack.
        keyList.add(mapEntry.split(mapDelimiter)[0]);
        valueList.add(mapEntry.split(mapDelimiter)[1]);
      }

      responseMessage.putValue(KEY_LIST, keyList);
      responseMessage.putValue(VALUE_LIST, valueList);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.converStringToMap() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Appends list2 after list1 and returns the result under "list". With removeDuplicates true,
   * only the first occurrence of each string is kept in its original position: [a, b] plus [b, c]
   * gives [a, b, c] instead of [a, b, b, c].
   */
  private static WorkflowMessage combineLists(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> list1 = getListParameter(message, LIST1);
      List<String> list2 = getListParameter(message, LIST2);
      boolean removeDuplicates = getBooleanParameter(message, REMOVE_DUPLICATES);
      list1.addAll(list2);

      if (removeDuplicates)
      {
        list1 = list1.stream().distinct().collect(Collectors.toList());
      }

      responseMessage.putValue(LIST, list1);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.combineLists() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Returns under "intersection" the distinct strings present in both lists. Because the result
   * passes through a Set, the output order is not guaranteed to follow either input.
   */
  private static WorkflowMessage getListIntersection(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> list = getListParameter(message, LIST);
      List<String> otherList = getListParameter(message, OTHER_LIST);

      Set<String> result = list.stream()
        .distinct()
        .filter(otherList::contains)
        .collect(Collectors.toSet());

      responseMessage.putValue(INTERSECTION, result.stream().collect(Collectors.toList()));
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.getListIntersection() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }


  /**
   * Splits originList into consecutive chunks of partitionedSize and joins each chunk with commas,
   * and no spaces, into one string. For example, [a, b, c, d, e] with size 2 gives ["a,b", "c,d",
   * "e"].
   */
  private static WorkflowMessage partitionLists(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      List<String> originList = getListParameter(message, ORIGIN_LIST);
      int partitionedSize = getIntParameter(message, PARTITIONED_SIZE);

      // ListUtils.partition rejects a size of zero or less with IllegalArgumentException. A
      // missing or non-numeric partitionedSize parses to 0 and so produces a nack.
      List<List<String>> partitionedList = ListUtils.partition(originList, partitionedSize);
      List<String> result = partitionedList.stream().map(list -> StringUtils.join(list, ","))
        .collect(Collectors.toList());

      responseMessage.putValue(PARTITIONED_LIST, result);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.partitionLists() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

  /**
   * Builds a list of size copies of value, e.g. value x with size 3 gives [x, x, x]. A missing,
   * zero or negative size gives an empty list, and a missing value adds nulls.
   */
  private static WorkflowMessage constructListWithSameValue(WorkflowMessage message)
  {
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(message);
    try
    {
      String value = getStringParameter(message, VALUE);
      int listSize = getIntParameter(message, SIZE);

      List<String> strings = new ArrayList<>();
      IntStream.range(0, listSize).forEach(i->strings.add(value));

      responseMessage.putValue(LIST, strings);
    }
    catch (Exception e)
    {
      logger.error("VariableFunctionsExecutor.constructListWithSameValue() encountered error!", e);
      responseMessage.setType(WorkflowMessage.MessageType.nack);
      responseMessage.putValue(ERROR_MESSAGE, e.getMessage());
    }
    return responseMessage;
  }

}
