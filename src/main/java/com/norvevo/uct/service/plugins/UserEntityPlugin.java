/*
 * Finds one user by any mix of userEname, userId, email and mobile. Each parameter that is present
 * adds an equality condition and its binding to the base SQL from userDao.getSql(2), which is also
 * limited to userStatus > -1. The selectSingle result becomes the entity.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.uct.common.entity.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * description:获取指定用户
 */
public class UserEntityPlugin implements PluginConnector {
	private Logger  log    =   LoggerFactory.getLogger(UserEntityPlugin.class);
	private  IDao userDao;
	@Override
	public Object  execute(ParamsVo vo) throws Exception {
		ResultEntity  result  =  new ResultEntity();
		try{
			result.setResult("true");
			MethodParam param  =new  MethodParam("ByUserAttr","","",User.class.getName());
			StringBuffer sb =  new StringBuffer();
			if(Validator.isNotNull(String.valueOf(vo.getParams("userEname")))){
				sb.append(" and userEname =:userEname");
				param.setParams("userEname", String.valueOf(vo.getParams("userEname")));
			}
			if(Validator.isNotNull(String.valueOf(vo.getParams("userId")))){
				sb.append(" and userId =:userId");
				param.setParams("userId", String.valueOf(vo.getParams("userId")));
			}
			if(Validator.isNotNull(String.valueOf(vo.getParams("email")))){
				sb.append(" and email =:email");
				param.setParams("email", String.valueOf(vo.getParams("email")));
			}
			if(Validator.isNotNull(String.valueOf(vo.getParams("mobile")))){
				sb.append(" and mobile =:mobile");
				param.setParams("mobile", String.valueOf(vo.getParams("mobile")));
			}
		
			// With no condition given, no query runs, and the entity is a message string instead
			// of a User.
			if(!Validator.isNull(sb.toString())){
				param.setSqlStr(userDao.getSql(2) + sb.toString()+" and userStatus > -1");
				User user =  (User)userDao.selectSingle(param);
				result.setEntity(user);
			}else{
				result.setEntity("方法参数为空或用户不存在");
			}
		}catch(Exception e){
			result.setResult("false");
			log.error("执行机构查询失败 ",e);
			result.setMessage("机构查询失败！");
		}
		
		return result;
	}
	public void setUserDao(IDao userDao) {
		this.userDao = userDao;
	}
}
