// Stand-in for the vendor framework class, written for this project.
package com.norvevo.api.manager;

import com.norvevo.api.vo.ParamsVo;

public interface PluginConnector {

	Object execute(ParamsVo vo) throws Exception;
}
