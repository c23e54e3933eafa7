/*
 * Calls SysManager directly, without HTTP. It saves a system, reads it back as a page filtered by
 * English name, then runs the checkSysEname key to see that the taken name is refused and a new
 * one is accepted.
 */
package com.norvevo.uct;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;
import com.norvevo.uct.common.entity.Sys;
import com.norvevo.uct.manager.SysManager;

/** The managers store and read real rows through the beans the program wires. */
public class StorageTest extends WebTestBase {

	@Autowired
	private SysManager sysManager;

	@Test
	public void savedSystemIsListedAndItsNameIsTakenAfterwards() {
		ParamsVo<Sys> vo = new ParamsVo<Sys>();
		vo.setObj(sys("storage1", "存储一"));
		sysManager.saveInfo(vo);

		ParamsVo<Sys> query = new ParamsVo<Sys>();
		// A null Chinese name leaves only the English name to filter on.
		query.setObj(sys("storage1", null));
		Page page = sysManager.getPageInfo(query);
		List<?> rows = page.getPageObjects();
		assertEquals(1L, page.getCount());
		assertEquals("存储一", ((Sys) rows.get(0)).getSysCname());

		ParamsVo<Sys> again = new ParamsVo<Sys>();
		again.setObj(sys("storage1", "another"));
		// With the checkSysEname key, execute answers false for a name already stored and true for
		// an unused one.
		again.setKey("checkSysEname");
		assertEquals(false, sysManager.execute(again));
		again.setObj(sys("storage2", "another"));
		assertEquals(true, sysManager.execute(again));
	}

	private Sys sys(String ename, String cname) {
		Sys sys = new Sys();
		sys.setSysEname(ename);
		sys.setSysCname(cname);
		return sys;
	}
}
