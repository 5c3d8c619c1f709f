-- Film catalogue bundled with the app: the tables as the film DAOs create them (DaoMaster schema 1),
-- then a few rows of every kind. build/FilmDB.java makes the raw resource filmscrapy_db from it.
PRAGMA user_version = 1;
CREATE TABLE "actor" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"MEMO" TEXT);
CREATE TABLE "channel" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"WEIGHT" INTEGER);
CREATE TABLE "category" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"CHANNEL_ID" INTEGER,"WEIGHT" INTEGER);
CREATE TABLE "film_actor" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"FILM_ID" TEXT,"ACTOR_ID" INTEGER);
CREATE TABLE "film_main" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"FILM_ID" TEXT,"URL" TEXT,"STAGE_COUNT" INTEGER,"REGION" TEXT,"ISSUE_TIME" TEXT,"ISSUE_STATE" TEXT,"STATE" TEXT,"DIRECTOR" TEXT,"NAME" TEXT,"SOURCE" TEXT,"QUALITY" TEXT,"SCORE" REAL,"CHANNEL_ID" INTEGER,"ROUNDUP" TEXT,"DETAIL" TEXT,"IMAGEURL" TEXT,"SCREENSHOT" TEXT,"LANGUAGE" TEXT,"FILM_LENGTH" TEXT,"FORMAT" TEXT,"DPI" TEXT,"FILE_SIZE" TEXT,"ALIAS" TEXT,"AWARD" TEXT,"SUBTITLE" TEXT,"PLAYCOUNT" INTEGER,"SOURCE_FLAG" INTEGER,"CREATE_TIME" INTEGER,"UPDATE_TIME" INTEGER);
CREATE TABLE "film_category" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"FILM_ID" TEXT,"CATEGORY_ID" INTEGER);
CREATE TABLE "film_stage" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"REAL_FILM_ID" INTEGER,"STAGE_INDEX" INTEGER,"DESCRIPTION" TEXT,"STATE" TEXT,"URL" TEXT,"IMAGEURL" TEXT,"ISSUE_TIME" TEXT);
CREATE TABLE "recommend" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"KIND" TEXT,"FILM_ID" TEXT,"FILM_CATEGORY" INTEGER,"REAL_FILM_ID" INTEGER,"CHANNEL_ID" INTEGER,"CAPTION" TEXT,"BANNER_IMAGE" TEXT,"SUBTITLE" TEXT,"WEIGHT" INTEGER,"RESERVE1" INTEGER,"RESERVE2" TEXT);
CREATE TABLE "region" ("ID" TEXT PRIMARY KEY NOT NULL ,"NAME" TEXT);
CREATE TABLE "mask_keyword" ("ID" INTEGER PRIMARY KEY ,"KEYWORD" TEXT,"STATE" INTEGER);
CREATE TABLE "film_name_keywords" ("ID" INTEGER PRIMARY KEY ,"FILM_NAME" TEXT,"FILM_PY_SHORT" TEXT,"FILM_PY_LONG" TEXT);
CREATE TABLE "discover_group" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"NAME" TEXT,"WEIGHT" INTEGER,"MEMO" TEXT,"TYPE" INTEGER,"RESERVED1" INTEGER,"RESERVED2" TEXT);
CREATE TABLE "discover_album" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"SNAME" TEXT,"CAPTION" TEXT,"WEIGHT" INTEGER,"CLICK_TIMES" INTEGER,"NVALUES" INTEGER,"FILM_COUNT" INTEGER,"GROUP_ID" INTEGER,"IMAGE_URL" TEXT,"ICON_URL" TEXT,"TYPE" INTEGER,"RESERVED1" INTEGER,"RESERVED2" REAL,"RESERVED3" TEXT,"MEMO" TEXT);
CREATE TABLE "discover_album_film" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"ALBUM_ID" INTEGER,"REAL_FILM_ID" INTEGER,"FILM_ID" TEXT,"MEMO" TEXT,"RESERVED1" INTEGER,"RESERVED2" TEXT);
CREATE TABLE "zzz_film_offline" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"FILM_NAME" TEXT,"DIRECTOR" TEXT,"CHANNEL_ID" INTEGER,"CHANNEL_NAME" TEXT,"ISSUE_YEAR" TEXT,"STATE" INTEGER,"CREATETIME" TEXT);

