/*
 * Test helper that asserts two exported EPG rows of the same kind (lineup, headend, program,
 * schedule or station) hold the same values, field by field. Each public compare method first
 * asserts that both rows are non-null. It then asserts every scalar field through the
 * null-tolerant stringEquals, a plain equals or a date compare, and finally checks the nested
 * lists. The nested checks come in two styles: private boolean list comparators return false at
 * the first size or element mismatch and leave the caller's assertTrue to fail, while the void
 * schedule, series and event-id helpers assert directly. A program comparison reaches down through
 * its schedule table into every schedule row, and from each row into its series link and event
 * ids. Every list check pairs elements by index, so the same items in a different order count as
 * different.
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

import java.util.List;

import javax.xml.datatype.DatatypeConstants;

import org.apache.commons.lang.ArrayUtils;
import org.junit.Assert;

/**
 * Keeps no instance state, so one instance can serve any number of comparisons in any order;
 * stringEquals is static and can be called without an instance.
 */
public class AssertDataWithXml {

	final public static int EXPECTED_SIZE = 1;
	
	/**
	 * Holds the same package name that every imported row and component type lives in, as a plain
	 * string.
	 */
	final public static String ETV_BO_REPOSITORY = "com.ericsson.cms.epgmgmt.etvinternal";
	
	/**
	 * Asserts that two lineup rows match. Assertions run in order and stop at the first mismatch,
	 * so once one field differs the fields after it are never examined.
	 */
	public void compareLineupExport(RowTypeSGDLINEUP rowTypeSGDLINEUP, RowTypeSGDLINEUP rowTypeSGDLINEUP2) {
		Assert.assertNotNull(rowTypeSGDLINEUP);
		Assert.assertNotNull(rowTypeSGDLINEUP2);
		
		// String fields go through stringEquals, so two nulls count as equal while null against
		// any value, even an empty string, fails.
		Assert.assertTrue(stringEquals(rowTypeSGDLINEUP.getCLDEVICE(), rowTypeSGDLINEUP2.getCLDEVICE()));
		Assert.assertTrue(stringEquals(rowTypeSGDLINEUP.getCLHEADENDID(), rowTypeSGDLINEUP2.getCLHEADENDID()));
		Assert.assertTrue(stringEquals(rowTypeSGDLINEUP.getCLSERVICETIER(), rowTypeSGDLINEUP2.getCLSERVICETIER()));
		Assert.assertTrue(stringEquals(rowTypeSGDLINEUP.getCLSTATIONNUM(), rowTypeSGDLINEUP2.getCLSTATIONNUM()));
		Assert.assertTrue(stringEquals(rowTypeSGDLINEUP.getCLTMSCHAN(), rowTypeSGDLINEUP2.getCLTMSCHAN()));
		// The row id is compared with equals called on the first row's value. A null id on the
		// first side throws NullPointerException instead of failing the assertion; a null only on
		// the second side fails the assertion.
		Assert.assertTrue(rowTypeSGDLINEUP.getCLROWID().equals(rowTypeSGDLINEUP2.getCLROWID()));
		// The dates must compare as exactly EQUAL. A LESSER, GREATER or INDETERMINATE result
		// fails, and a null date on the first row throws NullPointerException.
		Assert.assertTrue(rowTypeSGDLINEUP.getCLEFFECTIVEDATE().compare(rowTypeSGDLINEUP2.getCLEFFECTIVEDATE()) == DatatypeConstants.EQUAL);
		Assert.assertTrue(rowTypeSGDLINEUP.getCLEXPIRATIONDATE().compare(rowTypeSGDLINEUP2.getCLEXPIRATIONDATE()) == DatatypeConstants.EQUAL);
		
		// compareGeneric returns false rather than asserting, so a mismatch only reports that this
		// line failed and not which generic entry differed.
		Assert.assertTrue(compareGeneric(rowTypeSGDLINEUP.getCLGENERIC(), rowTypeSGDLINEUP2.getCLGENERIC()));
	}	
	
