/*
 * Declares an empty presenter class with no members or behavior.
 */
package com.dravivia.garmelix.presenter

class ShareDevicePresenter {
}
