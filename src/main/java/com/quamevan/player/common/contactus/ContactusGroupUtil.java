/*
 * Holds one process-wide ContactParser and the contact list it fetches, in static fields. Either
 * initContactParser overload starts a fetch only the first time it is called, and later calls do
 * nothing. On success the list is stored both in mQQList and, through setQQGroupInfoList, in
 * qqGList, which getQQGroupInfoList returns.
 */
package com.quamevan.player.common.contactus;

public class ContactusGroupUtil {

    public static contactlist qqGList;

    private static contactlist mQQList = null;
    public static ContactParser mContactParser = null;
    public static boolean isGetQQInfoFaile = false;

    /**
     * Sets isGetQQInfoFaile when the download or parse fails or the list comes back empty. Nothing
     * in this class ever clears the flag.
     */
    public static void initContactParser(String url) {
        if (mContactParser == null) {
            mContactParser = new ContactParser();
            mContactParser.parse(url);
            mContactParser.setCallBack(new ContactResultBack() {
                @Override
                public void onResult(int ret, String msg) {
                    if (ret == ContactParser.CONTACT_RET_NOERROR) {
                        mQQList = mContactParser.getContactList();
                        setQQGroupInfoList(mQQList);
                    }
                    if ((ret != ContactParser.CONTACT_RET_NOERROR) || (mQQList == null) || (mQQList.getCount() <= 0)) {
                        isGetQQInfoFaile = true;
                    }
                }
            });
        }
    }
    /**
     * Instead of setting a flag, this overload tells the listener the result: setQQFromServer with
     * a non-empty list, otherwise setDefaultQQ. A null listener still lets the list be stored.
     */
    public static void initContactParser(String url, final InterfaceReqQQFromServer interfaceReqQQFromServer) {
        if (mContactParser == null) {
            mContactParser = new ContactParser();
            mContactParser.parse(url);
            mContactParser.setCallBack(new ContactResultBack() {
                @Override
                public void onResult(int ret, String msg) {
                    if (ret == ContactParser.CONTACT_RET_NOERROR) {
                        mQQList = mContactParser.getContactList();
                        setQQGroupInfoList(mQQList);
                        if (interfaceReqQQFromServer != null) {
                            if (mQQList.getCount() > 0) {
                                interfaceReqQQFromServer.setQQFromServer(mQQList);
                            }
                        }
                    }
                    if ((ret != ContactParser.CONTACT_RET_NOERROR) || (mQQList == null) || (mQQList.getCount() <= 0)) {
                        if(interfaceReqQQFromServer != null){
                            interfaceReqQQFromServer.setDefaultQQ();
                        }
                    }
                }
            });
        }
    }

    /**
     * Implemented by callers of the two-argument initContactParser. Exactly one of its methods is
     * called for each completed fetch.
     */
    public interface InterfaceReqQQFromServer{
        public void setQQFromServer(contactlist mQQList);

        public void setDefaultQQ();
    }

    public static void setQQGroupInfoList(contactlist groupInfoList){
        qqGList = groupInfoList;
    }

    public static contactlist getQQGroupInfoList(){
        return qqGList;
    }
}
