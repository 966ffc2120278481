/*
 * Holds one child menu entry: group and display names, three image strings, three integer flags
 * and a mutable ChildNote.
 */
package com.ellelin.meituandemo.bean

import com.dravivia.garmelix.bean.ChildNote

data class MenuChildBean(
    val groupName: String,
    val childName: String,
    val menuImg: String,
    val staticImg: String,
    val gifImg: String,
    val isBluetooth: Int,
    val isReset: Int,
    val isRedledDisplay: Int,
    var childNote: ChildNote
)
