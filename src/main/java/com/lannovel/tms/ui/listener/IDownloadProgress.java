package com.lannovel.tms.ui.listener;

/**
 * Progress of the app update download, in percent.
 */
public interface IDownloadProgress {

    void onPublishProgress(int progress);
}
