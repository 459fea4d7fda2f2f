/*
 * Checks that ProcessLister.listProcesses includes the test's own process by comparing each
 * entry's pid with the pid of the running JVM.
 */
package com.jaredrummler.android.processes;

import static org.junit.Assert.assertTrue;

import com.jaredrummler.android.processes.models.AndroidProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProcessListerTest {
	@Test
	public void listsOwnProcess() {
		long self = ProcessHandle.current().pid();
		boolean found = false;
		for (Object o : ProcessLister.listProcesses()) {
			// Each entry is cast to AndroidProcess, and the flag stays true once any pid matches.
			found |= ((AndroidProcess) o).pid == self;
		}
		assertTrue(found);
	}
}
