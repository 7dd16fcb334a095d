// Stand-in for the host platform's API: one object's selected values, read as "<id>.<select>" from the session data.
package matrix.db;

import matrix.util.StringList;

public class BusinessObjectWithSelect {

	private final Context context;

	private final String id;

	BusinessObjectWithSelect(Context context, String id) {
		this.context = context;
		this.id = id;
	}

	public String getSelectData(String select) {
		return context.getData().getProperty(id + "." + select);
	}

	public StringList getSelectDataList(String select) {
		String value = getSelectData(select);
		return value == null ? new StringList() : new StringList(value.split(","));
	}
}
