/*
 * Builds admin test data through the real pages. Each new* helper posts a save form, asserts that
 * its ResultMsg flag is "T", then lists the parent node or a filtered grid and returns the
 * generated id of the row matching the chosen name. Names come from uniq, so repeated runs do not
 * trip the duplicate-name checks of the save pages.
 */
package com.norvevo.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.springframework.util.DigestUtils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Admin screens: records are made through their own pages, and found again through their lists. */
public abstract class AdminTestBase extends WebTestBase {

	/** A name no other test uses (the database is shared). */
	protected static String uniq(String prefix) {
		// Base 36 keeps the suffix short; two calls reading the same System.nanoTime value would
		// produce the same name.
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	protected static String md5(String s) {
		// getBytes uses the platform charset, which matters only for non-ASCII input.
		return DigestUtils.md5DigestAsHex(s.getBytes());
	}

	/** The first row whose field equals value, or null. */
	protected static JSONObject find(JSONArray rows, String field, String value) {
		for (Object o : rows) {
			// optString gives "" for a missing field, so rows lacking the field are skipped; value
			// itself must not be null.
			if (value.equals(((JSONObject) o).optString(field))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	protected static String idOf(JSONArray rows, String field, String value, String idField) {
		JSONObject row = find(rows, field, value);
		// Fails the test with the value in the message, instead of a NullPointerException on the
		// next line.
		assertNotNull(value + " not listed", row);
		return row.getString(idField);
	}

	/** Calls a page answering a ResultMsg and checks its flag. */
	protected void flag(String expected, String url, String... nameValues) throws Exception {
		assertEquals(url, expected, json(url, nameValues).getString("flag"));
	}

	/** The rows of a {total, rows} grid. */
	protected JSONArray rows(String url, String... nameValues) throws Exception {
		return json(url, nameValues).getJSONArray("rows");
	}

	protected String newSys(String ename) throws Exception {
		flag("T", "/uct/sys/save.action", "sysEname", ename, "sysCname", ename + "系统", "sysPass", "p");
		return idOf(rows("/uct/sys/sys!data.action", "sysEname", ename), "sysEname", ename, "sysId");
	}

	protected String actId(String fatherId, String ename) throws Exception {
		// The function tree returns only the children of the node passed as id, so this finds
		// direct children of fatherId only.
		return idOf(array("/uct/act/act!data.action", "id", fatherId), "actEname", ename, "actId");
	}

	protected String newAct(String fatherId, String ename) throws Exception {
		flag("T", "/uct/act/save.action", "fatherId", fatherId, "actEname", ename, "actCname", ename + "功能",
				"actType", "menu", "actStatus", "1");
		return actId(fatherId, ename);
	}

	protected String newOrg(String fatherId, String ename) throws Exception {
		flag("T", "/uct/org/save.action", "fatherId", fatherId, "orgEname", ename, "orgCname", ename + "机构");
		return idOf(array("/uct/org/org!data.action", "id", fatherId), "orgEname", ename, "orgId");
	}

	protected String newDept(String orgId, String fatherId, String ename) throws Exception {
		flag("T", "/uct/dept/save.action", "orgId", orgId, "fatherId", fatherId, "deptEname", ename, "deptCname",
				ename + "部门");
		return idOf(array("/uct/dept/dept!data.action", "orgId", orgId, "id", fatherId), "deptEname", ename, "deptId");
	}

	protected String newUser(String ename, String orgId) throws Exception {
		flag("T", "/uct/user/save.action", "userEname", ename, "userCname", ename + "用户", "orgId", orgId, "md5Pass",
				md5("pw").toUpperCase());
		return idOf(rows("/uct/user/user!data.action", "userEname", ename), "userEname", ename, "userId");
	}

	/** A role owned by an organisation (the page's orgParam). */
	protected String newRole(String orgId, String ename) throws Exception {
		flag("T", "/uct/role/save.action", "roleEname", ename, "roleCname", ename + "角色", "orgParam", orgId);
		return idOf(rows("/uct/role/role!data.action", "orgId", orgId), "roleEname", ename, "roleId");
	}
}
