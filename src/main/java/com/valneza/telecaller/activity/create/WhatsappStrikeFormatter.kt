/*
 * Regex replacement that wraps a match's first captured group in strike tags.
 */
package com.valneza.telecaller.activity.create

internal object WhatsappStrikeFormatter : Function1<MatchResult, CharSequence> {

    override fun invoke(it: MatchResult): CharSequence =
        "<strike>${it.groupValues[1]}</strike>"
}
