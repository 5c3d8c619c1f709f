/*
 * Pairs an integer message type with an arbitrary payload object.
 */
package com.quamevan.player.common.download;

public class SettingStorage {
	public SettingStorage(int msgType, Object msgData)
	{
		this.mMsgType = msgType;
		this.mMsgData = msgData;
	}
	public int mMsgType;
	public Object mMsgData;
}
