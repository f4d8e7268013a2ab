package mist.android.amisti;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

// A second market user on a plain socket: 2-byte little-endian length frames, Cp1256 text
class SocketUser {
	static final Charset CS = Charset.forName("windows-1256");
	final Socket s;
	final DataInputStream in;

	SocketUser(String user, String pw) throws IOException {
		s = new Socket("127.0.0.1", 1984);
		s.setSoTimeout(20000);
		in = new DataInputStream(s.getInputStream());
		send("Log:_" + user + "/" + pw + "=test");
		read("Log:OK");
	}

	void send(String t) throws IOException {
		byte[] b = t.getBytes(CS);
		OutputStream o = s.getOutputStream();
		o.write(new byte[] {(byte) b.length, (byte) (b.length >> 8)});
		o.write(b);
	}

	// Reads frames until one starts with the prefix
	String read(String prefix) throws IOException {
		for (;;) {
			int lo = in.read(), hi = in.read();
			byte[] b = new byte[lo | hi << 8];
			in.readFully(b);
			String t = new String(b, CS);
			if (t.startsWith(prefix))
				return t;
		}
	}
}
