package com.vallevel.sync.client.engine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A SyncML message written by BSyncMLWriter reads back through BSyncMLReader with the same
 * header, alert, item and status fields: the client understands what it sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncMLMessageTest
{
	private static final class Recorder implements ISyncHandler
	{
		TSyncHeader header;
		final List<TAlert> alerts = new ArrayList<TAlert>();
		final List<TStatus> statuses = new ArrayList<TStatus>();
		final List<TSyncCmd> commands = new ArrayList<TSyncCmd>();
		TStartSync sync;
		boolean ended;

		@Override public void handleSyncHeader(TSyncHeader h) { header = h; }
		@Override public void handleAlert(TAlert a) { alerts.add(a); }
		@Override public void handlePut(TPut put) { }
		@Override public void handleGet(TGet get) { }
		@Override public void handleResults(TResults results) { }
		@Override public void handleStatus(TStatus s) { statuses.add(s); }
		@Override public void handleStartSync(TStartSync s) { sync = s; }
		@Override public void handleSyncCmd(TSyncCmd c) { commands.add(c); }
		@Override public void handleEndSync() { }
		@Override public void handleSyncBodyEnd(boolean isFinal) { ended = isFinal; }
	}

	private static TSourceTarget loc(String uri)
	{
		TSourceTarget t = new TSourceTarget();
		t.locUri = uri;
		return t;
	}

	private static BSyncMLWriter writerWithHeader(int msgId)
	{
		BSyncMLWriter writer = new BSyncMLWriter(16000);
		writer.setMaxMsgSize(16000);
		TSyncHeader h = new TSyncHeader();
		h.verDtd = "1.2";
		h.verProto = "SyncML/1.2";
		h.sessionId = "42";
		h.msgId = msgId;
		h.source = loc("device-a");
		h.target = loc("http://server/sync");
		writer.writeSyncHeader(h, false);
		return writer;
	}

	@Test
	public void aWrittenMessageReadsBackWithItsFields() throws IOException, SyncParserException
	{
		BSyncMLWriter writer = writerWithHeader(3);

		TAlert alert = new TAlert();
		alert.cmdId = 1;
		alert.code = 201;
		alert.source = loc("./Address");
		alert.target = loc("./Address");
		writer.writeAlert(alert);

		TStatus status = new TStatus();
		status.cmdId = 2;
		status.msgRef = 1;
		status.cmdRef = 4;
		status.cmd = 8;
		status.sourceRef = "g1";
		status.targetRef = "7";
		status.code = 201;
		writer.writeStatus(status);

		TStartSync start = new TStartSync();
		start.cmdId = 3;
		start.source = loc("./Address");
		start.target = loc("./Address");
		start.numberOfChanges = 1;
		writer.writeStartSync(start);
		TSyncCmd replace = new TSyncCmd(4);
		replace.cmdId = 4;
		replace.metaType = "text/x-vcard";
		replace.items = new TItem[] { new TItem() };
		replace.items[0].source = loc("7");
		replace.items[0].data = "BEGIN:VCARD\r\nEND:VCARD\r\n".getBytes();
		writer.writeReplaceCmd(replace);
		writer.endSync();
		writer.writeHeaderEnd(true);

		byte[] bytes = writer.toByteArray();
		Recorder r = new Recorder();
		BSyncMLReader reader = new BSyncMLReader(r);
		reader.setInput(bytes, bytes.length);
		reader.parse();

		assertEquals("1.2", r.header.verDtd);
		assertEquals("42", r.header.sessionId);
		assertEquals(3, r.header.msgId);
		assertEquals("device-a", r.header.source.locUri);
		assertEquals("http://server/sync", r.header.target.locUri);
		assertEquals(201, r.alerts.get(0).code);
		assertEquals("./Address", r.alerts.get(0).items[0].target.locUri);
		assertEquals(8, r.statuses.get(0).cmd);
		assertEquals(201, r.statuses.get(0).code);
		assertEquals("g1", r.statuses.get(0).sourceRef);
		assertEquals(1, r.sync.numberOfChanges);
		assertEquals(4, r.commands.get(0).type);
		assertEquals("7", r.commands.get(0).items[0].source.locUri);
		assertEquals("text/x-vcard", r.commands.get(0).items[0].meta.type);
		assertTrue(new String(r.commands.get(0).items[0].data).startsWith("BEGIN:VCARD"));
		assertTrue(r.ended);
	}

	@Test(timeout = 60000)
	public void aMessageCutShortEndsInAnError()
	{
		BSyncMLWriter writer = writerWithHeader(1);
		writer.writeHeaderEnd(true);
		byte[] bytes = writer.toByteArray();
		// the reply stops in the middle of the source URI, as when the connection drops
		int cut = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("device-a") + 3;

		BSyncMLReader reader = new BSyncMLReader(new Recorder());
		reader.setInput(bytes, cut);
		try
		{
			reader.parse();
			fail("a message cut short was read as whole");
		}
		catch (IOException expected)
		{
		}
	}
}
