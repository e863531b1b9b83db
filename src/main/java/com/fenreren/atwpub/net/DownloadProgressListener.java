/*
 * Callback through which a download reports its progress as an integer size.
 */
package com.fenreren.atwpub.net;

/**
 * 描述：显示下载进度监听
 */
public interface DownloadProgressListener {
    public void onDownloadSize(int size);
}
