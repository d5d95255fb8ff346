package com.ericsson.cms.plugins.ta;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

import java.net.InetAddress;
import java.text.DecimalFormat;

/**
 * Provides auto-fill values for asset IDs. The generated asset ID has
 * the pattern {@code <prefix><suffix>}, where {@code prefix} is first two
 * letters of the asset type prefaced with "CM" (or "CMXX" if the asset doesn't
 * have an asset type set), and {@code suffix} is a time-stamp based asset ID
 * such as "0000000018076741".
 */
public class AssetIdGenerator implements IAutoFillVariableProvider {

	private static final String IP_LOCALHOST = "127.0.0.1";
	
	/**
	 * Generates an asset ID with the pattern {@code <prefix><suffix>}, where
	 * {@code prefix} is first two letters of the asset type prefaced with "CM"
	 * (or "CMXX" if the asset doesn't have an asset type set), and
	 * {@code suffix} is a time-stamp based asset ID such as
	 * "0000000018076741".
	 * @see com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider#getValue(com.sysavio.watchpoint.pmm.entities.Title,
	 * com.sysavio.metadatamanager.model.Asset)
	 */
	@Override
	public String getValue(Title t, Asset a) {
		return getPrefix(a) + getNewId();
	}
	
	// Take 2 letters out of the asset type
	private String getPrefix(Asset a) {
		String assetType = a.getAssetType();
		// A null or one-character asset type falls back to "CMXX".
		if ((assetType != null) && (assetType.length() >= 2)) {
			return "CM" + assetType.substring(0, 2);
		}
		else {
			return "CMXX";
		}
	}

    // Builds a 16-digit ID from the last octet of the host address followed by the current time.
    private String getNewId() {
        String IDString;
    	try {
    		// The one-second pause keeps two IDs from one host from sharing a millisecond;
    		// an interruption cuts the pause short and the interrupt flag is kept set.
    		Thread.sleep(1000L);
    	} catch (InterruptedException e) {
    		Thread.currentThread().interrupt();
    	}
        long t = System.currentTimeMillis();
        String hostId = getHostId();
        if (hostId == null) {
            hostId = IP_LOCALHOST;
        }
        String subnet = null;
        try {
        	// With no '.', as in an IPv6 address, subnet stays null and falls back to "1" below.
        	if (hostId.lastIndexOf('.') >= 0) {
        		subnet = hostId.substring(hostId.lastIndexOf('.') + 1);
        	}
        } catch (Exception e) {
        	//Do nothing
        }
        if ( subnet == null ) {
            subnet = "1";
        }
        IDString = subnet + t;
        // Concatenation, not addition: host octet "5" and time 1700000000000 give
        // "51700000000000", so the octet sets the leading digits. A three-digit octet plus a
        // 13-digit time still fits in a long.
        t = Long.parseLong(IDString);
        DecimalFormat df = new DecimalFormat();
        df.setMinimumIntegerDigits(16);
        String pattern = "0000000000000000";
        // Pads with leading zeros to at least 16 digits; longer values are not truncated.
        df.applyPattern(pattern);
        return df.format(t);
    }
    
    private String getHostId() {
        String id = null;
        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            id = inetAddress.getHostAddress();
        } catch (Exception e) {
            id = IP_LOCALHOST;
        }
        return id;
    }
}
