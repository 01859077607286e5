/*
 * Runs a card flip between two views. Each call loads four animator resources, pairs them into two
 * sets, and lets showFront decide which set starts.
 */
package com.valneza.telecaller.advanceSearch

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import com.valneza.telecaller.R

object FlipAnimator {

    @JvmStatic
    fun flipView(
        context: Context?,
        back: View?,
        front: View?,
        showFront: Boolean
    ) {
        val flipInLeftSetFront =
            AnimatorInflater.loadAnimator(context, R.anim.card_flip_left_in) as AnimatorSet
        val flipOutLeftSetFront =
            AnimatorInflater.loadAnimator(context, R.anim.card_flip_right_out) as AnimatorSet
        val flipOutLeftSetBack =
            AnimatorInflater.loadAnimator(context, R.anim.card_flip_left_out) as AnimatorSet
        val flipInLeftSetBack =
            AnimatorInflater.loadAnimator(context, R.anim.card_flip_right_in) as AnimatorSet

        // Create animator sets
        val frontAnimSet = AnimatorSet()
        val backAnimSet = AnimatorSet()

        // Set up front animator
        flipInLeftSetFront.setTarget(back)
        // frontAnimSet brings back in with card_flip_left_in while front leaves with
        // card_flip_right_out, both at the same time.
        flipOutLeftSetFront.setTarget(front)
        frontAnimSet.playTogether(flipInLeftSetFront, flipOutLeftSetFront)

        // Set up back animator
        flipOutLeftSetBack.setTarget(back)
        // backAnimSet swaps the roles: front comes in with card_flip_right_in while back leaves
        // with card_flip_left_out.
        flipInLeftSetBack.setTarget(front)
        backAnimSet.playTogether(flipInLeftSetBack, flipOutLeftSetBack)

        if (showFront) {
            // Only show the front view
            frontAnimSet.start()
        } else {
            // Only show the back view
            backAnimSet.start()
        }
    }
}
