/*
 * Exercises the service entry point that other systems call, both over HTTP through MockMvc and by
 * calling its plugin beans directly. The HTTP checks post an XML envelope built by request, or
 * send a GET with a JSONP callback, and read back the refusal messages. The direct path, execute,
 * looks up the bean named after the method key, fills a ParamsVo from name/value pairs and asserts
 * that the result is "true" before returning it, so every plugin call here also checks for
 * success. Setup data such as organisations and systems is made through the admin pages with call
 * and then read back through the plugins.
 */
package com.norvevo.uct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.List;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.model.Page;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.Sys;
import com.norvevo.uct.common.entity.User;

/** The service API for other systems, and its plugins behind the licence check. */
public class ServiceApiTest extends WebTestBase {

	@Test
	public void serviceChecksThePassTheKeyAndTheLicenceInEachForm() throws Exception {
		// A wrong sysPass in the XML body is refused, and the message comes back as XML when no
		// ParamType is sent.
		assertTrue(answer(post("/uct/service/doService.action").param("params", request("userEntity", "bad")))
				.contains("<message>没有访问权限</message>"));
		// With the right pass, an unknown MethodCode and ParamType json, the refusal comes back as
		// JSON.
		assertTrue(answer(post("/uct/service/doService.action").param("params", request("noSuch", "uct123"))
				.param("ParamType", "json")).contains("\"message\":\"没有确要执行的方法\""));
		// The path form takes the XML as the raw request body, and a known method with the right
		// pass is still answered as stopped or deleted.
		assertTrue(answer(post("/uct/service/doService/").content(request("userEntity", "uct123")))
				.contains("<message>功能已停用或已删除</message>"));
		// A GET with a callback parameter wraps the JSON in cb(...), and its flag is "F".
		assertTrue(answer(get("/uct/service/doService/").param("MethodCode", "userList").param("sysPass", "uct123")
				.param("callback", "cb")).startsWith("cb({\"flag\":\"F\""));
		// The admin user!Info action answers with the same stopped-or-deleted message.
		assertEquals("功能已停用或已删除", json("/uct/admin/user!Info.action", "userEname", "admin").getString("message"));
	}

	@Test
	public void userSaveFindsTheOrganisationByNameAndUserEntityReadsTheUserBack() throws Exception {
		Org org = org("apiorg");
		// Saving the system through the admin page gives it the root function "/apicrm", which
		// actFullEname grants below.
		call("/uct/sys/save.action", "sysEname", "apicrm", "sysCname", "接口客户");
		// No orgId is sent, so the user's organisation is found through orgEname, as the orgId
		// check below shows.
		ResultEntity saved = execute("userSave", "exeType", "save", "userEname", "apiuser", "userPass", "x",
				"orgEname", "apiorg", "checkColumn", "0", "actFullEname", "/apicrm");
		assertEquals("用户新增成功", saved.getMessage());
		User user = (User) execute("userEntity", "userEname", "apiuser").getEntity();
		assertEquals(org.getOrgId(), user.getOrgId());
		// actListByUser returns Act entities, and the first of them is the function granted
		// through actFullEname.
		List<?> granted = (List<?>) execute("actListByUser", "userId", user.getUserId()).getEntity();
		assertEquals("/apicrm", ((Act) granted.get(0)).getFullEname());

		// Given pageSize and pageIndex, userList returns a Page; the new organisation holds only
		// this user, so the count is 1.
		Page page = (Page) execute("userList", "orgId", org.getOrgId(), "pageSize", "10", "pageIndex", "1").getEntity();
		assertEquals(1, page.getCount());
		assertEquals("apiuser", ((User) page.getPageObjects().get(0)).getUserEname());
	}

	@Test
	public void functionsAreFoundByPropertyAndByName() throws Exception {
		call("/uct/sys/save.action", "sysEname", "apisys", "sysCname", "接口系统");
		Act root = (Act) execute("actEntity", "propertyName", "fullEname", "propertyValue", "/apisys").getEntity();
		call("/uct/act/save.action", "fatherId", root.getActId(), "actEname", "report", "actCname", "报表中心", "actStatus", "1");
		List<?> found = (List<?>) execute("actList", "actCname", "报表").getEntity();
		assertEquals(1, found.size());
		assertEquals("/apisys/report", ((Act) found.get(0)).getFullEname());
	}

