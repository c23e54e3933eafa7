package com.norvevo.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Registered systems (S1-S5), their locks (L1-L5) and the function tree (A1-A7). */
public class SystemsAndFunctionsTest extends AdminTestBase {

	@Test
	public void savedSystemIsListedUniqueAndGetsItsRootFunction() throws Exception {
		String s = uniq("sys");
		newSys(s);
		JSONObject grid = json("/uct/sys/sys!data.action", "sysEname", s);
		assertEquals(1, grid.getInt("total"));
		assertEquals(s + "系统", grid.getJSONArray("rows").getJSONObject(0).getString("sysCname"));
		flag("F", "/uct/sys/save.action", "sysEname", s, "sysCname", "again");
		JSONObject root = find(array("/uct/act/act!data.action", "id", "0"), "actEname", s);
		assertEquals("/" + s, root.getString("fullEname"));
		assertEquals(s, root.getString("sysEname"));
	}

	@Test
	public void deletingSystemRemovesItsRootFunctionAndLocks() throws Exception {
		String s = uniq("sys"), lock = uniq("lock");
		String sysId = newSys(s);
		flag("T", "/uct/lock/save.action", "sysId", sysId, "sysEname", s, "lockCname", lock, "lockPath", "/x");
		assertEquals(1, json("/uct/lock/lock!data.action", "lockCname", lock).getInt("total"));
		flag("T", "/uct/sys/del.action", "id", sysId);
		assertEquals(0, json("/uct/sys/sys!data.action", "sysEname", s).getInt("total"));
		assertNull(find(array("/uct/act/act!data.action", "id", "0"), "actEname", s));
		assertEquals(0, json("/uct/lock/lock!data.action", "lockCname", lock).getInt("total"));
	}

	@Test
	public void locksAreSavedEditedAndDeleted() throws Exception {
		String s = uniq("sys"), lock = uniq("lock");
		String sysId = newSys(s);
		String root = actId("0", s);
		flag("T", "/uct/lock/save.action", "sysId", sysId, "sysEname", s, "lockCname", lock, "actId", root);
		JSONObject row = rows("/uct/lock/lock!data.action", "lockCname", lock).getJSONObject(0);
		assertEquals(s + "系统", row.getString("sysCname"));
		assertEquals("/" + s, row.getString("actFullEname"));
		String lockId = row.getString("lockId");
		flag("T", "/uct/lock/save.action", "lockId", lockId, "sysId", sysId, "lockCname", lock, "lockPath", "/p");
		assertEquals(1, json("/uct/lock/lock!data.action", "lockCname", lock, "lockPath", "/p").getInt("total"));
		flag("T", "/uct/lock/del.action", "id", lockId);
		assertEquals(0, json("/uct/lock/lock!data.action", "lockCname", lock).getInt("total"));
	}

	@Test
	public void functionTreeUnderARoot() throws Exception {
		String s = uniq("sys");
		newSys(s);
		String root = actId("0", s);
		String a = newAct(root, "a"), b = newAct(root, "b");
		flag("F", "/uct/act/save.action", "fatherId", root, "actEname", "a", "actCname", "dup");
		JSONArray children = array("/uct/act/act!data.action", "id", root);
		assertEquals(2, children.size());
		assertEquals("/" + s + "/a", find(children, "actId", a).getString("fullEname"));
		assertEquals(s, find(children, "actId", b).getString("sysEname"));
		assertEquals("closed", find(array("/uct/act/act!data.action", "id", "0"), "actId", root).getString("state"));
		// the tree opens onto the asked function
		JSONObject node = find(array("/uct/act/act!actTree.action", "actId", a), "id", root);
		assertEquals("opened", node.getString("state"));
		assertNotNull(find(node.getJSONArray("children"), "id", a));
		flag("T", "/uct/act/del.action", "id", a);
		children = array("/uct/act/act!data.action", "id", root);
		assertEquals(1, children.size());
		assertEquals(b, children.getJSONObject(0).getString("actId"));
	}

	@Test
	public void usersHoldingAFunctionAreListed() throws Exception {
		String s = uniq("sys"), u = uniq("u");
		newSys(s);
		String act = newAct(actId("0", s), "f");
		String userId = newUser(u, newOrg("0", uniq("org")));
		assertEquals(0, json("/uct/act/act-user-list!data.action", "actId", act, "page", "1", "rows", "10").getInt("total"));
		flag("T", "/uct/core/authorize-act.action", "flag", "add", "id", act, "objId", userId, "actGiveType", "user");
		JSONArray users = rows("/uct/act/act-user-list!data.action", "actId", act, "page", "1", "rows", "10");
		assertEquals(1, users.size());
		assertEquals(u, users.getJSONObject(0).getString("userEname"));
	}
}
