/*
 * Exercises granting through the HTTP pages and the managers. Each test creates a system,
 * functions, organisations, departments, roles and users, then grants or revokes through
 * authorize-act, role-to-user and user-data-give. It reads the result back from grant trees, right
 * grids, and the function and role caches. Grant trees mark each node with hasGive "T" or "F".
 * Some tests save or delete directly through ActGiveManager and RoleGiveManager, to check that the
 * caches follow changes made outside the pages.
 */
package com.norvevo.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.RoleGive;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.RoleGiveManager;
import com.norvevo.uct.service.plugins.ActCacheHelper;

import net.sf.json.JSONArray;

/** The user authorisation centre (C1-C11) and the grant trees of organisations, departments and roles. */
public class AuthorisationTest extends AdminTestBase {

	@Autowired
	private ActGiveManager actGiveManager;
	@Autowired
	private RoleGiveManager roleGiveManager;

	/**
	 * Loads the children of root in the holder's grant tree and returns the hasGive mark of the
	 * act row; if that row is missing, find returns null and the call fails.
	 */
	private String grantTreeMark(String url, String objParam, String objId, String root, String act) throws Exception {
		return find(array(url, objParam, objId, "id", root), "actId", act).getString("hasGive");
	}

	@Test
	public void functionsAreGrantedAndRevokedForEachHolder() throws Exception {
		String s = uniq("sys");
		newSys(s);
		// After newSys the test expects a top-level function whose English name equals the
		// system's, and uses it as the root for new functions.
		String root = actId("0", s), act = newAct(root, "f");
		String org = newOrg("0", uniq("org"));
		// Each row holds the give type, the holder id, the grant tree URL, and the parameter that
		// names the holder in that tree.
		String[][] holders = { { "org", org, "/uct/org/org-act!data.action", "orgId" },
				{ "dept", newDept(org, "0", "d"), "/uct/dept/dept-act!data.action", "deptId" },
				{ "role", newRole(org, uniq("role")), "/uct/role/role-act!data.action", "roleId" },
				{ "user", newUser(uniq("u"), org), "/uct/core/user-right-act!data.action", "userId" } };
		for (String[] h : holders) {
			// Each holder must be unmarked at first, marked after add, and unmarked again after
			// del, so a grant is neither left behind nor shared between holder types.
			assertEquals(h[0], "F", grantTreeMark(h[2], h[3], h[1], root, act));
			flag("T", "/uct/core/authorize-act.action", "flag", "add", "id", act, "objId", h[1], "actGiveType", h[0]);
			assertEquals(h[0], "T", grantTreeMark(h[2], h[3], h[1], root, act));
			flag("T", "/uct/core/authorize-act.action", "flag", "del", "id", act, "objId", h[1], "actGiveType", h[0]);
			assertEquals(h[0], "F", grantTreeMark(h[2], h[3], h[1], root, act));
		}
	}

	@Test
	public void rightsScreenOpensOnlyTheUserRightsPages() throws Exception {
		// user-role is accepted as a target, while sys-list falls back to user-right-act.jsp.
		mvc.perform(get("/uct/core/user-act-page.action").param("userId", "u").param("gotoPage", "user-role"))
				.andExpect(forwardedUrl("/WEB-INF/views/uct/user-role.jsp"));
		mvc.perform(get("/uct/core/user-act-page.action").param("userId", "u").param("gotoPage", "sys-list"))
				.andExpect(forwardedUrl("/WEB-INF/views/uct/user-right-act.jsp"));
	}

	@Test
	public void userGetsFunctionsThroughAssignedRole() throws Exception {
		String s = uniq("sys");
		newSys(s);
		String root = actId("0", s), f1 = newAct(root, "f1");
		// f2 is created but never granted, so the role grid must list exactly one function.
		newAct(root, "f2");
		String org = newOrg("0", uniq("org")), role = newRole(org, uniq("role")), user = newUser(uniq("u"), org);
		flag("T", "/uct/core/authorize-act.action", "flag", "add", "id", f1, "objId", role, "actGiveType", "role");
		// Granting a function to a role gives the user nothing until the role is assigned to that
		// user.
		assertEquals(0, json("/uct/core/user-right-role!data.action", "userId", user).getInt("total"));
		flag("T", "/uct/core/role-to-user.action", "flag", "add", "roleId", role, "userId", user);
		JSONArray roles = rows("/uct/core/user-role!data.action", "userId", user);
		assertEquals(role, find(roles, "roleId", role).getString("roleId"));
		JSONArray acts = rows("/uct/core/user-right-role!data.action", "userId", user);
		assertEquals(1, acts.size());
		assertEquals(f1, acts.getJSONObject(0).getString("actId"));
		assertEquals(f1, find(rows("/uct/core/user-right-all!data.action", "userId", user), "actId", f1)
				.getString("actId"));
		flag("T", "/uct/core/role-to-user.action", "flag", "del", "roleId", role, "userId", user);
		assertEquals(0, json("/uct/core/user-right-role!data.action", "userId", user).getInt("total"));
	}

