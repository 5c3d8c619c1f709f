/*
 * Adds a separate long task id, nTaskId, to the base task fields.
 */
package com.quamevan.player.common.download;

public class DownloadTaskXL extends DownloadTaskBase {
    public long nTaskId;
}
