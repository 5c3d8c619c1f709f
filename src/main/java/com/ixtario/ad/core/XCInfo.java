/*
 * Plain holder of an app id, origin id and jump-page app id and path.
 */
package com.ixtario.ad.core;

public class XCInfo {

    public String appid;

    public String originid=null;


    public String jump_page_appid=null;
    public String jump_page_path=null;


}
