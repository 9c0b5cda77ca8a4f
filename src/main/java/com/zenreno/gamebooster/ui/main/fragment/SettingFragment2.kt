/*
 * Shows the settings screen from an XML preference resource and turns four switch toggles into
 * actions: starting the boost service, stopping the FPS meter, and asking for
 * notification-listener, usage-access, phone-state and overlay permissions. The change listener is
 * registered in onResume and removed in onPause, so toggles are handled only while the fragment is
 * resumed. Turning on notification blocking may send the user to system settings, and the
 * isRequestListen flag carries that across to the next onResume, which then continues with the
 * usage-access step. Each other onResume rechecks stored switches against the granted permissions
 * and unchecks any whose permission is missing.
 */
package com.zenreno.gamebooster.ui.main.fragment

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v14.preference.SwitchPreference
import android.support.v7.preference.PreferenceCategory
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.PreferenceGroupAdapter
import android.support.v7.preference.PreferenceScreen
import android.support.v7.preference.PreferenceViewHolder
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.zenreno.baselib.base.BaseApplication
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.baselib.utils.ToastUtil
import com.zenreno.gamebooster.R
import com.zenreno.gamebooster.ui.main.service.BoostService
import com.zenreno.gamebooster.utils.AppUtils
import com.zenreno.gamebooster.utils.SpConfigs
import com.yanzhenjie.permission.AndPermission

import jp.wasabeef.takt.Takt

