// Stand-in for the vendor framework class, written for this project.
package com.norvevo.client;

import java.util.Map;

import com.norvevo.database.constant.SystemTools;

public class UctCoreClient {

	public static Map<String, String> getConf_Map() {
		return SystemTools.getInstance().getMap();
	}
}