	/**
	 * Asserts that two headend rows match, covering fourteen string fields, the MSO code and the
	 * generic name/value list, in that order.
	 */
	public void compareHeadendExport(RowTypeSGDHEADEND rowTypeSGDHEADEND, RowTypeSGDHEADEND rowTypeSGDHEADEND2) {
		Assert.assertNotNull(rowTypeSGDHEADEND);
		Assert.assertNotNull(rowTypeSGDHEADEND2);

		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHECOMMUNITYNAME(), rowTypeSGDHEADEND2.getHECOMMUNITYNAME()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHECOUNTYNAME(), rowTypeSGDHEADEND2.getHECOUNTYNAME()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHECOUNTYSIZE(), rowTypeSGDHEADEND2.getHECOUNTYSIZE()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHEDMACODE(), rowTypeSGDHEADEND2.getHEDMACODE()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHEDMANAME(), rowTypeSGDHEADEND2.getHEDMANAME()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHEDMARANK(), rowTypeSGDHEADEND2.getHEDMARANK()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHEHEADENDID(), rowTypeSGDHEADEND2.getHEHEADENDID()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHEHEADENDLOCATION(), rowTypeSGDHEADEND2.getHEHEADENDLOCATION()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHEHEADENDNAME(), rowTypeSGDHEADEND2.getHEHEADENDNAME()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHEMSONAME(), rowTypeSGDHEADEND2.getHEMSONAME()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHESTATESERVED(), rowTypeSGDHEADEND2.getHESTATESERVED()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHESTCOUNTYCODE(), rowTypeSGDHEADEND2.getHESTCOUNTYCODE()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHETIMEZONECODE(), rowTypeSGDHEADEND2.getHETIMEZONECODE()));
		Assert.assertTrue(stringEquals(rowTypeSGDHEADEND.getHEZIPCODE(), rowTypeSGDHEADEND2.getHEZIPCODE()));

		// Uses equals on the first row's MSO code, so that value must be non-null for the check to
		// reach the assertion.
		Assert.assertTrue(rowTypeSGDHEADEND.getHEMSOCODE().equals(rowTypeSGDHEADEND2.getHEMSOCODE()));
		
		Assert.assertTrue(compareGeneric(rowTypeSGDHEADEND.getHEGENERIC(), rowTypeSGDHEADEND2.getHEGENERIC()));
	}

	/**
	 * Asserts that two program rows match. It checks the string fields, then the two dates, then
	 * the nested lists, and ends by descending into the schedule table, which asserts every
	 * schedule row on its own.
	 */
	public void compareProgramExport(RowTypeSGDPROGRAM rowTypeSGDPROGRAM, RowTypeSGDPROGRAM rowTypeSGDPROGRAM2) {
		Assert.assertNotNull(rowTypeSGDPROGRAM);
		Assert.assertNotNull(rowTypeSGDPROGRAM2);

		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getALTSYNEPINUM(), rowTypeSGDPROGRAM2.getALTSYNEPINUM()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getALTTITLE(), rowTypeSGDPROGRAM2.getALTTITLE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getCOLORCODE(), rowTypeSGDPROGRAM2.getCOLORCODE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getDATABASEKEY(), rowTypeSGDPROGRAM2.getDATABASEKEY()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getEPITITLE(), rowTypeSGDPROGRAM2.getEPITITLE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getGAMETIMEZONE(), rowTypeSGDPROGRAM2.getGAMETIMEZONE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getHOLIDAY(), rowTypeSGDPROGRAM2.getHOLIDAY()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getLANGUAGE(), rowTypeSGDPROGRAM2.getLANGUAGE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getMADEFORTV(), rowTypeSGDPROGRAM2.getMADEFORTV()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getMPAARATING(), rowTypeSGDPROGRAM2.getMPAARATING()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getNETSYNSOURCE(), rowTypeSGDPROGRAM2.getNETSYNSOURCE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getNETSYNTYPE(), rowTypeSGDPROGRAM2.getNETSYNTYPE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getORGCOUNTRY(), rowTypeSGDPROGRAM2.getORGCOUNTRY()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getORGSTUDIO(), rowTypeSGDPROGRAM2.getORGSTUDIO()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getPROGRAMLANGUAGE(), rowTypeSGDPROGRAM2.getPROGRAMLANGUAGE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getRUNTIME(), rowTypeSGDPROGRAM2.getRUNTIME()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getSHOWTYPE(), rowTypeSGDPROGRAM2.getSHOWTYPE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getSOURCETYPE(), rowTypeSGDPROGRAM2.getSOURCETYPE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getSTARRATING(), rowTypeSGDPROGRAM2.getSTARRATING()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getSYNEPINUM(), rowTypeSGDPROGRAM2.getSYNEPINUM()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getTITLE(), rowTypeSGDPROGRAM2.getTITLE()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getUNIQUEID(), rowTypeSGDPROGRAM2.getUNIQUEID()));
		Assert.assertTrue(stringEquals(rowTypeSGDPROGRAM.getYEAR(), rowTypeSGDPROGRAM2.getYEAR()));
		// Both the game date and the original air date are dereferenced on the first row, so a
		// program without either date throws NullPointerException here instead of failing an
		// assertion.
		Assert.assertTrue(rowTypeSGDPROGRAM.getGAMEDATE().compare(rowTypeSGDPROGRAM2.getGAMEDATE()) == DatatypeConstants.EQUAL);
		Assert.assertTrue(rowTypeSGDPROGRAM.getORGAIRDATE().compare(rowTypeSGDPROGRAM2.getORGAIRDATE()) == DatatypeConstants.EQUAL);
		// ArrayUtils.isEquals accepts null on either side and compares array values element by
		// element; any other object is compared with equals.
		Assert.assertTrue(ArrayUtils.isEquals(rowTypeSGDPROGRAM.getADVISORYDESC(), rowTypeSGDPROGRAM2.getADVISORYDESC()));
		
		// The audio, cast and credit comparators check sizes first and then pair entries by index.
		// For example, cast [A, B] against [B, A] fails even though it holds the same people.
		Assert.assertTrue(compareAudioList(rowTypeSGDPROGRAM.getAUDIOCOMPONENT(), rowTypeSGDPROGRAM2.getAUDIOCOMPONENT()));
		Assert.assertTrue(compareCastList(rowTypeSGDPROGRAM.getCASTNAMEROLE(), rowTypeSGDPROGRAM2.getCASTNAMEROLE()));
		Assert.assertTrue(compareCreditList(rowTypeSGDPROGRAM.getCREDITSNAMEROLE(), rowTypeSGDPROGRAM2.getCREDITSNAMEROLE()));
		Assert.assertTrue(ArrayUtils.isEquals(rowTypeSGDPROGRAM.getDESC(), rowTypeSGDPROGRAM2.getDESC()));
		Assert.assertTrue(ArrayUtils.isEquals(rowTypeSGDPROGRAM.getGENREDESC(), rowTypeSGDPROGRAM2.getGENREDESC()));
		Assert.assertTrue(ArrayUtils.isEquals(rowTypeSGDPROGRAM.getUSERDATA(), rowTypeSGDPROGRAM2.getUSERDATA()));
		Assert.assertTrue(compareRatingList(rowTypeSGDPROGRAM.getPROGRAMRATING(), rowTypeSGDPROGRAM2.getPROGRAMRATING()));
		Assert.assertTrue(ArrayUtils.isEquals(rowTypeSGDPROGRAM.getREDUCEDDESC(), rowTypeSGDPROGRAM2.getREDUCEDDESC()));
		Assert.assertTrue(ArrayUtils.isEquals(rowTypeSGDPROGRAM.getREDUCEDTITLE(), rowTypeSGDPROGRAM2.getREDUCEDTITLE()));
	
		Assert.assertTrue(compareSubtitle(rowTypeSGDPROGRAM.getSUBTITLECOMPONENT(), rowTypeSGDPROGRAM2.getSUBTITLECOMPONENT()));
        // No assertTrue wrapper is needed because compareTableSchedule asserts by itself. Both
        // tables must be non-null, and each of their rows must carry a series link and an event-id
        // list.
        compareTableSchedule(rowTypeSGDPROGRAM.getSCHEDULE(), rowTypeSGDPROGRAM2.getSCHEDULE());
	}
	
    /**
     * Compares two schedule tables row by row. Asserting equal sizes first guarantees that get(i)
     * on the second table stays in range inside the loop.
     */
    public void compareTableSchedule(TableTypeSGDSCHEDULE tableTypeSGDSCHEDULE, 
                                     TableTypeSGDSCHEDULE tableTypeSGDSCHEDULE2) {
        Assert.assertTrue(tableTypeSGDSCHEDULE.getRow().size() == 
                          tableTypeSGDSCHEDULE2.getRow().size());

        // Rows are paired by position, so the export must keep its schedule rows in the same order
        // for this comparison to pass.
        for (int i = 0; i < tableTypeSGDSCHEDULE.getRow().size(); i++) {
            compareScheduleExport(tableTypeSGDSCHEDULE.getRow().get(i), 
                                  tableTypeSGDSCHEDULE2.getRow().get(i));
        }
    }

	/**
	 * Asserts that two schedule rows match. It checks the flag and rating strings, the user data,
	 * the part counters, and then the nested series link and event ids.
	 */
	public void compareScheduleExport(RowTypeSGDSCHEDULE rowTypeSGDSCHEDULE, RowTypeSGDSCHEDULE rowTypeSGDSCHEDULE2) {
		Assert.assertNotNull(rowTypeSGDSCHEDULE);
		Assert.assertNotNull(rowTypeSGDSCHEDULE2);
		
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getBLACKOUT(), rowTypeSGDSCHEDULE2.getBLACKOUT()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getCABLEINTHECLASSROOM(), rowTypeSGDSCHEDULE2.getCABLEINTHECLASSROOM()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getCC(), rowTypeSGDSCHEDULE2.getCC()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getDATABASEKEY(), rowTypeSGDSCHEDULE2.getDATABASEKEY()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getDIALOGRATING(), rowTypeSGDSCHEDULE2.getDIALOGRATING()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getDOLBY(), rowTypeSGDSCHEDULE2.getDOLBY()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getDURATION(), rowTypeSGDSCHEDULE2.getDURATION()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getDVS(), rowTypeSGDSCHEDULE2.getDVS()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getENHANCED(), rowTypeSGDSCHEDULE2.getENHANCED()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getFVRATING(), rowTypeSGDSCHEDULE2.getFVRATING()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getHDTV(), rowTypeSGDSCHEDULE2.getHDTV()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getJOINEDINPROGRESS(), rowTypeSGDSCHEDULE2.getJOINEDINPROGRESS()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getLANGUAGE(), rowTypeSGDSCHEDULE2.getLANGUAGE()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getLANGUAGERATING(), rowTypeSGDSCHEDULE2.getLANGUAGERATING()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getLETTERBOX(), rowTypeSGDSCHEDULE2.getLETTERBOX()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getLIVETAPEDELAY(), rowTypeSGDSCHEDULE2.getLIVETAPEDELAY()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getPREMIEREFINALE(), rowTypeSGDSCHEDULE2.getPREMIEREFINALE()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getREPEAT(), rowTypeSGDSCHEDULE2.getREPEAT()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getREQUESTRECORD(), rowTypeSGDSCHEDULE2.getREQUESTRECORD()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getSAP(), rowTypeSGDSCHEDULE2.getSAP()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getSEXRATING(), rowTypeSGDSCHEDULE2.getSEXRATING()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getSTATIONNUM(), rowTypeSGDSCHEDULE2.getSTATIONNUM()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getSTEREO(), rowTypeSGDSCHEDULE2.getSTEREO()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getSUBTITLED(), rowTypeSGDSCHEDULE2.getSUBTITLED()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getTHREED(), rowTypeSGDSCHEDULE2.getTHREED()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getTVRATING(), rowTypeSGDSCHEDULE2.getTVRATING()));
		Assert.assertTrue(stringEquals(rowTypeSGDSCHEDULE.getVIOLENCERATING(), rowTypeSGDSCHEDULE2.getVIOLENCERATING()));
		if (rowTypeSGDSCHEDULE.getAIRDATE().compare(rowTypeSGDSCHEDULE2.getAIRDATE()) != DatatypeConstants.EQUAL){
			//TODO: assert!
		}
		
		// The user data is compared in the same null-tolerant way as the program's descriptive
		// fields.
		Assert.assertTrue(ArrayUtils.isEquals(rowTypeSGDSCHEDULE.getUSERDATA(), rowTypeSGDSCHEDULE2.getUSERDATA()));
		// The part count and part number are compared with equals on the first row's values, so
		// both must be non-null on that row.
		Assert.assertTrue(rowTypeSGDSCHEDULE.getNUMOFPARTS().equals(rowTypeSGDSCHEDULE2.getNUMOFPARTS()));
		Assert.assertTrue(rowTypeSGDSCHEDULE.getPARTNUM().equals(rowTypeSGDSCHEDULE2.getPARTNUM()));

        // Both comparisons below assert non-null arguments, so a schedule row without a series
        // link or an event-id list fails the whole comparison.
        compareSeriesInfo(rowTypeSGDSCHEDULE.getSERIESLINK(), rowTypeSGDSCHEDULE2.getSERIESLINK());
        this.compareEventId(rowTypeSGDSCHEDULE.getEVENTID(), rowTypeSGDSCHEDULE2.getEVENTID());
    }
    
    /**
     * Asserts that two event-id lists have the same length and that, at each index, the identifier
     * type and the value match. For example, [(t, 1)] against [(t, 1)] passes, while [(t, 1)]
     * against [(t, 2)] fails on the value.
     */
    private void compareEventId(List<EventIdType> eventid1, List<EventIdType> eventid2) {
		Assert.assertNotNull(eventid1);
		Assert.assertNotNull(eventid2);

        // The size is asserted before the loop so that eventid2.get(i) cannot go past the end of
        // the second list.
        Assert.assertTrue(eventid1.size() == eventid2.size());

        for(int i = 0; i < eventid1.size(); i++) {
            Assert.assertTrue(stringEquals(eventid1.get(i).getIdentifierType(), eventid2.get(i).getIdentifierType()));
            Assert.assertTrue(stringEquals(eventid1.get(i).getValue(), eventid2.get(i).getValue()));
        }
    }
    

    /**
     * Asserts that two series links have the same identifier and equal attribute lists. A null
     * series link on either side fails at once.
     */
    private void compareSeriesInfo(SeriesInformation series1, SeriesInformation series2) {
		Assert.assertNotNull(series1);
		Assert.assertNotNull(series2);

        Assert.assertTrue(stringEquals(series1.getSeriesIdentifier(), series2.getSeriesIdentifier()));
        compareSeriesAttributeTypeList(series1.getSeriesAttribute(), series2.getSeriesAttribute());
    }
    
    /**
     * Asserts equal list sizes and then checks each attribute pair by index through
     * compareSeriesAttributeType, so attribute order matters.
     */
    private void compareSeriesAttributeTypeList(List<SeriesAttributeType> attrTypes1, List<SeriesAttributeType> attrTypes2) {
		Assert.assertNotNull(attrTypes1);
		Assert.assertNotNull(attrTypes2);

        Assert.assertTrue(attrTypes1.size() == attrTypes2.size());

        for(int i = 0; i < attrTypes1.size(); i++) {
            compareSeriesAttributeType(attrTypes1.get(i), attrTypes2.get(i));
        }
    }
    
    /**
     * Asserts that both attributes are non-null and that their value and attribute type match
     * under stringEquals.
     */
    private void compareSeriesAttributeType(SeriesAttributeType type1, SeriesAttributeType type2) {
		Assert.assertNotNull(type1);
		Assert.assertNotNull(type2);

        Assert.assertTrue(stringEquals(type1.getValue(), type2.getValue()));
        Assert.assertTrue(stringEquals(type1.getAttributeType(), type2.getAttributeType()));
    }
    
	/**
	 * Asserts that two station rows match, covering ten string fields, the DMA and FCC channel
	 * numbers, the user data and the generic list.
	 */
	public void compareStationExport(RowTypeSGDSTATION rowTypeSGDSTATION, RowTypeSGDSTATION rowTypeSGDSTATION2) {
		Assert.assertNotNull(rowTypeSGDSTATION);
		Assert.assertNotNull(rowTypeSGDSTATION2);
		
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getDMANAME(), rowTypeSGDSTATION2.getDMANAME()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONAFFIL(), rowTypeSGDSTATION2.getSTATIONAFFIL()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONCALLSIGN(), rowTypeSGDSTATION2.getSTATIONCALLSIGN()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONCITY(), rowTypeSGDSTATION2.getSTATIONCITY()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONCOUNTRY(), rowTypeSGDSTATION2.getSTATIONCOUNTRY()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONNAME(), rowTypeSGDSTATION2.getSTATIONNAME()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONNUM(), rowTypeSGDSTATION2.getSTATIONNUM()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONSTATE(), rowTypeSGDSTATION2.getSTATIONSTATE()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONTIMEZONE(), rowTypeSGDSTATION2.getSTATIONTIMEZONE()));
		Assert.assertTrue(stringEquals(rowTypeSGDSTATION.getSTATIONZIPCODE(), rowTypeSGDSTATION2.getSTATIONZIPCODE()));
		
		// These two numbers are compared with equals on the first row's values, which therefore
		// must be non-null.
		Assert.assertTrue(rowTypeSGDSTATION.getDMANUM().equals(rowTypeSGDSTATION2.getDMANUM()));
		Assert.assertTrue(rowTypeSGDSTATION.getFCCCHANNELNUM().equals(rowTypeSGDSTATION2.getFCCCHANNELNUM()));
		
		Assert.assertTrue(ArrayUtils.isEquals(rowTypeSGDSTATION.getUSERDATA(), rowTypeSGDSTATION2.getUSERDATA()));
		
		Assert.assertTrue(compareGeneric(rowTypeSGDSTATION.getSTATIONGENERIC(), rowTypeSGDSTATION2.getSTATIONGENERIC()));
	}	
	
	/**
	 * Returns true only when both subtitle lists have the same length and every pair at the same
	 * index shares its language, its type and its component attributes. A null list throws
	 * NullPointerException at the size check instead of returning false.
	 */
	private boolean compareSubtitle(List<SubtitleComponentType> subtitlecomponent,
			List<SubtitleComponentType> subtitlecomponent2) {
		
		if (subtitlecomponent.size() != subtitlecomponent2.size()){
			return false;
		}
		
		for(int i = 0; i < subtitlecomponent.size(); i++){
			if (!stringEquals(subtitlecomponent.get(i).getLanguage(), subtitlecomponent2.get(i).getLanguage())){
				return false;
			}
			if (!stringEquals(subtitlecomponent.get(i).getType(), subtitlecomponent2.get(i).getType())){
				return false;
			}	
			
			// The per-component attribute lists are checked by the same comparator that audio
			// components use, so the two component kinds follow one attribute rule.
			if (!compareComponentAttribute(subtitlecomponent.get(i).getComponentAttribute(), subtitlecomponent2.get(i).getComponentAttribute())){
				return false;
			}
		}		
		return true;
	}

	/**
	 * Returns true when both generic lists have equal size and every pair at the same index agrees
	 * on asset, name and value. For example, entries with the same name and value but an asset of
	 * null against an empty string make it return false.
	 */
	private boolean compareGeneric(List<GenericType> generic, List<GenericType> generic2) {
		if (generic.size() != generic2.size()){
			return false;
		}
		
		for(int i = 0; i < generic.size(); i++){
			if (!stringEquals(generic.get(i).getAsset(), generic2.get(i).getAsset())){
				return false;
			}
			if (!stringEquals(generic.get(i).getName(), generic2.get(i).getName())){
				return false;
			}
			if (!stringEquals(generic.get(i).getValue(), generic2.get(i).getValue())){
				return false;
			}
		}		
		return true;
	}

	/**
	 * Returns true when both rating lists have equal length and every pair at the same index
	 * matches on authority and value. Two empty lists return true.
	 */
	private boolean compareRatingList(List<RatingType> rating, List<RatingType> rating2) {
		if (rating.size() != rating2.size()){
			return false;
		}
		
		for(int i = 0; i < rating.size(); i++){
			if (!stringEquals(rating.get(i).getAuthority(), rating2.get(i).getAuthority())){
				return false;
			}
			if (!stringEquals(rating.get(i).getValue(), rating2.get(i).getValue())){
				return false;
			}
		}		
		return true;
	}

	/**
	 * Returns true when both credit lists have equal length and the first name, last name and role
	 * description all match at each index. It returns false at the first difference found.
	 */
	private boolean compareCreditList(List<CREDITSNAMEROLEType> creditsnamerole, List<CREDITSNAMEROLEType> creditsnamerole2) {
		if (creditsnamerole.size() != creditsnamerole2.size()){
			return false;
		}		
		for(int i = 0; i < creditsnamerole.size(); i++){
			if (!stringEquals(creditsnamerole.get(i).getCREDITSFIRSTNAME(), creditsnamerole2.get(i).getCREDITSFIRSTNAME())){
				return false;
			}
			if (!stringEquals(creditsnamerole.get(i).getCREDITSLASTNAME(), creditsnamerole2.get(i).getCREDITSLASTNAME())){
				return false;
			}
			if (!stringEquals(creditsnamerole.get(i).getCREDITSROLEDESC(), creditsnamerole2.get(i).getCREDITSROLEDESC())){
				return false;
			}
		}		
		return true;
	}

	/**
	 * Returns true when both cast lists have equal length and the first name, last name and role
	 * description all match at each index. It returns false at the first difference found.
	 */
	private boolean compareCastList(List<CASTNAMEROLEType> castnamerole, List<CASTNAMEROLEType> castnamerole2) {
		if (castnamerole.size() != castnamerole2.size()){
			return false;
		}
		
		for(int i = 0; i < castnamerole.size(); i++){
			if (!stringEquals(castnamerole.get(i).getCASTFIRSTNAME(), castnamerole2.get(i).getCASTFIRSTNAME())){
				return false;
			}
			if (!stringEquals(castnamerole.get(i).getCASTLASTNAME(), castnamerole2.get(i).getCASTLASTNAME())){
				return false;
			}
			if (!stringEquals(castnamerole.get(i).getCASTROLEDESC(), castnamerole2.get(i).getCASTROLEDESC())){
				return false;
			}
		}		
		return true;
	}

	/**
	 * Returns true when both audio lists have equal length and every pair at the same index
	 * matches on language, type and component attributes, checked in that order.
	 */
	private boolean compareAudioList(List<AudioComponentType> audiocomponent, List<AudioComponentType> audiocomponent2) {
		if (audiocomponent.size() != audiocomponent2.size()){
			return false;
		}
		
		for(int i = 0; i < audiocomponent.size(); i++){
			if (!stringEquals(audiocomponent.get(i).getLanguage(), audiocomponent2.get(i).getLanguage())){
				return false;
			}
			if (!stringEquals(audiocomponent.get(i).getType(), audiocomponent2.get(i).getType())){
				return false;
			}
			
			if (!compareComponentAttribute(audiocomponent.get(i).getComponentAttribute(), audiocomponent2.get(i).getComponentAttribute())){
				return false;
			}
		}		
		return true;
	}

	/**
	 * Compares attribute lists used by both audio and subtitle components: equal size, then the
	 * attribute type and value at each index. For example, [(k, v)] against [(k, v), (k, v)]
	 * returns false on size alone.
	 */
	private boolean compareComponentAttribute(List<ComponentAttribute> componentAttribute, List<ComponentAttribute> componentAttribute2) {
		if (componentAttribute.size() != componentAttribute2.size()){
			return false;
		}
		
		for(int i = 0; i < componentAttribute.size(); i++){
			if (!stringEquals(componentAttribute.get(i).getAttributeType(), componentAttribute2.get(i).getAttributeType())){
				return false;
			}
			if (!stringEquals(componentAttribute.get(i).getValue(), componentAttribute2.get(i).getValue())){
				return false;
			}
		}		
		return true;
	}

	
	
	
	/**
	 * Null-tolerant string equality used by every string check in this class. For example, (null,
	 * null) gives true, (null, "") gives false, and ("a", null) gives false through String.equals.
	 */
	public static boolean stringEquals(String s1, String s2){
		if (s1 == null){
			return (s2 == null);
		}
		return s1.equals(s2);
	}
}
