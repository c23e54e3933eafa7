/*
 * Collects every system setting whose key starts with "unity_" and returns those settings with
 * that text removed from their keys. An empty settings map yields an empty map, and any exception
 * turns the result to "false".
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UnitySystemConfigPlugin implements PluginConnector{

	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		try {
			Map<String, String> config = new HashMap<String, String>();
			Map<String, String> map = SystemTools.getInstance().getMap();
			if(!Validator.isEmpty(map)){
				Iterator<String> it = map.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					if(key.startsWith("unity_")){
						// replaceAll removes every "unity_" in the key, not only the prefix, so
						// "unity_a_unity_b" becomes "a_b".
						config.put(key.replaceAll("unity_", ""), map.get(key));
					}
				}
			}
			result.setEntity(config);
			result.setMessage("获取用户中心配置信息成功");
		} catch (Exception e) {
			result.setResult("false");
			result.setMessage("发生未知异常！");
		}
		return result;
	}
}
