/*
 * Plain holder for one set of connection and user values: API server, API port, user id and user
 * key, all kept as strings with plain getters and setters.
 */
package com.telnevel.cslink.db.bean;

public class InfoDbBean {

	private String apiServer;
	private String apiPort;
	private String userId;
	private String userKey;

	public String getApiServer() {
		return apiServer;
	}
	public void setApiServer(String apiServer) {
		this.apiServer = apiServer;
	}
	public String getApiPort() {
		return apiPort;
	}
	public void setApiPort(String apiPort) {
		this.apiPort = apiPort;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
}
