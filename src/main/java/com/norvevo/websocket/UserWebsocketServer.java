/*
 * Guards /userSocket connections with the same sysPass check and stores the accepted ones in a
 * static set. Messages are routed by user rather than broadcast. The sender's own query string
 * names the target users in userEname. Each message goes to every stored session whose userEname
 * is one of those targets, or to all sessions when the target is "all".
 */
package com.norvevo.websocket;

import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

// 指定当前类为WebSocket的服务端及访问的路径  
@ServerEndpoint("/userSocket")
public class UserWebsocketServer {  
    // 在线用户集合  
    private static CopyOnWriteArraySet<UserWebsocketServer> webSocketSet = new CopyOnWriteArraySet<UserWebsocketServer>();  

    // 当前用户会话  
    private Session session;  
    
    /** 
     * 当连接建立成功时进行调用 
     * @param session 
     */  
    @OnOpen  
    public void onOpen(Session session) throws IOException {  
		// Same pass check as on open, re-read from configuration each time.
		String sysPass = "sysPass=" + ToolsUtil.getInstance().getValueByKey("websocket_code_pass");
		String str = session.getQueryString();
		if (str.indexOf(sysPass) < 0) {
			session.close();
			return;
		} 
        this.session = session;  
        webSocketSet.add(this);  
    }
    
    /** 
     * 当连接断开时进行调用 
     */  
    @OnClose  
    public void onClose() {  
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
		if (str.indexOf(sysPass) >-1) {
			// The sender's query string is passed, not the message, so the targets come from the
			// connection URL.
			sendToAll(str,message);
		}		
    }
  
    /** 
     * 发送消息 
     * @param message 
     * @throws IOException 
     */  
    public void sendMessage(String message) throws IOException {  
      
        this.session.getBasicRemote().sendText(message);
    }  
    /** 
     * 群发消息 
     * @param text 
     * @throws IOException 
     */  
    public void sendToAll(String resource,String text) throws IOException {      	
    	String userEname = getUserEname(resource);
    	synchronized (webSocketSet) {  
    	        for (UserWebsocketServer  c : webSocketSet) {  
    	        	// "all" matches in any letter case, and the sender also receives its own
    	        	// message.
    	        	if ("all".equalsIgnoreCase(userEname)){
    	        		c.sendMessage(text);
    	        	}else{
    	        		String clientEname = getUserEname(c.session.getQueryString());
    		        	// Example: sender userEname=a,b gives targets [a, b]; a client with
    		        	// userEname=b matches, and since matching is exact, a client with
    		        	// userEname=B does not.
    		        	if (Arrays.asList(userEname.split(",")).contains(clientEname)) {
    		        		c.sendMessage(text);
    			        }
    	        	}
    	        }  
    	    }  

    }  

    // 从查询串中取出sysPass之前的userEname参数值
    protected String  getUserEname(String resource){
    	// Example: "userEname=a,b&sysPass=x" leaves "userEname=a,b" and returns "a,b". Anything
    	// between the value and &sysPass stays in the result, so "userEname=a&k=1&sysPass=x" gives
    	// "a&k=1".
    	String[] str = resource.split("&sysPass");
        if(str[0].indexOf("userEname=") !=-1){
        	String[] parts = str[0].split("userEname=", -1);
        	return parts[1];
        }else{
        	return "";
        }	
    }
    
    
}
