/*
 * Finds storage directories the app can use and reports storage diagnostics. getPathList first
 * chooses between the external storage root and the app's files directory, using
 * UtilBase.isDebug() and a write-then-read probe. It then adds mount points parsed from
 * /proc/mounts into Mounts records, and each successful listing also copies the raw mount table
 * into States.savePath. The two report functions send a log string through ReportPathLogUtil.post:
 * one swallows failures and the other lets them propagate.
 */
package com.quamevan.player.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.util.Log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Scanner

import kotlin.io.readText

class StorageUtil {
    /**
     * Splits one /proc/mounts line on whitespace into six fields. For example, "/dev/fuse
     * /storage/ABCD fuse rw 0 0" gives dev /dev/fuse, dir /storage/ABCD, freq 0 and passno 0.
     * Fewer than six fields, or a non-integer in the last two, makes the Scanner throw.
     */
    class Mounts(line: String) {
        var line = ""
        var dev = ""
        var dir = ""
        var type = ""
        var opts = ""
        var freq = 0
        var passno = 0

        init {
            this.line = line
            val tab = Scanner(line)
            dev = tab.next()
            dir = tab.next()
            type = tab.next()
            opts = tab.next()
            freq = tab.nextInt()
            passno = tab.nextInt()
            tab.close()
        }
    }

    companion object {
        @SuppressLint("PrivateApi")
        fun canReadWrite(path: String): Boolean {
            // Writes a marker string to .verity inside path, reads back as many bytes, deletes the
            // file and compares the two. A missing or unwritable directory throws, which is
            // reported as false.
            val file = File(path, ".verity")
            try {
                val bos = BufferedOutputStream(FileOutputStream(file))
                val verityStr = "aldnoah zero"
                bos.use { it.write(verityStr.toByteArray()) }
                val bis = BufferedInputStream(FileInputStream(file))
                val byteArr = ByteArray(verityStr.length)
                bis.use { it.read(byteArr) }
                file.delete()
                val checkStr = String(byteArr)
                if (checkStr == verityStr) {
                    return true
                } else {
                    LogUtil.d("SettingConfirmFragment->StorageUtil:", "Check str: $checkStr")
                    return false
                }
            } catch (e: Exception) {
                LogUtil.d("SettingConfirmFragment->StorageUtil:", Log.getStackTraceString(e))
                e.printStackTrace()
                return false
            }
        }

        @SuppressLint("LongLogTag")
        private fun getCanonicalPath(path: String): String {
            // Resolves symlinks and . or .. segments, so one mount reached by two routes gives one
            // entry in getPathList's set. On IOException the input path is returned unchanged.
            try {
                return File(path).canonicalPath
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return path
        }

        /**
         * An IOException stops reading and returns the lines gathered so far, possibly none. Parse
         * errors from Mounts are not IOException and reach getPathList.
         */
        private fun getMountList(): List<Mounts> {
            val list = arrayListOf<Mounts>()
            val mounts: File
            try {
                mounts = File("/proc/mounts")
                val br = BufferedReader(InputStreamReader(FileInputStream(mounts)))
                var line = br.readLine()
                while (line != null) {
                    list.add(Mounts(line))
                    line = br.readLine()
                }
                br.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return list
        }

        @SuppressLint("LongLogTag")
        fun exportMountsLog() {
            val mounts: File
            try {
                mounts = File("/proc/mounts")
                val br = BufferedReader(InputStreamReader(FileInputStream(mounts)))
                val mountsText = br.readText()
                br.close()
                // Overwrites States.savePath with the whole mount table followed by a space and
                // newline; any failure leaves it unchanged.
                States.savePath = mountsText + " \n"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @SuppressLint("LongLogTag")
        fun getPathList(context: Context): List<String>? {
            try {
                // mutableSetOf keeps insertion order, so the first choice stays first and
                // duplicate canonical paths collapse.
                val pathList = mutableSetOf<String>()
                // The first entry is the app's files directory when UtilBase.isDebug() is true or
                // the external storage root fails canReadWrite. Otherwise it is that root.
                var volume = Environment.getExternalStorageDirectory()
                var path = volume.absolutePath
                // Check this path can read and write
                if (UtilBase.isDebug()) {
                    pathList.add(context.filesDir.absolutePath)
                } else {
                    if (!canReadWrite(path)) {
                        pathList.add(context.filesDir.absolutePath)
                    } else {
                        pathList.add(path)
                    }
                }
                for (mount in getMountList()) {
                    val line = mount.line
                    val dev = mount.dev
                    val dir = mount.dir

                    // The whole line is searched, so these words in the options field also exclude
                    // a mount.
                    if (line.contains("secure") || line.contains("asec")) {
                        continue
                    }

                    // Only vold block devices and fuse devices are added, and neither kind is
                    // probed with canReadWrite.
                    if (dev.startsWith("/dev/block/vold/")) {
                        path = dir
                        path = getCanonicalPath(path)
                        pathList.add(path)
                    } else if (dev.startsWith("/dev/fuse")) {
                        // Fuse mounts under these prefixes are skipped; any other fuse mount
                        // directory is kept.
                        if (!dir.startsWith("/storage/emulated") && !dir.startsWith("/mnt/shell/emulated")
                                && !dir.startsWith("/mnt/runtime/read") && !dir.startsWith("/mnt/runtime/write")
                                && !dir.startsWith("/mnt/runtime/default")) {
                            path = dir
                            path = getCanonicalPath(path)
                            pathList.add(path)
                        } else {
                            continue
                        }
                    }
                }
                // Returns a copy of the set as a list. Any exception, including a malformed mount
                // line, makes the call return null instead of a partial list.
                val returnList = arrayListOf<String>()
                returnList.addAll(pathList)

                // Runs only after a complete scan, so States.savePath is refreshed only by
                // successful calls.
                exportMountsLog()

                return returnList
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun reportStorageLog(logStr: String) {
            // Sends a fixed tag and the message as form fields in a blocking call. Any failure,
            // including a non-2xx status, is printed and dropped.
            try {
                val paramsMap = mapOf(
                        "tag" to "wmtv_crash_log",
                        "msg" to logStr
                )
                ReportPathLogUtil.post(
                        "http://stats.example/gm202/report/wm/v1/logs/report_mounts",
                        paramsMap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same request as reportStorageLog, but network IOExceptions and non-2xx statuses reach
         * the caller.
         */
        fun reportStorageLogNoCatch(logStr: String) {
            val paramsMap = mapOf(
                    "tag" to "wmtv_crash_log",
                    "msg" to logStr
            )
            ReportPathLogUtil.post(
                    "http://stats.example/gm202/report/wm/v1/logs/report_mounts",
                    paramsMap)
        }
    }
}
