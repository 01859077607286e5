/*
 * Regex replacement that wraps a match's first captured group in a monospace font tag.
 */
package com.valneza.telecaller.activity.create

internal object WhatsappMonospaceFormatter : Function1<MatchResult, CharSequence> {

    override fun invoke(it: MatchResult): CharSequence =
        "<font face='monospace'>${it.groupValues[1]}</font>"
}
