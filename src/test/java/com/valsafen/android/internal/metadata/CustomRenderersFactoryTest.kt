/*
 * Plays an MP3 with two WebVTT side tracks through a player built with CustomRenderersFactory. The
 * thumbnails track is selected by default and the other holds English captions. The merged
 * single-sample source adds a timecode track. The test checks that both thumbnails arrive as
 * metadata while the position is still 0, along with the timecode and no cues. It then checks that
 * preferring English hands the text selection to the captions, which then yield cues. runUntil
 * drives the main looper throughout.
 */
package com.valsafen.android.internal.metadata

import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.SingleSampleMediaSource
import com.valsafen.android.internal.thumbnail.Thumbnail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomRenderersFactoryTest {

    @Test
    fun playerGetsAllThumbnailsAheadThenTimecodesAndCues() {
        val server = StubServer.start(0)
        val context = RuntimeEnvironment.getApplication()
        val player = ExoPlayer.Builder(context, CustomRenderersFactory(context)).build()
        val metadata = mutableListOf<Metadata>()
        val cues = mutableListOf<String>()
        player.addListener(object : Player.Listener {
            override fun onMetadata(m: Metadata) { metadata.add(m) }
            override fun onCues(cueGroup: CueGroup) { cueGroup.cues.forEach { cues.add(it.text.toString()) } }
        })
        val base = "${server.url()}/thumbnails"
        // The thumbnails track is labelled "thumbnails" and flagged default, so text selection
        // takes it first. The captions track carries only the "en" language that 440 asks for
        // later.
        val item = MediaItem.Builder().setUri("$base/silence.mp3").setSubtitleConfigurations(listOf(
            MediaItem.SubtitleConfiguration.Builder(Uri.parse("$base/thumbnails.vtt")).setMimeType(MimeTypes.TEXT_VTT)
                .setLabel("thumbnails").setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build(),
            MediaItem.SubtitleConfiguration.Builder(Uri.parse("$base/captions.vtt")).setMimeType(MimeTypes.TEXT_VTT)
                .setLanguage("en").build(),
        )).build()
        // One timecode sample at media time 0, as a HESP stream's embedded timecode track gives it.
        val timecodeBytes = ByteBuffer.allocate(8).putLong(1_797_000_000_000L).array()
        // Delivers the eight bytes as one sample of type application/timecode at time 0.
        val timecodes = SingleSampleMediaSource.Factory { ByteArrayDataSource(timecodeBytes) }.createMediaSource(
            MediaItem.SubtitleConfiguration.Builder(Uri.EMPTY).setMimeType("application/timecode").build(), C.TIME_UNSET)
        // Merging puts the media, both text tracks and the timecode track in one period.
        player.setMediaSource(MergingMediaSource(DefaultMediaSourceFactory(context).createMediaSource(item), timecodes))
        player.prepare()

        // Waits until three metadata entries have come in across all callbacks: two thumbnails and
        // one timecode.
        runUntil { metadata.flatMap { m -> (0 until m.length()).map(m::get) }.size >= 3 }
        val periodUid = player.currentTimeline.getUidOfPeriod(0)
        // Pairs each entry with the presentation time of the Metadata it came in.
        val entries = metadata.flatMap { m -> (0 until m.length()).map { m.presentationTimeUs to m[it] } }
        // Both thumbnails arrive while the position is still 0, the later one 5 s ahead of it.
        assertEquals(0L, player.currentPosition)
        // The two thumbnails name the same sprite, one the rectangle (0, 0, 160, 90) and the other
        // (160, 0, 320, 90).
        assertTrue(entries.contains(0L to Thumbnail(5_000_000, "sprite.png", Rect(0, 0, 160, 90), periodUid)))
        assertTrue(entries.contains(5_000_000L to Thumbnail(5_000_000, "sprite.png", Rect(160, 0, 320, 90), periodUid)))
        assertTrue(entries.contains(0L to Timecode(1_797_000_000_000L, periodUid)))
        // While the thumbnails track holds the text selection, no cues are output.
        assertTrue(cues.isEmpty())

        // Choosing English text moves the text selection from the thumbnails to the captions.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setPreferredTextLanguage("en").build()
        runUntil { cues.isNotEmpty() }
        assertEquals("Silence, part one", cues[0])
        player.release()
        server.stop()
    }

    /**
     * Polls with 10 ms of looper time and 5 ms of real sleep per pass for up to 30 s. It then
     * asserts on done() once more, so a timeout fails the test.
     */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }
}
