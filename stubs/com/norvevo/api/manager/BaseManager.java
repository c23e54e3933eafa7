// Stand-in for the vendor framework class, written for this project.
package com.norvevo.api.manager;

import java.util.List;

import com.norvevo.api.vo.ParamsVo;

public interface BaseManager<E> {

	String saveInfo(ParamsVo<E> vo);

	boolean editInfo(ParamsVo<E> vo);

	boolean deleteInfo(ParamsVo<E> vo);

	Object getInfoById(ParamsVo<E> vo);

	List<E> getList(ParamsVo<E> vo);

	long countInfo(ParamsVo<E> vo);

	Object execute(ParamsVo<E> vo);
}
