/*
 * Carries the role data the game submits. PoolSdkHelper.submitRoleData copies each field into a
 * string map and picks the submit type from callType.
 */
package com.alvador.fengniao.sdk.framework;

/**
 * 角色信息, as the game submits it.
 */
public class PoolRoleInfo {
	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	private String roleLevel;
	/**
	 * Sent on as its decimal text, so 1700000000 becomes "1700000000"; an unset value goes out as
	 * "0".
	 */
	private long roleCTime;
	/**
	 * "2" means CREATE_ROLE and "3" means ROLE_UPGRADE; any other value, null included, means
	 * ENTER_GAME.
	 */
	private String callType;

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public long getRoleCTime() {
		return roleCTime;
	}

	public void setRoleCTime(long roleCTime) {
		this.roleCTime = roleCTime;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}
}