INSERT INTO channel (ID, NAME, WEIGHT) VALUES (1, '电影', 100), (2, '电视剧', 90), (3, '综艺', 80), (4, '动漫', 70);
INSERT INTO category (ID, NAME, CHANNEL_ID, WEIGHT) VALUES
 (11, '动作', 1, 10), (12, '喜剧', 1, 9), (13, '科幻', 1, 8),
 (21, '古装', 2, 10), (22, '都市', 2, 9), (31, '真人秀', 3, 10), (41, '热血', 4, 10);
INSERT INTO region (ID, NAME) VALUES ('cn', '中国大陆'), ('us', '美国'), ('kr', '韩国'), ('jp', '日本');
INSERT INTO actor (ID, NAME, MEMO) VALUES (1, '王强', ''), (2, '陈静', ''), (3, '金敏', ''), (4, '山田', '');

-- A film (FILM_ID) has one row per source (SOURCE alpha or beta); ID is the real film id the stages use.
-- Films of channel 1 play whole (STAGE_COUNT 0), the others by stages.
INSERT INTO film_main (ID, FILM_ID, NAME, SOURCE, CHANNEL_ID, REGION, ISSUE_TIME, SCORE, DIRECTOR, STAGE_COUNT, SOURCE_FLAG, PLAYCOUNT, SUBTITLE, DETAIL, URL, IMAGEURL, QUALITY, LANGUAGE, UPDATE_TIME) VALUES
 (1, 'f1001', '星际远航', 'alpha', 1, '美国', '2023-07-01', 8.6, '李明', 0, 1, 900, '超清', '飞船穿越星海寻找新家园。', 'http://video.example/alpha/f1001/1.mp4', 'http://img.example/f1001.png', 'hd', '英语', 1700000000000),
 (2, 'f1001', '星际远航', 'beta', 1, '美国', '2023-07-01', 8.6, '李明', 0, 1, 900, '超清', '飞船穿越星海寻找新家园。', 'http://video.example/beta/f1001/1.mp4', 'http://img.example/f1001.png', 'sd', '英语', 1700000000000),
 (3, 'f1002', '笑傲人生', 'alpha', 1, '中国大陆', '2022-02-01', 7.5, '赵宁', 0, 1, 500, '高清', '小人物的欢乐日常。', 'http://video.example/alpha/f1002/1.mp4', 'http://img.example/f1002.png', 'hd', '国语', 1700000000000),
 (4, 'f1003', '极速追击', 'alpha', 1, '韩国', '2019-05-01', 9.1, '朴成', 0, 1, 800, '超清', '一场横跨城市的追车。', 'http://video.example/alpha/f1003/1.mp4', 'http://img.example/f1003.png', 'hd', '韩语', 1700000000000),
 (5, 'f1003', '极速追击', 'beta', 1, '韩国', '2019-05-01', 9.1, '朴成', 0, 1, 800, '超清', '一场横跨城市的追车。', 'http://video.example/beta/f1003/1.mp4', 'http://img.example/f1003.png', 'sd', '韩语', 1700000000000),
 (6, 'f1004', '时光旧梦', 'beta', 1, '中国大陆', '2012-10-01', 6.8, '赵宁', 0, 1, 100, '高清', '老街上的一段往事。', 'http://video.example/beta/f1004/1.mp4', 'http://img.example/f1004.png', 'sd', '国语', 1700000000000),
 (7, 'f2001', '长安风云', 'alpha', 2, '中国大陆', '2024-03-01', 8.9, '孙文', 3, 0, 1000, '更新至3集', '长安城里的权谋与情义。', 'http://video.example/alpha/f2001/', 'http://img.example/f2001.png', 'hd', '国语', 1700000000000),
 (8, 'f2001', '长安风云', 'beta', 2, '中国大陆', '2024-03-01', 8.9, '孙文', 2, 0, 1000, '更新至2集', '长安城里的权谋与情义。', 'http://video.example/beta/f2001/', 'http://img.example/f2001.png', 'sd', '国语', 1700000000000),
 (9, 'f2002', '都市之光', 'alpha', 2, '中国大陆', '2023-09-01', 7.9, '周丽', 2, 0, 700, '全2集', '年轻人在大城市打拼。', 'http://video.example/alpha/f2002/', 'http://img.example/f2002.png', 'hd', '国语', 1700000000000),
 (10, 'f2003', '首尔恋歌', 'beta', 2, '韩国', '2021-06-01', 8.2, '崔允', 2, 0, 600, '全2集', '两个陌生人的相遇。', 'http://video.example/beta/f2003/', 'http://img.example/f2003.png', 'sd', '韩语', 1700000000000),
 (11, 'f3001', '欢乐周末', 'alpha', 3, '中国大陆', '2024-01-01', 7.0, '吴凡', 2, 0, 400, '更新至2期', '每周末的游戏挑战。', 'http://video.example/alpha/f3001/', 'http://img.example/f3001.png', 'hd', '国语', 1700000000000),
 (12, 'f3002', '歌声嘹亮', 'alpha', 3, '中国大陆', '2023-04-01', 7.2, '吴凡', 1, 0, 300, '更新至1期', '素人歌手的舞台。', 'http://video.example/alpha/f3002/', 'http://img.example/f3002.png', 'hd', '国语', 1700000000000),
 (13, 'f4001', '少年勇者', 'beta', 4, '日本', '2020-07-01', 9.0, '山本', 2, 0, 650, '全2集', '少年踏上冒险之路。', 'http://video.example/beta/f4001/', 'http://img.example/f4001.png', 'sd', '日语', 1700000000000),
 (14, 'f4002', '机甲学园', 'alpha', 4, '日本', '2018-01-01', 8.0, '山本', 1, 0, 350, '全1集', '驾驶机甲的学园生活。', 'http://video.example/alpha/f4002/', 'http://img.example/f4002.png', 'hd', '日语', 1700000000000);

