// Stand-in for a shrunk Firebase app's options and their builder; building needs an api key and an app id.
package s4

class i_2 private constructor(private val senderId: String?) {
    fun d() = senderId

    class b_2 {
        private var apiKey: String? = null
        private var senderId: String? = null
        private var projectId: String? = null
        private var appId: String? = null

        fun b(apiKey: String) = apply { this.apiKey = apiKey }
        fun d(senderId: String) = apply { this.senderId = senderId }
        fun e(projectId: String) = apply { this.projectId = projectId }
        fun c(appId: String) = apply { this.appId = appId }

        fun a(): i_2 {
            check(!apiKey.isNullOrBlank()) { "ApiKey must be set" }
            check(!appId.isNullOrBlank()) { "ApplicationId must be set" }
            return i_2(senderId)
        }
    }
}
