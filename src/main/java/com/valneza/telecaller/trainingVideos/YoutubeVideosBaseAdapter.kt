/*
 * Shows a list of video rows in RecyclerView cards and passes taps to a registered
 * AdapterCallBackListener; each row is a string map with keys such as title, thumbnail, watchcount
 * and updated_at. onBindViewHolder fills each card, decoding the thumbnail and turning updated_at
 * into epoch milliseconds through timeConvertor. Filtering always reads backUpArrayList, which
 * keeps the full list, and replaces only the displayed videoArrayList before redrawing.
 */
package com.valneza.telecaller.trainingVideos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.romainpiel.shimmer.ShimmerTextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class YoutubeVideosBaseAdapter
    (ctx: Context, arrayList: ArrayList<LinkedHashMap<String, String>>) : RecyclerView.Adapter<YoutubeVideosBaseAdapter.VideoBaseHolder>(), Filterable {
    // Holds the rows currently shown; it starts as the same list object as backUpArrayList and is
    // replaced by each filter result.
    private var videoArrayList: ArrayList<LinkedHashMap<String, String>>
    private val mInflater: LayoutInflater
    private val context: Context
    // Holds the full list that every search runs against; the filter dereferences it with !!, so
    // it must not be null when filtering runs.
    var backUpArrayList: ArrayList<LinkedHashMap<String, String>>?
    private var listener: AdapterCallBackListener? = null
    // Registers one listener for row taps; a later call replaces the earlier one, and while none
    // is set, taps do nothing.
    fun adapterCallBackListener(adapterCallBackListener: AdapterCallBackListener) {
        listener = adapterCallBackListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoBaseHolder {
        val view = mInflater.inflate(R.layout.youtubeholder_list, parent, false)
        return VideoBaseHolder(view)
    }

    override fun onBindViewHolder(holder: VideoBaseHolder, position: Int) {
        holder.titletxt.text = videoArrayList[position]["title"]
        holder.subtiletxt.text = videoArrayList[position]["description"]
        Utils.generalizeFont(holder.shimmerTextView, context)
        Utils.generalizeFont(holder.titletxt, context)
        Utils.generalizeFont(holder.subtiletxt, context)
        // The thumbnail is stored as Base64-encoded image data
        val decode = Base64.decode(FromHtml.getHtmlBoldUnderLine(videoArrayList[position]["thumbnail"],
            false,
            false).toString(), Base64.DEFAULT)
        // decodeByteArray returns null for bytes that are not a decodable image; setImageDrawable
        // is then skipped, so a recycled view keeps its previous thumbnail.
        val decodedByte = BitmapFactory.decodeByteArray(decode, 0, decode.size)

        if (decodedByte != null){
            val dr: Drawable = BitmapDrawable(context.resources, Bitmap.createScaledBitmap(decodedByte, decodedByte.width,
                decodedByte.height, true))
            holder.youTubeThumbnailView.setImageDrawable(dr)
        }
        // Views are recycled, so the badge is hidden for a row whose watchcount is not "0".
        if (videoArrayList[position]["watchcount"] == "0") {
            holder.newViewCard.visibility = View.VISIBLE
        } else {
            holder.newViewCard.visibility = View.GONE
        }
       // The parsed time, or 0 when parsing fails, sets the relative-time label and is also handed
       // to the click listener.
       val timeConvertor: Long = timeConvertor(videoArrayList[position]["updated_at"])
        holder.timestamp.setReferenceTime(timeConvertor)
        Utils.generalizeFont(holder.timestamp, context)
        holder.rootOfAdapter.setOnClickListener {
            if (listener != null) {
                // watchCount is true only for rows whose watchcount is exactly "0", the same test
                // that shows the new badge.
                listener!!.onRowClick(
                    videoArrayList[position]["url"],
                    videoArrayList[position]["video_id"],
                    videoArrayList[position]["training_videos_id"],
                    videoArrayList[position]["watchcount"] == "0",
                    videoArrayList[position]["title"],
                    videoArrayList[position]["description"],
                    timeConvertor
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return videoArrayList.size
    }

    // Builds a pattern from the stored DATE_FORMAT and TIME_FORMAT joined by a space, for example
    // "dd-MM-yyyy" and "hh:mm a" giving "dd-MM-yyyy hh:mm a". It is read in the stored
    // LOGIN_TIMEZONE and parses the string that Utility.getDateTime returns for updated_at.
    private fun timeConvertor(updated_at: String?): Long {
        val simpleDateFormat = SimpleDateFormat(
            MySharedPreference.getInstance(context)
                .getData("DATE_FORMAT") + " " + MySharedPreference.getInstance(context)
                .getData("TIME_FORMAT")
        )
        simpleDateFormat.timeZone = TimeZone.getTimeZone(
            MySharedPreference.getInstance(context).getData("LOGIN_TIMEZONE")
        )
        try {
            val mDate = simpleDateFormat.parse(
                Utility.getDateTime(
                    context, updated_at, "yyyy-MM-dd HH:mm:ss",
                    "CRM_DATETIME_FORMAT", "UTC",
                    "LOGIN_TIMEZONE", ""
                )
            )
            // A null parse result and a ParseException both fall through to returning 0.
            if (mDate != null) return mDate.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    override fun getFilter(): Filter {
        return filter
    }

    inner class VideoBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var youTubeThumbnailView: ImageView
        var titletxt: TextView
        var subtiletxt: TextView
        var newViewCard: CardView
        var rootOfAdapter: CoordinatorLayout
        var timestamp: RelativeTimeTextView
        var shimmerTextView: ShimmerTextView

        init {
            youTubeThumbnailView = itemView.findViewById(R.id.youtubetumbnail)
            titletxt = itemView.findViewById(R.id.titletxt)
            subtiletxt = itemView.findViewById(R.id.subHeader)
            newViewCard = itemView.findViewById(R.id.newViewCard)
            rootOfAdapter = itemView.findViewById(R.id.root_of_adapter)
            timestamp = itemView.findViewById(R.id.timestamp)
            shimmerTextView = itemView.findViewById(R.id.shimmerTextView)
        }
    }


    // Receives a tapped row's url, video_id, training_videos_id, whether it is unwatched, title,
    // description and parsed time; a String argument is null when the row lacks that key.
    interface AdapterCallBackListener {
        fun onRowClick(url: String?, videoKey: String?, training_videos_id: String?, watchCount: Boolean,
                       title: String?, description: String?, time: Long?)
    }

    private val filter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            // If there's nothing to filter on, return the original data for your list
            val filteredArrayNames = ArrayList<LinkedHashMap<String, String>>()
            if (constraint.isEmpty()) {
                results.values = backUpArrayList
                results.count = backUpArrayList!!.size
            } else {
                // Matches titles by case-insensitive substring in the default locale: the
                // constraint "intro" becomes "INTRO" and matches the title "Sales Intro" as "SALES
                // INTRO". A row without a title is searched as an empty string, so it never
                // matches a non-empty constraint.
                for (i in backUpArrayList!!.indices) {
                    val searchableString: String? = if (backUpArrayList!![i].containsKey("title")) backUpArrayList!![i]["title"] else ""
                    if (searchableString != null && searchableString.uppercase(Locale.getDefault()).contains(constraint.toString()
                            .uppercase(Locale.getDefault()))
                    ) {
                        filteredArrayNames.add(backUpArrayList!![i])
                    }
                }
                results.values = filteredArrayNames
                results.count = filteredArrayNames.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Android runs publishResults on the UI thread, so the shown list is swapped here and
            // every row is redrawn; backUpArrayList is left as it is, so later searches still see
            // all rows.
            videoArrayList = results.values as ArrayList<LinkedHashMap<String, String>>
            notifyDataSetChanged()
        }
    }

    // Both list fields hold the caller's list object itself, not a copy, so changes the caller
    // makes to that list appear in both.
    init {
        context = ctx
        mInflater = LayoutInflater.from(ctx)
        videoArrayList = arrayList
        backUpArrayList = arrayList
    }
}
