/*
 * Regex replacement that puts an HTML line break before a match's first captured group.
 */
package com.valneza.telecaller.activity.create

internal object WhatsappLineBreakFormatter : Function1<MatchResult, CharSequence> {

    override fun invoke(it: MatchResult): CharSequence =
        "<br>${it.groupValues[1]}"
}
