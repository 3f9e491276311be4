/*
 * Tests XmlLoader end to end against a local JDK HttpServer that serves one fixed channel page.
 * The test class is itself the ObjectSink: onChannelResult puts each reply on a blocking queue as
 * {key, flags, name, value}. request() builds a creq transaction, starts the load and waits up to
 * 20 s for a reply carrying that same transaction object. A served channel is expected to give
 * flag 1 and a parsed HashtableList. An unserved path, which HttpServer answers with 404, is
 * expected to give flag 2 and a String.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Channel requests through the queue, the download service and HTTP, to the channel handler. */
public class XmlLoaderTest implements ObjectSink {
	private static HttpServer server;
	private final LinkedBlockingQueue results = new LinkedBlockingQueue();

	@BeforeClass
	public static void startServer() throws Exception {
		AppHostTest.start();
		// Port 0 lets the system choose a free port; request() reads it back through getAddress()
		// to build remoteurl.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/file/news/page1.xml", exchange -> {
			// One directory link (href) and one clip link (stream), with an escaped ampersand in
			// des, so both kinds of entry and entity decoding are checked.
			byte[] body = ("<channel><title>News</title>\n <link href=\"news/sports/page1.xml\" thumb=\"t.jpg\">Sports</link>"
					+ "<link stream=\"abc\" durs=\"10,12\" profids=\"20,40\" des=\"A &amp; B\">Clip A</link></channel>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private Object[] request(String channel) throws Exception {
		CopyableTable transaction = new CopyableTable();
		transaction.put("cmd", "creq");
		transaction.put("channelid", channel);
		transaction.put("localurl", "mem://" + channel);
		transaction.put("remoteurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/file/" + channel + "/page1.xml");
		new XmlLoader(null, this).loadRemoteXml(transaction);
		Object[] result = (Object[]) results.poll(20, TimeUnit.SECONDS);
		assertTrue("no reply for " + channel, result != null && result[0] == transaction);
		return result;
	}

	@Test
	public void replyIsParsedIntoTheChannelList() throws Exception {
		Object[] result = request("news");
		assertEquals(1, result[1]);
		assertEquals("news", result[2]);
		HashtableList list = (HashtableList) result[3];
		assertEquals("News", list.get("title"));
		assertEquals(2, list.getHistory().size());
		HashtableList directory = (HashtableList) list.get(0);
		assertEquals("Sports", directory.get("title"));
		assertEquals("news/sports/page1.xml", directory.get("id"));
		ParamTable clip = (ParamTable) list.get(1);
		assertEquals("Clip A", clip.get("title"));
		assertEquals("abc", clip.get("id"));
		assertEquals("10,12", clip.get("durs"));
		assertEquals("A & B", clip.get("des"));
		// channelid is not in the XML; the clip is expected to take it from the request's
		// transaction.
		assertEquals("news", clip.get("channelid"));
	}

	@Test
	public void failedRequestReachesTheErrorBranch() throws Exception {
		Object[] result = request("gone");
		assertEquals(2, result[1]);
		assertEquals("gone", result[2]);
		assertTrue(result[3] instanceof String);
	}

	public void onChannelResult(Object key, int flags, String name, Object value) {
		// The flags are boxed as Integer so that assertEquals(1, result[1]) compares Integer with
		// Integer.
		results.add(new Object[] {key, new Integer(flags), name, value});
	}

	public void onSearchDone() {
	}

	public void onBinaryResult(Object key, int fallback) {
	}
}
