// Stand-in for the host platform's API: a session on the stand-in database, whose data is a Properties.
package matrix.db;

import java.util.Properties;

public class Context {

	private final Properties data;

	private boolean shutdown = false;

	public Context(Properties data) {
		this.data = data;
	}

	public Properties getData() {
		return data;
	}

	public void shutdown() {
		shutdown = true;
	}

	public boolean isShutdown() {
		return shutdown;
	}
}
