/*
 * Walks a lesson, a drumless track and the downloads screen, checking that recreating the activity
 * keeps the lesson open and that each back press returns to the screen that opened the current
 * one, ending on home.
 */
package com.ixvinix.app

import org.junit.Test

class NavigationTest : AppTest() {
    @Test
    fun backReturnsWhereEachScreenWasOpenedAndRecreationKeepsTheScreen() {
        click("Заполнения")
        click("Сбивка по томам")
        waitFor("Статистика урока")
        app.activityRule.scenario.recreate()
        waitFor("Статистика урока")
        back()
        waitFor("Все уровни")
        back()
        waitFor("Скачанные уроки")
        click("Минусовки")
        click("Queen")
        click("We Will Rock You")
        waitFor("Группа: Queen")
        back()
        waitFor("Another One Bites the Dust")
        back()
        waitFor("Поиск группы")
        back()
        click("Скачанные уроки")
        waitFor("Пока ничего не скачано")
        back()
        waitFor("Проверить обновления")
    }
}
