/*
 * Called with the submitted callType once the role data is handed on.
 */
package com.alvador.fengniao.sdk.framework;

/**
 * 角色数据提交结果.
 */
public interface PoolRoleListener {
	void onRoleDataSuccess(String paramCustom);
}
