/*
 * Checks the SDK init that launch starts: with the server up it answers code 11 with the server's
 * pfid and inits TrackingIO and the service SDK. A second Init answers again, and an unreachable
 * server makes the init fail.
 */
package com.alvador.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsano.main.NB;

import org.junit.Test;

public class SdkInitTest extends AppCase {
	@Test
	public void initRunsThroughTheChannelAndAnswers11WithTheServersPfid() throws Exception {
		start();
		// msg carries the PFID that AppCase gave the server.
		assertTrue(printed().contains("Login callback: code:11 | msg:" + PFID));
		assertEquals("init xjwyfzb 1010001\n", logs("TrackingIO"));
		assertTrue(logs("Unicorn").startsWith("init " + KEFU_APPKEY));
	}

	@Test
	public void aSecondInitAnswersAtOnce() throws Exception {
		start().Init();
		// Two occurrences mean the second Init answered again.
		assertEquals(2, printed().split("code:11").length - 1);
	}

	@Test
	public void aServerThatIsDownFailsTheInit() throws Exception {
		// Nothing is expected to listen on port 1, so the init fails with 101 and answers code 12.
		setMetaData("BELSANO_EXTRA_NB_SERVER", "http://localhost:1/");
		launch();
		await(() -> logs("PoolSdkHelper").contains("onResult:101"));
		assertTrue(printed().contains("Login callback: code:12 | msg:网络连接失败"));
		assertFalse(NB.getInstance().isInited());
	}
}
