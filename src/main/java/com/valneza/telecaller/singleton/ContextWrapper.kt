/*
 * Builds a context whose resources resolve strings and formats for one given locale, wrapped so it
 * can stand in for the base context.
 */
package com.valneza.telecaller.singleton

import android.content.Context
import android.os.LocaleList

import java.util.Locale

class ContextWrapper(base: Context?) : android.content.ContextWrapper(base) {

    companion object {

        fun wrap(ctx: Context, newLocale: Locale): ContextWrapper {
            var context = ctx
            val res = context.resources
            val configuration = res.configuration
            configuration.setLocale(newLocale)
            val localeList = LocaleList(newLocale)
            // setDefault changes the default locale list for the whole process, not only for the
            // returned context.
            LocaleList.setDefault(localeList)
            configuration.locales = localeList
            context = context.createConfigurationContext(configuration)
            return ContextWrapper(context)
        }
    }
}
