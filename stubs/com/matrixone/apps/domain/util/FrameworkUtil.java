// Stand-in for the host platform's API: string helpers.
package com.matrixone.apps.domain.util;

import java.util.List;

public class FrameworkUtil {

	public static String join(List<String> list, String separator) {
		return String.join(separator, list);
	}
}
