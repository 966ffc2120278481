/*
 * A mutable pair of a command name and its text body, both null until set.
 */
package app.chat

class CommandMessage {

    var cmd: String? = null

    var body: String? = null

    constructor() {
    }
}
