/*
 * Drives the role and user screens over HTTP as the admin session, or as an ordinary user's
 * session, and checks the JSON each action returns. Each test makes its own organisation,
 * department, role or user with names from uniq, so rows left by other tests don't change the
 * totals it counts. Tests that set mobile_mail_only or org_act_switch in the SystemTools map put
 * them back to "0" in a finally block, because that map outlives each test.
 */
package com.norvevo.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.norvevo.database.constant.SystemTools;
import com.norvevo.uct.service.plugins.ActCacheHelper;

import net.sf.json.JSONObject;

/** Roles (R1-R7) and users (U1-U11). */
public class RolesAndUsersTest extends AdminTestBase {

	@Test
	public void roleOfAnOrganisationIsSavedEditedAndDeleted() throws Exception {
		String org = newOrg("0", uniq("org")), e = uniq("role");
		String role = newRole(org, e);
		// A second save of the same roleEname in the same organisation is expected to be refused
		// with "F".
		flag("F", "/uct/role/save.action", "roleEname", e, "roleCname", "again", "orgParam", org);
		JSONObject row = find(rows("/uct/role/role!data.action", "orgId", org), "roleId", role);
		// A new role gets "/" followed by its organisation's Chinese name as roleRemark, and
		// status 1.
		assertEquals("/" + json("/uct/org/getById.action", "id", org).getString("orgCname"),
				row.getString("roleRemark"));
		assertEquals(1, row.getInt("roleStatus"));
		// The edit is found by roleId, and only the change to the Chinese name is checked.
		flag("T", "/uct/role/save.action", "roleId", role, "roleEname", e, "roleCname", "新角色", "delStatus", org);
		assertEquals("新角色", find(rows("/uct/role/role!data.action", "orgId", org), "roleId", role).getString("roleCname"));
		flag("T", "/uct/role/del.action", "id", role);
		// After the delete the grid reports total 0, because this organisation held only the one
		// role.
		assertEquals(0, json("/uct/role/role!data.action", "orgId", org).getInt("total"));
	}

	@Test
	public void userIsSavedDisabledReenabledAndDeleted() throws Exception {
		String org = newOrg("0", uniq("org")), dept = newDept(org, "0", "d"), e = uniq("u");
		// The row read back below must hold md5("pw") itself, not the upper-cased form that is
		// posted here.
		flag("T", "/uct/user/save.action", "userEname", e, "userCname", "张三", "orgId", org, "deptId", dept, "md5Pass",
				md5("pw").toUpperCase());
		// Reusing the English name in the same organisation is refused.
		flag("F", "/uct/user/save.action", "userEname", e, "userCname", "again", "orgId", org);
		JSONObject row = rows("/uct/user/user!data.action", "userEname", e, "orgId", org).getJSONObject(0);
		String id = row.getString("userId");
		assertEquals(md5("pw"), row.getString("userPass"));
		assertEquals("d部门", row.getString("deptName"));
		assertEquals(1, row.getInt("userStatus"));
		// The edit sends oldOrgId and oldDeptId but no orgId, and getById then shows orgId still
		// set to org.
		flag("T", "/uct/user/save.action", "userId", id, "userEname", e, "userCname", "李四", "oldOrgId", org,
				"oldDeptId", dept);
		JSONObject got = json("/uct/user/getById.action", "id", id);
		assertEquals("李四", got.getString("userCname"));
		assertEquals(org, got.getString("orgId"));
		flag("T", "/uct/user/userDel.action", "id", id);
		// userDel is a soft delete: the user can still be read with userStatus -1, and it is
		// listed when the list is filtered on that status.
		assertEquals(-1, json("/uct/user/getById.action", "id", id).getInt("userStatus"));
		assertEquals(1, json("/uct/user/user!data.action", "userEname", e, "userStatus", "-1").getInt("total"));
		// user!userReUserd brings the user back to status 1.
		flag("T", "/uct/user/user!userReUserd.action", "id", id);
		assertEquals(1, json("/uct/user/getById.action", "id", id).getInt("userStatus"));
		// A cache entry is written for the user, so the hard delete below can be shown to drop the
		// "user_act_" + id key as well.
		ActCacheHelper.getInstance().writeCache(id, "user", "a1", "/s/a;/s/a.action", true);
		flag("T", "/uct/user/del.action", "id", id);
		assertNull(SystemTools.getInstance().getCache("").getCacheObjectByKey("user_act_" + id));
		// After del.action the record is gone: getById answers with an empty body and the list no
		// longer holds the id.
		assertEquals("", call("/uct/user/getById.action", "id", id));
		assertNull(find(rows("/uct/user/user!data.action", "userEname", e), "userId", id));
	}