	@Test
	public void userListSearchesNamesWithAnApostropheAndAppliesStatusAndDataScope() throws Exception {
		Org a = org("apiscopea"), b = org("apiscopeb");
		// The Chinese name contains an apostrophe, so the search below must match it literally.
		execute("userSave", "exeType", "save", "userEname", "apiscope1", "userPass", "x", "userCname", "O'Brien",
				"orgId", a.getOrgId(), "checkColumn", "0");
		execute("userSave", "exeType", "save", "userEname", "apiscope2", "userPass", "x", "orgId", b.getOrgId(),
				"checkColumn", "0");
		assertEquals("apiscope1", ((User) users("userCname", "O'Brien").get(0)).getUserEname());
		// The call still succeeds, because execute asserts a "true" result, and an apostrophe
		// after the prefix matches no user.
		assertEquals(0, users("userEname", "apiscope'").size());
		// Neither new user has userStatus 0.
		assertEquals(0, users("userEname", "apiscope", "userStatus", "0").size());
		SystemTools.getInstance().getMap().put("org_act_switch", "1");
		try {
			// With org_act_switch on, dataOrgIds limits the prefix search to organisation a,
			// leaving 1 of the 2 users.
			assertEquals(1, users("userEname", "apiscope", "dataOrgIds", a.getOrgId()).size());
		} finally {
			SystemTools.getInstance().getMap().put("org_act_switch", "0");
		}
	}

	@Test
	public void userSaveEditsAUserKeepingItsEmailAndSkipsAnUnknownRole() throws Exception {
		execute("userSave", "exeType", "save", "userEname", "apiedit", "userPass", "x", "email", "apiedit@x.cn",
				"mobile", "13900000001", "checkColumn", "0");
		// The edit finds the user by userEname and sends neither email nor mobile.
		assertEquals("用户修改成功", execute("userSave", "exeType", "edit", "userEname", "apiedit", "userCname", "改名",
				"checkColumn", "1").getMessage());
		// An unknown roleId does not stop the new user from being saved.
		assertEquals("用户新增成功", execute("userSave", "exeType", "save", "userEname", "apinorole", "userPass", "x",
				"roleId", "nosuch", "checkColumn", "0").getMessage());
	}

	@Test
	public void roleListFindsARoleByNameAndGrantRefusesAnUnknownRole() throws Exception {
		call("/uct/role/save.action", "roleEname", "apirole", "roleCname", "接口角色", "orgParam", org("apiroleorg").getOrgId());
		assertEquals(1, ((List<?>) execute("roleList", "roleEname", "apirole").getEntity()).size());
		// The plugin call itself succeeds, but its entity is the string "false" when the role does
		// not exist.
		assertEquals("false", execute("grantActToUser", "doAdd", "true", "userEname", "admin", "roleId", "nosuch").getEntity());
	}

	/**
	 * Runs userList with no paging parameters and takes its entity as a plain list.
	 */
	private List<?> users(String... nameValues) throws Exception {
		return (List<?>) execute("userList", nameValues).getEntity();
	}

	@Test
	public void systemsAndLocksAreFoundByPartOfTheirNames() throws Exception {
		call("/uct/sys/save.action", "sysEname", "apifind", "sysCname", "查找系统", "sysPass", "p");
		Sys sys = (Sys) execute("sysEntity", "propertyName", "sysEname", "propertyValue", "apifind").getEntity();
		call("/uct/lock/save.action", "sysId", sys.getSysId(), "sysEname", "apifind", "lockCname", "查找锁", "lockStatus",
				"1");
		// With method sysData, sysEntity returns a list, and part of the Chinese name is enough to
		// match.
		assertEquals(1, ((List<?>) execute("sysEntity", "method", "sysData", "sysCname", "查找").getEntity()).size());
		// Filtered by sysEname and lockType 1, the same method still returns a single entry.
		assertEquals(1, ((List<?>) execute("sysEntity", "method", "sysData", "sysEname", "apifind", "lockType", "1")
				.getEntity()).size());
		assertEquals(1, ((List<?>) execute("sysList", "sysCname", "查找").getEntity()).size());
		assertEquals(1, ((List<?>) execute("lockList", "lockCname", "查找").getEntity()).size());
	}

