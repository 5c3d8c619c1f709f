package com.quamevan.player.common.plugins

/**
 * 标准化播放链接模型
 */
class NewVideoInfoResult(
        var playlink: List<String>,//播放链接列表,同一个视频拆分为多段的,将所有的视频连接按顺序返回到该列表中
        var quality: String = "",//图像质量
        var audioLang: String = "",//音频语言(+号分割,如: chs+en)
        var format: String = "",//视频格式,如: mpeg4,mp4,mkv
        var length: Long = 0,//视频长度(秒)
        var size: Long = 0,//文件大小(字节)
        var groupFlag: Int = 1//视频合并分组标识
)
