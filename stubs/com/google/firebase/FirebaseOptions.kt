// Stand-in for a Firebase app's options and their builder; building needs an api key and an app id.
package com.google.firebase

class FirebaseOptions private constructor(val gcmSenderId: String?) {
    class Builder {
        private var apiKey: String? = null
        private var gcmSenderId: String? = null
        private var projectId: String? = null
        private var applicationId: String? = null

        fun setApiKey(apiKey: String) = apply { this.apiKey = apiKey }
        fun setGcmSenderId(gcmSenderId: String) = apply { this.gcmSenderId = gcmSenderId }
        fun setProjectId(projectId: String) = apply { this.projectId = projectId }
        fun setApplicationId(applicationId: String) = apply { this.applicationId = applicationId }

        fun build(): FirebaseOptions {
            check(!apiKey.isNullOrBlank()) { "ApiKey must be set" }
            check(!applicationId.isNullOrBlank()) { "ApplicationId must be set" }
            // Only gcmSenderId is kept; real FirebaseOptions also exposes apiKey, applicationId
            // and projectId.
            return FirebaseOptions(gcmSenderId)
        }
    }
}
