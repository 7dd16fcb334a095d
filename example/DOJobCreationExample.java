// Plays the host server's part and no more: it builds the session Context from a data file and runs
// DOJobCreationRunnable on a thread with the transaction history text, as the host does after a transaction.

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import matrix.db.Context;

public class DOJobCreationExample {

	public static void main(String[] args) throws Exception {
		Properties data = new Properties();
		try (Reader reader = new FileReader(args[0])) {
			data.load(reader);
		}
		String history = new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8");
		Context context = new Context(data);
		// Runs the job creation on its own thread, as the host does; join makes main return only
		// after that thread ends.
		Thread thread = new Thread(new DOJobCreationRunnable(context, new String[] { history }));
		thread.start();
		thread.join();
	}
}
