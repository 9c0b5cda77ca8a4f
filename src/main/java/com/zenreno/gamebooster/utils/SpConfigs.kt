/*
 * String key constants for stored settings such as the game list and FPS.
 */
package com.zenreno.gamebooster.utils

object SpConfigs {
    const val GAME_PKG_LIST = "game_pkg_list"
    const val CHAT_BACKUP = "chat_backup"
    const val FPS = "fps"
    const val AUTO_BOOST = "aotu_boost"
    const val BLOCK_NOTIFICATION = "block_notification"

}
