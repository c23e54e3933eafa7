/*
 * Covers the organisation and department pages. The tests build trees, reject duplicate names,
 * rename nodes and check the stored English and Chinese full paths, enforce the delete rules for
 * non-empty nodes, and read the drop-down lists. Two tests call OrgManager and DeptManager
 * directly: one saves without a fatherId, the other runs with the manager_suborg setting switched
 * on in the shared SystemTools map.
 */
package com.norvevo.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Organisations (O1-O12) and departments (D1-D10). */
public class OrganisationsTest extends AdminTestBase {

	@Autowired
	private OrgManager orgManager;
	@Autowired
	private DeptManager deptManager;

	@Test
	public void organisationTreeSaveEditAndLookups() throws Exception {
		String e = uniq("org");
		String top = newOrg("0", e);
		// A second top-level organisation with the same English name is refused with flag "F".
		flag("F", "/uct/org/save.action", "fatherId", "0", "orgEname", e, "orgCname", "again");
		String sub = newOrg(top, "sub" + e);
		JSONObject subRow = find(array("/uct/org/org!data.action", "id", top), "orgId", sub);
		// fullEname joins the English names from the top down, each preceded by "/".
		assertEquals("/" + e + "/sub" + e, subRow.getString("fullEname"));
		// A top node that has a child is reported with state "closed".
		assertEquals("closed", find(array("/uct/org/org!data.action"), "orgId", top).getString("state"));
		flag("T", "/uct/org/save.action", "orgId", sub, "fatherId", top, "orgEname", "sub" + e, "orgCname", "新名");
		JSONObject got = json("/uct/org/getById.action", "id", sub);
		assertEquals("新名", got.getString("orgCname"));
		// Renaming the child rebuilds its fullCname from the father's Chinese name, which newOrg
		// set to the English name plus "机构".
		assertEquals("/" + e + "机构/新名", got.getString("fullCname"));
		JSONArray drop = array("/uct/org/org!initOrg.action", "orgId", top);
		// The drop-down for top holds top itself and its one child.
		assertEquals(2, drop.size());
		assertNotNull(find(drop, "orgId", sub));
	}

	@Test
	public void nestedOrganisationsAndDepartmentsKeepTheWholeChinesePath() throws Exception {
		String e = uniq("org");
		String top = newOrg("0", e), sub = newOrg(top, "s" + e), leaf = newOrg(sub, "l" + e);
		// Every level is recorded by its Chinese name, so renaming the leaf changes only the last
		// part of the path.
		String path = "/" + e + "机构/s" + e + "机构/";
		assertEquals(path + "l" + e + "机构", json("/uct/org/getById.action", "id", leaf).getString("fullCname"));
		flag("T", "/uct/org/save.action", "orgId", leaf, "fatherId", sub, "orgEname", "l" + e, "orgCname", "新名");
		assertEquals(path + "新名", json("/uct/org/getById.action", "id", leaf).getString("fullCname"));
		String a = newDept(top, "0", "a"), b = newDept(top, a, "b"), c = newDept(top, b, "c");
		// Department paths start at the first department and leave the organisation out.
		assertEquals("/a部门/b部门/c部门", find(array("/uct/dept/dept!data.action", "orgId", top, "id", b), "deptId", c)
				.getString("fullCname"));
		flag("T", "/uct/dept/save.action", "deptId", c, "orgId", top, "fatherId", b, "deptEname", "c", "deptCname", "新部门");
		assertEquals("/a部门/b部门/新部门", find(array("/uct/dept/dept!data.action", "orgId", top, "id", b), "deptId", c)
				.getString("fullCname"));
	}

	@Test
	public void organisationIsDeletedOnlyWhenEmpty() throws Exception {
		String top = newOrg("0", uniq("org"));
		String sub = newOrg(top, uniq("sub"));
		// Delete order matters: a father with a child, or an organisation with a user, is refused.
		// Once the user and then the child are removed, both deletes succeed.
		flag("F", "/uct/org/del.action", "id", top);
		String user = newUser(uniq("u"), sub);
		flag("F", "/uct/org/del.action", "id", sub);
		flag("T", "/uct/user/del.action", "id", user);
		flag("T", "/uct/org/del.action", "id", sub);
		flag("T", "/uct/org/del.action", "id", top);
		assertNull(find(array("/uct/org/org!data.action"), "orgId", top));
	}

