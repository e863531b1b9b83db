// 替身：代替代码里的三台服务器（发行商商店 www.pubstore.example 的 SOAP 接口、推广服务器
// api.sdk-service.example:8688 / files.sdk-service.example:9000、升级服务器 api.softsdk.example:8688）。
// 商店的安装包和升级检测走 https：本机生成的自签证书，只让这个 JVM 信任。
package com.fenreren.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * 本机 127.0.0.1 上的替身服务器。start 时把 JVM 的 http.proxyHost/http.proxyPort 指向自己，
 * 于是应用的每个 HttpURLConnection 不论写的是哪台主机都到这里来；https 的请求经
 * https.proxyHost/https.proxyPort 上的 CONNECT 隧道进来，隧道用 TLS_HOSTS 的自签证书解开 TLS，
 * 把请求行改成完整的 https 地址后交给同一个服务。
 * 商店的 SOAP 调用（方法 atwapi）按 PubInterface 的协议应答：Base64、zip、Translater 双向；
 * 其余请求回 dataDir/http/&lt;主机&gt;/&lt;路径&gt; 文件，没有就 404。
 */
public class StubServer {

	static final String STORE_HOST = "www.pubstore.example";
	static final String STORE_PATH = "/pubcom/services/JSONService.jws";
	/** PubInterface.Translater 的 80 个字符 */
	static final String KEY_CHARS = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ[]{}:()!@#$%&<>?/\"";
	static final Pattern ENTITY = Pattern.compile("<(?:[\\w.-]+:)?entity\\b[^>]*>([^<]*)</", Pattern.DOTALL);
	/** 用 https 访问的主机 */
	static final String[] TLS_HOSTS = { STORE_HOST, "api.softsdk.example" };
	private static SSLContext tlsContext;

