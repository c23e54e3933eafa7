/*
 * Lists the acts linked to one user, optionally limited to a parent act, by running the DAO's SQL
 * number 5 with userId, the current time as invalidTime and, if given, fatherId. It returns a
 * ResultEntity with result "true" and the list, or with result "false" and a message when any
 * exception occurs.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActListByUserPlugin implements PluginConnector {
	private Logger log=LoggerFactory.getLogger(ActListByUserPlugin.class);

	private IDao actDao;
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		
		ResultEntity result =new ResultEntity();
		try {
			result.setResult("true");
			String userId =String.valueOf(vo.getParams("userId"));
			String fatherId =String.valueOf(vo.getParams("fatherId"));
			
			MethodParam param=new MethodParam("ByUserIdForActVo","", actDao.getSql(5),"com.norvevo.uct.common.entity.Act");
			param.setParams("userId",userId);
			// The current epoch milliseconds are bound as text.
			param.setParams("invalidTime", System.currentTimeMillis()+"");
			// fatherId is bound only when present, so without it the query is not limited to one
			// parent.
			if (Validator.isNotNull(fatherId)){
				param.setParams("fatherId",fatherId);
			}
			// Result caching is turned off for this select.
			param.setResultCache(false);
			List  list =actDao.select(param);
			result.setEntity(list);
		}
		catch (Exception e) {
			result.setResult("false");
			log.error("执行机构查询失败 ",e);
			result.setMessage("机构查询失败！"); 
		}
		return result;

	}
	
	public void setActDao(IDao actDao) {
		this.actDao = actDao;
	}  
	
}
