/*
 * Shows a list of audio files, one row each with the file's name, and opens a tapped file in an
 * external player. Each row's click handler turns the item's path into a FileProvider content URI
 * and grants read access to it. It then launches a chooser, or shows an error toast when no app
 * can handle audio.
 */
package com.valneza.telecaller.calllogs

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ToastMsgCustom
import java.io.File

class AudioPickerAdapter(private val audioList: List<AudioDataModel>) :
    RecyclerView.Adapter<AudioPickerAdapter.AudioViewHolder>() {

    inner class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fileName: TextView = itemView.findViewById(R.id.fileName)
        val playButton: ImageView = itemView.findViewById(R.id.playImage)
        val file: LinearLayout = itemView.findViewById(R.id.file)
        val cardView: CardView = itemView.findViewById(R.id.cardView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.call_recording_list, parent, false)
        return AudioViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        val currentItem = audioList[position]
        // toFile works only for file-scheme URIs and throws otherwise, so every list item must
        // point at a local file.
        holder.fileName.text = currentItem.audioUri.toFile().name

        holder.file.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // A FileProvider content URI is passed instead of the raw path. The authority
            // packageName + ".provider" must match a provider declared for this app, or
            // getUriForFile throws.
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    holder.itemView.context,
                    holder.itemView.context.packageName + ".provider",
                    File(currentItem.audioUri.path!!)
                ), "audio/*"
            )
            // Without this flag the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // Checks for a matching app before starting the chooser, so the toast is shown when
            // nothing can play the file.
            if (intent.resolveActivity(holder.itemView.context.packageManager) != null) {
                holder.itemView.context.startActivity(
                    Intent.createChooser(
                        intent,
                        "Choose an app to play the audio"
                    )
                )
            } else {
                ToastMsgCustom.ShowErrorMsg(holder.itemView.context, "No app found to play Audio!")
            }
        }
    }

    override fun getItemCount(): Int {
        return audioList.size
    }
}
