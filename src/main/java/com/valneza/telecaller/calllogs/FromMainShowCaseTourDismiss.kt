/*
 * Implements AppTourSingleton's tour-dismiss callback interface with an empty onTourDismiss
 * handler.
 */
package com.valneza.telecaller.calllogs

import com.valneza.telecaller.kotlinRoom.AppTourSingleton

class FromMainShowCaseTourDismiss() : AppTourSingleton.Companion.AppTourInterface{
    override fun onTourDismiss() {
    }
}
