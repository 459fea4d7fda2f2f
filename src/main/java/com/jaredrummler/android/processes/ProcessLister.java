/*
 * Builds a list of AndroidProcess objects by scanning the subdirectories of /proc and treating
 * each directory name as a pid.
 */
package com.jaredrummler.android.processes;

import com.jaredrummler.android.processes.models.AndroidProcess;
import com.jaredrummler.android.processes.models.ProcessException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessLister {
	public static List listProcesses() {
		List processes = new ArrayList();

		File[] files = new File("/proc").listFiles();

		for (File file : files) {
			if (!file.isDirectory()) {
				continue;
			}

			int pid;
			try {
				// Directory names that are not integers throw here and are skipped, so only pid
				// directories reach the constructor.
				pid = Integer.parseInt(file.getName());
			} catch (NumberFormatException e) {
				continue;
			}

			// Processes that cannot be read are skipped.
			try {
				AndroidProcess p = new AndroidProcess(pid);
				processes.add(p);
			} catch (ProcessException e) {
			} catch (IOException e) {
			}
		}

		return processes;
	}
}