	@Test
	public void departmentTreeSaveEditAndDelete() throws Exception {
		String org = newOrg("0", uniq("org"));
		String e = uniq("dept");
		String top = newDept(org, "0", e);
		// No fatherId is sent, yet the duplicate name is still refused within the same
		// organisation.
		flag("F", "/uct/dept/save.action", "orgId", org, "deptEname", e, "deptCname", "again");
		String sub = newDept(org, top, "sub");
		JSONObject subRow = find(array("/uct/dept/dept!data.action", "orgId", org, "id", top), "deptId", sub);
		assertEquals("/" + e + "/sub", subRow.getString("fullEname"));
		JSONObject topRow = find(array("/uct/dept/dept!data.action", "orgId", org), "deptId", top);
		assertEquals("closed", topRow.getString("state"));
		// Department rows carry the English name of their organisation.
		assertEquals(json("/uct/org/getById.action", "id", org).getString("orgEname"), topRow.getString("orgEname"));
		flag("T", "/uct/dept/save.action", "deptId", sub, "orgId", org, "fatherId", top, "deptEname", "sub",
				"deptCname", "新部门");
		assertEquals(2, array("/uct/dept/dept!initDept.action", "orgId", org).size());
		assertNotNull(find(array("/uct/dept/dept!initDept.action", "orgId", org), "deptCname", "新部门"));
		// Neither an organisation that has departments nor a department that has a child can be
		// deleted.
		flag("F", "/uct/org/del.action", "id", org);
		flag("F", "/uct/dept/del.action", "id", top);
		flag("T", "/uct/dept/del.action", "id", sub);
		flag("T", "/uct/dept/del.action", "id", top);
		assertEquals(0, array("/uct/dept/dept!data.action", "orgId", org).size());
		flag("T", "/uct/org/del.action", "id", org);
	}

	@Test
	public void organisationAndDepartmentWithoutAFatherAreSavedAndDeleted() throws Exception {
		// With no fatherId set, the managers must still save and delete; the ids returned by
		// saveInfo are reused as infoId for the delete.
		Org org = new Org();
		org.setOrgEname(uniq("org"));
		ParamsVo<Org> ovo = new ParamsVo<Org>();
		ovo.setObj(org);
		String orgId = orgManager.saveInfo(ovo);
		Dept dept = new Dept();
		dept.setOrgId(orgId);
		dept.setDeptEname("d");
		ParamsVo<Dept> dvo = new ParamsVo<Dept>();
		dvo.setObj(dept);
		String deptId = deptManager.saveInfo(dvo);
		dvo.setInfoId(deptId);
		assertEquals(true, deptManager.deleteInfo(dvo));
		ovo.setInfoId(orgId);
		assertEquals(true, orgManager.deleteInfo(ovo));
	}

	@Test
	public void withManagerSuborgAnOrgManagerSeesOnlyTheGivenTopOrganisations() throws Exception {
		String mine = newOrg("0", uniq("org"));
		newOrg("0", uniq("org"));
		Org top = new Org();
		top.setFatherId("0");
		ParamsVo<Org> vo = new ParamsVo<Org>();
		vo.setObj(top);
		// Sets up an organisation manager (sysUser "2") whose visible organisations are given as a
		// quoted id list.
		vo.setParams("sysUser", "2");
		vo.setParams("userOrgId", mine);
		vo.setParams("orgIds", "'" + mine + "'");
		// manager_suborg lives in the shared settings map, so the finally block sets it back to
		// "0" for the other tests.
		SystemTools.getInstance().getMap().put("manager_suborg", "1");
		try {
			List<Org> seen = orgManager.getList(vo);
			// Of the two new top-level organisations, only the one in orgIds is returned.
			assertEquals(1, seen.size());
			assertEquals(mine, seen.get(0).getOrgId());
		} finally {
			SystemTools.getInstance().getMap().put("manager_suborg", "0");
		}
	}
}
