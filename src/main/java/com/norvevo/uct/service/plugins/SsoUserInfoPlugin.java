/*
 * Looks up the current user's details, either for a given userEname or after checking an SSO token
 * over RPC. In the token case, the user name is the one the SSO service returns. Both paths end in
 * the proxy's loginUser lookup. Any exception turns the result into "false" with a generic
 * message.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoUserInfoPlugin implements PluginConnector {

	private Logger log = LoggerFactory.getLogger(SsoUserInfoPlugin.class);

	private ProxyManager uctProxyManager;  // 带参数的查询接口方法

	@Override
	public Object execute(ParamsVo vo) throws Exception {

		String userEname = String.valueOf(vo.getParams("userEname"));
		String token = Validator.getDefaultStr(String.valueOf(vo.getParams("token")), ""); // token优先认证方式
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		try {

			if (Validator.isNull(userEname)) { // sso单点验证结果返回执行流程判断
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("tokenId", token);
				String sysEname = SystemTools.getInstance().getValue("sysEname");
				map.put("sysEname", sysEname);
				log.info("checkToken sysEname="+sysEname);
				ResultEntity entity = LoadRpcService.service().doServiceClient("ssoService", "checkToken", map,
						getInterfaceRegister());
				log.info("checkToken result="+entity.getResult());
				String tokenId = String.valueOf(entity.getEntity());
				// The token passes only when the service echoes back a non-empty id equal to the
				// one sent. On failure, the SSO service's message is returned.
				if (!Validator.isNotNull(tokenId) || !token.equals(tokenId)) {
					result.setResult("false");
					result.setMessage(entity.getMessage());
					return result;
				}
				// On success, the SSO service returns the user name in its message field.
				userEname = Validator.getDefaultStr(userEname, entity.getMessage());  // 如果有验证结果方式，那么就需要加以使用
			}

			ParamsVo pvo = new ParamsVo();
			pvo.setParams("userEname", userEname);
			pvo.setKey("loginUser");
			Object obj = uctProxyManager.doInvoke(pvo);

			result.setEntity(obj);
			result.setMessage("获取用户信息成功");
		} catch (Exception e) {
			e.printStackTrace();
			result.setResult("false");
			result.setMessage("发生未知异常！");
		}
		return result;
	}

	public void setUctProxyManager(ProxyManager uctProxyManager) {
		this.uctProxyManager = uctProxyManager;
	}

	/**
	 * The SSO endpoint is built again from configuration on every token check.
	 */
	private InterfaceRegister getInterfaceRegister() {
		InterfaceRegister register = new InterfaceRegister();
		String type = ToolsUtil.getInstance().getValueByKey("req_type");
		// A req_type of "socket" connects by check_url and check_port. Any other value uses
		// req_url, choosing https when it starts with "https:" and http otherwise.
		if ("socket".equals(type)) {
			String ip = ToolsUtil.getInstance().getValueByKey("check_url");
			String port = ToolsUtil.getInstance().getValueByKey("check_port");
			register.setAddress(ip);
			register.setPort(port);
			register.setCallType("socket"); // 根据ip,port,连接
		} else {
			String ssoPath = ToolsUtil.getInstance().getValueByKey("req_url");
			register.setAddress(ssoPath);
			if (ssoPath.startsWith("https:")) {
				register.setCallType("https");
			} else {
				register.setCallType("http");
			}
		}
		return register;
	}
}
