package com.quamevan.player.updatedb;

/**
 * The P2P download of the film database that HttpDownloadDB keeps a field for. Nothing starts it:
 * the database comes over HTTP.
 */
public class P2PDownloadFile {
}
