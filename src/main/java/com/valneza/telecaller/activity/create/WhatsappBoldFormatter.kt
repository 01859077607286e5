/*
 * Regex replacement that wraps a match's first captured group in bold tags.
 */
package com.valneza.telecaller.activity.create

internal object WhatsappBoldFormatter : Function1<MatchResult, CharSequence> {

    override fun invoke(it: MatchResult): CharSequence =
        "<b>${it.groupValues[1]}</b>"
}
