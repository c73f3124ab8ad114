/*
 * Checks that the application's onCreate inits TeaAgent from manifest meta-data: the app id and
 * channel, toutiao for an empty channel, and no init when the app id is 0.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvador.ro.AppCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class BELSANOApplicationTest extends AppCase {
	@Test
	public void startsTeaAgentWithTheManifestsAppIdAndChannel() {
		// Robolectric creates the application before the test, so this line is already logged.
		assertEquals("init aid=164523 appName=xjwyfzb channel=1010001\n", logs("TeaAgent"));
	}

	@Test
	public void anEmptyChannelBecomesToutiao() throws Exception {
		setMetaData("BELSANO_EXTRA_CHID", "");
		// Clearing the log leaves only what the second onCreate writes.
		ShadowLog.reset();
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(logs("TeaAgent").contains("channel=toutiao"));
	}

	@Test
	public void noAppIdStartsNoTeaAgent() throws Exception {
		// Stored as an int, because the helper puts Integer values with putInt.
		setMetaData("BELSANO_EXTRA_TOUTIAO_APPID", 0);
		ShadowLog.reset();
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(logs("TeaAgent").contains("init"));
	}
}
