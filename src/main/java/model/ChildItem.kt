package model

import com.garmelix.doorbell.bean.ChildNote

/**
 * A device model of the add-device menu, under its category type. Empty items fill the last row
 * of the grid.
 */
class ChildItem(
    val type: String,
    val name: String,
    val menuImg: String,
    val staticImg: String,
    val gifImg: String,
    val isBluetooth: Int,
    val isReset: Int,
    val isRedLedDisplay: Int,
    val note: ChildNote
) {
    // The right menu shows the model's menu image
    val image: String
        get() = menuImg
}
