package com.dalmelia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's account server, on 127.0.0.1. It knows one client id and key and keeps in
 * memory the accounts, guest accounts by device, Facebook ids, access tokens, mailed codes and
 * orders. Each call is a POST of form fields, answered with JSON: code "0" and the account's uid and
 * token, or an error code and message. It mails nothing: each mail is printed and kept in
 * {@link #mailbox}. GET /usercheck and /google serve plain pages.
 */
public class AccountServer implements HttpHandler {
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String KEY = "YOUR_SDK_KEY";

	private static class Account {
		final String uid;
		String email;
		String password;

		Account(String uid) {
			this.uid = uid;
		}
	}

	private static class Failure extends Exception {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final String clientId;
	private final String key;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> byEmail = new HashMap<String, Account>();
	private final Map<String, Account> byDevice = new HashMap<String, Account>();
	private final Map<String, Account> byFacebook = new HashMap<String, Account>();
	private final Map<String, Account> byToken = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	/** The last mail sent to each address. */
	public final Map<String, String> mailbox = Collections.synchronizedMap(new HashMap<String, String>());
	/** Orders: uid, product, server, role, faction and purchase token, tab-separated. */
	public final List<String> orders = Collections.synchronizedList(new ArrayList<String>());

	public AccountServer() {
		this(CLIENT_ID, KEY);
	}

	public AccountServer(String clientId, String key) {
		this.clientId = clientId;
		this.key = key;
	}

	/** Starts on a free port of 127.0.0.1 and returns the server's address. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		String body;
		if ("GET".equals(exchange.getRequestMethod())) {
			type = "text/html; charset=utf-8";
			body = "<html><body><h1>" + path.substring(1) + "</h1></body></html>";
		} else {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (this) {
				try {
					if (!clientId.equals(form.get("client_id")) || !key.equals(form.get("key")))
						throw new Failure("1001", "未知的遊戲");
					Account account = call(path, form);
					body = account == null ? "{\"code\":\"0\"}" : signin(account);
				} catch (Failure f) {
					body = "{\"code\":\"" + f.code + "\",\"message\":\"" + f.getMessage() + "\"}";
				}
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Account call(String path, Map<String, String> form) throws Failure {
		String email = form.get("email");
		String password = form.get("password");
		Account account;
		switch (path) {
		case "/init":
			return null;
		case "/guest":
			return byDevice.computeIfAbsent(need(form, "device"), device -> create());
		case "/signin":
			account = account(form);
			if (!account.password.equals(need(form, "password")))
				throw new Failure("1003", "密碼錯誤");
			return account;
		case "/register":
			free(need(form, "email"));
			account = create();
			setEmail(account, email, need(form, "password"));
			return account;
		case "/bind":
			account = user(form);
			free(need(form, "email"));
			setEmail(account, email, need(form, "password"));
			return account;
		case "/modify":
			account = user(form);
			if (!need(form, "email").equals(account.email))
				throw new Failure("1005", "帳號不符");
			account.password = need(form, "password");
			return account;
		case "/sendmail":
			account(form);
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(email, code);
			String mail = "To: " + email + "\nSubject: 密碼重設驗證碼\n\n您的驗證碼: " + code;
			mailbox.put(email, mail);
			System.out.println("[AccountServer mail]\n" + mail);
			return null;
		case "/setpassword":
			account = account(form);
			if (!need(form, "code").equals(codes.get(email)))
				throw new Failure("1006", "驗證碼錯誤");
			codes.remove(email);
			account.password = need(form, "password");
			return account;
		case "/fbsignin":
			need(form, "fbtoken");
			return byFacebook.computeIfAbsent(need(form, "fbid"), fbid -> create());
		case "/pay":
			account = user(form);
			orders.add(account.uid + "\t" + need(form, "product") + "\t" + need(form, "server") + "\t"
					+ need(form, "role") + "\t" + need(form, "faction") + "\t" + need(form, "purchase_token"));
			return null;
		default:
			throw new Failure("404", "未知的請求 " + path);
		}
	}

	private Account create() {
		Account account = new Account(String.valueOf(100001 + accounts.size()));
		accounts.put(account.uid, account);
		return account;
	}

	private void free(String email) throws Failure {
		if (byEmail.containsKey(email))
			throw new Failure("1004", "帳號已被使用");
	}

	private void setEmail(Account account, String email, String password) {
		if (account.email != null)
			byEmail.remove(account.email);
		account.email = email;
		account.password = password;
		byEmail.put(email, account);
	}

	private Account account(Map<String, String> form) throws Failure {
		Account account = byEmail.get(need(form, "email"));
		if (account == null)
			throw new Failure("1002", "帳號不存在");
		return account;
	}

	private Account user(Map<String, String> form) throws Failure {
		Account account = byToken.get(form.get("token"));
		if (account == null)
			throw new Failure("1007", "請重新登入");
		return account;
	}

	private String signin(Account account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		byToken.put(token, account);
		return "{\"code\":\"0\",\"uid\":\"" + account.uid + "\",\"token\":\"" + token + "\"}";
	}

	private static String need(Map<String, String> form, String name) throws Failure {
		String value = form.get(name);
		if (value == null || value.isEmpty())
			throw new Failure("1000", "缺少 " + name);
		return value;
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}
}
