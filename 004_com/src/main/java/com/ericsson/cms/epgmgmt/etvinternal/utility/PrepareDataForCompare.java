/*
 * Builds fixed sample rows of the headend, lineup, station, program and schedule record types for
 * comparison tests. Each static method creates a new row on every call, fills its scalar fields
 * with literal strings, BigDecimals and calendar values, appends name/value and other child
 * entries through the row's list getters, and returns it. No state is shared between calls.
 * createRowProgram nests the row from createRowSchedule inside a schedule table, so both the
 * program and its schedule carry database key 8675307 and language cf. Methods that build
 * XMLGregorianCalendar values can throw DatatypeConfigurationException from
 * DatatypeFactory.newInstance().
 */
package com.ericsson.cms.epgmgmt.etvinternal.utility;

import com.ericsson.cms.epgmgmt.etvinternal.AudioComponentType;
import com.ericsson.cms.epgmgmt.etvinternal.CASTNAMEROLEType;
import com.ericsson.cms.epgmgmt.etvinternal.CREDITSNAMEROLEType;
import com.ericsson.cms.epgmgmt.etvinternal.ComponentAttribute;
import com.ericsson.cms.epgmgmt.etvinternal.EventIdType;
import com.ericsson.cms.epgmgmt.etvinternal.GenericType;
import com.ericsson.cms.epgmgmt.etvinternal.RatingType;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.etvinternal.SeriesAttributeType;
import com.ericsson.cms.epgmgmt.etvinternal.SeriesInformation;
import com.ericsson.cms.epgmgmt.etvinternal.SubtitleComponentType;
import com.ericsson.cms.epgmgmt.etvinternal.TableTypeSGDSCHEDULE;

import java.math.BigDecimal;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Loads the data for comparison test cases.
 *
 */
public class PrepareDataForCompare {

	/**
	 * Loads the Headend object with data
	 * 
	 * @return RowTypeSGDHEADEND
	 */
	public static RowTypeSGDHEADEND createRowHeadend() {
		String msoCodeStr = "987654";
		// Built from the string, so the value is exactly 987654 with scale 0; BigDecimal.equals
		// also compares scale, so a value of 987654.0 built elsewhere would not be equal to it.
		BigDecimal msoCode = new BigDecimal(msoCodeStr);
		// Both generic entries start as null and are created and filled further down before being
		// appended.
		GenericType headendGeneric = null;
		GenericType headendGeneric2 = null;

		RowTypeSGDHEADEND rowHeadend = new RowTypeSGDHEADEND();
		rowHeadend.setHEHEADENDID("1234");
		rowHeadend.setHECOMMUNITYNAME("communityname");
		rowHeadend.setHECOUNTYNAME("us");
		rowHeadend.setHECOUNTYSIZE("2");
		rowHeadend.setHESTCOUNTYCODE("9970");
		rowHeadend.setHESTATESERVED("GA");
		rowHeadend.setHEZIPCODE("26301");
		rowHeadend.setHEDMACODE("999");
		rowHeadend.setHEDMANAME("DMAName");
		rowHeadend.setHEMSOCODE(msoCode);
		rowHeadend.setHEDMARANK("67");
		rowHeadend.setHEHEADENDNAME("This is the Headend Name");
		rowHeadend.setHEHEADENDLOCATION("Duluth");
		rowHeadend.setHEMSONAME("This is the MSO Name");
		rowHeadend.setHETIMEZONECODE("US/Eastern");

		headendGeneric = new GenericType();
		headendGeneric.setAsset("TITLE");
		headendGeneric.setName("observes-dst");
		headendGeneric.setValue("Y");

		headendGeneric2 = new GenericType();
		headendGeneric2.setAsset("TITLE");
		headendGeneric2.setName("system-name");
		headendGeneric2.setValue("This is the System Name");

		// Appended in this order, observes-dst then system-name, so any check that walks the list
		// by index sees them in that order.
		rowHeadend.getHEGENERIC().add(headendGeneric);
		rowHeadend.getHEGENERIC().add(headendGeneric2);

		return rowHeadend;
	}

