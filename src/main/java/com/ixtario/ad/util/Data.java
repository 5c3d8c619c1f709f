/*
 * Holds the fields of one ad request, readable directly by classes in this package. The declared
 * defaults are the api version 1, device and os type 1, a desktop browser user agent, coordinates
 * 1.0, a fixed tag and both support flags set to 1. The only constructor assigns every field from
 * its arguments, so these defaults are overwritten by whatever the caller passes.
 */
package com.ixtario.ad.util;

/**
 * 广告请求DTO
 */
public final class Data {
    int apiv = 1;

    /**
     * 签名信息
     */
    String sig;

    /**
     * 广告id
     */
    String adid;
    String cip = "";
    /**
     * 设备类型
     */
    int dt = 1;
    String imei = "";
    String idfa = "";
    int ost = 1;
    String osv;
    String vendor;
    String model;
    String aid;
    String userid;

    /**
     * 机器网络结构
     */
    int connt;
    int ispt;
    /**
     * A desktop browser string; like every default here it is replaced by the ua argument of the
     * constructor.
     */
    String ua = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36";
    int sw;
    int sh;
    double lo = 1.0;
    double la = 1.0;
    String prov = "";
    String city = "";
    String addr = "";
    int sex = 1;
    String age = "";
    String tag = "svp_android";

    /**
     * Both flags default to 1 but are set from the constructor arguments like every other field.
     */
    int supportdeeplink = 1;
    int supportxcx = 1;

    /**
     * 全参构造函数
     */
    public Data(int apiv, String sig, String adid, String cip, int dt, String imei, String idfa, int ost, String osv, String vendor, String model, String aid, String userid, int connt, int ispt, String ua, int sw, int sh, double lo, double la, String prov, String city, String addr, int sex, String age, String tag, int supportdeeplink, int supportxcx) {
        // Assignments follow the parameter order, which matches the field declaration order.
        this.apiv = apiv;
        this.sig = sig;
        this.adid = adid;
        this.cip = cip;
        this.dt = dt;
        this.imei = imei;
        this.idfa = idfa;
        this.ost = ost;
        this.osv = osv;
        this.vendor = vendor;
        this.model = model;
        this.aid = aid;
        this.userid = userid;
        this.connt = connt;
        this.ispt = ispt;
        this.ua = ua;
        this.sw = sw;
        this.sh = sh;
        this.lo = lo;
        this.la = la;
        this.prov = prov;
        this.city = city;
        this.addr = addr;
        this.sex = sex;
        this.age = age;
        this.tag = tag;
        this.supportdeeplink = supportdeeplink;
        this.supportxcx = supportxcx;
    }
}
