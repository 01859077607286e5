/*
 * Wraps a YouTubePlayerView. The constructor starts initialization with itself as the listener. On
 * success, the player is stored so that playVideo can cue and play at once. Until that player
 * exists, playVideo only records the video id and restarts initialization, and the success
 * callback then cues that stored id.
 */
package com.valneza.telecaller.trainingVideos

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

class YoutubePlayerControl(
    youtubeAPIKey: String, playerView: YouTubePlayerView
) : YouTubePlayer.OnInitializedListener {

    private var playerView: YouTubePlayerView? = null
    private var youtubeVideoId: String? = null
    private var youTubePlayer: YouTubePlayer? = null

    init {
        this.playerView = playerView
        this.playerView?.initialize(youtubeAPIKey, this)
    }



        fun playVideo(youtubeAPIKey:String,videoId:String){
        youtubeVideoId = videoId

        // When a player is already held, the video is cued and played straight away, and any
        // exception the player throws is printed rather than passed on.
        if (youTubePlayer!=null){
            try {
                youTubePlayer?.cueVideo(videoId)
                youTubePlayer?.play()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }else{
            playerView?.initialize(youtubeAPIKey,this)
        }
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        youtubePlayerObj: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        // The player is kept; a fresh one is cued with the stored video, a restored one resumes.
        youTubePlayer = youtubePlayerObj
        if (!wasRestored) {
            youtubePlayerObj?.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
            youTubePlayer?.cueVideo(youtubeVideoId)
            youTubePlayer?.play()
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        result: YouTubeInitializationResult?
    ) {
    }


}
