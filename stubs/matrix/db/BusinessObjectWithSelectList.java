// Stand-in for the host platform's API: the objects read by one selection, in the order of their ids.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

	public BusinessObjectWithSelect getElement(int index) {
		return get(index);
	}
}
