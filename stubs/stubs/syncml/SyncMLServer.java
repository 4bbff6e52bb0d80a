/*
 * Stand-in for the address-book sync server: a plain SyncML DS 1.2 server (WBXML over HTTP POST)
 * on 127.0.0.1 for runs and tests. It checks the basic credentials of the SyncHdr (Status 212, or
 * 401 and Final), answers Alerts with Status 200 and its own Alert, stores the items of the
 * client's Sync (Add/Replace/Delete) and acknowledges each by a Status (201 added, 200 replaced
 * or deleted), then sends back, in its own Sync, the stored items this device does not have (all
 * of them on a slow or restore sync, the changes of other devices on a two-way sync), records the
 * client's Map and ends each reply with Final when the client's message had one.
 * Start: new SyncMLServer(0).start(); addAccount(login, password); getUrl() is the sync URL.
 * addToken(token): a request whose HTTP header x-nwb-token carries a known token is authenticated
 * too, whatever its Cred says (the address-book app logs in with its token; added by the NAB part).
 */
package stubs.syncml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SyncMLServer
{
	/** A stored item: its data, content type and version (raised by every change). */
	public static final class StoredItem
	{
		public final String guid;
		public String data;
		public String type;
		public int version;

		StoredItem(String guid)
		{
			this.guid = guid;
		}
	}

	/** What a device holds of a database: server id -> (device id, version it has). */
	private static final class DeviceStore
	{
		final Map<String, String> luidByGuid = new HashMap<String, String>();
		final Map<String, String> guidByLuid = new HashMap<String, String>();
		final Map<String, Integer> versions = new HashMap<String, Integer>();

		void map(String guid, String luid, int version)
		{
			if (luid != null)
			{
				luidByGuid.put(guid, luid);
				guidByLuid.put(luid, guid);
			}
			versions.put(guid, version);
		}
	}

	private static final class Session
	{
		boolean authenticated;
		int msgId;
		final Map<String, Integer> modes = new HashMap<String, Integer>();
		final Map<String, String> clientDbs = new HashMap<String, String>();
		final Set<String> clientSyncDone = new HashSet<String>();
		final Set<String> serverSyncSent = new HashSet<String>();
		final Set<String> received = new HashSet<String>();
	}

	private final int requestedPort;
	private HttpServer server;
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, LinkedHashMap<String, StoredItem>> databases = new HashMap<String, LinkedHashMap<String, StoredItem>>();
	private final Map<String, DeviceStore> devices = new HashMap<String, DeviceStore>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private int nextGuid = 1;
	private final java.util.Set<String> tokens = new java.util.HashSet<String>();
	private boolean tokenOk;

	public SyncMLServer(int port)
	{
		this.requestedPort = port;
	}

	public synchronized void addAccount(String login, String password)
	{
		accounts.put(login, password);
	}

	public synchronized void addToken(String token)
	{
		tokens.add(token);
	}

	public void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop()
	{
		if (server != null)
			server.stop(0);
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";
	}

	/** The items stored for a database, e.g. "./Address". */
	public synchronized List<StoredItem> getItems(String db)
	{
		return new ArrayList<StoredItem>(items(db).values());
	}

	private LinkedHashMap<String, StoredItem> items(String db)
	{
		LinkedHashMap<String, StoredItem> m = databases.get(db);
		if (m == null)
		{
			m = new LinkedHashMap<String, StoredItem>();
			databases.put(db, m);
		}
		return m;
	}

	private DeviceStore device(String dev, String db)
	{
		String key = dev + "|" + db;
		DeviceStore d = devices.get(key);
		if (d == null)
		{
			d = new DeviceStore();
			devices.put(key, d);
		}
		return d;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		byte[] reply;
		int code = 200;
		try
		{
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			synchronized (this)
			{
				String token = ex.getRequestHeaders().getFirst("x-nwb-token");
				tokenOk = token != null && tokens.contains(token);
				Wbxml.Node request = Wbxml.decode(body.toByteArray());
				Wbxml.Node response = process(request);
				if (Boolean.getBoolean("syncml.debug"))
					System.err.println("SyncML request:\n" + request + "\nSyncML reply:\n" + response);
				reply = Wbxml.encode(response);
			}
		}
		catch (Exception e)
		{
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			code = 400;
		}
		ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/vnd.syncml+wbxml" : "text/plain");
		ex.sendResponseHeaders(code, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static String stripQuery(String uri)
	{
		if (uri == null)
			return null;
		int q = uri.indexOf('?');
		return q < 0 ? uri : uri.substring(0, q);
	}

	private static Wbxml.Node locNode(String name, String uri)
	{
		Wbxml.Node n = new Wbxml.Node(name);
		n.add("LocURI", uri);
		return n;
	}

	private static final class Reply
	{
		final Wbxml.Node body = new Wbxml.Node("SyncBody");
		int cmdId = 1;
		final String msgRef;

		Reply(String msgRef)
		{
			this.msgRef = msgRef;
		}

		String nextCmdId()
		{
			return Integer.toString(cmdId++);
		}

		void status(String cmdRef, String cmd, String targetRef, String sourceRef, int code)
		{
			Wbxml.Node s = body.add(new Wbxml.Node("Status"));
			s.add("CmdID", nextCmdId());
			s.add("MsgRef", msgRef);
			s.add("CmdRef", cmdRef);
			s.add("Cmd", cmd);
			if (targetRef != null)
				s.add("TargetRef", targetRef);
			if (sourceRef != null)
				s.add("SourceRef", sourceRef);
			s.add("Data", Integer.toString(code));
		}
	}

	private boolean checkCredentials(Wbxml.Node cred)
	{
		String data = cred.text("Data");
		if (data == null)
			return false;
		String decoded;
		try
		{
			decoded = new String(Base64.getDecoder().decode(data.trim()), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		int colon = decoded.indexOf(':');
		if (colon < 0)
			return false;
		String password = accounts.get(decoded.substring(0, colon));
		return password != null && password.equals(decoded.substring(colon + 1));
	}

	private Wbxml.Node process(Wbxml.Node msg)
	{
		Wbxml.Node hdr = msg.child("SyncHdr");
		Wbxml.Node body = msg.child("SyncBody");
		String sessionId = hdr.text("SessionID");
		String msgId = hdr.text("MsgID");
		String dev = hdr.text("Source", "LocURI");
		String target = hdr.text("Target", "LocURI");
		String key = dev + "|" + sessionId;
		Session session = sessions.get(key);
		if (session == null)
		{
			session = new Session();
			sessions.put(key, session);
		}

		Reply reply = new Reply(msgId);
		Wbxml.Node cred = hdr.child("Cred");
		int hdrCode;
		if (cred != null)
		{
			session.authenticated = tokenOk || checkCredentials(cred);
			hdrCode = session.authenticated ? 212 : 401;
		}
		else
		{
			session.authenticated |= tokenOk;
			hdrCode = session.authenticated ? 200 : 407;
		}
		reply.status("0", "SyncHdr", dev, target, hdrCode);
		boolean isFinal = body != null && body.child("Final") != null;

		if (session.authenticated && body != null)
		{
			for (Wbxml.Node cmd : body.children)
			{
				handleCommand(dev, session, reply, cmd);
			}
			if (isFinal)
			{
				for (String db : session.clientSyncDone)
				{
					if (!session.serverSyncSent.contains(db))
					{
						session.serverSyncSent.add(db);
						sendServerSync(dev, session, reply, db);
					}
				}
			}
		}
		if (isFinal || !session.authenticated)
			reply.body.add(new Wbxml.Node("Final"));

		Wbxml.Node root = new Wbxml.Node("SyncML");
		Wbxml.Node rh = root.add(new Wbxml.Node("SyncHdr"));
		rh.add("VerDTD", "1.2");
		rh.add("VerProto", "SyncML/1.2");
		rh.add("SessionID", sessionId);
		rh.add("MsgID", Integer.toString(++session.msgId));
		rh.add(locNode("Target", dev));
		rh.add(locNode("Source", target));
		root.add(reply.body);
		return root;
	}

	private void handleCommand(String dev, Session session, Reply reply, Wbxml.Node cmd)
	{
		String cmdRef = cmd.text("CmdID");
		if ("Alert".equals(cmd.name))
		{
			int code = Integer.parseInt(cmd.text("Data").trim());
			Wbxml.Node item = cmd.child("Item");
			if (item == null)
			{
				reply.status(cmdRef, "Alert", null, null, 200);
				return;
			}
			String db = stripQuery(item.text("Target", "LocURI"));
			String clientDb = item.text("Source", "LocURI");
			reply.status(cmdRef, "Alert", db, clientDb, 200);
			if (code >= 200 && code <= 205)
			{
				if (code == 201 || code == 205)
				{
					// a slow or restore sync: the device's earlier mapping no longer holds
					devices.remove(dev + "|" + db);
				}
				session.modes.put(db, code);
				session.clientDbs.put(db, clientDb);
				Wbxml.Node alert = reply.body.add(new Wbxml.Node("Alert"));
				alert.add("CmdID", reply.nextCmdId());
				alert.add("Data", Integer.toString(code));
				Wbxml.Node ai = alert.add(new Wbxml.Node("Item"));
				ai.add(locNode("Target", clientDb));
				ai.add(locNode("Source", db));
				Wbxml.Node meta = ai.add(new Wbxml.Node("Meta"));
				Wbxml.Node anchor = meta.add(new Wbxml.Node("meta:Anchor"));
				anchor.add("meta:Next", Long.toString(System.currentTimeMillis()));
			}
		}
		else if ("Put".equals(cmd.name) || "Get".equals(cmd.name) || "Results".equals(cmd.name))
		{
			reply.status(cmdRef, cmd.name, null, null, 200);
		}
		else if ("Sync".equals(cmd.name))
		{
			String db = stripQuery(cmd.text("Target", "LocURI"));
			reply.status(cmdRef, "Sync", db, cmd.text("Source", "LocURI"), 200);
			LinkedHashMap<String, StoredItem> store = items(db);
			DeviceStore ds = device(dev, db);
			for (Wbxml.Node c : cmd.children)
			{
				if (!"Add".equals(c.name) && !"Replace".equals(c.name) && !"Delete".equals(c.name))
					continue;
				String type = c.text("Meta", "meta:Type");
				for (Wbxml.Node item : c.all("Item"))
				{
					String luid = item.text("Source", "LocURI");
					String guid = item.text("Target", "LocURI");
					if (guid == null && luid != null)
						guid = ds.guidByLuid.get(luid);
					Integer mode = session.modes.get(db);
					if (guid == null && mode != null && mode == 201 && !"Delete".equals(c.name))
						guid = sameContent(store, ds, item.text("Data"));
					int status;
					if ("Delete".equals(c.name))
					{
						status = (guid != null && store.remove(guid) != null) ? 200 : 211;
					}
					else
					{
						StoredItem stored = guid == null ? null : store.get(guid);
						if (stored == null)
						{
							guid = "g" + (nextGuid++);
							stored = new StoredItem(guid);
							store.put(guid, stored);
							status = 201;
						}
						else
						{
							status = 200;
						}
						stored.data = item.text("Data");
						String itemType = item.text("Meta", "meta:Type");
						stored.type = itemType != null ? itemType : type;
						stored.version++;
						ds.map(guid, luid, stored.version);
						session.received.add(guid);
					}
					reply.status(c.text("CmdID"), c.name, guid, luid, status);
				}
			}
			session.clientSyncDone.add(db);
		}
		else if ("Map".equals(cmd.name))
		{
			String db = stripQuery(cmd.text("Target", "LocURI"));
			DeviceStore ds = device(dev, db);
			LinkedHashMap<String, StoredItem> store = items(db);
			for (Wbxml.Node mi : cmd.all("MapItem"))
			{
				String guid = mi.text("Target", "LocURI");
				StoredItem stored = store.get(guid);
				if (stored != null)
					ds.map(guid, mi.text("Source", "LocURI"), stored.version);
			}
			reply.status(cmdRef, "Map", db, cmd.text("Source", "LocURI"), 200);
		}
	}

	/** On a slow sync, an item the device sends that the server holds already, not yet mapped. */
	private static String sameContent(LinkedHashMap<String, StoredItem> store, DeviceStore ds, String data)
	{
		for (StoredItem stored : store.values())
		{
			if (stored.data != null && stored.data.equals(data) && !ds.luidByGuid.containsKey(stored.guid))
				return stored.guid;
		}
		return null;
	}

	private void sendServerSync(String dev, Session session, Reply reply, String db)
	{
		Integer mode = session.modes.get(db);
		if (mode == null || mode == 202 || mode == 203)
			return;
		DeviceStore ds = device(dev, db);
		Wbxml.Node sync = reply.body.add(new Wbxml.Node("Sync"));
		sync.add("CmdID", reply.nextCmdId());
		sync.add(locNode("Target", session.clientDbs.get(db)));
		sync.add(locNode("Source", db));
		List<Wbxml.Node> cmds = new ArrayList<Wbxml.Node>();
		for (StoredItem stored : items(db).values())
		{
			if (session.received.contains(stored.guid))
				continue;
			Integer known = ds.versions.get(stored.guid);
			String luid = ds.luidByGuid.get(stored.guid);
			boolean add = known == null || luid == null;
			if (!add && known >= stored.version)
				continue;
			Wbxml.Node c = new Wbxml.Node(add ? "Add" : "Replace");
			c.add("CmdID", reply.nextCmdId());
			if (stored.type != null)
				c.add(new Wbxml.Node("Meta")).add("meta:Type", stored.type);
			Wbxml.Node item = c.add(new Wbxml.Node("Item"));
			if (!add)
				item.add(locNode("Target", luid));
			item.add(locNode("Source", stored.guid));
			Wbxml.Node data = item.add(new Wbxml.Node("Data"));
			data.opaque = stored.data == null ? new byte[0] : stored.data.getBytes(StandardCharsets.UTF_8);
			cmds.add(c);
			if (!add)
				ds.versions.put(stored.guid, stored.version);
		}
		sync.add("NumberOfChanges", Integer.toString(cmds.size()));
		sync.children.addAll(cmds);
	}
}
