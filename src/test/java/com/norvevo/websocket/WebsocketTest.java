package com.norvevo.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.junit.Test;

/** The two endpoints as the container drives them: open with a query string, then messages. */
public class WebsocketTest {

	private static final String PASS = "&sysPass=ws123";

	@Test
	public void userSocketSendsToTheNamedUsersOrToAll() throws Exception {
		Client a = new Client("userEname=a" + PASS), b = new Client("userEname=b" + PASS), c = new Client("userEname=c" + PASS);
		Client sender = new Client("userEname=a,b" + PASS);
		for (Client client : new Client[] { a, b, c, sender }) {
			client.server.onOpen(client.session);
		}
		sender.server.onMessage("hello", sender.session);
		assertEquals("[hello]", a.received.toString());
		assertEquals("[hello]", b.received.toString());
		assertTrue(c.received.isEmpty());

		Client all = new Client("userEname=all" + PASS);
		all.server.onOpen(all.session);
		all.server.onMessage("everyone", all.session);
		assertTrue(c.received.contains("everyone") && a.received.contains("everyone"));
		for (Client client : new Client[] { a, b, c, sender, all }) {
			client.server.onClose();
		}
	}

	@Test
	public void aWrongPassIsClosed() throws Exception {
		Client wrong = new Client("userEname=a&sysPass=nope");
		wrong.server.onOpen(wrong.session);
		assertTrue(wrong.closed);
		FlowClient flow = new FlowClient("sysPass=nope");
		flow.server.onOpen(flow.session);
		assertTrue(flow.closed);
	}

	@Test
	public void flowSocketSendsToEveryFlowClient() throws Exception {
		FlowClient one = new FlowClient(PASS.substring(1)), two = new FlowClient(PASS.substring(1));
		one.server.onOpen(one.session);
		two.server.onOpen(two.session);
		one.server.onMessage("proc-1", one.session);
		assertEquals("[proc-1]", one.received.toString());
		assertEquals("[proc-1]", two.received.toString());
		one.server.onClose();
		two.server.onClose();
	}

	/** A connection: the session the container would hand in, recording what it is sent. */
	private static class Connection {
		final List<String> received = new ArrayList<String>();
		boolean closed;
		final Session session;

		Connection(String query) {
			RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { RemoteEndpoint.Basic.class }, (p, m, args) -> {
						received.add((String) args[0]);
						return null;
					});
			session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Session.class },
					(p, m, args) -> {
						switch (m.getName()) {
						case "getQueryString":
							return query;
						case "getBasicRemote":
							return remote;
						case "isOpen":
							return !closed;
						case "close":
							closed = true;
							return null;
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
