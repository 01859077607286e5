/*
 * Holds the URI of one audio file shown in the picker list.
 */
package com.valneza.telecaller.calllogs

import android.net.Uri

data class AudioDataModel(val audioUri: Uri)
