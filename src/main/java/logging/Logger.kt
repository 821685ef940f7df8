/*
 * Logs through android.util.Log with a level, tag and message, appending name=value pairs and an
 * error's stack trace; LogBuilder collects the same fields step by step.
 */
package logging

import android.util.Log

/**
 * Each priority is the android.util.Log constant that Log.println takes.
 */
enum class LogLevel(val priority: Int) { DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

/** Writes to android.util.Log, with the name-value pairs after the message. */
class Logger {
    fun info(tag: String, message: String, vararg data: Pair<String, Any?>) = log(LogLevel.INFO, tag, message, null, data)

    fun debug(tag: String, message: String) = log(LogLevel.DEBUG, tag, message)

    fun warn(tag: String, message: String) = log(LogLevel.WARN, tag, message)

    fun warnWithError(tag: String, message: String, error: Throwable) = log(LogLevel.WARN, tag, message, error)

    fun warnBuilder() = LogBuilder(LogLevel.WARN)

    fun errorBuilder() = LogBuilder(LogLevel.ERROR)

    /**
     * Inner, so its log() reaches the outer private log; tag and message stay empty unless set.
     */
    inner class LogBuilder(private var level: LogLevel) {
        private var tag = ""
        private var message = ""
        private var error: Throwable? = null

        fun withLevel(level: LogLevel) = apply { this.level = level }
        fun withTag(tag: String) = apply { this.tag = tag }
        fun withMessage(message: String) = apply { this.message = message }
        fun withError(error: Throwable) = apply { this.error = error }
        fun log() = log(level, tag, message, error)
    }

    private fun log(level: LogLevel, tag: String, message: String, error: Throwable? = null, data: Array<out Pair<String, Any?>> = emptyArray()) {
        // info("T", "Done", "a" to 1, "b" to null) writes "Done: a=1, b=null".
        val line = if (data.isEmpty()) message else data.joinToString(", ", "$message: ") { "${it.first}=${it.second}" }
        // The stack trace goes after a newline, so the first line is the plain message.
        Log.println(level.priority, tag, if (error == null) line else "$line\n${Log.getStackTraceString(error)}")
    }
}

val logger = Logger()
