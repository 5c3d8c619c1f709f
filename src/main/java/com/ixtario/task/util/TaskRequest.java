/*
 * Holds the parameters of one task list request, mostly device data, and is Serializable. On
 * construction the fields take defaults: API version 1, cip the loopback address, an empty idfa,
 * vendor and model from android.os.Build, both coordinates 1.0, ten tasks per page and page 0.
 * build then fills the identity, paging and device fields in place from the application context
 * kept by XPandTaskAgent, so that context must be set first, as TaskListController.onCreateView
 * does.
 */
package com.ixtario.task.util;

import android.os.Build;

import com.ixtario.task.core.XPandTaskAgent;

import java.io.Serializable;

public class TaskRequest implements Serializable {
    private long appiid;
    private long sdkuseriid;
    private String token;               // 秘钥
    /**
     * build never changes apiv, so every request built here sends version 1 unless setApiv is
     * called.
     */
    private int apiv = 1;               // api版本
    private String cip = "127.0.0.1";                 // 客户端IP
    private String imei;
    private String idfa = "";
    private String vendor = Build.MANUFACTURER;
    private String model = Build.MODEL;
    private String mac;                 // mac
    private float lo = 1.0f;             // 经度
    private float la = 1.0f;              // 纬度
    private int ostype = 1;        // 操作系统 1 android
    private int isptype;
    private int catagory = 0;           // 设备类型 1: 手机, 2: 平板
    private int connect;        // 网络连接类型
    private String ua;                  // ua
    private int sw;                     // 设备screen width
    private int sh;                     // 设备screen height
    private int age = 0;           // 用户年龄
    /**
     * build always overwrites pagecnt and currpage, so these defaults matter only for a request
     * sent without calling build.
     */
    private int pagecnt = 10;       // 每页任务数
    private int currpage = 0;      // 当前页数

    public long getAppiid() {
        return appiid;
    }

    public long getSdkuseriid() {
        return sdkuseriid;
    }

    public String getToken() {
        return token;
    }

    public int getApiv() {
        return apiv;
    }

    public String getCip() {
        return cip;
    }

    public String getImei() {
        return imei;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getMac() {
        return mac;
    }

    public float getLo() {
        return lo;
    }

    public float getLa() {
        return la;
    }

    public int getOstype() {
        return ostype;
    }

    public int getIsptype() {
        return isptype;
    }

    public int getCatagory() {
        return catagory;
    }

    public int getConnect() {
        return connect;
    }

    public String getUa() {
        return ua;
    }

    public int getSw() {
        return sw;
    }

    public int getSh() {
        return sh;
    }

    public int getAge() {
        return age;
    }

    public int getPagecnt() {
        return pagecnt;
    }

    public int getCurrpage() {
        return currpage;
    }

    public void setAppiid(long appiid) {
        this.appiid = appiid;
    }

    public void setSdkuseriid(long sdkuseriid) {
        this.sdkuseriid = sdkuseriid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setApiv(int apiv) {
        this.apiv = apiv;
    }

    public void setCip(String cip) {
        this.cip = cip;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLo(float lo) {
        this.lo = lo;
    }

    public void setLa(float la) {
        this.la = la;
    }

    public void setOstype(int ostype) {
        this.ostype = ostype;
    }

    public void setIsptype(int isptype) {
        this.isptype = isptype;
    }

    public void setCatagory(int catagory) {
        this.catagory = catagory;
    }

    public void setConnect(int connect) {
        this.connect = connect;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setSw(int sw) {
        this.sw = sw;
    }

    public void setSh(int sh) {
        this.sh = sh;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setPagecnt(int pagecnt) {
        this.pagecnt = pagecnt;
    }

    public void setCurrpage(int currpage) {
        this.currpage = currpage;
    }

    /**
     * Mutates this instance and returns it for chaining; calling it again on the same object
     * replaces every value it sets. Fields it never touches, namely apiv, cip, idfa, vendor,
     * model, lo, la and age, keep their construction values. userAgent is stored exactly as
     * passed.
     */
    public TaskRequest build(long appId, long sdkUserId, String token, int pageCount, int currentPage, String userAgent) {
        this.setAppiid(appId);
        this.setSdkuseriid(sdkUserId);
        this.setToken(token);
        this.setPagecnt(pageCount);
        this.setCurrpage(currentPage);
        this.setImei(Util.getImei(XPandTaskAgent.getAppContext()));
        this.setMac(MacResolver.getMacAddress(XPandTaskAgent.getAppContext()));
        this.setOstype(1);
        // Sends the operator enum's ordinal, so reordering that enum's constants changes the
        // number sent; the same holds for connect two lines below.
        this.setIsptype(Util.getTelComOperator(XPandTaskAgent.getAppContext()).ordinal());
        // Category is 2 when the agent's boolean resource reads true and 1 otherwise; the default
        // 0 survives only in a request never passed through build.
        this.setCatagory(XPandTaskAgent.getAppContext().getResources().getBoolean(XPandTaskAgent.getIsTablet()) ? 2 : 1);
        this.setConnect(Util.getConnType(XPandTaskAgent.getAppContext()).ordinal());
        this.setUa(userAgent);
        // Width and height are read when build runs, so they reflect the display at that moment
        // rather than when the object was created.
        this.setSw(DisplayUtil.getScreenWidth(XPandTaskAgent.getAppContext()));
        this.setSh(DisplayUtil.getScreenHeight(XPandTaskAgent.getAppContext()));
        return this;
    }

}
