/*
 * Reads device and app state through Android system services: the foreground package from recent
 * usage events (or the running-task list on older releases), whether usage-stats access is
 * granted, and whether the usage-access settings screen exists and can be opened. It also lists
 * installed non-system apps other than this one, and reports available and total RAM. Every
 * function is stateless. On Lollipop and later, getTopAppPkg depends on the usage-access grant
 * that isStatAccessPermissionSet checks and startActionUsageAccessSettings lets the user give.
 */
package com.zenreno.gamebooster.utils

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.zenreno.baselib.base.BaseApplication
import com.zenreno.gamebooster.bean.AppInfo
import java.io.BufferedReader
import java.io.FileReader

object AppUtils {

    //最近执行的应用
    fun getTopAppPkg(context: Context): String {
        //判断手机系统版本号
        //定义一个包名
        var topPackageName = ""
        // From Lollipop on, usage events are read; older releases use getRunningTasks instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val mUsageStatsManager =
                context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            //获得当前系统的时间
            val time = System.currentTimeMillis()
            //获得一段时间内的组织好的事件
            val usageEvents = mUsageStatsManager.queryEvents(time - 1000 * 10, time)
            //创建一个usageEvent事件
            val event: UsageEvents.Event = UsageEvents.Event()
            // One Event object is refilled on each pass, and the loop keeps overwriting the name,
            // so the last MOVE_TO_FOREGROUND read wins; for example, A then B gives B.
            while (usageEvents.hasNextEvent()) {
                //获取下一个事件元素
                usageEvents.getNextEvent(event)
                if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    //记录最后一个切到前台的应用
                    topPackageName = event.packageName
                }
            }
            // An empty name falls through to the final return of "".
            if (!TextUtils.isEmpty(topPackageName)) {
                return topPackageName
            }
        } else {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            //将正在运行的任务列表赋到list中，并取出最上面的一个，得到packagename
            @Suppress("DEPRECATION")
            val taskList = am.getRunningTasks(1)
            if (taskList != null && taskList.size > 0) {
                // topActivity is asserted non-null, so a task without one throws here.
                return taskList[0].topActivity!!.packageName
            }
        }
        return ""
    }

    /**
     * Returns true only when the usage-stats app-op mode for this app's uid is MODE_ALLOWED; any
     * other mode, or any exception, gives false.
     */
    fun isStatAccessPermissionSet(context: Context): Boolean {
        return try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            val appOpsManager =
                context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid,
                applicationInfo.packageName
            )
            mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 判断是否有ACTION_USAGE_ACCESS_SETTINGS
     */
    fun hasUsageAccessSettings(context: Context): Boolean {
        val packageManager = context.packageManager
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)

        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is what
        // an implicit startActivity needs.
        val list = packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        return list.size > 0
    }

    /**
     * 跳转到"有权查看使用权限的应用"页面
     */
    fun startActionUsageAccessSettings(context: Context) {
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        // No new-task flag is set, so the context passed in should be an Activity.
        context.startActivity(intent)
    }

    //扫描应用
    fun scanLocalInstallAppList(packageManager: PackageManager): List<AppInfo> {
        val appList: MutableList<AppInfo> = ArrayList()
        // Any exception ends the scan, and the apps collected so far are still returned.
        try {
            val packageInfos = packageManager.getInstalledPackages(0)
            var i = 0
            val size = packageInfos.size
            while (i < size) {
                val packageInfo = packageInfos[i]
                // Keeps a package only when FLAG_SYSTEM is clear and it is not this app's own
                // package, as read from BaseApplication.instance.
                if (packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM != ApplicationInfo.FLAG_SYSTEM
                    && BaseApplication.instance.packageName != packageInfo.applicationInfo!!.packageName
                ) {
                    val appInfo = AppInfo()
                    appInfo.appName =
                        packageInfo.applicationInfo!!.loadLabel(packageManager).toString()
                    appInfo.icon = packageInfo.applicationInfo!!.loadIcon(packageManager)
                    appInfo.pkgName = packageInfo.applicationInfo!!.packageName
                    appList.add(appInfo)
                }
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return appList
    }

    //获取可用内存大小
    fun getAvailMemory(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // availMem is given in bytes.
        return mi.availMem
    }

    //获取总内存大小
    fun getTotalMemory(@Suppress("UNUSED_PARAMETER") context: Context): Long {
        var totalMemory: Long = 0
        try {
            // /proc/meminfo读出的内核信息进行解释
            val fileReader = FileReader("/proc/meminfo")
            val br = BufferedReader(fileReader, 8192)
            val line = br.readLine()
            // The first line of /proc/meminfo looks like "MemTotal: 8000000 kB". Splitting on
            // whitespace puts the kB figure at index 1, so 8000000 becomes 8192000000 bytes.
            val array = line.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            //第一行第二列为总内存（kB）
            totalMemory = array[1].toInt().toLong()
            if (totalMemory != 0L) totalMemory *= 1024
            br.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stays 0 when the file can't be read or parsed.
        return totalMemory
    }

}
