package model

/**
 * A device category of the add-device menu: its type name and the icons shown when it is or is
 * not the chosen category.
 */
class GroupItem(
    val type: String,
    val selectedIcon: String,
    val unselectedIcon: String
) {
    // The left menu names the category by its device type
    val deviceType: String
        get() = type
}
