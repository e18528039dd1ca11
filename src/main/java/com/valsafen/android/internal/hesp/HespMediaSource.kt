/*
 * Plays a HESP source in a Media3 player: loads the presentation's manifest from the source's
 * address, offers it as one period of its duration, and creates a HespMediaPeriod for it. Usage:
 * player.setMediaSource(HespMediaSource(TypedSource(url), DefaultDataSource.Factory(context))).
 */
package com.valsafen.android.internal.hesp

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SinglePeriodTimeline
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.valsafen.android.api.source.TypedSource
import java.io.IOException

/**
 * Acts as its own manifest load callback. prepareSourceInternal starts the load, and
 * onLoadCompleted stores the presentation and publishes the timeline. createPeriod needs both the
 * presentation and the loader, so it can only run after that.
 */
class HespMediaSource(
    private val typedSource: TypedSource,
    private val dataSourceFactory: DataSource.Factory,
) : BaseMediaSource(), Loader.Callback<ParsingLoadable<HespPresentation>> {

    private val mediaItem = MediaItem.fromUri(typedSource.src)
    private val loadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
    /**
     * One clock and one latency calculator per source, handed to every period it creates, so all
     * their streams share one playback position.
     */
    private val clock = HespClock()
    private val latencyCalculator = LatencyCalculator(clock)
    private var loader: Loader? = null
    private var presentation: HespPresentation? = null
    /**
     * Stays a no-op listener until prepare, and also stands in for a null from the player, so
     * periods always receive one.
     */
    private var transferListener: TransferListener = NO_TRANSFER_LISTENER

    override fun getMediaItem(): MediaItem = mediaItem

    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {
        transferListener = mediaTransferListener ?: NO_TRANSFER_LISTENER
        // The parser stores the manifest's address on the result, and segment addresses are later
        // resolved against it.
        val loadable = ParsingLoadable(dataSourceFactory.createDataSource(), Uri.parse(typedSource.src), C.DATA_TYPE_MANIFEST) { uri, input ->
            HespPresentation.parse(uri, input)
        }
        loader = Loader("HespMediaSource").apply {
            startLoading(loadable, this@HespMediaSource, loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST))
        }
    }

    override fun maybeThrowSourceInfoRefreshError() {
        // Rethrows a fatal manifest error held by the Loader; before prepare or after release
        // there is no loader, so nothing is thrown.
        loader?.maybeThrowError()
    }

    /**
     * Both !! throw if the manifest has not loaded yet or the source was released.
     */
    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
        HespMediaPeriod(
            presentation!!, typedSource, loader!!, allocator, dataSourceFactory,
            DrmSessionManager.DRM_UNSUPPORTED, createDrmEventDispatcher(id), loadErrorHandlingPolicy,
            createEventDispatcher(id), clock, latencyCalculator, transferListener,
        )

    override fun releasePeriod(mediaPeriod: MediaPeriod) {
        (mediaPeriod as HespMediaPeriod).release()
    }

    /**
     * Releasing the Loader cancels an unfinished manifest load, and clearing the presentation
     * means a new prepare loads it again.
     */
    override fun releaseSourceInternal() {
        loader?.release()
        loader = null
        presentation = null
    }

    override fun onLoadCompleted(loadable: ParsingLoadable<HespPresentation>, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val presentation = loadable.result!!.also { presentation = it }
        // One seekable, non-dynamic period of the manifest's duration; for example, a durationUs
        // of 60_000_000 gives a 60 s window.
        refreshSourceInfo(SinglePeriodTimeline(presentation.durationUs, true, false, false, null, mediaItem))
    }

    override fun onLoadCanceled(loadable: ParsingLoadable<HespPresentation>, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {}

    override fun onLoadError(loadable: ParsingLoadable<HespPresentation>, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): Loader.LoadErrorAction =
        if (errorCount < loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST)) Loader.RETRY else Loader.DONT_RETRY_FATAL

    private companion object {
        val NO_TRANSFER_LISTENER = object : TransferListener {
            override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
            override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
            override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {}
            override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        }
    }
}
