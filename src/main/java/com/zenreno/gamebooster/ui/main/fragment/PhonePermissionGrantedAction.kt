/*
 * Supplies the permission library's granted callback for the phone-state request; it does nothing.
 */
package com.zenreno.gamebooster.ui.main.fragment

import com.yanzhenjie.permission.Action


internal object PhonePermissionGrantedAction: Action<List<String>>{
    override fun onAction(data: List<String>?) {

    }

}
