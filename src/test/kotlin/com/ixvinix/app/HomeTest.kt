package com.ixvinix.app

import android.content.Intent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    @Test
    fun homeShowsSectionsWithCounts() {
        for (text in listOf("Заполнения", "Ритмы", "Минусовки", "Избранное", "Скачанные уроки")) waitFor(text)
        // 14 fills, 5 beats and 32 drumless tracks in the stand-in's data.
        for (count in listOf("14 уроков", "5 уроков", "32 уроков")) waitFor(count)
    }

    @Test
    fun updateCheckOffersNewerVersionAndOpensApk() {
        // Before the version has loaded the check reports the latest version; it is tried until the dialog opens.
        app.waitUntil(10_000) {
            click("Проверить обновления")
            has("Доступна версия 1.3.0")
        }
        click("Скачать")
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${System.getProperty("api.base.url")}/files/ixvinix-1.3.0.apk", intent.dataString)
    }

    @Test
    fun updateCheckWithoutVersionSaysLatest() {
        File(app.activity.cacheDir, "api").deleteRecursively()
        Backend.down {
            app.activityRule.scenario.recreate()
            click("Проверить обновления")
            waitFor("У вас последняя версия")
        }
    }
}
