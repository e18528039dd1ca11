/*
 * Picks the item to play, resolves the address it plays from, and plays it in a Media3 ExoPlayer
 * drawn on the layout's surface view, with playback errors written to the status text. The item
 * comes from the "list" argument at the intent's position, else the intent's "menu" extra, and may
 * be swapped for its trailer. A Chromecast session is made alongside and shares the same address:
 * connecting pauses the local player, and the cast button starts or stops casting. Both are made
 * in onViewCreated and released in onDestroyView, so a recreated view builds fresh ones.
 */
package core2.maz.com.core2.features.player

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.valsafen.android.api.event.chromecast.CastState
import com.valsafen.android.api.event.chromecast.Chromecast
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.hesp.HespMediaSource
import com.valsafen.android.internal.metadata.CustomRenderersFactory
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.offline.DownloadVideo
import core2.maz.com.core2.ui.activities.CastErrorListener
import core2.maz.com.core2.ui.activities.CastStateChangeListener
import core2.maz.com.core2.utills.isTrailer

/**
 * Plays an item with a Media3 ExoPlayer and the app's renderers: the item at the host's
 * "position" in the "list" argument, else the host's "menu" extra (a trailer). A completed download
 * plays from its file. The cast button plays it on the receiver instead; the player and the cast session go with the view.
 */
class PlayerFragment : Fragment() {
    /**
     * Readable from outside but set only here; it stays null when the item has no address and is
     * null again after the view is destroyed.
     */
    var player: ExoPlayer? = null
        private set
    private var cast: Chromecast? = null
    private var menu: Menu? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val intent = requireActivity().intent
        val list = arguments?.getSerializable("list") as? ArrayList<*>
        // The position inside "live_video_bundle" wins over the plain "position" extra; with
        // neither present the first list item is used.
        val position = intent.getBundleExtra("live_video_bundle")?.getInt("position") ?: intent.getIntExtra("position", 0)
        // An index past the list's end gives null from getOrNull, so the "menu" extra is used: a
        // 3-item list with position 5 plays the extra's item.
        val given = list?.getOrNull(position) as? Menu ?: intent.getSerializableExtra("menu") as? Menu
        // A trailer request names the item: its trailer (its extra of catalog "trailer") plays.
        menu = if (intent.getBooleanExtra("is_trailer", false) && !isTrailer(given))
            (AppFeedManager.getMenus(given?.identifier) ?: given?.menus)?.firstOrNull { isTrailer(it) } else given
        view.findViewById<TextView>(R.id.playerTitle).text = menu?.title
        val status = view.findViewById<TextView>(R.id.playerStatus)
        val file = DownloadVideo.fileOf(menu?.cid)
        // The local file is used only when the cid's download state is 1004 and the file is on
        // disk; otherwise a content URL starting with "/" gets the server URL in front, so
        // "/v/a.m3u8" becomes serverUrl + "/v/a.m3u8", and an empty URL yields null.
        val url = if (AppFeedManager.downloadStateMap[menu?.cid] == 1004 && file.exists()) Uri.fromFile(file).toString()
        else menu?.contentUrl?.takeIf { it.isNotEmpty() }?.let { if (it.startsWith("/")) AppConfig.serverUrl + it else it }
        // Returning here skips the player, the cast session and the cast button's click handler,
        // so onDestroyView then has nothing to release.
        if (url == null) {
            status.setText(R.string.player_no_media)
            return
        }
        val context = requireContext()
        player = ExoPlayer.Builder(context, CustomRenderersFactory(context)).build().apply {
            setVideoSurfaceView(view.findViewById<SurfaceView>(R.id.playerSurface))
            addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    status.text = getString(R.string.player_error, error.errorCodeName)
                }
            })
            setMediaSource(mediaSource(context, url))
            prepare()
            playWhenReady = true
        }
        cast = Chromecast().apply {
            addStateChangeListener(CastStateChangeListener)
            addErrorListener(CastErrorListener)
            // The player is read when the event fires, so after onDestroyView has cleared it the
            // pause does nothing.
            addStateChangeListener { if (it.state == CastState.CONNECTED) player?.pause() }
        }
        view.findViewById<Button>(R.id.castButton).setOnClickListener {
            val cast = cast ?: return@setOnClickListener
            // Pressing during CONNECTING also stops the session, so a second tap cancels a
            // connection that has not finished.
            if (cast.state == CastState.CONNECTED || cast.state == CastState.CONNECTING) cast.stop() else cast.start(url)
        }
    }

    /** A HESP presentation (a JSON manifest) plays through the HESP media source, others as Media3 plays them. */
    private fun mediaSource(context: Context, url: String): MediaSource =
        if (Uri.parse(url).path.orEmpty().endsWith(".json")) HespMediaSource(TypedSource(url), DefaultDataSource.Factory(context))
        else DefaultMediaSourceFactory(context).createMediaSource(MediaItem.fromUri(url))

    /**
     * Clearing both fields also makes any later cast-button click or state event find null and do
     * nothing.
     */
    override fun onDestroyView() {
        cast?.release()
        cast = null
        player?.release()
        player = null
        super.onDestroyView()
    }
}
