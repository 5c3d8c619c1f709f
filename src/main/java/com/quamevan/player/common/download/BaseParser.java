package com.quamevan.player.common.download;

import java.util.ArrayList;

/**
 * A play list parser: Parser lists the entries of a local list file, Replace writes a copy whose
 * entries are the local files; the key tags an m3u8 carries are kept here.
 */
public abstract class BaseParser {
    public String mExtXKey = "";
    public String mExtXKeyLocalUrl = "";
    public String mSecretKeyIndex = "";
    public String mSecretKey = "";

    public abstract ArrayList<String> Parser(String strFilePath);

    public abstract boolean Replace(String strFileFromPath, String strFileToPath, ArrayList<String> leafList);
}
