/*
 * Gson target for user data; launchLogin also writes it back as JSON for local storage.
 */
package com.velnelia.opalyer.antiaddictionkit.bean

/**
 * A kit user as the server gives it; age 0 means not yet certified.
 */
class LoginResult {
    var uid: String? = null
    var userName: String? = null
    var password: String? = null
    var age: Int = 0
    var birthday: String? = null
}