	@Test
	public void ordinaryUserCannotMakeAUserSuperAdminByEditing() throws Exception {
		String e = uniq("u");
		String id = newUser(e, newOrg("0", uniq("org")));
		// From here on the calls run in the ordinary user's own session, not the admin's.
		session = sessionOf(e);
		// The user posts delStatus 1 for itself, and the check below expects delStatus to stay
		// "0".
		flag("T", "/uct/user/save.action", "userId", id, "userEname", e, "userCname", "王五", "delStatus", "1");
		assertEquals("0", json("/uct/user/getById.action", "id", id).getString("delStatus"));
	}

	@Test
	public void withMobileMailOnlyADuplicateEmailOrMobileIsRefused() throws Exception {
		String org = newOrg("0", uniq("org")), email = uniq("m") + "@x.cn";
		// With mobile_mail_only on, a second user with the same email is refused even though its
		// mobile differs (138 against 139).
		SystemTools.getInstance().getMap().put("mobile_mail_only", "1");
		try {
			flag("T", "/uct/user/save.action", "userEname", uniq("u"), "email", email, "mobile", "138", "orgId", org);
			flag("F", "/uct/user/save.action", "userEname", uniq("u"), "email", email, "mobile", "139", "orgId", org);
		} finally {
			SystemTools.getInstance().getMap().put("mobile_mail_only", "0");
		}
	}

	@Test
	public void userChangesOwnPassword() throws Exception {
		String e = uniq("u");
		String id = newUser(e, newOrg("0", uniq("org")));
		session = sessionOf(e);
		flag("F", "/uct/user/user!update-pwd.action", "oldPass", md5("bad"), "newPass", md5("n"), "newPass2", md5("n"));
		flag("F", "/uct/user/user!update-pwd.action", "oldPass", md5("pw"), "newPass", md5("n"), "newPass2", md5("m"));
		flag("T", "/uct/user/user!update-pwd.action", "oldPass", md5("pw"), "newPass", md5("n"), "newPass2", md5("n"));
		assertEquals(md5("n"), json("/uct/user/getById.action", "id", id).getString("userPass"));
	}

	@Test
	public void withOrgActSwitchAUserSeesTheRolesAndUsersOfItsOrganisation() throws Exception {
		String top = newOrg("0", uniq("org")), sub = newOrg(top, uniq("sub")), other = newOrg("0", uniq("org"));
		String inTop = uniq("u"), inSub = uniq("u"), outside = uniq("u"), e = uniq("role");
		newUser(inTop, top);
		newUser(inSub, sub);
		newUser(outside, other);
		SystemTools.getInstance().getMap().put("org_act_switch", "1");
		try {
			// synchSub "1" saves the role on the top organisation and also puts a copy in its
			// sub-organisation.
			flag("T", "/uct/role/save.action", "roleEname", e, "roleCname", e, "orgId", top, "synchSub", "1");
			session = sessionOf(inTop);
			assertEquals(e, rows("/uct/role/role!data.action").getJSONObject(0).getString("roleEname"));
			// users of its organisation and those below it, whatever orgId is sent
			assertEquals(1, rows("/uct/user/user!data.action", "userEname", inSub).size());
			assertTrue(rows("/uct/user/user!data.action", "userEname", outside).isEmpty());
			assertTrue(rows("/uct/user/user!data.action", "orgId", other).isEmpty());
			// the role is copied to the sub-organisation
			session = sessionOf(inSub);
			// The copy takes the English name with "-0" appended, so a role "r" appears in the
			// sub-organisation as "r-0".
			assertEquals(e + "-0", rows("/uct/role/role!data.action").getJSONObject(0).getString("roleEname"));
		} finally {
			SystemTools.getInstance().getMap().put("org_act_switch", "0");
		}
	}
}
