/*
 * Holds one left-menu tab: group name plus selected and default image sources.
 */
package com.ellelin.meituandemo.bean

data class MenuTabBean(var groupName: String, val selectedImg: String, val defaultImg: String) {

}
