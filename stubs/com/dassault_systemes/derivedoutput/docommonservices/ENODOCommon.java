// Stand-in for the host platform's API: common helpers of the conversion services.
package com.dassault_systemes.derivedoutput.docommonservices;

import java.util.Locale;

public class ENODOCommon {

	public static boolean isImportUseCase(String outputStreamId) {
		return outputStreamId.toLowerCase(Locale.ENGLISH).startsWith("import");
	}
}
