/*
 * Accepts websocket connections whose query string contains the configured sysPass pair and keeps
 * them in a static set shared by all endpoint instances. Each text message from such a connection
 * is taken as a process instance id. getFlowText posts that id to the flow server and builds a
 * JSON string with processInsId and assignees. sendToAll then pushes that string to every stored
 * session.
 */
package com.norvevo.websocket;

import com.norvevo.client.UctCoreClient;
import com.norvevo.tools.PostHttp;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.NameValuePair;
import org.springframework.stereotype.Component;

// 指定当前类为WebSocket的服务端及访问的路径  
@ServerEndpoint("/flowSocket")
@Component
public class FlowWebsocketServer {  

	
    // 在线用户集合  
    private static CopyOnWriteArraySet<FlowWebsocketServer> webSocketSet = new CopyOnWriteArraySet<FlowWebsocketServer>();  

    // 当前用户会话  
    private Session session;  
      
    /** 
     * 当连接建立成功时进行调用 
     * @param session 
     */  
    @OnOpen  
    public void onOpen(Session session) throws IOException {  
		// The pass value is read from configuration on every open, and the check only asks whether
		// the pair appears anywhere in the query string.
		String sysPass = "sysPass=" + ToolsUtil.getInstance().getValueByKey("websocket_code_pass");
		String str = session.getQueryString();
		if (str.indexOf(sysPass) < 0) {
			session.close();
			return;
		} 
        // Only connections that passed the check are stored, so every member of the set has a
        // session assigned.
        this.session = session;  
        webSocketSet.add(this);  
    }  
  
    /** 
     * 当连接断开时进行调用 
     */  
    @OnClose  
    public void onClose() {  
        // A rejected connection was never added, so for it this remove changes nothing.
        webSocketSet.remove(this);  
    }  
      
    /** 
     * 收到连接会话的消息时调用 
     * @param message 
     * @param session 
     * @throws IOException 
     */  
    @OnMessage  
    public void onMessage(String message, Session session) throws IOException {    	
		String sysPass = "sysPass=" + ToolsUtil.getInstance().getValueByKey("websocket_code_pass");
		String str = session.getQueryString();
		if (str.indexOf(sysPass) > -1) {
			//推送流程
			sendToAll(message); 
		}		
    }  
  
    /** 
     * 发送消息 
     * @param message 
     * @throws IOException 
     */  
    public void sendMessage(String message) throws IOException {  
    	// Skips sessions that are already closed but not yet removed by onClose.
    	if (session.isOpen()) {
    		this.session.getBasicRemote().sendText(message);
		}
    }  
    /** 
     * 群发消息 
     * @param text 
     * @throws IOException 
     */  
    public void sendToAll(String text) throws IOException {      	
    	// The flow server is queried once before the loop, so every client receives the same text.
    	text = getFlowText(text);
    	 // The lock makes concurrent broadcasts go out one after another; the iteration itself
    	 // runs over a snapshot of the set.
    	 synchronized (webSocketSet) {  
    	        for (FlowWebsocketServer  c : webSocketSet) {  
	                 c.sendMessage(text);  
    	        	 
    	        }  
    	    }  

    }  

    //获取流程待办人展示文字说明  
    private String getFlowText(String processInsId){
    	
    	
    	String flowUrl = UctCoreClient.getConf_Map().get("flow_server") + "/flow/core/flow-webservice!getPicNodeInfo.action";
		NameValuePair[] paras = new NameValuePair[1];
		paras[0]=new NameValuePair("processInsId",processInsId);
		String result = PostHttp.postHttpString(flowUrl, paras);
		JSONObject jb = new JSONObject();
		jb.put("processInsId", processInsId);
		// An empty reply or one not starting with a brace, such as an HTML error page for id 42,
		// yields {"processInsId":"42","assignees":""}.
		if(StrUtil.isNull(result) || !result.trim().startsWith("{")){
			jb.put("assignees", ""); //获取当前实例节点对应办理人
			return jb.toString();
		}else{
			JSONObject json = JSONObject.fromObject(result);
			// optString gives an empty string when the reply has no assignees key.
			jb.put("assignees", json.optString("assignees")); //获取当前实例节点对应办理人
			return jb.toString();
		}
    	
    }
    
    
}
