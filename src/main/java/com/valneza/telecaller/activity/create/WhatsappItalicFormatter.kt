/*
 * Regex replacement that wraps a match's first captured group in italic tags.
 */
package com.valneza.telecaller.activity.create

internal object WhatsappItalicFormatter : Function1<MatchResult, CharSequence> {

    override fun invoke(it: MatchResult): CharSequence =
        "<i>${it.groupValues[1]}</i>"
}
