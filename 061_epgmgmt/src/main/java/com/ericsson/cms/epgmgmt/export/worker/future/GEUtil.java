package com.ericsson.cms.epgmgmt.export.worker.future;

import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;

import java.sql.Timestamp;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class GEUtil {
	
	/**
	 * Gets date and time in XML format.
	 * 
	 * @param date in UTC timezone
	 * @return XMLGregorianCalendar without milliseconds and timezone, or null when date is null
	 * @throws DatatypeConfigurationException
	 */
	public static XMLGregorianCalendar getXMLDate(final Timestamp date) throws DatatypeConfigurationException {
		// Null input gives a null result, not an exception.
		XMLGregorianCalendar result = null;
		if (date != null) {
			GregorianCalendar cal = new GregorianCalendar();
			// UTC is set before setTime so the fields are read in UTC and not the server's zone.
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			cal.setTime(date);
			
			result = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
			
			// leave out milliseconds and timezone
			result.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
			// With the zone cleared the value has no offset, so readers must take it as UTC.
			result.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
		} // else return null 
		return result;
	}

	/**
	 * Formats a duration as HHMMSS.
	 * 
	 * @param timeInMillSec duration in milliseconds
	 * @return duration in HHMMSS format
	 */
	public static String getDuration(final long timeInMillSec) {
		// Each part is the remainder after the larger unit, e.g. 3725000 ms gives 01, 02, 05 and
		// so "010205". Hours are not capped, so 100 hours or more makes the string longer than six
		// digits.
		return
			String.format("%02d%02d%02d", 
					TimeUnit.MILLISECONDS.toHours(timeInMillSec),
					TimeUnit.MILLISECONDS.toMinutes(timeInMillSec) - 
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillSec)),
					TimeUnit.MILLISECONDS.toSeconds(timeInMillSec) -
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillSec)));
	}
	
	/**
	 * Used for logging to show how much time something took.
	 */
	public static String getTimeTook(final long timeInMillSec) {
		// Same split as getDuration, e.g. 3725000 ms gives "01 hours 02 minutes 05 seconds".
		return
			String.format("%02d hours %02d minutes %02d seconds", 
					TimeUnit.MILLISECONDS.toHours(timeInMillSec),
					TimeUnit.MILLISECONDS.toMinutes(timeInMillSec) - 
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillSec)),
					TimeUnit.MILLISECONDS.toSeconds(timeInMillSec) -
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillSec)));
	}

	public static boolean isETV18(final ExportETVTypeEnum etvFormat) {
		boolean result = false;
		// A null etvFormat throws NullPointerException here and in the two checks below.
		if (etvFormat.name().equalsIgnoreCase(ExportETVTypeEnum.ETV_18.name())) {
			result = true;
		}
		
		return result;
	}
	
	public static boolean isETV20(final ExportETVTypeEnum etvFormat) {
		boolean result = false;
		if (etvFormat.name().equalsIgnoreCase(ExportETVTypeEnum.ETV_20.name())) {
			result = true;
		}
		
		return result;
	}
	
	public static boolean isETVMIX(final ExportETVTypeEnum etvFormat) {
		boolean result = false;
		if (etvFormat.name().equalsIgnoreCase(ExportETVTypeEnum.ETV_MIX.name())) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Encodes XML special characters as entity references.
	 */
	public static String encode(final String text) {
		// Fast path returns the same instance when no special character is present. The check
		// covers the same characters that the switch escapes.
		if (text == null || (
			!text.contains("&") &&
			!text.contains("\"") &&
			!text.contains("<") &&
			!text.contains(">") &&
			!text.contains("'"))) {
			return text;
		}
		
		StringBuilder sb = new StringBuilder();
		CharacterIterator iter = new StringCharacterIterator(text);
		// Ampersand is handled per character, so an existing entity such as "&lt;" becomes
		// "&amp;lt;".
		for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\'':
				sb.append("&#039;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The select of a table: the export's own select for it when it has one (ExportExecutor's
	 * selects by table name), else the given query of the exp_ table.
	 */
	public static String sqlOf(final Map<String, String> sqlTemplates, final String table, final String expSql) {
		return (sqlTemplates != null && sqlTemplates.containsKey(table)) ? sqlTemplates.get(table) : expSql;
	}
}
