/*
 * Stand-in for Firebase Cloud Messaging (the push service can't be reached here): the device's
 * registration token, a random one kept for the process.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String> get() = Tasks.forResult(registrationToken)

    companion object {
        private val instance = FirebaseMessaging()
        private val registrationToken = UUID.randomUUID().toString()

        @JvmStatic
        fun getInstance() = instance
    }
}
