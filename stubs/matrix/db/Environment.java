// Stand-in for the host platform's API: environment values are the session data's properties.
package matrix.db;

public class Environment {

	public static String getValue(Context context, String name) {
		return context.getData().getProperty(name);
	}
}
