/*
 * Sets up the Api, Offline and Favorites singletons with the application context once, when the
 * process starts.
 */
package com.ixvinix.app

import android.app.Application
import com.ixvinix.app.data.Api
import com.ixvinix.app.data.Favorites
import com.ixvinix.app.data.Offline

class IxvinixApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Api.init(this)
        Offline.init(this)
        Favorites.init(this)
    }
}
