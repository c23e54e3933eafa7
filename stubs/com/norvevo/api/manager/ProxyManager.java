// Stand-in for the vendor framework class, written for this project.
package com.norvevo.api.manager;

import com.norvevo.api.vo.ParamsVo;

public interface ProxyManager {

	Object doInvoke(ParamsVo vo);

	Object saveInvoke(ParamsVo vo);
}
