/*
 * Forwards every Renderer call to one wrapped BaseRenderer, so subclasses can intercept single
 * calls such as enable or render and leave the rest untouched. The wrapper is also its own
 * RendererCapabilities, so overrides here, such as a changed track type, are what track selection
 * sees. Capability-change callbacks from the inner renderer are re-sent with the wrapper as their
 * source. That keeps the object reporting changes the same object the player got from
 * getCapabilities. Lifecycle order and state checks stay inside the wrapped renderer.
 */
package com.valsafen.android.internal.metadata

import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.BaseRenderer
import androidx.media3.exoplayer.MediaClock
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream

/**
 * An opinionated Renderer class, which keeps track of a delegate and exposes it with a few
 * extensions:
 * - A extension to set a listener which fires with the wrapper as "sender"
 * - The wrapper itself as capabilities instance, which uses the above extension
 */
open class DelegatingRenderer(private val renderer: BaseRenderer) : Renderer, RendererCapabilities {

    /**
     * Subclasses override this to act before the stream reaches the inner renderer. It is the
     * first point at which the formats and the media period id are known.
     */
    override fun enable(
        configuration: RendererConfiguration,
        formats: Array<out Format>,
        stream: SampleStream,
        positionUs: Long,
        joining: Boolean,
        mayRenderStartOfStream: Boolean,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        renderer.enable(
            configuration,
            formats,
            stream,
            positionUs,
            joining,
            mayRenderStartOfStream,
            startPositionUs,
            offsetUs,
            mediaPeriodId
        )
    }

    override fun init(index: Int, playerId: PlayerId, clock: Clock) {
        renderer.init(index, playerId, clock)
    }

    override fun replaceStream(
        formats: Array<out Format>,
        stream: SampleStream,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        renderer.replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId)
    }

    override fun setListener(listener: RendererCapabilities.Listener) {
        // The inner renderer would report itself as the source. Passing this instead makes the
        // callback name the capabilities object returned by getCapabilities.
        renderer.setListener { listener.onRendererCapabilitiesChanged(this) }
    }

    override fun setTimeline(timeline: Timeline) {
        renderer.setTimeline(timeline)
    }

    /**
     * Uses the inner renderer's support check, so overriding getTrackType in a subclass does not
     * change which formats are accepted.
     */
    override fun supportsFormat(format: Format): Int {
        return renderer.supportsFormat(format)
    }

    override fun getName(): String {
        return renderer.name
    }

    /**
     * Returns the inner value unless a subclass overrides it. The inner renderer keeps its own
     * type either way.
     */
    override fun getTrackType(): Int {
        return renderer.trackType
    }

    override fun getMediaClock(): MediaClock? {
        return renderer.mediaClock
    }

    override fun getState(): Int {
        return renderer.state
    }

    override fun start() {
        renderer.start()
    }

    override fun getStream(): SampleStream? {
        return renderer.stream
    }

    override fun hasReadStreamToEnd(): Boolean {
        return renderer.hasReadStreamToEnd()
    }

    override fun getReadingPositionUs(): Long {
        return renderer.readingPositionUs
    }

    override fun getDurationToProgressUs(positionUs: Long, elapsedRealtimeUs: Long): Long {
        return renderer.getDurationToProgressUs(positionUs, elapsedRealtimeUs)
    }

    override fun setCurrentStreamFinal() {
        renderer.setCurrentStreamFinal()
    }

    override fun isCurrentStreamFinal(): Boolean {
        return renderer.isCurrentStreamFinal()
    }

    override fun maybeThrowStreamError() {
        renderer.maybeThrowStreamError()
    }

    override fun resetPosition(positionUs: Long) {
        renderer.resetPosition(positionUs)
    }

    override fun setPlaybackSpeed(currentPlaybackSpeed: Float, targetPlaybackSpeed: Float) {
        renderer.setPlaybackSpeed(currentPlaybackSpeed, targetPlaybackSpeed)
    }

    override fun enableMayRenderStartOfStream() {
        renderer.enableMayRenderStartOfStream()
    }

    /**
     * Subclasses can change positionUs here to set how far ahead the inner renderer works. The
     * inner renderer sees only the value passed on.
     */
    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        renderer.render(positionUs, elapsedRealtimeUs)
    }

    override fun isReady(): Boolean {
        return renderer.isReady
    }

    override fun isEnded(): Boolean {
        return renderer.isEnded
    }

    override fun stop() {
        renderer.stop()
    }

    override fun disable() {
        renderer.disable()
    }

    override fun reset() {
        renderer.reset()
    }

    override fun release() {
        renderer.release()
    }

    override fun handleMessage(messageType: Int, message: Any?) {
        renderer.handleMessage(messageType, message)
    }

    override fun supportsMixedMimeTypeAdaptation(): Int {
        return renderer.supportsMixedMimeTypeAdaptation()
    }

    override fun clearListener() {
        renderer.clearListener()
    }

    /**
     * Returning the wrapper rather than the inner renderer lets subclass overrides of
     * supportsFormat or getTrackType reach track selection.
     */
    override fun getCapabilities(): RendererCapabilities {
        return this
    }
}