	/**
	 * Loads the Lineup object with data
	 * 
	 * @return RowTypeSGDLINEUP
	 * @throws DatatypeConfigurationException
	 */
	public static RowTypeSGDLINEUP createRowLineup()
			throws DatatypeConfigurationException {

		// newXMLGregorianCalendar() with no arguments leaves every field undefined. Only year
		// through second are set here, so the time zone and fractional seconds stay undefined and
		// the value reads 2011-12-06T12:34:56 with no offset. Months are 1-based here, so 12 means
		// December, unlike java.util.Calendar.
		XMLGregorianCalendar effetiveValue = DatatypeFactory.newInstance()
				.newXMLGregorianCalendar();
		effetiveValue.setYear(2011);
		effetiveValue.setMonth(12);
		effetiveValue.setDay(6);
		effetiveValue.setHour(12);
		effetiveValue.setMinute(34);
		effetiveValue.setSecond(56);

		// Expires 2011-12-07T10:11:12. That is 21 hours, 36 minutes and 16 seconds after the
		// effective time: 12:34:56 plus 21h is 09:34:56 the next day, plus 36m is 10:10:56, plus
		// 16s is 10:11:12.
		XMLGregorianCalendar expirationValue = DatatypeFactory.newInstance()
				.newXMLGregorianCalendar();
		expirationValue.setYear(2011);
		expirationValue.setMonth(12);
		expirationValue.setDay(7);
		expirationValue.setHour(10);
		expirationValue.setMinute(11);
		expirationValue.setSecond(12);


		GenericType lineupGeneric = null;
		GenericType lineupGeneric2 = null;

		// The row id is built from a string, so its scale is 0, like the MSO code in
		// createRowHeadend.
		BigDecimal clrowid = new BigDecimal("54321");
		
		RowTypeSGDLINEUP rowLineup = new RowTypeSGDLINEUP();

		rowLineup.setCLROWID(clrowid);
		// Station 1234 and headend 7777 do not match the station number 5555 from createRowStation
		// or the headend id 1234 from createRowHeadend, so this lineup row points at neither of
		// those sample rows.
		rowLineup.setCLSTATIONNUM("1234");
		rowLineup.setCLHEADENDID("7777");
		rowLineup.setCLDEVICE("Z");
		rowLineup.setCLTMSCHAN("52");

		rowLineup.setCLSERVICETIER("0");
		rowLineup.setCLEFFECTIVEDATE(effetiveValue);
		rowLineup.setCLEXPIRATIONDATE(expirationValue);

		lineupGeneric = new GenericType();
		lineupGeneric.setAsset("TITLE");
		lineupGeneric.setName("call-letters");
		lineupGeneric.setValue("WKRP");

		lineupGeneric2 = new GenericType();
		lineupGeneric2.setAsset("TITLE");
		lineupGeneric2.setName("effective-flag");
		lineupGeneric2.setValue("YYYYYYY");

		rowLineup.getCLGENERIC().add(lineupGeneric);
		rowLineup.getCLGENERIC().add(lineupGeneric2);

		return rowLineup;
	}

	/**
	 * Loads the Station object with data
	 * 
	 * @return RowTypeSGDSTATION
	 */
	public static RowTypeSGDSTATION createRowStation() {

		GenericType stationGeneric = null;
		GenericType stationGeneric2 = null;

		RowTypeSGDSTATION rowStation = new RowTypeSGDSTATION();
		rowStation.setSTATIONNUM("5555");
		rowStation.setSTATIONTIMEZONE("US/Mountain");
		rowStation.setSTATIONNAME("The One Before That");
		rowStation.setSTATIONCALLSIGN("ONEBEFO");
		rowStation.setSTATIONAFFIL("QWE");
		rowStation.setSTATIONCITY("Jonestownd");
		rowStation.setSTATIONSTATE("Alaska");
		// ZIP code is the one scalar field set to null in the station row; every other field gets
		// a non-null value.
		rowStation.setSTATIONZIPCODE(null);
		rowStation.setSTATIONCOUNTRY("NZ");
		rowStation.setDMANAME("DMAGoat");
		// DMA number and FCC channel are built from strings, so they hold exactly 6767 and 7, both
		// with scale 0.
		rowStation.setDMANUM(new BigDecimal("6767"));
		rowStation.setFCCCHANNELNUM(new BigDecimal("7"));

		stationGeneric = new GenericType();
		stationGeneric.setAsset("TITLE");
		stationGeneric.setName("official-callsign");
		stationGeneric.setValue("VBNM-TV");
		rowStation.getSTATIONGENERIC().add(stationGeneric);

		stationGeneric2 = new GenericType();
		stationGeneric2.setAsset("TITLE");
		stationGeneric2.setName("shortname");
		stationGeneric2.setValue("HHHH");
		rowStation.getSTATIONGENERIC().add(stationGeneric2);

		return rowStation;
	}

