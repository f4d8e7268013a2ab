// Stands in for the market-data server (port 1984) and the broker order server BIMS (port 4891).
package standin;

import mist.android.tflib1.Encrypt;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * Plays both servers from the plain files in its data folder: logins, tables, subscriptions, news,
 * graphs, chat, and each broker account's orders, holdings and purchase power.
 * Settings (system properties): standin.data, standin.host (told to the client), standin.bind,
 * standin.port, standin.bimsPort, standin.tradeMs, standin.newsMs (held news items released one at a time, from the first headline query), standin.stageMs.
 */
public class StandInServer {
	static final Charset AR = Charset.forName("windows-1256"), L1 = StandardCharsets.ISO_8859_1;
	static final String[] MAIN = {"Market", "SysParams", "All_Symbols", "SymbolMarketStats", "MarketByPrice", "MarketByOrder",
		"TradeByPrice", "MarketStats", "Mist_Index"}, BIMS = {"BKeeper", "PPower", "BimsAccounts", "Stocks", "BimsOrders"};

	final File dir;
	final String host, bind;
	int port, bimsPort;
	long tradeMs = Long.getLong("standin.tradeMs", 4000), newsMs = Long.getLong("standin.newsMs", 10000), stageMs = Long.getLong("standin.stageMs", 1500);
	final Map<String, Tab> tabs = new LinkedHashMap<>();
	final Map<String, String[]> init = new HashMap<>(), users = new HashMap<>(), questions = new LinkedHashMap<>(), set = new HashMap<>();
	final Map<String, Broker> brokers = new HashMap<>();
	final Map<String, List<double[]>> history = new HashMap<>();
	final Map<String, Double> reserved = new HashMap<>();
	final List<String[]> trades, news;
	final List<Conn> conns = new CopyOnWriteArrayList<>();
	final Random rnd = new Random();
	final String runVersion = fmt("yyyyMMddHHmm", System.currentTimeMillis(), "UTC");
	int tradeIx, nextOrder = 5001;
	boolean newsOn;
	public volatile String lastBims; // last command from a broker client, for tests
	ServerSocket mainSock, bimsSock;
	ScheduledExecutorService timer;

	static class Broker {
		String pw, cust, pw2;
		int type;
		List<String> accs;
		Map<String, String> qa = new LinkedHashMap<>();
	}

	public StandInServer() throws IOException {
		this(new File(System.getProperty("standin.data", "stubs/data")), System.getProperty("standin.host", "127.0.0.1"),
			Integer.getInteger("standin.port", 1984), Integer.getInteger("standin.bimsPort", 4891));
	}

	public StandInServer(File dir, String host, int port, int bimsPort) throws IOException {
		this.dir = dir;
		this.host = host;
		this.bind = System.getProperty("standin.bind", "127.0.0.1");
		this.port = port;
		this.bimsPort = bimsPort;
		for (String n : MAIN) load(n);
		for (String n : BIMS) load(n);
		for (Tab t : tabs.values()) for (Map.Entry<String, String[]> e : t.rows.entrySet()) init.put(t.name + e.getKey(), e.getValue().clone());
		for (String[] r : read("settings.txt")) set.put(r[0], r);
		for (String[] r : read("users.txt")) users.put(r[0], r);
		for (String[] r : read("questions.txt")) questions.put(r[0], r);
		for (String[] r : read("brokers.txt")) {
			Broker b = new Broker();
			b.pw = r[1];
			b.cust = r[2];
			b.accs = Arrays.asList(r[3].split(","));
			b.type = Integer.parseInt(r[4]);
			b.pw2 = r[5];
			for (String a : r[6].split(",")) if (a.contains(":")) b.qa.put(a.substring(0, a.indexOf(':')), a.substring(a.indexOf(':') + 1));
			brokers.put(r[0], b);
		}
		for (String[] r : read("history.txt")) hist(r[0], parse("yyyy-MM-dd HH:mm", r[1]), d(r[2]), d(r[3]));
		trades = read("trades.txt");
		news = read("news.txt");
		Tab sp = tab("SysParams");
		for (String k : sp.rows.keySet()) if ("NewsUserPW".equals(sp.get(k, "Name"))) sp.set(k, "val", codeClean(sp.get(k, "val")));
		for (String k : tab("SymbolMarketStats").rows.keySet()) change(k);
		marketStats();
	}

