package com.ixvinix.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrumlessTest : AppTest() {
    @Test
    fun searchAndLetterNarrowGroupsAndAGroupOpens() {
        click("Минусовки")
        waitFor("Queen")
        app.onNode(hasSetTextAction()).performTextInput("кин")
        app.waitUntil(10_000) { !has("Queen") }
        assertTrue(has("Кино"))
        app.onNode(hasSetTextAction()).performTextClearance()
        waitFor("Queen")
        click("A")
        app.waitUntil(10_000) { !has("Queen") }
        click("Arctic Monkeys")
        waitFor("Do I Wanna Know?")
    }

    @Test
    fun tracksOfAGroupPageAndATrackOpens() {
        click("Минусовки")
        click("Кино")
        waitFor("Группа крови")
        scrollTo("Next →")
        click("Next →")
        waitFor("Страница 2 из 2")
        click("Время есть, а денег нет")
        waitFor("Группа: Кино")
    }

    @Test
    fun trackPlaysItsDownloadedCopyOpensNotesAndShowsTips() {
        click("Минусовки")
        click("Arctic Monkeys")
        click("Do I Wanna Know?")
        waitFor("• Слушайте бас — он ведёт грув")
        assertFalse(has("Играет скачанный файл"))
        click("Скачать")
        waitFor("Играет скачанный файл")
        click("Открыть ноты")
        assertEquals("${System.getProperty("api.base.url")}/notes/1001", shadowOf(app.activity).nextStartedActivity.dataString)
    }
}
