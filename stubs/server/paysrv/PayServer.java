package paysrv;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.crypt.Base64;
import khk.tools.crypt.DES3;

/**
 * Replacement for the payment server, which can't be had: a plain Java program that speaks the
 * app's socket protocol on 127.0.0.1 (frame: charset digit, format digit, 7-digit length, body;
 * body = Base64(DES(Base64(JSON)))), keeps its state in memory, loaded from stubs/server/data.json,
 * and serves the HTTP files of stubs/server/http. Ports come from the app's own
 * src/main/res/raw/config (socket_port, and the port of server_ip). Run from the project's root:
 * java -cp target/test-classes:target/classes:target/server-lib/json-20260814.jar paysrv.PayServer
 */
public class PayServer {

	/** One function of the server: fills the response for a request. */
	public interface Call {
		void run(Req req, TResponse resp) throws Exception;
	}

	static final String DES_KEY = "CHANGEME";
	static final Map<String, Call> OPEN = new HashMap<String, Call>();
	static final Map<String, Call> SESSION = new HashMap<String, Call>();

	/** A call that works logged out. */
	static void open(String name, Call call) {
		OPEN.put(name, call);
	}

	/** A call that needs the header's passport: it runs only for a logged-in customer. */
	static void session(String name, Call call) {
		SESSION.put(name, call);
	}

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream("src/main/res/raw/config")) {
			config.load(in);
		}
		Store.load(Paths.get("stubs/server/data.json"));
		Common.register();
		Core.register();
		Bills.register();
		Account.register();
		InetAddress local = InetAddress.getByName(config.getProperty("socket_ip"));
		serveHttp(local, URI.create(config.getProperty("server_ip")).getPort(), Paths.get("stubs/server/http"));
		ServerSocket server = new ServerSocket(Integer.parseInt(config.getProperty("socket_port")), 50, local);
		log("listening on " + server.getLocalSocketAddress());
		while (true) {
			final Socket socket = server.accept();
			new Thread() {
				@Override
				public void run() {
					serve(socket);
				}
			}.start();
		}
	}

	static synchronized void log(String msg) {
		System.out.println("[paysrv] " + msg);
		System.out.flush();
	}

	static void serveHttp(InetAddress local, int port, final Path root) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(local, port), 0);
		http.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			log("GET " + exchange.getRequestURI() + (body == null ? " 404" : ""));
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
	}

	/** One request a connection: read the frame, answer it, close. */
	static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			byte[] head = in.readNBytes(9);
			if (head.length < 9) return; // a probe that only connects
			String charset = head[0] == '2' ? "GBK" : "UTF-8";
			int length = Integer.parseInt(new String(head, 2, 7, "US-ASCII"));
			String body = new String(in.readNBytes(length), "US-ASCII");
			String json = new String(Base64.decode(new String(DES3.decodeDES(Base64.decode(body), DES_KEY), "UTF-8")), charset);
			String reply = answer(new TRequest().copyFrom(json)).toJSONString();
			String out = Base64.encode(DES3.encodeDES(Base64.encode(reply.getBytes("UTF-8")), DES_KEY));
			OutputStream os = s.getOutputStream();
			os.write(String.format("11%07d%s", out.length(), out).getBytes("US-ASCII"));
			os.flush();
		} catch (Exception e) {
			log("bad request: " + e);
		}
	}

	static TResponse answer(TRequest treq) {
		String name = treq.getCateg() + "/" + treq.getFunc();
		Req req = new Req(treq);
		TResponse resp = new TResponse();
		log(name + " " + treq.getParams().toJSONStringNameValuePair());
		try {
			synchronized (Store.class) {
				if (OPEN.containsKey(name)) {
					OPEN.get(name).run(req, resp);
				} else if (!SESSION.containsKey(name)) {
					resp.setCode("404");
					resp.setMsg("未知的功能：" + name);
				} else if (req.customer == null) {
					resp.setCode("401");
					resp.setMsg("请先登录！");
				} else {
					SESSION.get(name).run(req, resp);
				}
			}
		} catch (Exception e) {
			resp = new TResponse();
			resp.setCode("500");
			resp.setMsg("服务器错误：" + e);
			log(name + " failed: " + e);
		}
		return resp;
	}

	/** A request with its params and the customer whose passport its header carries (or null). */
	public static class Req {
		public final TRequest treq;
		public final Map<String, String> customer;

		Req(TRequest treq) {
			this.treq = treq;
			this.customer = Store.session(treq.getHeader().getPassportId(), treq.getHeader().getPassportRandCode());
		}

		/** The param's value, or "" when it was not sent. */
		public String param(String name) {
			String value = treq.getParams().getValueByName(name);
			return value == null ? "" : value;
		}
	}

	/** Sets a refusal: a non-"0" code and the message the app shows. */
	static void fail(TResponse resp, String msg) {
		resp.setCode("1");
		resp.setMsg(msg);
	}
}
