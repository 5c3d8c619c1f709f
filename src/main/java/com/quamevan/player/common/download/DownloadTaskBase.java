package com.quamevan.player.common.download;

/**
 * Fields shared by all download task types. TASK_MODE_UNKNOW is 9, away from the 0-2 range.
 */
public class DownloadTaskBase {
    public static final int TASK_MODE_DOWNLOAD = 0;//单文件下载
    public static final int TASK_MODE_PLAY = 1; //复用在线播放任务
    public static final int TASK_MODE_GROUP = 2;//分片下载
    public static final int TASK_MODE_UNKNOW = 9;//未知模式

    public DownloadGroupTask mGroupTask;
    public String mImgPath;
    public String mName;
    public String mSource;   //视频来源
    public long mTaskId;   //任务ID
    public long mFilm_auto_id; //视频DB ID from QuameVan Server
    public String mFilm_id; //视频ID from QuameVan Server
    /**
     * -1 until a stage is assigned.
     */
    public long mFilm_stage_auto_id = -1; //视频DB ID from QuameVan Server
    public long mFilm_stage_index = -1; //视频序列号,哪一集
    public long mFilm_seconds; //视频秒数
    public String mFilm_stage_name; //视频名称
    public TaskStatus mStatus;
    public String mInitUrl;         //启动播放的地址
    public String mLocalUrl;        //ts 下载到本地机器的播放地址
    public String mDownloadUrl;     //从服务器得到的地址
    public long mTotalSize;        //整个任务的文件大小,对于m3u8 是所有ts下载的文件大小同年
    public long mDownloadSize;  //整个任务已下载的文件大小,对于m3u8 是所有ts下载的文件总同年,包含已下载完成的
    public int mTaskMode = TASK_MODE_DOWNLOAD;  //0-单文件下载，1-复用在线播放任务, 2-分片下载
    public int mSubfilecount = 0; //下载的子文件数量 0 表示未下载子文件， -1表示未知
    public int mDownloadFileIndex = 0;

    /**
     * Does nothing here; DownloadTaskManager calls start and stop, so subclasses put the work in
     * them.
     */
    public void start()
    {

    }

    public void stop()
    {

    }

}
