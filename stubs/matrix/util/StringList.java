// Stand-in for the host platform's API: a list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringList extends ArrayList<String> {

	public StringList() {
	}

	public StringList(int capacity) {
		super(capacity);
	}

	public StringList(Collection<String> values) {
		super(values);
	}

	public StringList(String[] values) {
		super(Arrays.asList(values));
	}

	public static StringList asList(String... values) {
		return new StringList(values);
	}
}