	private final File dataDir;
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;
	private ServerSocket tunnel;
	private ExecutorService executor;

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** 在空闲端口上启动，并设置 http.proxyHost/http.proxyPort */
	public static StubServer start(File dataDir) {
		StubServer stub = new StubServer(dataDir);
		try {
			stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		stub.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StubServer");
			t.setDaemon(true);
			return t;
		});
		stub.server.setExecutor(stub.executor);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
		try {
			tlsContext();
			stub.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		stub.executor.execute(stub::acceptTunnels);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(stub.tunnel.getLocalPort()));
		return stub;
	}

	/** 自签证书（keytool 生成一次），隧道用它，HttpsURLConnection 只信任它 */
	private static synchronized SSLContext tlsContext() throws Exception {
		if (tlsContext == null) {
			File store = File.createTempFile("stub", ".p12");
			store.delete();
			store.deleteOnExit();
			char[] pass = "stubserver".toCharArray();
			int code = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
					"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=StubServer",
					"-ext", "SAN=dns:" + String.join(",dns:", TLS_HOSTS)).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			if (code != 0)
				throw new IllegalStateException("keytool 退出码 " + code);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			tlsContext = SSLContext.getInstance("TLS");
			tlsContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext.getSocketFactory());
		return tlsContext;
	}

	/**
	 * CONNECT 主机:端口 → 回 200，解开 TLS，请求行改成 https://主机:端口/路径 并加 Connection: close，
	 * 交给本服务；应答头也加 Connection: close，一条隧道只走一个请求。
	 */
	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			Socket client;
			try {
				client = tunnel.accept();
			} catch (IOException e) {
				return;
			}
			executor.execute(() -> {
				try (Socket c = client) {
					String target = head(c.getInputStream()).split(" ")[1].replaceFirst(":443$", "");
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					try (SSLSocket tls = (SSLSocket) tlsContext.getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), true);
							Socket s = new Socket(InetAddress.getLoopbackAddress(), port())) {
						tls.setUseClientMode(false);
						InputStream in = tls.getInputStream();
						String[] request = line(in).split(" ");
						s.getOutputStream().write((request[0] + " https://" + target + request[1] + " " + request[2]
								+ "\r\nConnection: close\r\n").getBytes(StandardCharsets.US_ASCII));
						executor.execute(() -> {
							try {
								in.transferTo(s.getOutputStream());
							} catch (IOException e) {
								// 一头关了
							}
						});
						InputStream back = s.getInputStream();
						tls.getOutputStream().write((line(back) + "\r\nConnection: close\r\n").getBytes(StandardCharsets.US_ASCII));
						back.transferTo(tls.getOutputStream());
					}
				} catch (IOException | RuntimeException e) {
					// 一头关了或不是 CONNECT
				}
			});
		}
	}

	/** 读到空行为止的请求头，返回第一行 */
	private static String head(InputStream in) throws IOException {
		String first = line(in);
		while (!line(in).isEmpty())
			;
		return first;
	}

	/** 一行，不含行尾的 \r\n */
	private static String line(InputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0)
				throw new IOException("连接已关");
			text.append((char) b);
		}
		return text.toString().replaceFirst("\r$", "");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** 收到的请求，一行一个 "METHOD url"；商店调用另加一行解出的 entity */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// 已关
		}
		executor.shutdownNow();
	}

	private void log(String line) {
		synchronized (requests) {
			requests.add(line);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			String url = uri.toString();
			if (host == null) {
				// 直接访问（不经代理）时主机在 Host 头里
				String h = ex.getRequestHeaders().getFirst("Host");
				host = h == null ? "127.0.0.1" : h.replaceFirst(":\\d+$", "");
				url = "http://" + (h == null ? host : h) + url;
			}
			String path = uri.getPath() == null ? "" : uri.getPath();
			log(ex.getRequestMethod() + " " + url);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (STORE_HOST.equals(host) && STORE_PATH.equals(path) && "POST".equals(ex.getRequestMethod())) {
				String xml = soap(store(new String(body, StandardCharsets.UTF_8)));
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = new File(new File(new File(dataDir, "http"), host), path);
			if (path.contains("..") || !file.isFile()) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (file.getName().endsWith(".json"))
				type = "application/json; charset=utf-8";
			send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** 商店的应答（已按 ZipString 压缩编码）：解不出 10001，版本相同 none，否则目录 */
	private String store(String requestXml) throws IOException {
		JsonObject entity = null;
		Matcher m = ENTITY.matcher(requestXml);
		if (m.find()) {
			try {
				String json = translate(unzip(Base64.getMimeDecoder().decode(unescape(m.group(1)).trim())));
				entity = JsonParser.parseString(json).getAsJsonObject();
			} catch (RuntimeException e) {
				entity = null;
			}
		}
		log("entity " + (entity == null ? "(无法解码)" : entity.toString()));
		if (entity == null)
			return zip("10001");
		String catalogue = new String(Files.readAllBytes(new File(dataDir, "pubstore.json").toPath()), StandardCharsets.UTF_8);
		JsonElement want = JsonParser.parseString(catalogue).getAsJsonObject()
				.getAsJsonObject("response").get("appsversion");
		JsonElement have = entity.has("request") && entity.get("request").isJsonObject()
				? entity.getAsJsonObject("request").get("appsversion") : null;
		if (want != null && have != null && !have.isJsonNull() && want.getAsString().equals(have.getAsString()))
			return zip("none");
		return zip(encode(catalogue));
	}

	private static String soap(String value) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body><ns1:atwapiResponse xmlns:ns1=\"http://www.pubstore.example\">"
				+ "<atwapiReturn xsi:type=\"xsd:string\">" + value + "</atwapiReturn>"
				+ "</ns1:atwapiResponse></soapenv:Body></soapenv:Envelope>";
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** ZipString.zipString2Json 的反向：一个名为 "0" 的条目，再 Base64 */
	static String zip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("0"));
		zip.write(text.getBytes(Charset.defaultCharset()));
		zip.closeEntry();
		zip.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	static String unzip(byte[] data) {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			if (zip.getNextEntry() == null)
				throw new IllegalArgumentException("不是 zip");
			return new String(zip.readAllBytes(), Charset.defaultCharset());
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Translater.decode：前 80 个字符是密钥，每个字符换成密钥里对称位置的字符 */
	static String translate(String encoded) {
		if (encoded.length() < KEY_CHARS.length())
			throw new IllegalArgumentException("太短");
		String key = encoded.substring(0, KEY_CHARS.length());
		StringBuilder out = new StringBuilder();
		for (char c : encoded.substring(key.length()).toCharArray()) {
			int i = key.indexOf(c);
			out.append(i == -1 ? c : key.charAt(key.length() - 1 - i));
		}
		return out.toString();
	}

	/** Translater.encode：随机密钥在前，后接换过的字符 */
	static String encode(String plain) {
		List<Character> chars = new ArrayList<Character>();
		for (char c : KEY_CHARS.toCharArray())
			chars.add(c);
		Collections.shuffle(chars);
		StringBuilder key = new StringBuilder();
		for (Character c : chars)
			key.append(c);
		return key + translate(key + plain);
	}
}
