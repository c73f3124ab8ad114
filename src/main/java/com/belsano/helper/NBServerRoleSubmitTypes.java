package com.belsano.helper;

/**
 * When the game submits its server and role.
 */
public enum NBServerRoleSubmitTypes {
	ENTER_GAME, CREATE_ROLE, ROLE_UPGRADE
}
