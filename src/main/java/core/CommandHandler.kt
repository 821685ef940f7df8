package core

/**
 * Returning false leaves the command to other handlers.
 */
interface CommandHandler {
    /** Returns true when the command id is handled here. */
    fun handleCommand(commandId: String, input: CommandInput): Boolean
}

/** The input that a command comes with. */
class CommandInput

interface TokenProvider {
    fun getToken(): String
}