	/**
	 * Loads the Program object with data
	 * 
	 * @return RowTypeSGDPROGRAM
	 * @throws DatatypeConfigurationException
	 */
	public static RowTypeSGDPROGRAM createRowProgram()
			throws DatatypeConfigurationException {

		// Game date is 2001-10-01T12:00:00 and original air date is 2012-12-03T12:00:00. Both have
		// no time zone, for the same reason as the lineup dates.
		XMLGregorianCalendar gameDateTime = DatatypeFactory.newInstance()
				.newXMLGregorianCalendar();
		gameDateTime.setYear(2001);
		gameDateTime.setMonth(10);
		gameDateTime.setDay(1);
		gameDateTime.setHour(12);
		gameDateTime.setMinute(0);
		gameDateTime.setSecond(0);

		XMLGregorianCalendar orgAirDate = DatatypeFactory.newInstance()
				.newXMLGregorianCalendar();
		orgAirDate.setYear(2012);
		orgAirDate.setMonth(12);
		orgAirDate.setDay(3);
		orgAirDate.setHour(12);
		orgAirDate.setMinute(0);
		orgAirDate.setSecond(0);

		CASTNAMEROLEType castNameRole = null;
		CASTNAMEROLEType castNameRole2 = null;
		CASTNAMEROLEType castNameRole3 = null;

		CREDITSNAMEROLEType creditsNameRole = null;
		CREDITSNAMEROLEType creditsNameRole2 = null;
		CREDITSNAMEROLEType creditsNameRole3 = null;

		GenericType programGeneric = null;

		RatingType ratingType = null;

		AudioComponentType audioComponent = null;
		SubtitleComponentType subTitleComponent = null;
		ComponentAttribute componentAttribute;
		ComponentAttribute componentAttribute2;

		TableTypeSGDSCHEDULE programSchedule;

		RowTypeSGDPROGRAM rowProgram = new RowTypeSGDPROGRAM();

		// Database key and language equal the values set in createRowSchedule, whose row is nested
		// in this program below.
		rowProgram.setDATABASEKEY("8675307");
		rowProgram.setLANGUAGE("cf");
		rowProgram.setTITLE("Third Long Title thing");

		// Reduced titles keep insertion order, medium title first and short title second.
		rowProgram.getREDUCEDTITLE().add("Third Medium Title thing");
		rowProgram.getREDUCEDTITLE().add("Third Short Title");

		rowProgram.setALTTITLE("Alias 3 Title");

		rowProgram.getADVISORYDESC().add("V");

		// Four genre strings are appended and two description strings follow. Each list keeps the
		// order shown.
		rowProgram.getGENREDESC().add("how-to");
		rowProgram.getGENREDESC().add("circus");
		rowProgram.getGENREDESC().add("talk");
		rowProgram.getGENREDESC().add("baseball");
		rowProgram.getDESC().add("NA");
		rowProgram.getDESC().add("Someone left the refrigerator door open overnight");
		rowProgram.setYEAR("1908");
		// Rating, made-for-TV, source type, show type, holiday, alternate episode number, network
		// source and type, game time zone and unique id are all set to null explicitly.
		rowProgram.setMPAARATING(null);
		rowProgram.setSTARRATING("**+");
		rowProgram.setRUNTIME("0108");
		rowProgram.setCOLORCODE("B&W and Color Episodes");
		rowProgram.setPROGRAMLANGUAGE("ba");
		rowProgram.setORGCOUNTRY("US");
		rowProgram.setMADEFORTV(null);
		rowProgram.setSOURCETYPE(null);
		rowProgram.setSHOWTYPE(null);
		rowProgram.setHOLIDAY(null);
		rowProgram.setSYNEPINUM("155");
		rowProgram.setALTSYNEPINUM(null);
		rowProgram.setEPITITLE("Episode Title (number 333333)");
		rowProgram.setNETSYNSOURCE(null);
		rowProgram.setNETSYNTYPE(null);
		rowProgram.setORGSTUDIO("NA");
		rowProgram.setGAMEDATE(gameDateTime);
		rowProgram.setGAMETIMEZONE(null);
		rowProgram.setORGAIRDATE(orgAirDate);
		rowProgram.setUNIQUEID(null);

		programGeneric = new GenericType();
		programGeneric.setAsset("Title");
		programGeneric.setName("alias title 2");
		programGeneric.setValue("Alias 32 Title");
		rowProgram.getPROGRAMGENERIC().add(programGeneric);

		// Cast entries are appended in the order Marsh, Field, Linden, not in the order of the
		// numeric suffixes on the variable names. The credits list below repeats the same three
		// names and roles in the same order.
		castNameRole2 = new CASTNAMEROLEType();
		castNameRole2.setCASTFIRSTNAME("Daniel");
		castNameRole2.setCASTLASTNAME("Marsh");
		castNameRole2.setCASTROLEDESC("Producer");
		rowProgram.getCASTNAMEROLE().add(castNameRole2);

		castNameRole3 = new CASTNAMEROLEType();
		castNameRole3.setCASTFIRSTNAME("Robert");
		castNameRole3.setCASTLASTNAME("Field");
		castNameRole3.setCASTROLEDESC("Actor");
		rowProgram.getCASTNAMEROLE().add(castNameRole3);

		castNameRole = new CASTNAMEROLEType();
		castNameRole.setCASTFIRSTNAME("Paul");
		castNameRole.setCASTLASTNAME("Linden");
		castNameRole.setCASTROLEDESC("Actor");
		rowProgram.getCASTNAMEROLE().add(castNameRole);

		creditsNameRole2 = new CREDITSNAMEROLEType();
		creditsNameRole2.setCREDITSFIRSTNAME("Daniel");
		creditsNameRole2.setCREDITSLASTNAME("Marsh");
		creditsNameRole2.setCREDITSROLEDESC("Producer");
		rowProgram.getCREDITSNAMEROLE().add(creditsNameRole2);

		creditsNameRole3 = new CREDITSNAMEROLEType();
		creditsNameRole3.setCREDITSFIRSTNAME("Robert");
		creditsNameRole3.setCREDITSLASTNAME("Field");
		creditsNameRole3.setCREDITSROLEDESC("Actor");
		rowProgram.getCREDITSNAMEROLE().add(creditsNameRole3);

		creditsNameRole = new CREDITSNAMEROLEType();
		creditsNameRole.setCREDITSFIRSTNAME("Paul");
		creditsNameRole.setCREDITSLASTNAME("Linden");
		creditsNameRole.setCREDITSROLEDESC("Actor");
		rowProgram.getCREDITSNAMEROLE().add(creditsNameRole);

		// Adds a single rating entry made of an authority and a value.
		ratingType = new RatingType();
		ratingType.setAuthority("US_TV");
		ratingType.setValue("TVPG");

		rowProgram.getPROGRAMRATING().add(ratingType);

		audioComponent = new AudioComponentType();
		audioComponent.setType("None");
		audioComponent.setLanguage("cf");

		// The attribute value is an empty string rather than null. The subtitle component below
		// gets an attribute built the same way.
		componentAttribute = new ComponentAttribute();
		componentAttribute.setAttributeType("None");
		componentAttribute.setValue("");
		audioComponent.getComponentAttribute().add(componentAttribute);
		rowProgram.getAUDIOCOMPONENT().add(audioComponent);

		subTitleComponent = new SubtitleComponentType();
		subTitleComponent.setType("None");
		subTitleComponent.setLanguage("cf");

		componentAttribute2 = new ComponentAttribute();
		componentAttribute2.setAttributeType("None");
		componentAttribute2.setValue("");
		subTitleComponent.getComponentAttribute().add(componentAttribute2);
		rowProgram.getSUBTITLECOMPONENT().add(subTitleComponent);

		// Every call to createRowProgram builds a fresh schedule row, and a
		// DatatypeConfigurationException thrown there passes straight out of this method.
		programSchedule = new TableTypeSGDSCHEDULE();

		programSchedule.getRow().add(createRowSchedule());

		rowProgram.setSCHEDULE(programSchedule);
		return rowProgram;
	}

