package roland.co.multitrkvideoseq;

/**
 * ModeRenderer encodes into a file through MuxRender; ModePlyar shows the frames on the display
 * surface and plays the sound through CAudioTrackMgr.
 */
public enum SeqMode {
    ModeRenderer,
    ModePlyar
}
