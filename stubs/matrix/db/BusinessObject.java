// Stand-in for the host platform's API: reads the selected values of objects from the session data.
package matrix.db;

import matrix.util.StringList;

public class BusinessObject {

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, StringList ids, StringList selects, boolean preserve) {
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String id : ids) {
			list.add(new BusinessObjectWithSelect(context, id));
		}
		return list;
	}
}
