/*
 * Maps error codes to short snake_case names and looks them up in both directions. ErrorCode gives
 * each constant a fixed integer through getValue, while each ErrDef instance fills its own
 * errorNames map in the constructor. The lookup methods read only that map, matching either the
 * stored name or the constant's name. A few stored names, such as "need adb", use spaces instead
 * of underscores, which matters for the string lookups.
 */
package com.quamevan.player.utils;

import com.quamevan.player.common.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ErrDef
{
    /**
     * Values are not contiguous, and the lookups in this class use constant names rather than
     * these numbers.
     */
    public enum ErrorCode
    {
        NoError(0), TooManyDevices(100), NoDeciveFound(101), WaitForDeviceTimeout(102), DeviceTypeMismatching(103), ToolsError(
                104), NoSdcrad(105), NoSpace(106), ConnectionUnstabitily(
                107), NeedADB(108), LowMemory(109), NeedUpdate(110), OperationTimeout(
                111), LowBattery(112),READ_DEV_INFO_UNKNOW_ERROR(113), AdbError(130), NeedRoot(132), RebootFailed(
                133), PushFileFailed(134), PullFileFailed(135), Locked(136), UnlockFailed(
                137), FileBootFailed(138), DeviceBootFailed(139), FlashFailed(140), SSDLIsRunning(
                160), WriteTimeout(161), SetupTimeout(162), SamsungEmmcBug(163), UpVersionAppExists(
                170), NoScript(200), ScriptError(201), ScriptImportError(202), ScriptLoadError(
                203), DownloadError(300), ServerError(301), ServerDataParse(302), NoNetWork(
                303), FileNotFound(400), UnSupportArchivedFile(401), WrongPassword(
                402), FileOpenError(403), ExtractError(404), UnknownRomType(405), RomPackageNotFound(406), RomFileCheckError(
                407), SignVerifyFailed(408), DangerAppFound(409), RomAlreadyInDownloadQueue(
                410), RomListNotFound(411), UserCanceled(500), CableDisconnected(501), NotSupport(800), UndefError(999);

        /**
         * Stores the number given in the constant list, e.g. NoSpace(106).
         */
        ErrorCode(final int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        private int mValue;

    }


    /**
     * Non-static inner class, so creating one needs an enclosing ErrDef instance; its fields are
     * package-private.
     */
    public class ErrorCodeName{
        String name;
        String msg;
        public ErrorCodeName(String name, String msg){
            this.name = name;
            this.msg = msg;
        }
    }

    /**
     * Built separately for each ErrDef; the constructor gives every constant an entry, but the map
     * is public and can be changed afterwards.
     */
    public Map<ErrorCode,String> errorNames = new HashMap();
    public ErrDef(){
        errorNames.put(ErrorCode.NoError,"no_error");
        errorNames.put(ErrorCode.TooManyDevices, "too_many_devices");
        errorNames.put(ErrorCode.TooManyDevices,"too_many_devices");
        errorNames.put(ErrorCode.NoDeciveFound,"no_device_found");
        errorNames.put(ErrorCode.WaitForDeviceTimeout,"wait_for_device_timeout");
        errorNames.put(ErrorCode.DeviceTypeMismatching,"device_type_mismatching");
        errorNames.put(ErrorCode.ToolsError,"tools_error");
        errorNames.put(ErrorCode.NoSdcrad,"no_sdcard");
        errorNames.put(ErrorCode.NoSpace,"no_space");
        errorNames.put(ErrorCode.ConnectionUnstabitily,"connection_unstabitily");
        errorNames.put(ErrorCode.NeedADB,"need adb");
        errorNames.put(ErrorCode.LowMemory,"low_memory");
        errorNames.put(ErrorCode.NeedUpdate,"need_update");
        errorNames.put(ErrorCode.OperationTimeout,"operation_timeout");
        errorNames.put(ErrorCode.LowBattery,"low_battery");
        errorNames.put(ErrorCode.READ_DEV_INFO_UNKNOW_ERROR,"read_dev_info_unknow_error");
        errorNames.put(ErrorCode.AdbError, "adb error");
        errorNames.put(ErrorCode.NeedRoot,"need_root");
        errorNames.put(ErrorCode.RebootFailed,"reboot_failed");
        errorNames.put(ErrorCode.PushFileFailed,"push_file_failed");
        errorNames.put(ErrorCode.PullFileFailed,"pull_file_failed");
        errorNames.put(ErrorCode.Locked,"locked");
        errorNames.put(ErrorCode.UnlockFailed,"unlock_failed");
        errorNames.put(ErrorCode.FileBootFailed,"file_boot_failed");
        errorNames.put(ErrorCode.DeviceBootFailed,"device_boot_failed");
        errorNames.put(ErrorCode.FlashFailed,"flash failed");
        errorNames.put(ErrorCode.SSDLIsRunning,"ssdl_is_running");
        errorNames.put(ErrorCode.WriteTimeout,"write_timeout");
        errorNames.put(ErrorCode.SetupTimeout,"setup_timeout");
        errorNames.put(ErrorCode.SamsungEmmcBug,"samsung_emmc_bug");
        errorNames.put(ErrorCode.UpVersionAppExists,"up_version_app_exists");
        errorNames.put(ErrorCode.NoScript,"no_script");
        errorNames.put(ErrorCode.ScriptError,"script_error");
        errorNames.put(ErrorCode.ScriptImportError,"script_import_error");
        errorNames.put(ErrorCode.ScriptLoadError,"script_load_error");
        errorNames.put(ErrorCode.DownloadError,"download_error");
        errorNames.put(ErrorCode.ServerError,"server_error");
        errorNames.put(ErrorCode.ServerDataParse,"server_data_parse");
        errorNames.put(ErrorCode.NoNetWork,"no_net_work");
        errorNames.put(ErrorCode.FileNotFound,"file_not_found");
        errorNames.put(ErrorCode.UnSupportArchivedFile,"unsupport_archived_file");
        errorNames.put(ErrorCode.WrongPassword,"wrong_password");
        errorNames.put(ErrorCode.FileOpenError,"file_open_error");
        errorNames.put(ErrorCode.ExtractError,"extract_error");
        errorNames.put(ErrorCode.UnknownRomType,"unknown_rom_type");
        errorNames.put(ErrorCode.RomPackageNotFound,"rom_package_not_found");
        errorNames.put(ErrorCode.RomFileCheckError,"rom_check_error");
        errorNames.put(ErrorCode.SignVerifyFailed,"sign_verify_failed");
        errorNames.put(ErrorCode.DangerAppFound,"danger_app_found");
        errorNames.put(ErrorCode.RomAlreadyInDownloadQueue,"rom_already_in_download_queue");
        errorNames.put(ErrorCode.RomListNotFound,"rom_list_not_found");
        errorNames.put(ErrorCode.UserCanceled,"user_canceled");
        errorNames.put(ErrorCode.CableDisconnected,"cable_disconnected");
        errorNames.put(ErrorCode.NotSupport,"not_support");
        errorNames.put(ErrorCode.UndefError,"undef_error");
    }

    /**
     * Null returns the raw "no_error" with its underscore; any other code has underscores turned
     * into spaces, e.g. NoSpace gives "no space". A code whose entry was removed would throw from
     * replace on null.
     */
    public String getErrorNameByCode(ErrorCode errCode){
        if(errCode==null){
            return errorNames.get(ErrorCode.NoError);
        }else{
            return errorNames.get(errCode).replace("_"," ");
        }
    }

    /**
     * Matches errCodeStr exactly and case-sensitively against a stored name or a constant's name,
     * e.g. "no_space" or "NoSpace", and returns TextUtil.getString of the stored name. With no
     * match, null input included, the input is returned unchanged. Stored names are distinct, so
     * at most one key matches whatever the HashMap order.
     */
    public String getErrorMsgByErrCodeStr(String errCodeStr){
        String msg = errCodeStr;
        Set keys = errorNames.keySet();
        for (Object key : keys) {
            String name= errorNames.get(key);
            if(name.equals(errCodeStr)||key.toString().equals(errCodeStr)){
                msg = TextUtil.getString(name);
                break;
            }
        }
        return msg;
    }

    public ErrorCode getErrorCodeByErrorStr(String errorStr){
        // Input that TextUtil.isEmpty accepts maps to NoError rather than UndefError.
        if(TextUtil.isEmpty(errorStr)){
            return ErrorCode.NoError;
        }
        ErrorCode code = ErrorCode.UndefError;

        Set keys = errorNames.keySet();
        for (Object key : keys) {
            // Both map sides are trimmed and compared ignoring case, but errorStr is not trimmed.
            // So "NEED ADB" and "needadb" both match NeedADB, while " no_space" with a leading
            // space matches nothing and yields UndefError.
            if(key.toString().trim().equalsIgnoreCase(errorStr)
                    ||errorNames.get(key).trim().equalsIgnoreCase(errorStr)){
                code = (ErrorCode)key;
                break;
            }
        }

        return code;
    }
}