INSERT INTO film_category (FILM_ID, CATEGORY_ID) VALUES
 ('f1001', 13), ('f1001', 11), ('f1002', 12), ('f1003', 11), ('f1004', 12),
 ('f2001', 21), ('f2002', 22), ('f2003', 22), ('f3001', 31), ('f3002', 31), ('f4001', 41), ('f4002', 41);
INSERT INTO film_actor (FILM_ID, ACTOR_ID) VALUES
 ('f1001', 1), ('f1001', 2), ('f1002', 2), ('f1003', 3), ('f1004', 1), ('f2001', 1), ('f2001', 2),
 ('f2002', 2), ('f2003', 3), ('f3001', 1), ('f3002', 2), ('f4001', 4), ('f4002', 4);

INSERT INTO film_stage (ID, NAME, REAL_FILM_ID, STAGE_INDEX, DESCRIPTION, STATE, URL, IMAGEURL, ISSUE_TIME) VALUES
 (1, '第1集', 7, 1, '', '', 'http://video.example/alpha/f2001/1.mp4', 'http://img.example/f2001.png', '2024-03-01'),
 (2, '第2集', 7, 2, '', '', 'http://video.example/alpha/f2001/2.mp4', 'http://img.example/f2001.png', '2024-03-02'),
 (3, '第3集', 7, 3, '', '', 'http://video.example/alpha/f2001/3.mp4', 'http://img.example/f2001.png', '2024-03-03'),
 (4, '第1集', 8, 1, '', '', 'http://video.example/beta/f2001/1.mp4', 'http://img.example/f2001.png', '2024-03-01'),
 (5, '第2集', 8, 2, '', '', 'http://video.example/beta/f2001/2.mp4', 'http://img.example/f2001.png', '2024-03-02'),
 (6, '第1集', 9, 1, '', '', 'http://video.example/alpha/f2002/1.mp4', 'http://img.example/f2002.png', '2023-09-01'),
 (7, '第2集', 9, 2, '', '', 'http://video.example/alpha/f2002/2.mp4', 'http://img.example/f2002.png', '2023-09-02'),
 (8, '第1集', 10, 1, '', '', 'http://video.example/beta/f2003/1.mp4', 'http://img.example/f2003.png', '2021-06-01'),
 (9, '第2集', 10, 2, '', '', 'http://video.example/beta/f2003/2.mp4', 'http://img.example/f2003.png', '2021-06-02'),
 (10, '第1期', 11, 1, '', '', 'http://video.example/alpha/f3001/1.mp4', 'http://img.example/f3001.png', '2024-01-01'),
 (11, '第2期', 11, 2, '', '', 'http://video.example/alpha/f3001/2.mp4', 'http://img.example/f3001.png', '2024-01-08'),
 (12, '第1期', 12, 1, '', '', 'http://video.example/alpha/f3002/1.mp4', 'http://img.example/f3002.png', '2023-04-01'),
 (13, '第1集', 13, 1, '', '', 'http://video.example/beta/f4001/1.mp4', 'http://img.example/f4001.png', '2020-07-01'),
 (14, '第2集', 13, 2, '', '', 'http://video.example/beta/f4001/2.mp4', 'http://img.example/f4001.png', '2020-07-08'),
 (15, '第1集', 14, 1, '', '', 'http://video.example/alpha/f4002/1.mp4', 'http://img.example/f4002.png', '2018-01-01');