	@Test
	public void organisationsAndFunctionsKeepTheirFullChineseNames() throws Exception {
		String top = org("apitop").getOrgId();
		// orgAction with method orgSave adds a child under fatherId, and fullCname joins the names
		// of each level: "apitop", then 中, then 下 gives "/apitop/中/下".
		execute("orgAction", "method", "orgSave", "fatherId", top, "orgEname", "apimid", "orgCname", "中");
		String mid = named("apimid").getOrgId();
		execute("orgAction", "method", "orgSave", "fatherId", mid, "orgEname", "apilow", "orgCname", "下");
		assertEquals("/apitop/中/下", named("apilow").getFullCname());
		// Renaming the lowest organisation in place rebuilds its fullCname under the same fathers.
		execute("orgAction", "method", "orgSave", "orgId", named("apilow").getOrgId(), "fatherId", mid, "orgEname",
				"apilow", "orgCname", "低");
		assertEquals("/apitop/中/低", named("apilow").getFullCname());
		// Editing an orgId that does not exist still passes the result check in execute, but it
		// reports "F" as its message.
		assertEquals("F", execute("orgAction", "method", "orgSave", "orgId", "nosuch", "orgEname", "apinone",
				"orgCname", "无").getMessage());

		call("/uct/sys/save.action", "sysEname", "apitree", "sysCname", "树");
		Act root = (Act) execute("actEntity", "propertyName", "fullEname", "propertyValue", "/apitree").getEntity();
		execute("actAction", "method", "save", "fatherId", root.getActId(), "actEname", "m", "actCname", "菜单");
		Act menu = (Act) execute("actEntity", "propertyName", "fullEname", "propertyValue", "/apitree/m").getEntity();
		execute("actAction", "method", "save", "fatherId", menu.getActId(), "actEname", "s", "actCname", "子");
		// A function's fullCname is made from the Chinese names, starting at the system root,
		// while fullEname uses the English names ("/apitree/m/s").
		assertEquals("/树/菜单/子", ((Act) execute("actEntity", "propertyName", "fullEname", "propertyValue",
				"/apitree/m/s").getEntity()).getFullCname());
	}

	@Test
	public void orgSaveStoresANewOrganisationCompleteAndReportsAFailedEdit() throws Exception {
		// orgSave without fatherId stores a top-level organisation with fatherId "0", status 1 and
		// fullCname "/" plus its Chinese name.
		execute("orgSave", "orgEname", "apinew", "orgCname", "新机构");
		Org org = named("apinew");
		assertEquals("0", org.getFatherId());
		assertEquals(Integer.valueOf(1), org.getOrgStatus());
		assertEquals("/新机构", org.getFullCname());
		// A failed edit is reported by an empty entity, not by a false result.
		assertEquals("", execute("orgSave", "orgId", "nosuch", "orgEname", "apinone", "orgCname", "无").getEntity());
	}

	/**
	 * Makes a top-level organisation through the admin page, using ename for both names, and reads
	 * it back as an entity.
	 */
	private Org org(String ename) throws Exception {
		call("/uct/org/save.action", "orgEname", ename, "orgCname", ename, "fatherId", "0");
		return (Org) execute("orgEntity", "propertyName", "orgEname", "propertyValue", ename).getEntity();
	}

	private Org named(String orgEname) throws Exception {
		return (Org) execute("orgEntity", "propertyName", "orgEname", "propertyValue", orgEname).getEntity();
	}

	/** Runs the plugin the service registers under the method key, with the params a caller sends. */
	private ResultEntity execute(String methodKey, String... nameValues) throws Exception {
		ParamsVo vo = new ParamsVo();
		// nameValues holds a name and then its value, in turn; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < nameValues.length; i += 2) {
			vo.setParams(nameValues[i], nameValues[i + 1]);
		}
		// Plugin beans are named after the method key with "Plugin" appended, so "userSave" looks
		// up "userSavePlugin".
		ResultEntity result = (ResultEntity) wac.getBean(methodKey + "Plugin", PluginConnector.class).execute(vo);
		// The message is the assertion text, so a failing plugin shows its reason.
		assertEquals(result.getMessage(), "true", result.getResult());
		return result;
	}

	/**
	 * Builds the envelope the service reads, with MethodCode in the head and sysPass in the body;
	 * the values are inserted without escaping.
	 */
	private String request(String methodCode, String sysPass) {
		return "<xml-body><head><MethodCode>" + methodCode + "</MethodCode></head><body><sysPass>" + sysPass
				+ "</sysPass></body></xml-body>";
	}

	private String answer(MockHttpServletRequestBuilder req) throws Exception {
		// Returns the body whatever the status, because no status is asserted here.
		return mvc.perform(req).andReturn().getResponse().getContentAsString();
	}
}
