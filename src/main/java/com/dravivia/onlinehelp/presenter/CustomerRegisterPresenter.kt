/*
 * Declares a single callback that receives a message together with a user name.
 */
package com.dravivia.onlinehelp.presenter

interface CustomerRegisterPresenter {
    fun receiveMessage(message:String,userName:String)
}