	@Test
	public void directGrantsOfAUserWithoutRolesAreInTheCachedFunctionMap() throws Exception {
		String s = uniq("sys");
		newSys(s);
		String act = newAct(actId("0", s), "f"), user = newUser(uniq("u"), newOrg("0", uniq("org")));
		flag("T", "/uct/core/authorize-act.action", "flag", "add", "id", act, "objId", user, "actGiveType", "user");
		// The cache is checked right after the grant, with no page read in between, so the grant
		// must reach the cache when it is saved.
		assertTrue(ActCacheHelper.getInstance().getActMapByUserId(user).containsKey(act));
	}

	private String dataMark(String url, String user, String idField, String id) throws Exception {
		return find(array(url, "userId", user), idField, id).getString("hasGive");
	}

	@Test
	public void dataRightsOverOrganisationsAndTheirDepartments() throws Exception {
		String org = newOrg("0", uniq("org")), dept = newDept(org, "0", "d"), user = newUser(uniq("u"), org);
		String orgTree = "/uct/core/user-right-org!data.action", deptTree = "/uct/core/user-right-dept!data.action";
		String give = "/uct/core/user-data-give.action";
		assertEquals("F", dataMark(orgTree, user, "orgId", org));
		// the department tree offers the departments of the organisations the user may see
		assertNull(find(array(deptTree, "userId", user), "deptId", dept));
		flag("T", give, "flag", "add", "objId", org, "userId", user, "giveType", "org");
		assertEquals("T", dataMark(orgTree, user, "orgId", org));
		assertEquals("F", dataMark(deptTree, user, "deptId", dept));
		flag("T", give, "flag", "add", "objId", dept, "userId", user, "giveType", "dept");
		assertEquals("T", dataMark(deptTree, user, "deptId", dept));
		flag("T", give, "flag", "del", "objId", dept, "userId", user, "giveType", "dept");
		assertEquals("F", dataMark(deptTree, user, "deptId", dept));
		flag("T", give, "flag", "del", "objId", org, "userId", user, "giveType", "org");
		assertEquals("F", dataMark(orgTree, user, "orgId", org));
	}

	@Test
	public void aGrantCountsUntilItsInvalidTime() throws Exception {
		String s = uniq("sys");
		newSys(s);
		String root = actId("0", s), expired = newAct(root, "old"), valid = newAct(root, "new");
		String user = newUser(uniq("u"), newOrg("0", uniq("org")));
		long now = System.currentTimeMillis();
		// One grant expired an hour ago and one expires in an hour (3600000 ms on either side of
		// now); only the second may be listed.
		for (String[] g : new String[][] { { expired, String.valueOf(now - 3600000) }, { valid, String.valueOf(now + 3600000) } }) {
			ActGive give = new ActGive();
			give.setActId(g[0]);
			// For give type "user", the roleId field carries the user id.
			give.setRoleId(user);
			give.setGiveType("user");
			give.setInvalidTime(Long.valueOf(g[1]));
			ParamsVo<ActGive> vo = new ParamsVo<ActGive>();
			vo.setObj(give);
			actGiveManager.saveInfo(vo);
		}
		JSONArray acts = rows("/uct/core/user-right-all!data.action", "userId", user);
		assertNull(find(acts, "actId", expired));
		assertNotNull(find(acts, "actId", valid));
	}

	@SuppressWarnings("unchecked")
	private List<String> cachedRoles(String user) {
		// A user's roles are cached under "roleUser_" followed by the user id.
		return (List<String>) SystemTools.getInstance().getCache("").getCacheObjectByKey("roleUser_" + user);
	}

	@Test
	public void deletedRoleGrantsLeaveTheCachedRolesOfTheUser() throws Exception {
		String org = newOrg("0", uniq("org")), user = newUser(uniq("u"), org);
		String r1 = newRole(org, uniq("role")), r2 = newRole(org, uniq("role"));
		flag("T", "/uct/core/role-to-user.action", "flag", "add", "roleId", r1, "userId", user);
		flag("T", "/uct/core/role-to-user.action", "flag", "add", "roleId", r2, "userId", user);
		assertTrue(cachedRoles(user).contains(r1) && cachedRoles(user).contains(r2));
		// one grant deleted by its id
		RoleGive filter = new RoleGive();
		filter.setRoleId(r1);
		ParamsVo<RoleGive> vo = new ParamsVo<RoleGive>();
		vo.setObj(filter);
		// r1 is new and given to one user only, so its grant list has exactly one entry.
		vo.setInfoId(roleGiveManager.getList(vo).get(0).getGiveId());
		assertTrue(roleGiveManager.deleteInfo(vo));
		assertFalse(cachedRoles(user).contains(r1));
		// a role deleted with all its grants
		flag("T", "/uct/role/del.action", "id", r2);
		assertFalse(cachedRoles(user).contains(r2));
	}
}