	/**
	 * Loads the Schedule object with data
	 * 
	 * @return RowTypeSGDSCHEDULE
	 * @throws DatatypeConfigurationException
	 */
	public static RowTypeSGDSCHEDULE createRowSchedule()
			throws DatatypeConfigurationException {

		// Air date is 2013-08-24T22:59:00 with no time zone. The calendar is built the same way as
		// in createRowLineup.
		XMLGregorianCalendar startTime = DatatypeFactory.newInstance()
				.newXMLGregorianCalendar();
		startTime.setYear(2013);
		startTime.setMonth(8);
		startTime.setDay(24);
		startTime.setHour(22);
		startTime.setMinute(59);
		startTime.setSecond(0);

		// The generic entry and the series information start as null and are created below.
		GenericType scheduleGeneric = null;
		SeriesInformation seriesInfo = null;
		SeriesAttributeType seriesAttribute;
		SeriesAttributeType seriesAttribute2;

		EventIdType eventType;

		RowTypeSGDSCHEDULE rowSchedule = new RowTypeSGDSCHEDULE();

		// Station number 5555 matches the row from createRowStation, and the database key and
		// language match the program row that nests this schedule.
		rowSchedule.setSTATIONNUM("5555");
		rowSchedule.setDATABASEKEY("8675307");
		rowSchedule.setLANGUAGE("cf");
		rowSchedule.setAIRDATE(startTime);
		rowSchedule.setDURATION("010800");
		// Part number 55 and number of parts 3456 are BigDecimals built from strings, so both have
		// scale 0.
		rowSchedule.setPARTNUM(new BigDecimal("55"));
		rowSchedule.setNUMOFPARTS(new BigDecimal("3456"));
		rowSchedule.setCC("N");
		rowSchedule.setSTEREO("N");
		rowSchedule.setREPEAT("Y");
		// Live/tape-delay, cable-in-the-classroom, enhanced and request-record are the fields of
		// this row set explicitly to null.
		rowSchedule.setLIVETAPEDELAY(null);
		rowSchedule.setSUBTITLED("Y");
		rowSchedule.setPREMIEREFINALE("Finale");
		rowSchedule.setJOINEDINPROGRESS("Y");
		rowSchedule.setCABLEINTHECLASSROOM(null);
		rowSchedule.setTVRATING("TV7");
		rowSchedule.setSAP("N");
		rowSchedule.setBLACKOUT("N");
		rowSchedule.setSEXRATING("N");
		rowSchedule.setVIOLENCERATING("N");
		rowSchedule.setLANGUAGERATING("N");
		rowSchedule.setDIALOGRATING("N");
		rowSchedule.setFVRATING("Y");
		rowSchedule.setENHANCED(null);
		rowSchedule.setTHREED("Y");
		rowSchedule.setLETTERBOX("Y");
		rowSchedule.setHDTV("N");
		rowSchedule.setDOLBY("N");
		rowSchedule.setDVS("N");
		rowSchedule.setREQUESTRECORD(null);

		scheduleGeneric = new GenericType();
		scheduleGeneric.setAsset("TITLE");
		scheduleGeneric.setName("is-time-approximate");
		scheduleGeneric.setValue("N");

		rowSchedule.getSCHEDULEGENERIC().add(scheduleGeneric);

		// The series link is stored on the row before its attributes are created and appended to
		// the series object's own list.
		seriesInfo = new SeriesInformation();
		seriesInfo.setSeriesIdentifier("The Title of the Series");
		rowSchedule.setSERIESLINK(seriesInfo);

		// Two series attributes are appended in order, fullTitle first and then synopsis.
		seriesAttribute = new SeriesAttributeType();
		seriesAttribute.setValue("Series Two");
		seriesAttribute.setAttributeType("fullTitle");
		seriesInfo.getSeriesAttribute().add(seriesAttribute);

		seriesAttribute2 = new SeriesAttributeType();
		seriesAttribute2.setValue("Series Two Synopsis");
		seriesAttribute2.setAttributeType("synopsis");
		seriesInfo.getSeriesAttribute().add(seriesAttribute2);

		// A single event id entry, made of an identifier type and a value, is appended to the
		// row's event id list.
		eventType = new EventIdType();
		eventType.setIdentifierType("event type");
		eventType.setValue("1234");

		rowSchedule.getEVENTID().add(eventType);

		return rowSchedule;
	}
}
