package presenter

/**
 * Told by the register socket when the account being registered has been activated.
 */
interface RegisterPresenter {
    fun onAccountActivated(accountId: String, accountName: String?)
}