class SettingFragment2 : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the preference hierarchy here; onCreatePreferences below is left empty, so this is
        // the only place the screen is filled.
        addPreferencesFromResource(R.xml.pref_setting)
    }

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen?): RecyclerView.Adapter<*> {
        // Wraps the default adapter so each bound row can be adjusted after the library has filled
        // it.
        return object : PreferenceGroupAdapter(preferenceScreen) {
            override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val item = getItem(position)
                // Category headers get their start padding stripped through their whole view tree;
                // other rows hide the icon frame when they have no icon, and GONE also frees the
                // space it would take.
                if (item is PreferenceCategory) {
                    setZeroPaddingToLayoutChildren(holder.itemView)
                } else {
                    val iconFrame = holder.itemView.findViewById<View>(R.id.icon_frame)
                    // Safe call because a row layout may lack the icon_frame id, in which case
                    // nothing changes.
                    iconFrame?.visibility =
                        if (item.icon == null) View.GONE else View.VISIBLE
                }
            }
        }
    }

    private fun setZeroPaddingToLayoutChildren(view: View) {
        // Leaf views are not changed; only ViewGroups get their padding altered.
        if (view !is ViewGroup) {
            return
        }
        val vgCount = view.childCount
        // Children are handled depth-first before this group; a group with no children keeps its
        // padding, since the padding call sits inside the loop.
        for (j in 0 until vgCount) {
            val vgInner = view.getChildAt(j)
            setZeroPaddingToLayoutChildren(vgInner)
            // API 17 and up use relative padding, so the start side is zeroed in right-to-left
            // layouts too; older versions zero the left side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setPaddingRelative(0, view.paddingTop, view.paddingEnd, view.paddingBottom)
            } else {
                view.setPadding(0, view.paddingTop, view.paddingRight, view.paddingBottom)
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (sharedPreferences == null) return
        // Only the four switch keys below are acted on; any other key falls through to the empty
        // branch.
        when (key) {
            SpConfigs.AUTO_BOOST, SpConfigs.FPS, SpConfigs.BLOCK_NOTIFICATION, SpConfigs.CHAT_BACKUP -> {
                // Missing values read as false, so a removed key counts as switched off.
                val isOpen = sharedPreferences.getBoolean(key, false)
                when (key) {
                    SpConfigs.AUTO_BOOST -> {
                        if (isOpen) {
                            // Without usage access, the service starts only when there is no
                            // usage-access settings screen; otherwise the user is sent to that
                            // screen instead.
                            if (!AppUtils.isStatAccessPermissionSet(context!!)) {
                                if (AppUtils.hasUsageAccessSettings(context!!)) {
                                    ToastUtil.showShort(
                                        getString(
                                            R.string.usage_state_permission_request,
                                            getString(R.string.app_name)
                                        )
                                    )
                                    AppUtils.startActionUsageAccessSettings(context!!)
                                } else startBoostService()
                            } else startBoostService()
                        }
                    }
                    SpConfigs.FPS -> {
                        // Turning FPS on starts the boost service and turning it off stops Takt;
                        // turning AUTO_BOOST off does nothing here.
                        if (isOpen) startBoostService() else Takt.finish()
                    }
                    // Only switching on triggers requests; switching off leaves permissions as
                    // they are.
                    SpConfigs.BLOCK_NOTIFICATION -> if (isOpen) requestNotificationPermission()
                    SpConfigs.CHAT_BACKUP -> if (isOpen) requestPhonePermission()
                }
            }

            else -> {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        // Set when the user was sent to notification-listener settings; the flag is cleared first
        // so the follow-up runs once, and the rechecks in the else branch are skipped on this
        // resume.
        if (isRequestListen) {
            isRequestListen = false
            requestStatAccessPermission()
        } else {
            // If auto boost is stored on, usage access is re-verified on every resume, and when it
            // is granted the service is started again.
            if (SPUtils.getSharedBooleanData(SpConfigs.AUTO_BOOST)) {
                if (!AppUtils.isStatAccessPermissionSet(context!!)) {
                    ToastUtil.showShort(getString(R.string.usage_state_permission_denied))
                    val sp = findPreference(SpConfigs.AUTO_BOOST) as SwitchPreference
                    sp.isChecked = false
                } else startBoostService()
            }
            if (SPUtils.getSharedBooleanData(SpConfigs.BLOCK_NOTIFICATION)) {
                // Notification blocking needs both the listener and usage access; missing either
                // unchecks the switch and also stores false directly.
                if (!isListenerEnabled() || !AppUtils.isStatAccessPermissionSet(context!!)) {
                    ToastUtil.showShort(getString(R.string.block_permission_denied))
                    val sp = findPreference(SpConfigs.BLOCK_NOTIFICATION) as SwitchPreference
                    sp.isChecked = false
                    SPUtils.setSharedBooleanData(SpConfigs.BLOCK_NOTIFICATION,false)
                }
            }
        }
    }

    private fun startBoostService() {
        // The !! throws if the fragment is not attached to a context.
        context!!.startService(Intent(context, BoostService::class.java))
    }

    private fun requestPhonePermission() {
        Log.e("SettingFragment", "请求权限")
        // The runtime request runs asynchronously; the grant callback does nothing, while denial
        // shows a toast and unchecks the chat backup switch.
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.READ_PHONE_STATE)
            .onGranted(PhonePermissionGrantedAction)
            .onDenied {
                ToastUtil.showShort(getString(R.string.phone_state_permission_denied))
                val sp = findPreference(SpConfigs.CHAT_BACKUP) as SwitchPreference
                sp.isChecked = false
            }
            .start()

        // This overlay check runs as soon as the phone-state request is started, independent of
        // its outcome.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(BaseApplication.instance)) {
                // 启动Activity让用户授权
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context!!.packageName))
                startActivity(intent)
            }
        }
    }


    /**
     * True only between sending the user to notification-listener settings and the next onResume.
     */
    private var isRequestListen = false

    private fun isListenerEnabled(): Boolean {
        val packageName = context!!.packageName
        // The value is colon-separated flattened component names, e.g.
        // "a.b/.X:com.zenreno.gamebooster/.S"; the second entry matches here.
        val flat = Settings.Secure.getString(context!!.contentResolver,
            "enabled_notification_listeners")
        if (!flat.isNullOrEmpty()) {
            // Splitting on ':' and dropping trailing empty strings gives one flattened name per
            // entry; entries that do not unflatten give null and are skipped.
            val names: Array<String> = flat.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    // Matching is by package only, so any listener component of this app counts.
                    if (TextUtils.equals(packageName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        // A null or empty setting, or no matching package, yields false.
        return false
    }

    /**
     * 通知权限
     */
    private fun requestNotificationPermission() {
        // If the listener is already enabled, this goes straight to the usage-access step without
        // leaving the screen.
        if (!isListenerEnabled()) {
            isRequestListen = true
            ToastUtil.showShort(getString(R.string.block_permission_request,
                getString(R.string.app_name)))
            startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))

        } else {
            requestStatAccessPermission()
        }
    }

    private fun requestStatAccessPermission() {
        // Same decision as the AUTO_BOOST branch: when no usage-access settings screen exists, the
        // service starts without the permission.
        if (!AppUtils.isStatAccessPermissionSet(context!!)) {
            if (AppUtils.hasUsageAccessSettings(context!!)) {
                ToastUtil.showShort(
                    getString(R.string.usage_state_permission_request,
                        getString(R.string.app_name)))
                AppUtils.startActionUsageAccessSettings(context!!)
            } else startBoostService()
        } else startBoostService()
    }

    override fun onPause() {
        super.onPause()
        // Stops reacting to preference changes while the fragment is not in front.
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }
}
