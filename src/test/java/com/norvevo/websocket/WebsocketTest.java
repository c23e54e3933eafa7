/*
 * Each connection gets its own endpoint instance and a proxied Session whose query string carries
 * userEname and sysPass, and the endpoints are called in a fixed order: onOpen, then onMessage,
 * then onClose. Whatever an endpoint sends goes through a proxied RemoteEndpoint.Basic into that
 * connection's received list, so the tests compare what each session got. The flow test also
 * starts a local HTTP server and points the flow_server setting at it for the length of the test.
 */
package com.norvevo.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.junit.Test;

import com.norvevo.database.constant.SystemTools;
import com.sun.net.httpserver.HttpServer;

/** The two endpoints as the container drives them: open with a query string, then messages. */
public class WebsocketTest {

	/**
	 * Appended to every query; PASS.substring(1) drops the leading & so the pass can stand as a
	 * whole query on its own, as for nameless and the flow clients.
	 */
	private static final String PASS = "&sysPass=ws123";

	@Test
	public void userSocketSendsToTheNamedUsersOrToAll() throws Exception {
		Client a = new Client("userEname=a" + PASS), b = new Client("userEname=b" + PASS), c = new Client("userEname=c" + PASS);
		Client sender = new Client("userEname=a,b" + PASS), nameless = new Client(PASS.substring(1)),
				ab = new Client("userEname=ab" + PASS);
		// Every endpoint is opened before any message is sent; the assertions below need a message
		// sent through one instance to reach sessions opened on other instances, so what onOpen
		// registers is shared between instances.
		for (Client client : new Client[] { a, b, c, sender, nameless, ab }) {
			client.server.onOpen(client.session);
		}
		// The sender's userEname lists targets separated by commas, so a,b reaches a and b; a's
		// copy is checked only after ab has sent, which also shows that ab's message did not reach
		// a.
		sender.server.onMessage("hello", sender.session);
		assertEquals("[hello]", b.received.toString());
		assertTrue(c.received.isEmpty() && nameless.received.isEmpty() && ab.received.isEmpty());
		// a name is matched whole, not as a part of another
		ab.server.onMessage("for-ab", ab.session);
		assertEquals("[hello]", a.received.toString());
		// ab names only itself, so its own message comes back to its own session.
		assertEquals("[for-ab]", ab.received.toString());

		// The name all sends to every user; only a and c are checked.
		Client all = new Client("userEname=all" + PASS);
		all.server.onOpen(all.session);
		all.server.onMessage("everyone", all.session);
		assertTrue(c.received.contains("everyone") && a.received.contains("everyone"));
		// onClose takes no session, so each instance closes the one it opened; closing all seven
		// keeps these sessions out of the shared registration used by other tests.
		for (Client client : new Client[] { a, b, c, sender, nameless, ab, all }) {
			client.server.onClose();
		}
	}

	@Test
	public void aWrongPassIsClosed() throws Exception {
		// A sysPass other than the expected one must make each endpoint call Session.close during
		// onOpen, which the proxy records as the closed flag.
		Client wrong = new Client("userEname=a&sysPass=nope");
		wrong.server.onOpen(wrong.session);
		assertTrue(wrong.closed);
		FlowClient flow = new FlowClient("sysPass=nope");
		flow.server.onOpen(flow.session);
		assertTrue(flow.closed);
	}

	@Test
	public void flowSocketSendsTheAssigneesToEveryFlowClient() throws Exception {
		// the flow server, answering the assignees of a process
		HttpServer flow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		flow.createContext("/flow/core/flow-webservice!getPicNodeInfo.action", exchange -> {
			byte[] body = "{\"assignees\":\"alice\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		flow.start();
		// getMap hands out the live settings map, so this put is the value the endpoint reads; the
		// old value that put returns is put back in finally.
		String server = SystemTools.getInstance().getMap().put("flow_server", "http://localhost:" + flow.getAddress().getPort());
		FlowClient one = new FlowClient(PASS.substring(1)), two = new FlowClient(PASS.substring(1));
		try {
			one.server.onOpen(one.session);
			two.server.onOpen(two.session);
			// The message is a process instance id; the endpoint fetches its assignees from the
			// flow server and sends the combined JSON to every flow client, the sender included,
			// so both lists must match.
			one.server.onMessage("proc-1", one.session);
			assertEquals("[{\"processInsId\":\"proc-1\",\"assignees\":\"alice\"}]", one.received.toString());
			assertEquals(one.received, two.received);
		} finally {
			// The finally block closes both endpoints, restores the setting and stops the server
			// even when an assertion fails; stop(0) does not wait for open exchanges.
			one.server.onClose();
			two.server.onClose();
			SystemTools.getInstance().getMap().put("flow_server", server);
			flow.stop(0);
		}
	}

	/** A connection: the session the container would hand in, recording what it is sent. */
	private static class Connection {
		final List<String> received = new ArrayList<String>();
		boolean closed;
		final Session session;

		Connection(String query) {
			// Every call on this remote is taken as a text send and records its first argument.
			RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { RemoteEndpoint.Basic.class }, (p, m, args) -> {
						received.add((String) args[0]);
						return null;
					});
			// Only the query, the remote, the open state and close are answered here; every other
			// Session method gives null.
			session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Session.class },
					(p, m, args) -> {
						switch (m.getName()) {
						case "getQueryString":
							return query;
						case "getBasicRemote":
							return remote;
						// isOpen turns false once close has been called.
						case "isOpen":
							return !closed;
						case "close":
							closed = true;
							return null;
						// Identity hashCode and equals let each proxy act as a distinct key
						// wherever the endpoints keep sessions in hashed collections.
						case "hashCode":
							return System.identityHashCode(p);
						case "equals":
							return p == args[0];
						default:
							return null;
						}
					});
		}
	}

	private static class Client extends Connection {
		/**
		 * Each client owns a fresh UserWebsocketServer instance, just as each FlowClient below
		 * owns its own FlowWebsocketServer.
		 */
		final UserWebsocketServer server = new UserWebsocketServer();

		Client(String query) {
			super(query);
		}
	}

	private static class FlowClient extends Connection {
		final FlowWebsocketServer server = new FlowWebsocketServer();

		FlowClient(String query) {
			super(query);
		}
	}
}
