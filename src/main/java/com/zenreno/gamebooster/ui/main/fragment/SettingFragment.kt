/*
 * Shows four switches that mirror stored boolean preferences, writes each toggle back, and reacts
 * to switching a feature on by sending the user to the matching permission screen or by starting
 * BoostService. initView restores the saved states and then attaches the listeners. onResume runs
 * again when the user comes back from those settings screens. It re-checks the access each enabled
 * feature needs and unchecks any switch whose access is still missing, so the stored value returns
 * to false.
 */
package com.zenreno.gamebooster.ui.main.fragment

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.widget.Switch

import com.zenreno.baselib.base.BaseApplication
import com.zenreno.baselib.base.BaseFragment
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.R
import com.zenreno.gamebooster.ui.main.service.BoostService
import com.zenreno.gamebooster.utils.AppUtils
import com.zenreno.gamebooster.utils.SpConfigs
import com.yanzhenjie.permission.AndPermission

import jp.wasabeef.takt.Takt

class SettingFragment : BaseFragment() {

    override fun getLayoutResources(): Int {
        return R.layout.fragment_setting
    }


    override fun initView() {
        val b1 = SPUtils.getSharedBooleanData(SpConfigs.BLOCK_NOTIFICATION)
        val b2 = SPUtils.getSharedBooleanData(SpConfigs.CHAT_BACKUP)
        val b3 = SPUtils.getSharedBooleanData(SpConfigs.FPS)
        val b4 = SPUtils.getSharedBooleanData(SpConfigs.AUTO_BOOST)

        // The states are restored before any listener is attached, so loading saved values writes
        // nothing and requests no permission.
        view!!.findViewById<Switch>(R.id.sw_block_notification)!!.isChecked = b1
        view!!.findViewById<Switch>(R.id.sw_chat_backup)!!.isChecked = b2
        view!!.findViewById<Switch>(R.id.sw_fps)!!.isChecked = b3
        view!!.findViewById<Switch>(R.id.sw_auto_boost)!!.isChecked = b4

        view!!.findViewById<Switch>(R.id.sw_block_notification)!!.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.setSharedBooleanData(SpConfigs.BLOCK_NOTIFICATION, isChecked)
            if (isChecked) {
                requestNotificationPermission()
            }
        }
        view!!.findViewById<Switch>(R.id.sw_chat_backup)!!.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.setSharedBooleanData(SpConfigs.CHAT_BACKUP, isChecked)
            if (isChecked) {
                requestPhonePermission()
            }
        }
        // Off calls Takt.finish(); on only starts BoostService.
        view!!.findViewById<Switch>(R.id.sw_fps)!!.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.setSharedBooleanData(SpConfigs.FPS, isChecked)
            if (!isChecked) {
                Takt.finish()
            } else {
                startBoostService()
            }
        }
        view!!.findViewById<Switch>(R.id.sw_auto_boost)!!.setOnCheckedChangeListener { _, isChecked ->
            setAutoBoost(isChecked)
        }
    }

    private fun requestPhonePermission() {
        // A denial unchecks the switch, which fires its listener and stores false for CHAT_BACKUP.
        AndPermission.with(this).runtime().permission("android.permission.READ_PHONE_STATE").onGranted {}.onDenied {
                showMsg(getString(R.string.phone_state_permission_denied))
                view!!.findViewById<Switch>(R.id.sw_chat_backup)!!.isChecked = false
            }.start()
        // Only works for API >= 23 (M)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(BaseApplication.instance)) {
            // The "package:" URI points the overlay settings screen at this app's own entry.
            val uri = Uri.parse("package:" + context!!.packageName)
            startActivity(Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", uri))
        }
    }

    /**
     * The preference is stored first in every case; switching off only records false and does not
     * stop BoostService.
     */
    private fun setAutoBoost(b: Boolean) {

        SPUtils.setSharedBooleanData(SpConfigs.AUTO_BOOST, b)
        if (b) {
            if (!AppUtils.isStatAccessPermissionSet(context!!)) {
                // The service starts when usage access is granted, and also without it when there
                // is no usage-access settings screen.
                if (AppUtils.hasUsageAccessSettings(context!!)) {
                    showMsg(getString(R.string.usage_state_permission_request, getString(R.string.app_name)))
                    AppUtils.startActionUsageAccessSettings(context!!)
                } else {
                    startBoostService()
                }
            } else {
                startBoostService()
            }
        }
    }

    // Whether this app is among the enabled notification listeners
    private fun isListenerEnabled(): Boolean {
        val pkgName = context!!.packageName
        // The setting holds flattened component names joined by colons, for example
        // "a.b/.Svc:c.d/.Other"; an empty or null value means no listener matches.
        val flat = Settings.Secure.getString(context!!.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            // dropLastWhile removes empty entries left by a trailing colon; entries that
            // unflattenFromString cannot parse give null and are skipped.
            val names = flat.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    // Only the package is compared, so any listener component from this app counts
                    // as enabled.
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }


    /**
     * Both checks run in the same call, so the listener settings and the usage-access settings can
     * be opened one after the other.
     */
    private fun requestNotificationPermission() {
        if (!isListenerEnabled()) {
            showMsg(getString(R.string.block_permission_request, getString(R.string.app_name)))
            startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }

        if (!AppUtils.isStatAccessPermissionSet(context!!)) {
            if (AppUtils.hasUsageAccessSettings(context!!)) {
                showMsg(getString(R.string.usage_state_permission_request, getString(R.string.app_name)))
                AppUtils.startActionUsageAccessSettings(context!!)
            } else {
                startBoostService()
            }
        } else {
            startBoostService()
        }
    }

    private fun startBoostService() {
        context!!.startService(Intent(context, BoostService::class.java))
    }

    override fun onResume() {
        super.onResume()
        // If usage access is still missing after the user returns from the settings screen, auto
        // boost is turned back off; otherwise the service is started again on every resume.
        if (SPUtils.getSharedBooleanData(SpConfigs.AUTO_BOOST)) {
            if (!AppUtils.isStatAccessPermissionSet(context!!)) {
                showMsg(getString(R.string.usage_state_permission_denied))
                // Unchecking fires the listener attached in initView, which calls
                // setAutoBoost(false) and so stores false for "aotu_boost".
                view!!.findViewById<Switch>(R.id.sw_auto_boost)!!.isChecked = false
            } else {
                startBoostService()
            }
        }

        if (SPUtils.getSharedBooleanData(SpConfigs.BLOCK_NOTIFICATION)) {
            // Blocking needs both the notification listener and usage access, so it is turned off
            // when either is missing.
            if (!isListenerEnabled() || !AppUtils.isStatAccessPermissionSet(context!!)) {
                showMsg(getString(R.string.block_permission_denied))
                view!!.findViewById<Switch>(R.id.sw_block_notification)!!.isChecked = false
                SPUtils.setSharedBooleanData(SpConfigs.BLOCK_NOTIFICATION, false)
            }
        }
    }
}
