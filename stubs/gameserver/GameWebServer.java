package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's web server (promotion level, app list, leaderboards and login, push
 * registration, the debug billing script), which can't be reached here. It listens on 127.0.0.1
 * and is made the JVM's HTTP proxy, so the code's fixed server addresses reach it: each request
 * line carries the absolute URL. It keeps what it is sent and answers from that.
 */
public class GameWebServer
{
	private final ServerSocket m_socket;
	private final List<String> m_received = Collections.synchronizedList(new ArrayList<String>());
	private int m_promotionLevel = 0;
	private final Map<String, String[]> m_apps = new LinkedHashMap<String, String[]>();
	private final Map<String, byte[]> m_icons = new HashMap<String, byte[]>();
	private final List<String[]> m_entries = new ArrayList<String[]>();
	private final Map<String, String> m_notifiedProducts = new HashMap<String, String>();
	private final Set<String> m_paidProducts = new HashSet<String>();
	private final Set<String> m_unavailableProducts = new HashSet<String>();
	private int m_nextRequestId = 1;

	/**
	 * Starts the server on a free port and points http.proxyHost and http.proxyPort at it.
	 */
	public static GameWebServer start() throws IOException
	{
		GameWebServer server = new GameWebServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.m_socket.getLocalPort()));
		return server;
	}

	private GameWebServer() throws IOException
	{
		m_socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable()
		{
			public void run()
			{
				while (!m_socket.isClosed())
				{
					try (Socket client = m_socket.accept())
					{
						handle(client);
					}
					catch (IOException e)
					{
						// closed, or a client that went away
					}
				}
			}
		}, "GameWebServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException
	{
		m_socket.close();
	}

	/** Every URL received so far, as the request line gave it. */
	public List<String> received()
	{
		synchronized (m_received)
		{
			return new ArrayList<String>(m_received);
		}
	}

	public synchronized void setPromotionLevel(int p_level)
	{
		m_promotionLevel = p_level;
	}

	/** Adds an app to the list that getapplist.php serves, with its icon served here too. */
	public synchronized void addApp(String p_name, String p_package, String p_featured, String p_description, byte[] p_icon)
	{
		m_apps.put(p_package, new String[] { p_name, p_package, p_featured, "http://10.0.0.50/icons/" + p_package + ".png", p_description });
		m_icons.put("/icons/" + p_package + ".png", p_icon);
	}

	/** Purchases of this product are reported paid from now on; every other purchase is unpaid. */
	public synchronized void setPaid(String p_productId)
	{
		m_paidProducts.add(p_productId);
	}

	/** Requests to buy this product are answered "item unavailable" (response code 4). */
	public synchronized void setUnavailable(String p_productId)
	{
		m_unavailableProducts.add(p_productId);
	}

	private void handle(Socket p_client) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(p_client.getInputStream(), StandardCharsets.ISO_8859_1));
		String requestLine = in.readLine();
		if (requestLine == null)
			return;
		String line;
		while ((line = in.readLine()) != null && !line.isEmpty())
		{
			// headers are not needed
		}
		String url = requestLine.split(" ")[1];
		m_received.add(url);
		String pathAndQuery = url.replaceFirst("^[a-z]+://[^/]+", "");
		int queryStart = pathAndQuery.indexOf('?');
		String path = queryStart < 0 ? pathAndQuery : pathAndQuery.substring(0, queryStart);
		String query = queryStart < 0 ? "" : pathAndQuery.substring(queryStart + 1);

		byte[] body;
		synchronized (this)
		{
			body = m_icons.get(path);
			if (body == null)
				body = answer(path, query).getBytes(StandardCharsets.UTF_8);
		}
		OutputStream out = p_client.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private String answer(String p_path, String p_query)
	{
		if (p_path.endsWith("/getpromotionlevel.php"))
			return Integer.toString(m_promotionLevel);
		if (p_path.endsWith("/getapplist.php"))
		{
			StringBuilder list = new StringBuilder();
			for (String[] app : m_apps.values())
				list.append(String.join("|", app)).append("|\n");
			return list.toString();
		}
		if (p_path.endsWith("/menueweb.php"))
			return menueweb(p_query.replaceFirst("^p=", ""));
		if (p_path.endsWith("/billing/billing.php"))
			return billing(p_query);
		// requestpush.php and anything else: kept in received(), answered with nothing
		return "";
	}

	/** p=f|F|g|G|d|D|p|param|...|p|sys */
	private String menueweb(String p_request)
	{
		String[] parts = decode(p_request).split("\\|", -1);
		String function = "";
		String game = "";
		List<String> params = new ArrayList<String>();
		for (int i = 0; i + 1 < parts.length; i += 2)
		{
			if (parts[i].equals("f"))
				function = parts[i + 1];
			else if (parts[i].equals("g"))
				game = parts[i + 1];
			else if (parts[i].equals("p"))
				params.add(parts[i + 1]);
		}
		// the last parameter is the reply address
		if (!params.isEmpty())
			params.remove(params.size() - 1);

		switch (function)
		{
		case "0": // login
			return game;
		case "13": // add a leaderboard entry: name, value, optional tag
			m_entries.add(new String[] { game, params.get(0), params.get(1), params.size() > 2 ? params.get(2) : "0" });
			return "";
		case "12": // leaderboard: order, start, end
			return leaderboard(game, params.get(0), Integer.parseInt(params.get(1)), Integer.parseInt(params.get(2)), null);
		case "19": // tagged leaderboard: order, start, end, tag
			return leaderboard(game, params.get(0), Integer.parseInt(params.get(1)), Integer.parseInt(params.get(2)), params.get(3));
		default: // 17 logout, and anything else
			return "";
		}
	}

	private String leaderboard(String p_game, String p_order, int p_start, int p_end, String p_tag)
	{
		List<String[]> entries = new ArrayList<String[]>();
		for (String[] entry : m_entries)
			if (entry[0].equals(p_game) && (p_tag == null || entry[3].equals(p_tag)))
				entries.add(entry);
		Comparator<String[]> byValue = Comparator.comparingDouble(entry -> Double.parseDouble(entry[2]));
		entries.sort(p_order.equalsIgnoreCase("DESC") ? byValue.reversed() : byValue);
		StringBuilder answer = new StringBuilder();
		for (int i = p_start; i < Math.min(p_end, entries.size()); i++)
			answer.append(entries.get(i)[1]).append('|').append(entries.get(i)[2]).append('|');
		return answer.toString();
	}

	/** The debug billing script: key=value& and key[]=value& pairs. */
	private String billing(String p_query)
	{
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : p_query.split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
				values.put(pair.substring(0, equals).replace("[]", ""), decode(pair.substring(equals + 1)));
		}
		String request = values.get("BILLING_REQUEST");
		if ("REQUEST_PURCHASE".equals(request))
		{
			String product = values.get("ITEM_ID");
			int requestId = m_nextRequestId++;
			String notificationId = "notify" + requestId;
			m_notifiedProducts.put(notificationId, product);
			return notificationId + "|" + requestId + "|" + (m_unavailableProducts.contains(product) ? 4 : 0);
		}
		if ("GET_PURCHASE_INFORMATION".equals(request))
		{
			String notificationId = values.get("NOTIFY_IDS");
			String product = m_notifiedProducts.get(notificationId);
			int state = m_paidProducts.contains(product) ? 0 : 1;
			String signedData = "{\"nonce\":" + values.get("NONCE") + ",\"orders\":[{\"notificationId\":\"" + notificationId
					+ "\",\"productId\":\"" + product + "\",\"purchaseState\":" + state + "}]}";
			return signedData + "|" + Integer.toHexString(signedData.hashCode());
		}
		// CONFIRM_NOTIFICATIONS
		return "";
	}

	private static String decode(String p_text)
	{
		try
		{
			return URLDecoder.decode(p_text, "UTF-8");
		}
		catch (Exception e)
		{
			return p_text;
		}
	}
}