INSERT INTO recommend (KIND, FILM_ID, FILM_CATEGORY, REAL_FILM_ID, CHANNEL_ID, CAPTION, BANNER_IMAGE, SUBTITLE, WEIGHT) VALUES
 ('banner', 'f2001', 21, 7, 2, '长安风云', 'http://img.example/banner_f2001.png', '权谋大剧', 10),
 ('banner', 'f1001', 13, 1, 1, '星际远航', 'http://img.example/banner_f1001.png', '科幻巨制', 9),
 ('hot', 'f4001', 41, 13, 4, '少年勇者', 'http://img.example/banner_f4001.png', '热血冒险', 8);

INSERT INTO mask_keyword (ID, KEYWORD, STATE) VALUES (1, '违禁片', 1), (2, '赌博', 1);
INSERT INTO film_name_keywords (ID, FILM_NAME, FILM_PY_SHORT, FILM_PY_LONG) VALUES
 (1, '星际远航', 'xjyh', 'xingjiyuanhang'), (2, '笑傲人生', 'xars', 'xiaoaorensheng'), (3, '极速追击', 'jszj', 'jisuzhuiji'),
 (4, '时光旧梦', 'sgjm', 'shiguangjiumeng'), (5, '长安风云', 'cafy', 'changanfengyun'), (6, '都市之光', 'dszg', 'dushizhiguang'),
 (7, '首尔恋歌', 'selg', 'shouerliange'), (8, '欢乐周末', 'hlzm', 'huanlezhoumo'), (9, '歌声嘹亮', 'gsll', 'geshengliaoliang'),
 (10, '少年勇者', 'snyz', 'shaonianyongzhe'), (11, '机甲学园', 'jjxy', 'jijiaxueyuan');
INSERT INTO zzz_film_offline (ID, FILM_NAME, DIRECTOR, CHANNEL_ID, CHANNEL_NAME, ISSUE_YEAR, STATE, CREATETIME) VALUES
 (1, '下架旧片', '钱明', 1, '电影', '2010', 1, '2020-01-01 00:00:00'),
 (2, '停播剧集', '钱明', 2, '电视剧', '2015', 1, '2020-01-01 00:00:00');

-- Groups show their albums (TYPE 0: large pictures, 1: titles); an album with RESERVED1 1 shows the red "new" sign until opened.
INSERT INTO discover_group (ID, NAME, WEIGHT, MEMO, TYPE) VALUES (1, '热门专题', 100, '', 0), (2, '经典回顾', 90, '', 1);
INSERT INTO discover_album (ID, SNAME, CAPTION, WEIGHT, CLICK_TIMES, NVALUES, FILM_COUNT, GROUP_ID, IMAGE_URL, ICON_URL, TYPE, RESERVED1, MEMO) VALUES
 (1, 'scifi', '科幻佳作', 10, 0, 0, 2, 1, 'http://img.example/album_scifi.png', 'http://img.example/icon_scifi.png', 0, 1, '探索宇宙的电影'),
 (2, 'drama', '热播剧集', 9, 0, 0, 2, 1, 'http://img.example/album_drama.png', 'http://img.example/icon_drama.png', 0, NULL, '正在热播的剧集'),
 (3, 'classic', '经典电影', 10, 0, 0, 2, 2, 'http://img.example/album_classic.png', 'http://img.example/icon_classic.png', 1, 1, '值得重温的老片'),
 (4, 'anime', '动漫精选', 9, 0, 0, 2, 2, 'http://img.example/album_anime.png', 'http://img.example/icon_anime.png', 1, NULL, '热血动漫');
INSERT INTO discover_album_film (ALBUM_ID, REAL_FILM_ID, FILM_ID, MEMO) VALUES
 (1, 1, 'f1001', ''), (1, 4, 'f1003', ''), (2, 7, 'f2001', ''), (2, 10, 'f2003', ''),
 (3, 6, 'f1004', ''), (3, 3, 'f1002', ''), (4, 13, 'f4001', ''), (4, 14, 'f4002', '');
