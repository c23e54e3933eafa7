// Stand-in for the vendor framework class, written for this project.
package com.norvevo.api.api;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;

public interface ApiService {

	ResultEntity doService(ParamsVo vo);
}