	public static void main(String[] a) throws IOException, InterruptedException {
		if (a.length > 0) System.setProperty("standin.port", a[0]);
		if (a.length > 1) System.setProperty("standin.bimsPort", a[1]);
		if (a.length > 2) System.setProperty("standin.host", a[2]);
		StandInServer s = new StandInServer();
		s.start();
		System.out.println("stand-in servers on " + s.bind + ":" + s.port + " and " + s.bimsPort + ", telling clients " + s.host);
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		InetAddress b = InetAddress.getByName(bind);
		mainSock = new ServerSocket(port, 50, b);
		bimsSock = new ServerSocket(bimsPort, 50, b);
		port = mainSock.getLocalPort();
		bimsPort = bimsSock.getLocalPort();
		timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(new Thread(r)));
		timer.scheduleAtFixedRate(() -> locked(this::keepAlive), 5, 5, TimeUnit.SECONDS);
		if (!trades.isEmpty()) timer.scheduleAtFixedRate(() -> locked(this::playTrade), tradeMs, tradeMs, TimeUnit.MILLISECONDS);
		accept(mainSock, false);
		accept(bimsSock, true);
	}

	public synchronized void stop() {
		timer.shutdownNow();
		for (Closeable c : new Closeable[] {mainSock, bimsSock}) try { c.close(); } catch (IOException e) {}
		for (Conn c : conns) c.close();
	}

	public int getPort() { return port; }

	public int getBimsPort() { return bimsPort; }

	static Thread daemon(Thread t) {
		t.setDaemon(true);
		return t;
	}

	void accept(ServerSocket ss, boolean bims) {
		daemon(new Thread(() -> {
			try {
				for (;;) {
					Conn c = new Conn(ss.accept(), bims);
					conns.add(c);
					c.start();
				}
			} catch (IOException e) {}
		})).start();
	}

	synchronized void locked(Runnable r) {
		try { r.run(); } catch (RuntimeException e) { e.printStackTrace(); }
	}

	// ---------------------------------------------------------------- data files and tables

	List<String[]> read(String f) throws IOException {
		List<String[]> l = new ArrayList<>();
		for (String s : Files.readAllLines(new File(dir, f).toPath(), StandardCharsets.UTF_8))
			if (!s.isEmpty() && !s.startsWith("#")) l.add(s.split("\t", -1));
		return l;
	}

	void load(String name) throws IOException {
		List<String[]> l = read(name + ".txt");
		Tab t = new Tab();
		t.name = name;
		t.num = Integer.parseInt(l.get(0)[0]);
		t.defs = l.get(1)[0];
		String[] ds = t.defs.split(";");
		t.codes = new String[ds.length];
		t.cols = new String[ds.length];
		for (int i = 0; i < ds.length; i++) {
			t.codes[i] = ds[i].substring(0, ds[i].indexOf('='));
			t.cols[i] = ds[i].substring(ds[i].indexOf('=') + 1, ds[i].indexOf('|'));
		}
		String[] ks = l.get(0).length > 1 ? l.get(0)[1].split(",") : new String[] {t.cols[0]};
		t.key = new int[ks.length];
		for (int i = 0; i < ks.length; i++) t.key[i] = t.c(ks[i]);
		for (String[] r : l.subList(2, l.size())) t.add(r);
		tabs.put(name.toLowerCase(), t);
	}

	Tab tab(String n) { return tabs.get(n.toLowerCase()); }

	/** A table as the client gets it: number, name, column definitions, rows by key. */
	static class Tab {
		int num;
		String name, defs;
		String[] codes, cols;
		int[] key;
		final Map<String, String[]> rows = new LinkedHashMap<>();

		int c(String n) {
			for (int i = 0; i < cols.length; i++) if (cols[i].equalsIgnoreCase(n)) return i;
			return -1;
		}

		String key(String[] r) {
			StringBuilder b = new StringBuilder();
			for (int i : key) b.append(b.length() > 0 ? "-" : "").append(r[i]);
			return b.toString();
		}

		String add(String[] r) {
			String[] x = new String[cols.length];
			for (int i = 0; i < x.length; i++) x[i] = i < r.length ? r[i] : "";
			String k = key(x);
			rows.put(k, x);
			return k;
		}

		String get(String k, String n) {
			String[] r = rows.get(k);
			int i = c(n);
			return r == null || i < 0 ? null : r[i];
		}

		double num(String k, String n) { return d(get(k, n)); }

		void set(String k, String n, Object v) {
			int i = c(n);
			if (i >= 0) rows.get(k)[i] = v instanceof Double ? f2((Double) v) : String.valueOf(v);
		}

		String rec(String k) {
			return name.equals("TradeByPrice") ? "101=" + get(k, "SymbolID") + ";409=" + get(k, "Price") + ";" : k;
		}

		String line(String k) {
			StringBuilder b = new StringBuilder("D:").append(num).append(';').append(rec(k)).append('|');
			String[] r = rows.get(k);
			for (int i = 0; i < r.length; i++) if (!r[i].isEmpty()) b.append(codes[i]).append('=').append(r[i].replace(';', '^')).append(';');
			return b.toString();
		}

		/** Adds a row from name/value pairs; other columns stay empty. */
		String make(String... nv) {
			String[] r = new String[cols.length];
			Arrays.fill(r, "");
			for (int i = 0; i < nv.length; i += 2) if (c(nv[i]) >= 0) r[c(nv[i])] = nv[i + 1];
			return add(r);
		}

		List<String> keys(String n, String v) {
			List<String> l = new ArrayList<>();
			for (String k : rows.keySet()) if (v != null && v.equals(get(k, n))) l.add(k);
			return l;
		}
	}

	static double d(String s) {
		try { return s == null || s.isEmpty() ? 0 : Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
	}

	static String f2(double v) { return String.format(Locale.ROOT, "%.2f", v); }

	static String f0(double v) { return String.format(Locale.ROOT, "%.0f", v); }

	static String fmt(String p, long ms, String zone) {
		SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone(zone));
		return f.format(new Date(ms));
	}

	static long parse(String p, String s) {
		SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try { return f.parse(s).getTime(); } catch (java.text.ParseException e) { throw new IllegalArgumentException(s); }
	}

	/** Market time: the client shows trade times as UTC + 2 hours. */
	static String local(String p) { return fmt(p, System.currentTimeMillis(), "GMT+2"); }

	/** Encrypt.CodeStr form of s whose characters all survive a D: value. */
	static String codeClean(String s) {
		Encrypt en = new Encrypt();
		for (int n = 0; n < 256; n++) {
			String c = String.format("%02x", n) + en.CodeStr(s, n);
			if (c.matches("[ -&(-:<>-\\]_-{}~]*")) return c;
		}
		return s;
	}

	void hist(String isin, long t, double p, double v) {
		history.computeIfAbsent(isin, k -> new ArrayList<>()).add(new double[] {t, p, v});
	}

	// ---------------------------------------------------------------- connections

	/** One client socket on either link; frames are a 2-byte little-endian length and the body. */
	class Conn extends Thread {
		final Socket s;
		final boolean bims;
		final Encrypt in = new Encrypt(), out = new Encrypt();
		final Set<String> subs = new HashSet<>();
		final OutputStream os;
		int key;
		String user, acc, qid, newsId;
		Broker b;
		int[] pos;
		boolean ok, stage2, sent, awaitPw, pw2ok, qaok, started, sentQ;

		Conn(Socket s, boolean bims) throws IOException {
			this.s = s;
			this.bims = bims;
			os = s.getOutputStream();
			daemon(this);
		}

		public void run() {
			try {
				DataInputStream is = new DataInputStream(s.getInputStream());
				for (;;) {
					int lo = is.read(), hi = is.read();
					if (hi < 0) break;
					byte[] buf = new byte[lo | hi << 8];
					is.readFully(buf);
					synchronized (StandInServer.this) {
						String x = bims && key != 0 ? in.DecodeStr(in.DecodeStr(new String(buf, L1), key)) : null;
						String t = x != null ? new String(x.getBytes(L1), AR) : bims && key != 0 ? "" : new String(buf, AR);
						locked(() -> handle(this, t));
					}
				}
			} catch (IOException e) {}
			close();
		}

		synchronized void send(String t) {
			try {
				byte[] b = t.getBytes(AR);
				if (bims && key != 0) b = out.CodeBuf(out.CodeStr2Buf(t), key);
				os.write(new byte[] {(byte) b.length, (byte) (b.length >> 8)});
				os.write(b);
				os.flush();
			} catch (IOException | RuntimeException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try { s.close(); } catch (IOException e) {}
		}
	}

	void keepAlive() {
		for (Conn c : conns) c.send(c.bims ? "Nop:alive" : dateTime());
	}

	String dateTime() { return "DateTime:" + local("yyyy-MM-dd HH:mm:ss"); }

	void handle(Conn c, String t) {
		if (t.startsWith("Watch?") || t.startsWith("Graph?")) {
			if (c.ok && t.startsWith("W")) news(c, t.substring(6));
			else if (c.ok) graph(c, t.substring(6));
			return;
		}
		int i = t.indexOf(':');
		if (i < 0) return;
		String p = t.substring(0, i), v = t.substring(i + 1);
		if (p.equals("_Bye")) c.close();
		else if (c.bims) bims(c, p, v);
		else if (p.equals("Log")) login(c, v);
		else if (!c.ok) return;
		else if (p.equals("Update") || p.equals("SendAll") || p.startsWith("Pass")) {
			c.stage2 = true;
			if (p.startsWith("Pass")) subscribe(c, v);
			else if (p.equals("SendAll") || v.startsWith("7SetURef")) sendAll(c);
		} else if (p.equals("Pw")) {
			if (v.length() >= 6) {
				users.get(c.user)[1] = v;
				users.get(c.user)[2] = "0";
				c.send("DispMes:!Password changed|" + c.user);
			}
			if (c.awaitPw && !c.stage2) c.send("UseIP:" + host);
			c.awaitPw = false;
		} else if (p.equals("Ums") || p.equals("Msg")) {
			int j = v.indexOf('|');
			if (j < 1) return;
			String to = v.substring(0, j), m = v.substring(j + 1);
			for (Conn o : conns)
				if (!o.bims && o.ok && to.equalsIgnoreCase(o.user))
					o.send(p.equals("Ums") ? "Ums:" + c.user + "|" + m : "Msg:1=" + c.user + "|2=" + local("yyyy-MM-dd HH:mm") + "|" + m);
		}
	}

	// ---------------------------------------------------------------- market link

	void login(Conn c, String v) {
		int a = v.indexOf('/'), e = v.indexOf('=', a + 1);
		String[] u = a > 1 && e > a ? users.get(v.substring(1, a)) : null;
		if (u == null || !u[1].equals(v.substring(a + 1, e))) {
			c.ok = false;
			c.send("Log:Invalid user ID or password");
			return;
		}
		c.user = u[0];
		c.ok = true;
		c.stage2 = false;
		c.awaitPw = v.endsWith("|") || u[2].equals("1");
		c.send(c.awaitPw ? "Log:OK*" : "Log:OK:" + runVersion);
		timer.schedule(() -> locked(() -> {
			if (conns.contains(c) && !c.stage2 && !c.awaitPw) c.send("UseIP:" + host);
		}), stageMs, TimeUnit.MILLISECONDS);
	}

	static boolean live(Tab t) { return t.num == 13 || t.num == 14 || t.num == 18; }

	void sendAll(Conn c) {
		c.send("RepName:" + set.get("RepName")[1]);
		c.send("Privs:1=" + host + "|5=" + set.get("ValidMarkets")[1] + "|7=" + set.get("Broker")[1]);
		for (String n : MAIN) {
			Tab t = tab(n);
			c.send("E:" + t.num + "=" + t.name);
			c.send("T:" + t.num + ";" + t.defs);
			for (String k : t.rows.keySet()) if (!live(t) || c.subs.contains(t.num + " " + t.get(k, "SymbolID"))) c.send(t.line(k));
		}
		c.sent = true;
		c.send("AllSent:" + runVersion);
		c.send("TablesSent:");
		c.send(dateTime());
	}

	void subscribe(Conn c, String v) {
		for (String it : v.split("\\|")) {
			String[] a = it.trim().split(" ");
			if (a.length < 2 || a[1].length() < 2) continue;
			String n = a[0], x = a[1].substring(1);
			if (a[1].charAt(0) == '-') c.subs.removeIf(s -> s.startsWith(n + " ") && (x.equals("*") || s.equals(n + " " + x)));
			else if (c.subs.add(n + " " + x) && c.sent)
				for (Tab t : tabs.values()) if (String.valueOf(t.num).equals(n) && t.c("SymbolID") >= 0) for (String k : t.keys("SymbolID", x)) c.send(t.line(k));
		}
	}

	void push(Tab t, String k) {
		String line = t.line(k), sym = t.get(k, "SymbolID");
		for (Conn c : conns) if (!c.bims && c.sent && (!live(t) || c.subs.contains(t.num + " " + sym))) c.send(line);
	}

	void news(Conn c, String q) {
		int j = q.indexOf('|');
		String id = q.substring(0, j), s = q.substring(j + 1).toLowerCase();
		Matcher m = Pattern.compile("\\b(id|akhbar_category_id)\\s*([<>=])\\s*(\\d+)").matcher(s.substring(s.indexOf(" where ") + 1));
		List<String[]> cond = new ArrayList<>();
		while (m.find()) cond.add(new String[] {m.group(1), m.group(2), m.group(3)});
		boolean story = s.contains("akhbar_content"), cat = s.substring(0, Math.max(0, s.indexOf(" from "))).contains("category");
		if (!story && !newsOn) {
			newsOn = true;
			timer.scheduleAtFixedRate(() -> locked(this::releaseNews), newsMs, newsMs, TimeUnit.MILLISECONDS);
		}
		if (!story) c.newsId = id;
		for (String[] n : news) {
			if (n[1].isEmpty()) continue;
			boolean hit = true;
			for (String[] w : cond) {
				double x = d(w[0].equals("id") ? n[0] : n[2]), y = d(w[2]);
				hit &= w[1].equals("<") ? x < y : w[1].equals(">") ? x > y : x == y;
			}
			if (hit) c.send("Watch:" + id + "|" + (story ? "3=" + n[4] : "id=" + n[0] + ";1=" + n[1] + ".000;2=" + n[3] + (cat ? ";3=" + n[2] : "") + ";"));
		}
	}

	/** Releases the next held (undated) news item, dated now, to each connection's latest headline query. */
	void releaseNews() {
		for (String[] n : news)
			if (n[1].isEmpty()) {
				n[1] = local("yyyy-MM-dd HH:mm:ss");
				for (Conn c : conns) if (!c.bims && c.newsId != null) c.send("Watch:" + c.newsId + "|id=" + n[0] + ";1=" + n[1] + ".000;2=" + n[3] + ";3=" + n[2] + ";");
				return;
			}
	}

	void graph(Conn c, String q) {
		String[] g = q.split("\\|");
		int type = g[2].charAt(0) - '0', units = Math.max(1, Integer.parseInt(g[2].substring(1)));
		long[] ms = {60000, 60000, 60000, 60000, 3600000, 86400000, 604800000};
		long b = ms[Math.min(type, 6)] * units;
		TreeMap<Long, double[]> bars = new TreeMap<>();
		for (double[] h : history.getOrDefault(g[1].replace("*", ""), Collections.emptyList())) {
			long t = ((long) h[0] + 7200000) / b * b; // market time (UTC + 2 h), as the client's sessions are
			double[] x = bars.get(t);
			if (x == null) bars.put(t, new double[] {h[1], h[1], h[1], h[1], h[2]});
			else {
				x[1] = Math.max(x[1], h[1]);
				x[2] = Math.min(x[2], h[1]);
				x[3] = h[1];
				x[4] += h[2];
			}
		}
		for (Map.Entry<Long, double[]> e : bars.entrySet()) {
			double[] x = e.getValue();
			c.send("Graph:" + g[0] + "|0," + fmt(type >= 5 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", e.getKey(), "UTC") + "," + f2(x[0]) + ","
				+ f2(x[1]) + "," + f2(x[2]) + "," + f2(x[3]) + "," + f0(x[4]));
		}
	}

	// ---------------------------------------------------------------- trades and market rows

	void playTrade() {
		String[] t = trades.get(tradeIx++ % trades.size());
		trade(t[0], d(t[1]), d(t[2]));
	}

	/** Prices from yesterday's close, the way the client reads them. */
	void change(String k) {
		Tab s = tab("SymbolMarketStats");
		double y = s.num(k, "YestClose"), p = s.num(k, "LastTradePrice");
		s.set(k, "PriceChangeFromClose", p - y);
		s.set(k, "PercentChangeFromClose", y > 0 ? (p - y) * 100 / y : 0.0);
	}

	void trade(String isin, double p, double v) {
		Tab s = tab("SymbolMarketStats"), tb = tab("TradeByPrice");
		if (!s.rows.containsKey(isin)) return;
		String now = fmt("HHmmss", System.currentTimeMillis(), "UTC");
		s.set(isin, "LastTradePrice", p);
		s.set(isin, "TodaysVol", f0(s.num(isin, "TodaysVol") + v));
		s.set(isin, "TodaysValue", s.num(isin, "TodaysValue") + p * v);
		s.set(isin, "TodaysTrades", f0(s.num(isin, "TodaysTrades") + 1));
		double hi = s.num(isin, "DailyHighPrice"), lo = s.num(isin, "DailyLowPrice");
		s.set(isin, "DailyHighPrice", hi > 0 ? Math.max(hi, p) : p);
		s.set(isin, "DailyLowPrice", lo > 0 ? Math.min(lo, p) : p);
		s.set(isin, "LastTradeTime", now);
		change(isin);
		push(s, isin);
		String k = isin + "-" + f2(p);
		if (!tb.rows.containsKey(k)) tb.make("SymbolID", isin, "Price", f2(p));
		tb.set(k, "Volume", f0(tb.num(k, "Volume") + v));
		tb.set(k, "Trades", f0(tb.num(k, "Trades") + 1));
		push(tb, k);
		Tab mbp = tab("MarketByPrice"), mbo = tab("MarketByOrder");
		for (String side : new String[] {"Ask", "Bid"}) {
			hit(mbp, isin, side + "PriceDetails0Price", side + "PriceDetails0TotalRegVol", null, p, v, side.equals("Ask"));
			hit(mbo, isin, "RegBook" + side + "Details0Price", "RegBook" + side + "Details0TotalVol", "Total" + side + "Volume", p, v, side.equals("Ask"));
		}
		if (mbp.rows.containsKey(isin)) {
			mbp.set(isin, "TickerTime", now);
			push(mbp, isin);
		}
		if (mbo.rows.containsKey(isin)) push(mbo, isin);
		hist(isin, System.currentTimeMillis(), p, v);
		marketStats();
		fill(isin);
	}

	/** A trade at or through the best level takes its volume; an emptied level is refilled from the data. */
	void hit(Tab t, String isin, String px, String vol, String tot, double p, double v, boolean ask) {
		double lp = t.num(isin, px), q = t.num(isin, vol);
		if (!t.rows.containsKey(isin) || lp <= 0 || (ask ? p < lp : p > lp)) return;
		double n = q > v ? q - v : d(init.get(t.name + isin)[t.c(vol)]);
		t.set(isin, vol, f0(n));
		if (tot != null) t.set(isin, tot, f0(t.num(isin, tot) + n - q));
	}

	/** MarketStats rows and index values, computed from the symbol rows of each market. */
	void marketStats() {
		Tab ms = tab("MarketStats"), as = tab("All_Symbols"), s = tab("SymbolMarketStats"), ix = tab("Mist_Index");
		String[] G = {"Traded", "Advances", "Declines", "Unchanged"}, F = {"NumSyms", "TodaysValue", "TodaysVol", "TodaysTrades"};
		for (String k : ms.rows.keySet()) {
			double[] a = new double[16];
			for (String i : s.rows.keySet()) {
				if (((int) as.num(i, "Market") & (int) ms.num(k, "MarketID")) == 0 || s.num(i, "TodaysVol") <= 0) continue;
				double ch = s.num(i, "PriceChangeFromClose");
				for (int g : new int[] {0, ch > 0 ? 1 : ch < 0 ? 2 : 3}) {
					a[g * 4]++;
					a[g * 4 + 1] += s.num(i, "TodaysValue");
					a[g * 4 + 2] += s.num(i, "TodaysVol");
					a[g * 4 + 3] += s.num(i, "TodaysTrades");
				}
			}
			String old = ms.line(k);
			for (int i = 0; i < 16; i++) ms.set(k, G[i / 4] + F[i % 4], i % 4 == 1 ? f2(a[i]) : f0(a[i]));
			if (!old.equals(ms.line(k))) push(ms, k);
		}
		for (String k : ix.rows.keySet()) {
			double r = 0, n = 0, pc = ix.num(k, "PREVCLOSE");
			for (String i : s.rows.keySet())
				if (((int) as.num(i, "Market") & (int) ix.num(k, "Market")) != 0 && s.num(i, "YestClose") > 0) {
					r += s.num(i, "LastTradePrice") / s.num(i, "YestClose");
					n++;
				}
			String old = ix.get(k, "VALUE");
			ix.set(k, "VALUE", n > 0 ? pc * r / n : pc);
			ix.set(k, "DIFF", ix.num(k, "VALUE") - pc);
			if (!ix.get(k, "VALUE").equals(old)) {
				ix.set(k, "STAMP", local("HH:mm"));
				push(ix, k);
			}
		}
	}

	// ---------------------------------------------------------------- broker link

	void bims(Conn c, String p, String v) {
		lastBims = p + ":" + v;
		if (p.equals("LoG")) {
			bimsLogin(c, v);
			return;
		}
		Broker b = c.b;
		if (b == null) return;
		String[] a = v.split("\\|", -1);
		if (p.equals("PW2") && !c.pw2ok) {
			boolean good = !b.pw2.isEmpty();
			if (good) for (int i = 0; i < 3; i++) good &= a.length > 2 * i + 1 && a[2 * i].equals("" + c.pos[i]) && a[2 * i + 1].equals("" + b.pw2.charAt(c.pos[i] - 1));
			else if (v.length() >= 9 && a.length == 1) {
				b.pw2 = v;
				good = true;
			}
			c.pw2ok = good;
			if (!good) c.send("Err:Second password not accepted");
			bimsNext(c);
		} else if (p.equals("QA") && !c.qaok) {
			c.qaok = a.length > 1 && a[0].equals(c.qid) && a[1].trim().equalsIgnoreCase(b.qa.get(c.qid));
			if (!c.qaok) c.send("Err:Wrong answer");
			bimsNext(c);
		} else if (p.equals("NewQA")) {
			if (a.length > 1 && questions.containsKey(a[0]) && a[1].trim().length() >= 4) b.qa.put(a[0], a[1].trim());
			else c.send("Err:Answer not accepted");
			c.qaok |= b.qa.size() >= 3;
			bimsNext(c);
		} else if (p.equals("Edit3Q")) {
			sendQ(c);
			c.send("Edit3Q:" + String.join("|", new ArrayList<>(b.qa.keySet()).subList(0, Math.min(3, b.qa.size()))));
		} else if (p.equals("ModQA")) {
			boolean good = a.length > 2 && b.qa.containsKey(a[0]) && questions.containsKey(a[1]) && a[2].trim().length() >= 4;
			if (good) {
				b.qa.remove(a[0]);
				b.qa.put(a[1], a[2].trim());
			}
			c.send(good ? "Err:ok" : "Err:Question not changed");
		} else if (p.equals("PW2Mod")) {
			boolean good = a.length > 2 && Encrypt.ShowHidden(a[1]).equals(b.pw2) && a[2].length() >= 9;
			if (good) b.pw2 = a[2];
			c.send(good ? "Err:ok" : "Err:Wrong second password");
		} else if (p.equals("Pw")) {
			boolean good = a.length > 2 && Encrypt.ShowHidden(a[1]).equals(b.pw) && a[2].length() >= 3;
			if (good) b.pw = Encrypt.ShowHidden(a[2]);
			c.send(good ? "Err:ok" : "Err:Wrong password");
		} else if (!c.started) return;
		else if (p.equals("ImpAcc") && b.accs.contains(v)) {
			c.acc = v;
			accRows(c);
			if (b.cust.matches("[-+].*")) {
				c.send("CustomerID:" + b.cust.substring(1));
				c.send(privs(c));
			}
		} else if (p.matches("Or[123]P?")) newOrder(c, p, v);
		else if (p.equals("OrM")) modify(c, v);
		else if (p.equals("OrX") || p.startsWith("OrPr")) {
			Tab o = tab("BimsOrders");
			String id = a[0].split(";")[0];
			boolean mine = o.rows.containsKey(id) && b.accs.contains(o.get(id, "AccountID")), act = mine && o.get(id, "OrderStatus").equals("1");
			if (p.equals("OrX") && act) {
				o.set(id, "OrderStatus", "4");
				release(id);
				c.send("Err:ok:Order " + id + " cancelled");
			} else if (p.startsWith("OrPr") && mine) {
				o.set(id, "Private", p.substring(4));
				c.send("Err:ok:Order " + id + (p.endsWith("1") ? " made private" : " released"));
			} else c.send("Err:Order " + id + " cannot be changed");
			if (mine) orderRows(id);
		}
	}

	void bimsLogin(Conn c, String v) {
		String d = v.length() > 2 ? new Encrypt().DecodeStr(v) : null;
		int a = d == null ? -1 : d.indexOf('/'), e = a < 0 ? -1 : d.indexOf('=', a);
		Broker b = a > 1 && e > a ? brokers.get(d.substring(1, a)) : null;
		if (b == null || !b.pw.equals(Encrypt.ShowHidden(d.substring(a + 1, e)))) {
			c.send("LoG:Invalid broker user or password");
			return;
		}
		c.user = d.substring(1, a);
		c.b = b;
		int k = 1 + rnd.nextInt(30000);
		c.send("LoG:OK" + k);
		c.key = k;
		bimsNext(c);
	}

	/** Second password, then security questions, as the broker user's type asks; then the trading tables. */
	void bimsNext(Conn c) {
		Broker b = c.b;
		if (b.type > 0 && !c.pw2ok) {
			if (b.pw2.isEmpty()) c.send("NewPW2:" + c.key);
			else {
				List<Integer> l = new ArrayList<>();
				for (int i = 1; i <= b.pw2.length(); i++) l.add(i);
				Collections.shuffle(l, rnd);
				l = new ArrayList<>(l.subList(0, 3));
				Collections.sort(l);
				c.pos = new int[] {l.get(0), l.get(1), l.get(2)};
				c.send("GetPW2:" + l.get(0) + "|" + l.get(1) + "|" + l.get(2));
			}
			return;
		}
		if ((b.type == 2 || b.type == 4) && !c.qaok) {
			sendQ(c);
			if (b.qa.size() < 3) c.send("New3Q:" + String.join("|", b.qa.keySet()));
			else {
				List<String> l = new ArrayList<>(b.qa.keySet());
				String[] q = questions.get(c.qid = l.get(rnd.nextInt(l.size())));
				c.send("GetQA:" + q[0] + "|" + q[1] + "|" + q[2]);
			}
			return;
		}
		if (c.started) return;
		c.started = true;
		for (String n : BIMS) {
			Tab t = tab(n);
			c.send("E:" + t.num + "=" + t.name);
			c.send("T:" + t.num + ";" + t.defs);
		}
		for (String k : tab("BKeeper").rows.keySet()) c.send(tab("BKeeper").line(k));
		for (String n : new String[] {"PPower", "BimsAccounts"}) for (String acc : b.accs) for (String k : tab(n).keys("AccountID", acc)) c.send(tab(n).line(k));
		if (!b.cust.matches("[-+].*")) c.acc = b.accs.get(0);
		c.send("CustomerID:" + b.cust);
		c.send(privs(c));
		if (c.acc != null) accRows(c);
	}

	void sendQ(Conn c) {
		if (!c.sentQ) for (String[] q : questions.values()) c.send("Data3Q:" + q[0] + "|" + q[1] + "|" + q[2]);
		c.sentQ = true;
	}

	String privs(Conn c) {
		return "BimsPrivs:" + tab("BKeeper").rows.keySet().iterator().next() + "|1|1|ChPW=Y|Ver=2.40|Pw2=" + c.b.type;
	}

	void accRows(Conn c) {
		for (String n : new String[] {"PPower", "Stocks", "BimsOrders"}) for (String k : tab(n).keys("AccountID", c.acc)) c.send(tab(n).line(k));
	}

	/** Sends a changed row of an account's table to the broker sessions that show that account. */
	void pushAcc(Tab t, String k) {
		String acc = t.get(k, "AccountID"), line = t.line(k);
		for (Conn c : conns) if (c.bims && c.started && (t.name.equals("PPower") ? c.b.accs.contains(acc) : acc.equals(c.acc))) c.send(line);
	}

	void orderRows(String id) {
		Tab o = tab("BimsOrders"), s = tab("Stocks"), pp = tab("PPower");
		String acc = o.get(id, "AccountID"), sk = acc + "-" + o.get(id, "SymbolID") + "-" + o.get(id, "CustodianID");
		pushAcc(o, id);
		if (s.rows.containsKey(sk)) pushAcc(s, sk);
		if (pp.rows.containsKey(acc)) pushAcc(pp, acc);
	}

	/** Or<k>[P]:<seq>acc;side;isin;qty;lang;price|Null;custodian|Null;dd-MM-yyyy|Null;[Null;Null;stop;] */
	void newOrder(Conn c, String p, String v) {
		String seq = v.substring(1, v.indexOf('>')), e = "Err:<" + seq + ">";
		String[] f = (v.substring(v.indexOf('>') + 1) + ";;;;;;;;;;;").split(";", -1);
		String acc = f[0].equals("null") ? c.acc : f[0], isin = f[2], cust = f[6].equals("Null") || f[6].isEmpty() ? tab("BKeeper").rows.keySet().iterator().next() : f[6];
		Tab s = tab("SymbolMarketStats"), o = tab("BimsOrders");
		double q = d(f[3]), px = f[5].equals("Null") ? 0 : d(f[5]);
		String err = acc == null || !c.b.accs.contains(acc) ? "Choose an account first" : !s.rows.containsKey(isin) ? "Unknown symbol"
			: q < 1 || q != Math.floor(q) ? "Wrong quantity" : !f[5].equals("Null") && px <= 0 ? "Wrong price"
			: !f[1].equals("1") && !f[1].equals("2") ? "Wrong order side" : px > 0 && (px > s.num(isin, "MaxPrice") || px < s.num(isin, "MinPrice")) ? "Price outside today's limits" : null;
		if (err == null) err = check(acc, isin, cust, f[1], q, px, 0, 0);
		if (err != null) {
			c.send(e + err);
			return;
		}
		String id = o.make("OrderID", "" + nextOrder++, "AccountID", acc, "Orderdate", local("yyyy-MM-dd HH:mm:ss"), "SymbolID", isin, "Isin", isin,
			"OrderType", f[1], "OrderStatus", "1", "Quantity", f0(q), "ExecutionQty", "0", "PriceLimit", f2(px),
			"StopLossLimit", d(f[10]) > 0 ? f2(d(f[10])) : "", "DateLimit", date(f[7]), "SameDay", p.charAt(2) == '2' ? "1" : "0",
			"T1Flag", p.charAt(2) == '3' ? "1" : "0", "Private", p.endsWith("P") ? "1" : "0", "Completed", "0", "CustodianID", cust, "MarketFlag", "0");
		reserve(id);
		c.send(e + "ok:Order " + id + " accepted");
		orderRows(id);
		fill(isin);
	}

	/** OrM:<seq>orderId;qty;price|Null;dd-MM-yyyy|Null;lang;[Null;Null;stop;] */
	void modify(Conn c, String v) {
		String seq = v.substring(1, v.indexOf('>')), e = "Err:<" + seq + ">";
		String[] f = (v.substring(v.indexOf('>') + 1) + ";;;;;;;;").split(";", -1);
		Tab o = tab("BimsOrders");
		String id = f[0];
		double q = d(f[1]), px = f[2].equals("Null") ? 0 : d(f[2]);
		if (!o.rows.containsKey(id) || !c.b.accs.contains(o.get(id, "AccountID")) || !o.get(id, "OrderStatus").equals("1")) {
			c.send(e + "Order " + id + " cannot be modified");
			return;
		}
		String err = q < 1 || q != Math.floor(q) ? "Wrong quantity"
			: check(o.get(id, "AccountID"), o.get(id, "SymbolID"), o.get(id, "CustodianID"), o.get(id, "OrderType"), q, px, reserved.getOrDefault(id, 0.0),
				o.get(id, "OrderType").equals("2") ? o.num(id, "Quantity") : 0);
		if (err != null) {
			c.send(e + err);
			return;
		}
		release(id);
		o.set(id, "Quantity", f0(q));
		o.set(id, "PriceLimit", px);
		o.set(id, "DateLimit", date(f[3]));
		o.set(id, "StopLossLimit", d(f[7]) > 0 ? f2(d(f[7])) : "");
		reserve(id);
		c.send(e + "ok:Order " + id + " modified");
		orderRows(id);
		fill(o.get(id, "SymbolID"));
	}

	static String date(String s) { return s.matches("\\d\\d-\\d\\d-\\d{4}") ? s.substring(6) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2) : ""; }

	/** Purchase power for a buy, free shares for a sell; free = what this order already holds back. */
	String check(String acc, String isin, String cust, String side, double q, double px, double freeCash, double freeQty) {
		double cost = q * (px > 0 ? px : tab("SymbolMarketStats").num(isin, "LastTradePrice"));
		if (side.equals("1")) return cost > tab("PPower").num(acc, "Value") + freeCash ? "Not enough purchase power" : null;
		String k = acc + "-" + isin + "-" + cust;
		Tab s = tab("Stocks");
		return q > s.num(k, "Quantity") - s.num(k, "Waitqty") + freeQty ? "Not enough shares" : null;
	}

	void reserve(String id) {
		Tab o = tab("BimsOrders"), s = tab("Stocks"), pp = tab("PPower");
		String acc = o.get(id, "AccountID"), isin = o.get(id, "SymbolID"), k = acc + "-" + isin + "-" + o.get(id, "CustodianID");
		double q = o.num(id, "Quantity"), px = o.num(id, "PriceLimit");
		if (o.get(id, "OrderType").equals("1")) {
			double r = q * (px > 0 ? px : tab("SymbolMarketStats").num(isin, "LastTradePrice"));
			reserved.put(id, r);
			pp.set(acc, "Value", pp.num(acc, "Value") - r);
		} else s.set(k, "Waitqty", f0(s.num(k, "Waitqty") + q));
	}

	void release(String id) {
		Tab o = tab("BimsOrders"), s = tab("Stocks"), pp = tab("PPower");
		String acc = o.get(id, "AccountID"), k = acc + "-" + o.get(id, "SymbolID") + "-" + o.get(id, "CustodianID");
		if (o.get(id, "OrderType").equals("1")) pp.set(acc, "Value", pp.num(acc, "Value") + reserved.getOrDefault(id, 0.0));
		else if (s.rows.containsKey(k)) s.set(k, "Waitqty", f0(s.num(k, "Waitqty") - o.num(id, "Quantity")));
		reserved.remove(id);
	}

	/** Fills each active order of the symbol whose limit and stop the market price meets, at that price. */
	void fill(String isin) {
		Tab o = tab("BimsOrders"), s = tab("Stocks"), pp = tab("PPower");
		double last = tab("SymbolMarketStats").num(isin, "LastTradePrice");
		for (String id : new ArrayList<>(o.keys("SymbolID", isin))) {
			boolean buy = o.get(id, "OrderType").equals("1");
			double lim = o.num(id, "PriceLimit"), stop = o.num(id, "StopLossLimit"), q = o.num(id, "Quantity");
			if (!o.get(id, "OrderStatus").equals("1") || last <= 0 || lim > 0 && (buy ? lim < last : lim > last) || stop > 0 && (buy ? last < stop : last > stop)) continue;
			release(id);
			String acc = o.get(id, "AccountID"), k = acc + "-" + isin + "-" + o.get(id, "CustodianID");
			if (!s.rows.containsKey(k))
				s.make("AccountID", acc, "SymbolID", isin, "CustodianID", o.get(id, "CustodianID"), "Isin", isin, "Quantity", "0", "SdQty", "0", "T1Qty", "0",
					"AvgCost", "0", "Waitqty", "0", "Nrqty", "0", "Totalqty", "0", "Shortqty", "0", "Pledgqty", "0");
			double h = s.num(k, "Quantity"), n = h + (buy ? q : -q);
			if (buy) s.set(k, "AvgCost", (h * s.num(k, "AvgCost") + q * last) / n);
			s.set(k, "Quantity", f0(n));
			s.set(k, "Totalqty", f0(n));
			if (buy) s.set(k, "SdQty", f0(s.num(k, "SdQty") + q));
			pp.set(acc, "Value", pp.num(acc, "Value") + (buy ? -q : q) * last);
			o.set(id, "OrderStatus", "5");
			o.set(id, "ExecutionQty", f0(q));
			o.set(id, "Completed", "1");
			orderRows(id);
			trade(isin, last, q);
		}
	}
}
