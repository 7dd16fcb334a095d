// Stand-in for the host platform's job services: builds job keys and creates one numbered job per key.
package com.dassault_systemes.dojobservices;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PLMDerivedFormatJobServices {

	private static final Logger _log = LoggerFactory.getLogger(PLMDerivedFormatJobServices.class);

	private boolean skipSyncStatusCheck = false;

	private int jobCount = 0;

	public PLMDerivedFormatJobServices(Context context) {
	}

	public PLMDOJobKeyAttributes createPLMDOJobKeyAttributes(ENODOJobSelectedBO selectedObject, String ruleId, String options) {
		return new PLMDOJobKeyAttributes(selectedObject, ruleId, options);
	}

	public void setSkipSyncStatusCheck(boolean skipSyncStatusCheck) {
		this.skipSyncStatusCheck = skipSyncStatusCheck;
	}

	public Map<String, Object> createDerivedFormatJobs(Context context, List<PLMDOJobKeyAttributes> jobKeys) throws Exception {
		Map<String, Object> jobs = new LinkedHashMap<String, Object>();
		for (PLMDOJobKeyAttributes jobKey : jobKeys) {
			String jobId = "job" + (++jobCount);
			_log.info("Created job {}: {} (skip sync status check: {})", jobId, jobKey, skipSyncStatusCheck);
			jobs.put(jobId, jobKey);
		}
		return jobs;
	}
}
