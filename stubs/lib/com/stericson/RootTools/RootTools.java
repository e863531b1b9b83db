// 替身：代替 RootTools 库。真机上 remount 把分区重新挂载为可读写；这里没有要重新挂载的分区，什么也不改。
package com.stericson.RootTools;

public class RootTools {

	/**
	 * 重新挂载 mountPoint 为 mountType（"rw" 或 "ro"）。替身不改动任何挂载，总是成功。
	 */
	public static boolean remount(String mountPoint, String mountType) {
		return true;
	}
}
