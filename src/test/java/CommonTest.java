/*
 * Tests how Common checks and rewrites the argument list: checkParameters either accepts it and
 * records file0, file1, outfile and append, or throws with a message, and replaceParameters
 * rewrites the file arguments in place.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CommonTest {

	static String[] list(String... a) {
		return a;
	}

	/**
	 * Returns the checkParameters exception message, or null when the list is accepted, so
	 * refusals can be compared as plain strings.
	 */
	static String refusal(String... args) {
		try {
			new Common().checkParameters(args);
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void acceptsBothAlgorithmForms() throws Exception {
		Common c = new Common();
		c.checkParameters(list("-Exec", "-Algorithm", "Name=PEAQ", "-Input", "Inp=0", "File=a",
				"Inp=1", "File=b", "-Mux", "Inp=0", "-Out", "r"));
		assertEquals("a", c.file0);
		assertEquals("b", c.file1);
		assertEquals("r", c.outfile);
		assertFalse(c.append);
		// Reuses the same Common, so these asserts show that a second call overwrites the first
		// call's fields; the name is split as "Name", "PEAQ" and -Mux takes Channel=0.
		c.checkParameters(list("-Exec", "-Algorithm", "Name", "PEAQ", "-Input", "Inp=0", "File=x",
				"Inp=1", "File=y", "-Mux", "Channel=0", "-Out", "o", "-Append"));
		assertEquals("x", c.file0);
		assertEquals("o", c.outfile);
		assertTrue(c.append);
	}

	@Test
	public void refusals() {
		assertEquals("parameters do not start with the '-Exec' option",
				refusal("-Algorithm", "Name=PEAQ"));
		// Inp=1 given before Inp=0 is refused.
		assertEquals("parameter '-Input' looks strange",
				refusal("-Exec", "-Input", "Inp=1", "File=a", "Inp=0", "File=b"));
		assertEquals("parameter '-Bogus' is not supported", refusal("-Exec", "-Bogus"));
		// Leaving out -Mux reports missing parameters.
		assertEquals("some important parameters are missing", refusal("-Exec", "-Algorithm", "Name=PEAQ",
				"-Input", "Inp=0", "File=a", "Inp=1", "File=b", "-Out", "r"));
	}

	@Test
	public void replaceRewritesFileArguments() throws Exception {
		String[] args = list("-Exec", "-Algorithm", "Name=PEAQ", "-Input", "Inp=0", "File=a",
				"Inp=1", "File=b", "-Mux", "Inp=0", "-Out", "r");
		// The result is checked on args itself, since the call changes the array in place.
		new Common().replaceParameters(args, "/tmp/0", "/tmp/1", "/tmp/o");
		assertArrayEquals(list("-Exec", "-Algorithm", "Name=PEAQ", "-Input", "Inp=0", "File=/tmp/0",
				"Inp=1", "File=/tmp/1", "-Mux", "Inp=0", "-Out", "/tmp/o"), args);
	}
}
