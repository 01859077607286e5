/*
 * An empty FragmentActivity subclass that adds no behavior of its own.
 */
package com.valneza.telecaller.customMap

import androidx.fragment.app.FragmentActivity

class MapsActivity : FragmentActivity() {

}
