/*
 * Describes one video file opened for decoding: its track formats, rotation, size, frame rate,
 * duration and audio presence. CreateVideo first reads the rotation, size, audio flag and duration
 * through MediaMetadataRetriever, then opens a FileInputStream for a descriptor and points a
 * MediaExtractor at it to fetch the track formats. The fill mode and flip fields are not touched
 * by CreateVideo and are set by callers, such as CMtInputInfoMgr, which sets m_fillMode before
 * opening. Release frees the extractor, and CreateVideo calls it first, so one object can be
 * opened again for another file.
 */
package roland.co.multitrkvideoseq;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CMtInputInfo {

    public MediaExtractor  m_extractor = null;
    public MediaFormat     m_videoFormat;
    public MediaFormat     m_audioFormat;

    /**
     * Index of the video track in m_extractor; it is either 0 or 1, and m_audioTrkIdx is the other
     * one.
     */
    public int             m_videoTrkIdx;
    public int             m_audioTrkIdx;
    public boolean         m_fHasAudio         = false;

    public int             m_rotate            = 0;

    /**
     * Stays -1 when neither the container nor the metadata gives a duration.
     */
    public long            m_durationUs        = -1;
    /**
     * Frame rate from the container's format, or -1 when the format has none.
     */
    public int             m_fps               = -1;
    /**
     * Width and height as stored in the metadata; they are not swapped for m_rotate.
     */
    public Size            m_resolution;
    public FillMode        m_fillMode          = FillMode.PRESERVE_ASPECT_FIT;
    public FillModeCustomItem m_fillModeCtmItem = null;
    public boolean            m_fFlipHorizon = false;
    public boolean            m_fFlipVertical = false;

    /**
     * CMtInputInfoMgr matches entries to sequence materials by this path.
     */
    public String          m_path;
    public FileDescriptor  m_fileDescriptor;

    private static final String VIDEO_PREFIX = "video/";

    public boolean CreateVideo( String       path ) {

        File recordingFile = new File(path);

        // Frees any extractor left from an earlier call before opening the new file.
        Release();

        boolean fSucceeded = false;

        // Get rotation, size, audio and duration info.
        // Succeeds only if rotation, duration, width and height are all available.
        MediaMetadataRetriever mediaMetadataRetriever = null;
        long   duration = -1;
        try {

            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource( path );

            String rotation = mediaMetadataRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION );

            String width  = mediaMetadataRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH );
            String height = mediaMetadataRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT );

            String hasAudio = mediaMetadataRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO );
            // The audio flag counts as set whenever the key yields any string.
            m_fHasAudio = hasAudio != null;

            // Success is only set inside this branch, so a file without rotation metadata fails
            // even if its duration and size are present.
            if (rotation != null) {
                m_rotate = Integer.valueOf(rotation);

                try {
                    String durationStr =  mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION );
                    duration = Long.parseLong( durationStr );
                    fSucceeded = true;
                }
                catch( NumberFormatException e ) {
                    PecGenUtil.ASSERT( false );
                }
            }

            // A missing width or height clears the success set by the rotation branch.
            if( width != null && height != null ) {
                m_resolution = new Size( Integer.valueOf( width ), Integer.valueOf( height ) );
            }
            else {
                fSucceeded = false;
            }
        }
        catch( IllegalArgumentException e ) {
            fSucceeded = false;
            Log.d( "MediaMetadataRetriever", "getVideoRotation IllegalArgumentException", e );
        }
        finally {
            if( mediaMetadataRetriever != null ) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    Log.d( "pec", "Failed to release mediaMetadataRetriever.", e );
                    // A failed release of the retriever also fails the whole open.
                    fSucceeded = false;
                }
            }
        }

        FileInputStream fileInputStream = null;
        if( fSucceeded ){
            try{
                fileInputStream = new FileInputStream( recordingFile );
                // The stream stays open until the finally block below, after the extractor has
                // taken the descriptor.
                m_fileDescriptor = fileInputStream.getFD();
                fSucceeded = true;
            }
            catch( FileNotFoundException e ) {
                PecGenUtil.ASSERT( false );
                fSucceeded = false;
            }
            catch( IOException e ) {
                fSucceeded = false;
            }
        }

        if( ! fSucceeded ) {
            return false;
        }

        m_path = path;

        try {
            m_extractor = new MediaExtractor();
            m_extractor.setDataSource( m_fileDescriptor );

            // Only tracks 0 and 1 are checked: if track 0's MIME does not start with "video/",
            // track 1 is taken as video; for example, track 0 of "audio/mp4a-latm" gives video 1
            // and audio 0.
            m_videoFormat = m_extractor.getTrackFormat( 0 );
            if( m_videoFormat.getString( MediaFormat.KEY_MIME ).startsWith( VIDEO_PREFIX ) ) {
                m_videoTrkIdx = 0;
                m_audioTrkIdx = 1;
            }
            else {
                m_videoTrkIdx = 1;
                m_audioTrkIdx = 0;
                m_videoFormat = m_extractor.getTrackFormat(1);
            }

            // Clears the rotation in the format, so the angle from the metadata is kept only in
            // m_rotate.
            if( m_videoFormat.containsKey(MediaFormat.KEY_ROTATION) ) {
                m_videoFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
            }

            if( m_videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ) {
                m_fps = m_videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                Log.d( "pec", "frameRate " + String.valueOf(m_fps) + "  :" + path );
            }
            else{
                m_fps = -1;
            }

            // The container's duration is already in microseconds; the metadata value is in
            // milliseconds, so 12345 ms becomes 12345000 us.
            if( m_videoFormat.containsKey(MediaFormat.KEY_DURATION) ) {
                m_durationUs = m_videoFormat.getLong( MediaFormat.KEY_DURATION );
            }
            else if( duration != -1 ) {
                // ms to us.
                m_durationUs = 1000 * duration;
            }
            else {
                m_durationUs = -1;
            }

            Log.d( "pec", "m_durationUs " + String.valueOf( m_durationUs ) );

            Log.d( "pec", "m_videoFormat = " + m_videoFormat );

            // audio
            if( m_fHasAudio ) {
                // Uses the index chosen above, so the audio format is read from the track that was
                // not taken as video.
                m_audioFormat = m_extractor.getTrackFormat(m_audioTrkIdx);
                Log.d("pec", "m_audioFormat = " + m_audioFormat);
            }
        }
        catch( IOException e ){
            PecGenUtil.ASSERT( false );
            fSucceeded = false;
        }
        finally {
            // The extractor holds its own copy of the descriptor once setDataSource returns.
            try {
                fileInputStream.close();
            }
            catch( IOException e ) {
            }
        }

        // On failure the extractor is released and nulled, so callers never see a half-opened
        // extractor.
        if( ! fSucceeded ){
            Release();
        }
        return fSucceeded;
    }

    /**
     * Only the extractor is freed; the formats, path and descriptor fields keep their values, and
     * a second call does nothing because the field is nulled.
     */
    public void Release() {
        if( m_extractor != null ) {
            m_extractor.release();
            m_extractor = null;
        }
    }
}
