/*
 * Appends a comment to a job's comments, which are stored as JSON of a JobCommentsDto whose text
 * holds comma-separated entries; for example, existing "a" plus "b" gives "a,b". Parse or write
 * failures are only logged, and in that case the job keeps its previous comments.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.dto.JobCommentsDto;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class JobCommentsUtil {

	private static Logger logger = Logger.getLogger(JobCommentsUtil.class);

	public static void updateComments(JobEntity job, String comment) {
		try {
			JobCommentsDto dto = StringUtils.isBlank(job.getComments()) ? new JobCommentsDto()
					: (JobCommentsDto) JsonUtil.readObject(job.getComments(), JobCommentsDto.class);
			dto.setComments(StringUtils.isBlank(dto.getComments()) ? comment : (dto.getComments() + "," + comment));
			job.setComments(JsonUtil.writeValue(dto));
		} catch (Exception e) {
			logger.warn("Error happen while updating job comments", e);
		}
	}

}
