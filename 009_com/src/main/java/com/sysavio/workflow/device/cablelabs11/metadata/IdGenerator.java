package com.sysavio.workflow.device.cablelabs11.metadata;

/**
 * The ID is based on the current time stamp. The generator will
 * create the same base id for all asset ids. We rely on the prefix
 * to differentiate them.
 * 
 * The base id is 16 characters long: the time stamp, left-padded
 * with 0 or cut to 16 characters.
 */
public class IdGenerator {
	
	/**
	 * Holds exactly 16 characters after construction, the digits of the current millisecond time.
	 */
	private StringBuilder id;

	public IdGenerator() {
        final long currentTime = System.currentTimeMillis();
        final String timestamp = String.valueOf(currentTime);

        // A 13-digit time such as 1700000000000 gets three leading zeros: 0001700000000000.
        if (timestamp.length() < 16) {
        	id = new StringBuilder(timestamp);
        	for (int i = 0; i < 16 - timestamp.length(); i++)
        		id = new StringBuilder("0").append(id);
        } else {
        	// Times of 16 or more digits keep only the first 16.
        	id = new StringBuilder(timestamp.substring(0, 16));
        }
	}
	
	/**
	 * Every getter prepends a four-character prefix to the same base, giving a 20-character id.
	 */
	public String getPackageAssetId() {
		return "PKID" + id.toString();
	}

	public String getTitleAssetId() {
		return "TLID" + id.toString();
	}

	public String getMovieAssetId() {
		return "MVID" + id.toString();
	}

	public String getPreviewAssetId() {
		return "PRID" + id.toString();
	}

	public String getPosterAssetId() {
		return "POID" + id.toString();
	}

	public String getBoxCoverAssetId() {
		return "BOID" + id.toString();
	}
}
