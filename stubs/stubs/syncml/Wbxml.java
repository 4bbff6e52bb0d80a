/*
 * Stand-in for the address-book sync server (SyncML DS 1.2 over WBXML): the WBXML codec of the
 * local server in this package. It knows the SyncML (page 0) and MetInf (page 1) tokens; DevInf
 * travels as opaque data and is kept as bytes.
 */
package stubs.syncml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Wbxml
{
	/** An element: its name, its children, and its text or opaque data. */
	static final class Node
	{
		final String name;
		final List<Node> children = new ArrayList<Node>();
		String text;
		byte[] opaque;

		Node(String name)
		{
			this.name = name;
		}

		Node add(Node child)
		{
			children.add(child);
			return child;
		}

		Node add(String name, String text)
		{
			Node n = new Node(name);
			n.text = text;
			children.add(n);
			return n;
		}

		Node child(String name)
		{
			for (Node c : children)
				if (c.name.equals(name))
					return c;
			return null;
		}

		List<Node> all(String name)
		{
			List<Node> r = new ArrayList<Node>();
			for (Node c : children)
				if (c.name.equals(name))
					r.add(c);
			return r;
		}

		@Override
		public String toString()
		{
			StringBuilder b = new StringBuilder();
			dump(b, "");
			return b.toString();
		}

		private void dump(StringBuilder b, String indent)
		{
			b.append(indent).append('<').append(name).append('>');
			if (text != null)
				b.append(text);
			if (opaque != null)
				b.append(new String(opaque, StandardCharsets.UTF_8).replace("\r\n", "|"));
			b.append('\n');
			for (Node c : children)
				c.dump(b, indent + "  ");
		}

		/** Text of the element at this path, or null. */
		String text(String... path)
		{
			Node n = this;
			for (String p : path)
			{
				n = n.child(p);
				if (n == null)
					return null;
			}
			if (n.text != null)
				return n.text;
			return n.opaque != null ? new String(n.opaque, StandardCharsets.UTF_8) : null;
		}
	}

	private static final String[] PAGE0 = { "Add", "Alert", "Archive", "Atomic", "Chal", "Cmd", "CmdID", "CmdRef", "Copy", "Cred",
		"Data", "Delete", "Exec", "Final", "Get", "Item", "Lang", "LocName", "LocURI", "Map", "MapItem", "Meta", "MsgID", "MsgRef",
		"NoResp", "NoResults", "Put", "Replace", "RespURI", "Results", "Search", "Sequence", "SessionID", "SftDel", "Source",
		"SourceRef", "Status", "Sync", "SyncBody", "SyncHdr", "SyncML", "Target", "TargetRef", "Reserved", "VerDTD", "VerProto",
		"NumberOfChanges", "MoreData", "Field", "Filter", "Record", "FilterType", "SourceParent", "TargetParent", "Move",
		"Correlator" };

	private static final String[] PAGE1 = { "Anchor", "EMI", "Format", "FreeID", "FreeMem", "Last", "Mark", "MaxMsgSize", "Mem",
		"MetInf", "Next", "NextNonce", "SharedMem", "Size", "Type", "Version", "MaxObjSize", "FieldLevel" };

	private static final Map<String, int[]> TOKENS = new HashMap<String, int[]>();

	static
	{
		for (int i = 0; i < PAGE0.length; i++)
			TOKENS.put(PAGE0[i], new int[] { 0, 5 + i });
		for (int i = 0; i < PAGE1.length; i++)
			TOKENS.put("meta:" + PAGE1[i], new int[] { 1, 5 + i });
	}

	private Wbxml()
	{
	}

	private static String name(int page, int token)
	{
		String[] table = page == 0 ? PAGE0 : page == 1 ? PAGE1 : null;
		int i = token - 5;
		if (table == null || i < 0 || i >= table.length)
			return "p" + page + ":" + token;
		return page == 1 ? "meta:" + table[i] : table[i];
	}

	// ---- decoding

	private static final class Reader
	{
		final byte[] b;
		int pos;

		Reader(byte[] b)
		{
			this.b = b;
		}

		int u8() throws IOException
		{
			if (pos >= b.length)
				throw new IOException("truncated WBXML");
			return b[pos++] & 0xff;
		}

		int mb() throws IOException
		{
			int v = 0;
			int c;
			do
			{
				c = u8();
				v = (v << 7) | (c & 0x7f);
			}
			while ((c & 0x80) != 0);
			return v;
		}

		String cstr() throws IOException
		{
			int start = pos;
			while (u8() != 0)
			{
			}
			return new String(b, start, pos - start - 1, StandardCharsets.UTF_8);
		}
	}

	static Node decode(byte[] data) throws IOException
	{
		Reader r = new Reader(data);
		r.u8();
		if (r.mb() == 0)
			r.mb();
		r.mb();
		int strtbl = r.mb();
		byte[] table = new byte[strtbl];
		System.arraycopy(data, r.pos, table, 0, strtbl);
		r.pos += strtbl;
		int page = 0;
		Node root = new Node("#document");
		List<Node> stack = new ArrayList<Node>();
		stack.add(root);
		while (r.pos < data.length)
		{
			int t = r.u8();
			Node top = stack.get(stack.size() - 1);
			switch (t)
			{
				case 0x00:
					page = r.u8();
					break;
				case 0x01:
					if (stack.size() > 1)
						stack.remove(stack.size() - 1);
					break;
				case 0x03:
					top.text = (top.text == null ? "" : top.text) + r.cstr();
					break;
				case 0x83:
				{
					int off = r.mb();
					int end = off;
					while (end < table.length && table[end] != 0)
						end++;
					top.text = new String(table, off, end - off, StandardCharsets.UTF_8);
					break;
				}
				case 0xC3:
				{
					int len = r.mb();
					byte[] o = new byte[len];
					System.arraycopy(data, r.pos, o, 0, len);
					r.pos += len;
					top.opaque = o;
					break;
				}
				default:
				{
					if ((t & 0x80) != 0)
						throw new IOException("attributes are not used in SyncML");
					Node n = top.add(new Node(name(page, t & 0x3f)));
					if ((t & 0x40) != 0)
						stack.add(n);
					break;
				}
			}
		}
		return root.children.isEmpty() ? root : root.children.get(0);
	}

	// ---- encoding

	static byte[] encode(Node root)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x02);
		writeMb(out, 0x1201);
		out.write(106);
		out.write(0);
		int[] page = { 0 };
		write(out, root, page);
		return out.toByteArray();
	}

	private static void writeMb(ByteArrayOutputStream out, int v)
	{
		byte[] buf = new byte[5];
		int i = 0;
		do
		{
			buf[i++] = (byte) (v & 0x7f);
			v >>>= 7;
		}
		while (v != 0);
		while (i > 1)
			out.write((buf[--i] & 0xff) | 0x80);
		out.write(buf[0]);
	}

	private static void write(ByteArrayOutputStream out, Node n, int[] page)
	{
		int[] tok = TOKENS.get(n.name);
		if (tok[0] != page[0])
		{
			out.write(0);
			out.write(tok[0]);
			page[0] = tok[0];
		}
		boolean content = n.text != null || n.opaque != null || !n.children.isEmpty();
		out.write(tok[1] | (content ? 0x40 : 0));
		if (!content)
			return;
		if (n.text != null)
		{
			out.write(0x03);
			byte[] s = n.text.getBytes(StandardCharsets.UTF_8);
			out.write(s, 0, s.length);
			out.write(0);
		}
		if (n.opaque != null)
		{
			out.write(0xC3);
			writeMb(out, n.opaque.length);
			out.write(n.opaque, 0, n.opaque.length);
		}
		for (Node c : n.children)
			write(out, c, page);
		out.write(0x01);
	}
}
