/**
 * Parses a command line that must start with -Exec, records which options were seen, and takes the
 * two input file names and the output file from it. When replaceParameters gets non-null names, it
 * writes them into the matching arguments instead, changing the caller's array. Parsing fails
 * unless -Input, -Out, -Mux followed by an Inp or Channel token, and -Algorithm naming PEAQ all
 * appear. -Input, -Out and -Append are accepted once; a second occurrence is rejected as
 * unsupported.
 */
public class Common {

	static final int magicValue = 4999;
	
	boolean algorithm, input, mux, append, signal, delay, trigger, passthru, out;
	String file0, file1, outfile;
	
	void checkParameters(String[] args) throws Exception {
		replaceParameters(args, null, null, null);
	}
	
	void replaceParameters(String[] args, String f0, String f1, String of) throws Exception {
		algorithm=false; input=false; mux=false; append=false;
		signal=false; delay=false; trigger=false; passthru=false; out=false;
		file0=f0;
		file1=f1;
		outfile=of;
		
		if (args.length==0 || !args[0].equals("-Exec"))
			throw new Exception("parameters do not start with the '-Exec' option");
		for(int i=1; i<args.length; i++) {
			if (args[i].equals("-Algorithm") && !algorithm) {
				// Each option's loop consumes its own tokens; at the first token it does not know,
				// i-- steps back so the outer i++ lands on it. For example, with -Algorithm Name
				// PEAQ -Input, Name takes PEAQ and then -Input breaks back out.
				for(++i; i<args.length; i++) {
					if (args[i].equals("Name=PEAQ"))
						algorithm = true;
					else if (args[i].equals("Name")) {
						if (++i < args.length && args[i].equals("PEAQ")) algorithm = true;
					} else if (args[i].equals("Settings")) {
						i++;
					} else if (args[i].startsWith("Settings=")) {
					} else {
						i--;
						break;
					}
				}
			} else if (args[i].equals("-Input") && !input) {
				// Exactly the pattern Inp=0 File=a Inp=1 File=b must follow, so four more tokens
				// are required.
				if (i+4 >= args.length)
					throw new Exception("parameter '-Input' looks strange");
				if (!args[++i].equals("Inp=0"))
					throw new Exception("parameter '-Input' looks strange");
				if (!args[++i].startsWith("File="))
					throw new Exception("parameter '-Input' looks strange");
				else {
					// substring(5) drops the File= prefix.
					if (file0 == null)
						file0 = args[i].substring(5);
					else
						args[i] = args[i].substring(0, 5) + file0;
				}
				if (!args[++i].equals("Inp=1"))
					throw new Exception("parameter '-Input' looks strange");
				if (!args[++i].startsWith("File="))
					throw new Exception("parameter '-Input' looks strange");
				else {
					if (file1 == null)
						file1 = args[i].substring(5);
					else
						args[i] = args[i].substring(0, 5) + file1;
				}
				input=true;
			} else if (args[i].equals("-Mux") && !mux) {
				for(++i; i<args.length; i++) {
					// mux becomes true only when at least one Inp or Channel token follows.
					if (args[i].startsWith("Inp") || args[i].startsWith("Channel")) {
						mux=true;
						continue;
					}
					i--;
					break;
				}
			} else if (args[i].equals("-Delay") && !delay) {
				for(++i; i<args.length; i++) {
					if (args[i].equals("FixedDelay") || args[i].equals("TrackingOn") ||
							args[i].startsWith("Delay=") || args[i].startsWith("Channel=") ||
							args[i].startsWith("StaticDelay="))
						continue;
					if (args[i].equals("Delay") || args[i].equals("Channel") ||
							args[i].equals("StaticDelay")) {
						// A bare Delay, Channel or StaticDelay takes the next token as its value.
						i++;
						continue;
					}
					i--;
					break;
				}
			} else if (args[i].equals("-Signal") && !signal) {
				for(++i; i<args.length; i++) {
					if (args[i].equals("StaticGainOn") ||args[i].equals("InvertTestSignal")||
							args[i].equals("DCFilterOn") || args[i].equals("AutoInvertTestSig"))
						continue;
					i--;
					break;
				}
			} else if (args[i].equals("-Trigger") && !trigger) {
				for(++i; i<args.length; i++) {
					if (args[i].equals("StartTime") || args[i].equals("EndTime") ||
							args[i].equals("Channel")) {
						i++;
						continue;
					}
					i--;
					break;
				}
			} else if (args[i].equals("-Out") && !out) {
				// A trailing -Out leaves out false, so the final check throws.
				if (i+1 == args.length) break; // no file name follows
				out=true;
				if (outfile == null)
					outfile = args[++i];
				else
					args[++i] = outfile;
			} else if (args[i].equals("-Append") && !append) {
				append=true;
			} else if (args[i].equals("-PassThrough") && !passthru) {
				// The token after -PassThrough is skipped without being checked.
				i++;
			} else
				throw new Exception("parameter '" + args[i] + "' is not supported");
		}
		if (!input || !out || !algorithm || !mux)
			throw new Exception("some important parameters are missing");
	}
	
}
