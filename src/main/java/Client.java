/*
 * Sends a command line and two files to a remote server, then stores the result it sends back.
 * main connects to the host named by a system property, using the shared magic value both as the
 * port and as a handshake integer that each side must echo. It checks the arguments through
 * Common, then sends the arguments and both input files, each prefixed with a 4-byte length. It
 * then reads a return code, two messages and a result file, and exits with that code; any
 * exception prints a trace and exits with -1.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;

public class Client extends Thread {
	
    static final String remotepeaq = System.getProperty("remotepeaq", "203.0.113.10");
	
	private static void transferFile(DataOutputStream out, String filename) throws Exception {
		File file = new File(filename);
		// Only files of 1 to 10,000,000 bytes are sent; an empty or absent file reports length 0
		// and throws.
		if (file.length() > 0 && file.length() <= 10000000L) {
			int fsize=(int)file.length(); //max 10MB
			FileInputStream fis = new FileInputStream (file);
			out.writeInt(fsize);
			byte[] buffer = new byte[fsize];

			// A single read may return fewer bytes than requested, so reading repeats until the
			// whole file is in the buffer.
			for(int read=0, totalRead=0; totalRead < file.length(); ) {
				read = fis.read(buffer, totalRead, fsize - totalRead);
				totalRead += read;
			}
			out.write(buffer);
			fis.close();
			return;
		}
		throw new Exception("File size invalid: " + filename);
	}
    
	// arguments are sent as zero-separated strings, without the final terminator
	private static void transferParameters(DataOutputStream out, String[] args) throws Exception {
		// The buffer is the joined text plus one byte: for "-Exec","x" the join is 7 bytes and the
		// loop writes 8 with both terminators, so the decrement below leaves 7.
		byte[] buffer = new byte[String.join("\0", args).getBytes().length + 1];
		int size=0;
		for(int i=0; i<args.length; i++) {
			byte[] temp = args[i].getBytes();
			for(int j=0; j<temp.length; j++) {
				buffer[size++] = temp[j];
			}
			buffer[size++] = 0;
		}
		size--;
		// The total may not exceed 512 bytes.
		if (size <= 0 || size > 512) throw new Exception("command line size invalid");
		out.writeInt(size);
		out.write(buffer, 0, size);
	}

	private static void receiveFile(DataInputStream in, String file, boolean append) throws Exception {
		int l = in.readInt();
		if (l <= 0 || l > 10000000) throw new Exception("Result file size invalid: " + l);
		byte[] data = new byte[l];
		in.readFully(data);
		FileOutputStream out = new FileOutputStream(file, append);
		out.write(data);
		out.close();
	}
	
	private static int receiveResult(DataInputStream in) throws Exception {
		int retVal = in.readInt();
		int l = in.readInt();
		if (l < 0 || l > 10000000) throw new Exception("Result message size invalid: " + l);
		byte[] data = new byte[l];
		in.readFully(data);
		// Blanks out the progress text that the carriage-return prints left on the line.
		System.out.print("        \r");
		System.err.println(new String(data));

		l = in.readInt();
		if (l < 0 || l > 10000000) throw new Exception("Result message size invalid: " + l);
		data = new byte[l];
		in.readFully(data);
		System.out.println(new String(data));

		return retVal;
	}
	
	public static void main(String[] args) {
		try {
			long time = System.currentTimeMillis();

			Socket s = new Socket(remotepeaq, Common.magicValue);
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(Common.magicValue);
			if (in.readInt() != Common.magicValue) throw new Exception("server does not answer correctly");
			Common c = new Common();
			// Fills in c's file names and append flag, and throws before the arguments are sent if
			// the command line is invalid.
			c.checkParameters(args);
			System.out.print("transfering\r");
			transferParameters(out, args);
			transferFile(out, c.file0);
			transferFile(out, c.file1);
			System.out.print("starting   \r");
			int retVal = receiveResult(in);
			System.out.print("receiving  \r");
			receiveFile(in, c.outfile, c.append);
			s.close();

			time = System.currentTimeMillis() - time;
			System.out.println("runtime " + time/1000.0 + "s");
			System.exit(retVal);
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

} //Client class
