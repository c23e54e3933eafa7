/*
 * Answers workflow plugin calls chosen by the methodType parameter: one returns a comma-joined
 * list of user account names for an approval step, the other returns a permission tree as a JSON
 * array string. User lookup turns the deptcross scope code into query parameters and hands them to
 * the injected UserListPlugin. Tree building reads Act rows one parent at a time through
 * ActManager, and can recurse to every descendant. The three collaborators come in through setters
 * and must be set before execute runs. Results, including caught exceptions, are reported through
 * a ResultEntity whose result is the string "true" or "false".
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.tools.TreeNode;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DeptManager;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.omg.CORBA.UserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowCorePlugin implements PluginConnector{
	
	private Logger log = LoggerFactory.getLogger(FlowCorePlugin.class);
	
	private ActManager actManager;
	
	private DeptManager deptManager;
	
	private UserListPlugin userListPlugin;
	
	@Override
	public Object execute(ParamsVo vo) throws Exception{
		log.info("工作流调用请求参数：" + vo.getParams());
		ResultEntity result = new ResultEntity();
		try {
			// String.valueOf turns a null parameter into the text "null", so an absent methodType
			// matches neither key and falls to the final else branch.
			String key=String.valueOf(vo.getParams("methodType"));
			// Starts as success; each failure branch below overwrites it with "false".
			result.setResult("true");
			if ("getUsersStr".equals(key)) {
				String actId=String.valueOf(vo.getParams("actId"));
				String roleId=String.valueOf(vo.getParams("roleId"));
				String deptcross=String.valueOf(vo.getParams("deptcross"));
				String deptId=String.valueOf(vo.getParams("deptId"));
				String users=getUsersStr(actId, deptcross,deptId, roleId);
				if(Validator.isNotNull(users)){
					result.setMessage("获取用户成功");
				}else{
					result.setResult("false");
					result.setMessage("获取用户失败，或者没有查找到符合要求的用户");
				}
				// The joined names are set as the entity in both branches, so a failed lookup
				// still carries whatever string was built.
				result.setEntity(users);
			}else if ("getActTree".equals(key)) {
				/*
				 * 为统一处理，拼菜单  包括左面树形数据、在列表展开指定节点、增加菜单
				 * “sysEname”使用,获取指定系统的数据或者某个节点下的数据（展开相同父节点）
				 *  “fatherId”使用,获取指定父节点下的子节点或者在全部展开的情况下打开指定节点路径
				 *  "isAll": T将展开全部子节点  ；F获取一层数据
				 * */
				String fatherId=String.valueOf(vo.getParams("fatherId"));
				String isAll=String.valueOf(vo.getParams("isAll"));
				String  sysEname=String.valueOf(vo.getParams("sysEname"));
				// Exceptions inside getActTree come back as an empty string, while a missing root
				// or missing parameters give an empty JSON array; the entity is set only on the
				// success branch.
				String jsonStr=getActTree(fatherId, isAll, sysEname);
				if(Validator.isNotNull(jsonStr)){
					result.setMessage("获取权限成功");
					result.setEntity(jsonStr);
				}else{
					result.setResult("false");
					result.setMessage("获取权限失败");
				}
				
			}else{
				result.setResult("false");
				result.setMessage("没有找到待执行的方法！");
			}
			log.info("工作流调用[key="+key+"],从此插件获取的结果："+result.getEntity());
		} catch (Exception e) {
			result.setResult("false");
			log.error("执行查询失败 ", e);
			// The message is generic; the exception detail goes only to the log.
			result.setMessage("查询失败！");
		}
		return result;
	}
	
	
	/**
	 * 在工作流中获取任务 用户信息
	 */
    private String getUsersStr(String actId,String deptcross,String deptId,String roleId) {
        return getTaskUserIds(actId, deptcross, deptId, roleId);
    }
	
    /**
     * 获得需要审批的对象，返回以逗号分隔的用户名
     */
    private String getTaskUserIds(String actId,String deptcross,String deptId,String roleId) {
    	// Stays empty if no users come back or the scope code is not 1 to 4, so the method then
    	// returns an empty string.
    	StringBuffer taskUserIds=new StringBuffer("");
    	ParamsVo vo =new ParamsVo();
    	List<User> users=new ArrayList<User>();
    	// actId and flowRoleId are passed to UserListPlugin for every scope.
    	vo.setParams("actId",actId);
    	vo.setParams("flowRoleId",roleId);
    	try{
    		//deptcross决定按部门或机构范围查询用户
    		if("1".equals(deptcross)){
    			// Scope 1 narrows the search to the given department only.
    			vo.setParams("deptId",deptId);
    			users=getUserList(vo);
    		}else{
    			// For scopes 2 to 4 the organisation is read from the department's record; without
    			// a deptId or a matching Dept it stays empty and is still passed on.
    			String orgId = "";
        		if(Validator.isNotNull(deptId)){
        			ParamsVo<Dept> pvo = new ParamsVo<Dept>();
        			pvo.setInfoId(deptId);
        			Dept dept = (Dept) deptManager.getInfoById(pvo);
        			if (!Validator.isEmpty(dept)) {orgId = dept.getOrgId();}
        		}
    			if("2".equals(deptcross)){
    				// Scope 2 sends the organisation plus the department as a data filter; scope 3
    				// sends only the organisation; scope 4 sends the organisation under the
    				// dataOrgId key.
    				vo.setParams("orgId",orgId);
    				vo.setParams("dataDeptId",deptId);
    				users=getUserList(vo);
    			}else if("3".equals(deptcross)){
    				vo.setParams("orgId",orgId);
    				users=getUserList(vo);
    			}else if("4".equals(deptcross)){
    				vo.setParams("dataOrgId",orgId);
    				users=getUserList(vo);
    			}
    		}
    	}catch(UserException e){
    		e.printStackTrace();
    	}
    	if(Validator.isEmpty(users)){
    	}else{
    		// Joins account names with commas and no trailing separator, e.g. users a, b, c give
    		// "a,b,c", and a single user gives just its name.
    		int count=users.size();
    		for(int i=0;i<count;i++){
    			User user = users.get(i);
    			if (i == count - 1) {
    				taskUserIds.append(user.getUserEname());
                } else {
                	taskUserIds.append(user.getUserEname()).append(",");
                }
    			
    		}
    	}
    	return taskUserIds.toString();
    }
    
    /**
     * Delegates to UserListPlugin and casts its entity to a list of User; any exception there
     * yields null instead of propagating.
     */
    private List<User> getUserList(ParamsVo vo) throws UserException{
    	try{
    		ResultEntity result=(ResultEntity) userListPlugin.execute(vo);
			return (List<User>) result.getEntity();
    	}catch(Exception e){
    		return null;
    	}
    }
	
    /*
	 * 为统一处理，拼菜单  包括左面树形数据、在列表展开指定节点、增加菜单
	 * “sysEname”使用,获取指定系统的数据或者某个节点下的数据（展开相同父节点）
	 *  “fatherId”使用,获取指定父节点下的子节点或者在全部展开的情况下打开指定节点路径
	 *  "isAll": T将展开全部子节点  ；F获取一层数据
	 * */
    private String getActTree(String fatherId,String isAll,String sysEname){
    	// Filled with one TreeNode per child of the resolved parent and serialised once at the
    	// end.
    	JSONArray jary = new JSONArray();
        try{
        	
        	String fullEname = "";
        	Act act = null;
        	//未传fatherId时按系统全路径查询根节点
        	if(Validator.isNull(fatherId) && Validator.isNotNull(sysEname)){
        		// Example: sysEname " uct " gives the root path "/uct", which is matched against
        		// the fullEname property.
        		fullEname = "/" + sysEname.trim();
        		log.info("----fullEname-----" + fullEname);
        		ParamsVo voFullEname=new ParamsVo();
	    		voFullEname.setParams("propertyName", "fullEname");
	    		voFullEname.setParams("propertyValue", fullEname);
	    		voFullEname.setKey("ByActProperty");
	    		act = (Act) actManager.execute(voFullEname);
	    		//没有根据菜单全路径查询到值，则直接返回空
	    		if(null == act){
	    			log.error("-----根据[sysEname=" + sysEname + ";]查询数据失败!");
	    			return jary.toString();
	    		}
	    		// The system root becomes the parent, so its direct children form the first level.
	    		fatherId = act.getActId();
        	}else if(Validator.isNull(fatherId)){
        		log.error("-----缺少必要的参数：[sysEname][fatherId]!------");
    			return jary.toString();
        	}
            List<Act> list = getActsByFatherId(fatherId);
            for(int i=0;i<list.size();i++){
                Act vo = list.get(i);
                if(!Validator.isEmpty(vo)){
                    TreeNode tvo =toTreeVo(vo);
                    //判断菜单的FullEname能不能为关键字做匹配
        			String voFullEname = Validator.getDefaultStr(vo.getFullEname(), "");
                    // With isAll "T" each first-level node gets its whole subtree and is forced
                    // open; any other value returns one level with states from toTreeVo.
                    if("T".equals(isAll)){
                    	tvo = getSubTree(tvo, vo, voFullEname);
                    	tvo.setState("opened");
                    }
                    jary.add(tvo);
                }
            }
        }catch(Exception e){
        	e.printStackTrace();
        	log.error("-----ErrorMessage------" + e.getMessage());
        	// Returns an empty string, not an empty array, which keeps an exception distinct from
        	// a parent that has no children.
        	return "";
        }
        return jary.toString();
    }
    
    
    /**
     * Maps an Act to a node that is closed when subCount is above 0 and opened otherwise; a
     * missing subCount is written back to the Act as 0 before the test.
     */
    private TreeNode toTreeVo(Act vo) {
    	TreeNode tvo =new TreeNode();
        tvo.setChecked("checked");
        tvo.setIconCls("");
        if(Validator.isEmpty(vo.getSubCount())){
            vo.setSubCount(0);
        }
        if(vo.getSubCount()>0){
            tvo.setState("closed");
        }else{
            tvo.setState("opened");
        }
        tvo.setId(vo.getActId());
        tvo.setText( vo.getActCname());

        return tvo;
    }
    
    /**
     * Attaches every descendant recursively, with one child query per node; recursion stops where
     * the child list is null or empty, and leaves still get an empty children list. A child is
     * forced open when its fullEname begins with the prefix from the first-level node, which is
     * passed unchanged to every depth.
     */
    private TreeNode getSubTree(TreeNode treeNode,Act act,String fullEname){
        List<Act> list = getActsByFatherId(act.getActId());        
        List<TreeNode> children = new ArrayList<TreeNode>();
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                Act  vo = list.get(i);
                if(!Validator.isEmpty(vo)){
                    TreeNode tvo =toTreeVo(vo);
                   //判断菜单的FullEname能不能为关键字做匹配
        			String voFullEname = Validator.getDefaultStr(vo.getFullEname(), "");
        			if(voFullEname.startsWith(fullEname)){
        				tvo.setState("opened");
        			}
                    children.add( getSubTree(tvo,vo,fullEname));
                }
            }
        }
        treeNode.setChildren(children);
        return treeNode;
    }
    
    
    /**
     * Queries by example with an Act that carries only fatherId, so the result is the direct
     * children of actId.
     */
    private List<Act> getActsByFatherId(String actId){
    	ParamsVo<Act> vo = new ParamsVo<Act>();
 		Act act = new Act();
 		act.setFatherId(actId);
 		vo.setObj(act);
 		return actManager.getList(vo);
    }

	/**
	 * Injected collaborator; the lookups in this class call it without a null check.
	 */
	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}

	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

	public void setUserListPlugin(UserListPlugin userListPlugin) {
		this.userListPlugin = userListPlugin;
	}
}
