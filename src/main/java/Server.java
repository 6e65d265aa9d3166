import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Server side of Client: takes the arguments and two input files, runs the PEAQ program named by
 * the system property peaq on local copies and sends back its return code, stderr and stdout
 * messages and result file.
 */
public class Server extends Thread {

	static final int timeout = 60; // seconds each step may take before the watchdog fires

	Socket s;

	Server(Socket s) {
		this.s = s;
		// Each accepted connection starts its own thread here, so the accept loop in main never
		// waits for a session to finish.
		start();
	}

	// an int length of min..max, then the bytes
	private static byte[] receive(DataInputStream in, int min, int max, String what) throws Exception {
		int l = in.readInt();
		if (l < min || l > max) throw new Exception(what + " size invalid: " + l);
		byte[] data = new byte[l];
		in.readFully(data);
		return data;
	}

	private static void send(DataOutputStream out, byte[] data) throws Exception {
		out.writeInt(data.length);
		out.write(data);
	}

	@Override
	public void run() {
		WatchDog dog = new WatchDog(this, timeout);
		File[] tmp = new File[5]; // input 0, input 1, result, stderr, stdout
		Process p = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			// Both sides exchange the magic value first, so a peer that is not a Client is dropped
			// before any temporary file exists.
			if (in.readInt() != Common.magicValue) throw new Exception("client does not answer correctly");
			out.writeInt(Common.magicValue);
			// Each hello after a completed step gives the next step its own timeout window.
			dog.hello();
			// The limit -1 keeps trailing empty arguments, so "a\0\0" yields three entries.
			String[] args = new String(receive(in, 1, 512, "command line")).split("\0", -1);
			dog.hello();
			for (int i=0; i<tmp.length; i++) tmp[i] = File.createTempFile("peaq", null);
			Files.write(tmp[0].toPath(), receive(in, 1, 10000000, "File"));
			dog.hello();
			Files.write(tmp[1].toPath(), receive(in, 1, 10000000, "File"));
			dog.hello();
			// The client's file names are rewritten in place to the local copies, e.g. File=a
			// becomes File= plus the first temp path, and the -Out value becomes tmp[2].
			new Common().replaceParameters(args, tmp[0].getPath(), tmp[1].getPath(), tmp[2].getPath());
			String[] cmd = new String[args.length + 1];
			cmd[0] = System.getProperty("peaq");
			System.arraycopy(args, 0, cmd, 1, args.length);
			p = new ProcessBuilder(cmd).redirectError(tmp[3]).redirectOutput(tmp[4]).start();
			// interrupted by the watchdog when the program stalls
			int retVal = p.waitFor();
			dog.hello();
			out.writeInt(retVal);
			// The reply order is return code, stderr, stdout, result file, and the client must
			// read it in that order.
			send(out, Files.readAllBytes(tmp[3].toPath()));
			send(out, Files.readAllBytes(tmp[4].toPath()));
			send(out, Files.readAllBytes(tmp[2].toPath()));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dog.stop = true;
			dog.hello();
			// This also ends the program when waitFor was interrupted or sending failed.
			if (p != null) p.destroy();
			try { s.close(); } catch (Exception e) {/* ignore */}
			for (File f : tmp) if (f != null) f.delete();
		}
	}

	public static void main(String[] args) throws Exception {
		// The port is the same number as the handshake value.
		ServerSocket ss = new ServerSocket(Common.magicValue);
		System.out.println("listening on port " + Common.magicValue);
		while (true) new Server(ss.accept());
	}

} //Server class
