/*
 * Runs one command as root: starts su, remounts /system/, /data/ and /data/dalvik-cache/
 * read-write through RootTools, writes the command and then exit, drains the output and returns
 * the shell's exit status, which after a bare exit is the command's, so rm reports 0 on success;
 * any exception gives -1.
 */
package com.fenreren.util;

import com.stericson.RootTools.RootTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class RmCmd {
	public static Process localProcess;

	public static int execRootCmdSilent(String command) {
		try {
			localProcess = Runtime.getRuntime().exec("su");
			OutputStream outputStream = localProcess.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			String str = String.valueOf(command);
			str = str + "\n";
			RootTools.remount("/system/", "rw");
			RootTools.remount("/data/", "rw");
			RootTools.remount("/data/dalvik-cache/", "rw");
			dataOutputStream.writeBytes(str);
			dataOutputStream.flush();
			dataOutputStream.writeBytes("exit\n");
			dataOutputStream.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
			char[] buffer = new char[4096];
			StringBuffer output = new StringBuffer();
			// Reading to end of stream keeps the shell from stalling on a full output pipe before
			// waitFor.
			while (true) {
				int read = reader.read(buffer);
				if (read <= 0) {
					break;
				}
				output.append(buffer, 0, read);
			}
			reader.close();
			localProcess.waitFor();
			return localProcess.exitValue();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// destroy also closes the shell's streams and the reader on them
			if (localProcess != null) {
				localProcess.destroy();
			}
		}
		return -1;
	}
}
