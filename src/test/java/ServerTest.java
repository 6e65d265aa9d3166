import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {

	static final String java = System.getProperty("java.home") + "/bin/java";
	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(java, "-Dpeaq=stubs/peaq", "-cp", "target/classes", "Server")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Waits for the server's first stdout line, the listening message, so no client connects
		// before the socket is bound.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	// runs the client; returns its exit code, stdout and stderr
	static String[] client(String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		cmd[0] = java; cmd[1] = "-Dremotepeaq=127.0.0.1"; cmd[2] = "-cp"; cmd[3] = "target/classes"; cmd[4] = "Client";
		System.arraycopy(args, 0, cmd, 5, args.length);
		Process p = new ProcessBuilder(cmd).start();
		String out = new String(p.getInputStream().readAllBytes());
		String err = new String(p.getErrorStream().readAllBytes());
		// Index 0 holds the exit code as text, 1 stdout and 2 stderr.
		return new String[] {"" + p.waitFor(), out, err};
	}

	@Test
	public void roundTripAndAppend() throws Exception {
		File dir = Files.createTempDirectory("peaq").toFile();
		File a = new File(dir, "a"), b = new File(dir, "b"), r = new File(dir, "r");
		Files.write(a.toPath(), "hello".getBytes());
		Files.write(b.toPath(), "hallo!".getBytes());
		String[] args = {"-Exec", "-Algorithm", "Name=PEAQ", "-Input", "Inp=0", "File=" + a,
				"Inp=1", "File=" + b, "-Mux", "Inp=0", "-Out", r.getPath()};
		// The sizes 5 and 6 are the byte lengths of "hello" and "hallo!".
		String line = "size0=5 size1=6 differing=1";
		String[] out = client(args);
		// On failure the client's stderr becomes the assertion message.
		assertEquals(out[2], "0", out[0]);
		assertTrue(out[1], out[1].contains("PEAQ stand-in: " + line));
		assertEquals(line + "\n", Files.readString(r.toPath()));

		// Same arguments plus -Append: the result file must then hold the line twice.
		String[] append = Arrays.copyOf(args, args.length + 1);
		append[args.length] = "-Append";
		assertEquals("0", client(append)[0]);
		assertEquals(line + "\n" + line + "\n", Files.readString(r.toPath()));
	}

	@Test
	public void clientRefusesEmptyInput() throws Exception {
		File empty = File.createTempFile("peaq", null);
		// The same zero-byte file serves as both inputs; a size of 0 must be refused with "File
		// size invalid" and a nonzero exit code.
		String[] out = client("-Exec", "-Algorithm", "Name=PEAQ", "-Input", "Inp=0", "File=" + empty,
				"Inp=1", "File=" + empty, "-Mux", "Inp=0", "-Out", empty + ".r");
		assertNotEquals("0", out[0]);
		assertTrue(out[2], out[2].contains("File size invalid"));
		empty.delete();
	}

	@Test(timeout = 10000)
	public void watchDogInterruptsParent() {
		// With a one-second timeout and no hello calls, WatchDog must interrupt this thread well
		// before the ten-second sleep and the JUnit timeout end.
		new WatchDog(Thread.currentThread(), 1);
		try {
			Thread.sleep(10000);
			fail("not interrupted");
		} catch (InterruptedException e) {
		}
	}
}
