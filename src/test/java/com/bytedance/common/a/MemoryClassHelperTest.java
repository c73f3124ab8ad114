/*
 * Runs under Robolectric and checks that MemoryClassHelper.getLargeMemoryClass returns what the
 * application's ActivityManager itself reports as its large memory class.
 */
package com.bytedance.common.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryClassHelperTest {
	@Test
	public void readsTheLargeMemoryClass() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setMemoryClass(256);
		// The expected value is read back from the ActivityManager rather than fixed at 256,
		// because 256 was set as the plain memory class, not the large one.
		assertEquals(am.getLargeMemoryClass(), MemoryClassHelper.getLargeMemoryClass(am));
	}
}
