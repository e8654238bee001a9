/*
 * Holds one video file's metadata and its per-slot editing state, and turns slider percentages
 * into times and frames. The constructor reads duration, rotation and display size through a
 * MediaMetadataRetriever that it keeps open, and the thumbnail methods later grab frames from that
 * same retriever. Each per-slot array has TEMPLATE_NO entries, and an index argument picks one
 * slot. Trim points are stored as percentages of the duration, so the time methods multiply by
 * duration and divide by 100. Position state comes in through setMatrix, whose first call after a
 * reset or angle change fixes a baseline that GetScale and the delta methods measure against.
 */
package com.solritec.moviecombine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.dd.crop.TextureVideoView;
import com.solritec.moviecombine.f.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import roland.co.multitrkvideoseq.PecGrafUtil;

/**
 * Per-slot fields are fixed-length arrays, so an index past the end of a slot array throws
 * ArrayIndexOutOfBoundsException.
 */
public class VideoController implements Serializable,Cloneable {

	private Context context;
	private Uri uri;
	private String filePath;
	private TextureVideoView textureVideoView = null;
	/**
	 * Current display matrix per slot, held as this object's own Matrix by setMatrix; null until
	 * set or after resetPosition.
	 */
	private Matrix[] matrix;
	/**
	 * Baseline matrix per slot, captured by the first setMatrix after construction, setAngle or
	 * resetToggle; GetScale and the delta methods compare matrix against it.
	 */
	private Matrix[] orgMatrix;
	/**
	 * X scale of the first matrix set in a slot; zero means not yet recorded. rotateInitScale
	 * works the same way but is cleared by setAngle, so it is re-recorded after each rotation.
	 */
	private float[] initScale;
	private float[] rotateInitScale;
	private float widthScale[];
	private int width;
	private int height;
	private Bitmap[] thumbnail;
	private int[] angle;
	private long duration = 0;

	private Bitmap init_thumbnail;
	private static int TEMPLATE_NO = 14;
	/**
	 * Trim start per slot as a percentage of duration, 0 to 100; cut_end starts at 100, so a fresh
	 * slot covers the whole clip.
	 */
	private float[] cut_start;
	private float[] cut_end;
	/**
	 * Target pixel size for the video's shorter side in trim thumbnails, used by
	 * toLowscaleThumbnail.
	 */
	private static float BITMAP_MINPX = 400.0F;
	private int volume;
	private float ratio_crop_x[];
	private float ratio_crop_y[];
	private float ratio_size_w[];
	private float ratio_size_h[];
	/**
	 * One volume per slot, seeded with 50 for each of the TEMPLATE_NO slots so that get and set by
	 * index work from the start.
	 */
	private ArrayList<Integer> listVolume;

	private int video_rotation;
	/**
	 * Stays open for the object's lifetime because the thumbnail methods grab their frames from
	 * it.
	 */
	private MediaMetadataRetriever retriever;
	private float fps;


	public int audioSampleRate;
	private boolean inZoom;
	/**
	 * Millisecond time that a zoom slider value of 0 maps to; set by setInZoom.
	 */
	private long timeStartZoom;

	public VideoController(Context context, String filePath) {
		this.fps=0;
		this.matrix = new Matrix[TEMPLATE_NO];
		this.orgMatrix = new Matrix[TEMPLATE_NO];
		this.initScale = new float[TEMPLATE_NO];
		this.rotateInitScale = new float[TEMPLATE_NO];
		this.thumbnail = new Bitmap[TEMPLATE_NO];
		this.angle = new int[TEMPLATE_NO];
		this.duration = 0;
		this.cut_start = new float[TEMPLATE_NO];
		this.cut_end = new float[TEMPLATE_NO];
		this.volume = 50;
		this.ratio_crop_x = new float[TEMPLATE_NO];
		this.ratio_crop_y = new float[TEMPLATE_NO];
		this.ratio_size_w = new float[TEMPLATE_NO];
		this.ratio_size_h = new float[TEMPLATE_NO];
		this.widthScale = new float[TEMPLATE_NO];
		listVolume = new ArrayList<Integer>();
		this.audioSampleRate = 0;
		this.audioSampleRate = PecGrafUtil.GetAudioSampleRate(filePath);
		this.context = context;
		this.uri = Uri.fromFile(new File(filePath));
		this.filePath = filePath;
		for (int i = 0; i < TEMPLATE_NO; i++) {
			this.textureVideoView = null;
			this.matrix[i] = null;
			this.orgMatrix[i] = null;
			this.thumbnail[i] = null;
			this.initScale[i] = 0;
			this.rotateInitScale[i] = 0;
			this.angle[i] = 0;
			this.cut_start[i] = 0;
			this.cut_end[i] =100;
			listVolume.add(50);
		}
		retriever = new MediaMetadataRetriever();

		// Must run before the extractMetadata calls. extractMetadata returns null for a key the
		// file lacks, and parsing null throws NumberFormatException out of the constructor.
		retriever.setDataSource(context, uri);

		// Duration is in milliseconds; the percentage conversions in this class scale by it.
		duration = Long.parseLong(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		video_rotation= Integer.parseInt(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

		// rotated videos swap width and height
		if(video_rotation == 90  || video_rotation == 270){
			width = Integer.parseInt(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			height = Integer.parseInt(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		}else{
			width = Integer.parseInt(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			height = Integer.parseInt(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		}

	}



	/**
	 * key counts equal steps of duration / THUMBNAILS_NUM, so key 0 is the first frame and higher
	 * keys walk toward the end; each found frame is shrunk by toLowscaleThumbnail.
	 */
	public Bitmap getThumbnailForTrim(int key) {
		Bitmap bitmap;
		int THUMBNAILS_NUM = this.context.getResources().getInteger(
				R.integer.THUMBNAILS_NUM);
		// Duration is in ms; the result is converted to microseconds for getFrameAtTime. Example:
		// duration 10000 and THUMBNAILS_NUM 10 give 1000 ms per step, so key 3 seeks to 3,000,000
		// µs. The long division truncates. No frame there (e.g. at the clip's end) gives null.
		bitmap = retriever.getFrameAtTime((duration / THUMBNAILS_NUM) * key * 1000,
				MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		return bitmap == null ? null : this.toLowscaleThumbnail(bitmap);
	}

	/**
	 * Grabs the frame THUMBNAIL_SEC seconds in and gives it to every slot that has no thumbnail
	 * yet, leaving slots already set untouched. It also keeps the frame in init_thumbnail, which
	 * resetToggle puts back into all slots. If no frame is found nothing changes, and the result
	 * is whatever slot 0 already held, possibly null.
	 */
	public Bitmap getInitThumbnail() {
		Bitmap bitmap;
		int THUMBNAIL_SECONDS = this.context.getResources().getInteger(
				R.integer.THUMBNAIL_SEC);
		// Seconds are converted to microseconds in int arithmetic: THUMBNAIL_SEC 3 gives
		// 3,000,000.
		bitmap = retriever.getFrameAtTime(THUMBNAIL_SECONDS * 1000 * 1000,
				MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		if(bitmap != null){
			for(int i=0; i < thumbnail.length ; i++){
				if(thumbnail[i] == null){
					thumbnail[i] = bitmap;
				}
			}
			init_thumbnail = Bitmap.createBitmap(bitmap);
		}
		return thumbnail[0];
	}

	public Bitmap getThumbnail(int index){
		return thumbnail[index];
	}

	/**
	 * Seeks to the trim start rounded to whole seconds by getCutStartSecond: duration 60000 with
	 * cut_start 25 gives 15 s, then 15,000,000 µs. The 1000L forces long arithmetic. The result
	 * replaces the slot's thumbnail even when it is null.
	 */
	public Bitmap getThumbnailCutStart(int index) {
		Bitmap bitmap;
		bitmap = retriever.getFrameAtTime((getCutStartSecond(index)) * 1000L * 1000,
				MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		thumbnail[index] = bitmap;
		return thumbnail[index];

	}

	/**
	 * Scales so that the video's shorter side maps to BITMAP_MINPX, using the metadata size rather
	 * than the bitmap's own. Example: a 1920x1080 video gives scale 400/1080 ≈ 0.37, so a
	 * 1920x1080 frame becomes about 711x400. The filter flag smooths the downscale.
	 */
	private Bitmap toLowscaleThumbnail(Bitmap originBmp) {
		float scale;
		if (this.width < this.height) {
			scale = BITMAP_MINPX / this.width;
		} else {
			scale = BITMAP_MINPX / this.height;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(originBmp, 0, 0,
				originBmp.getWidth(), originBmp.getHeight(), matrix, true);
	}

	/**
	 * Converts a slider percentage to an mm:ss:mmm string. For no 0 or 1 it also records value as
	 * the slot's trim start or end. Example: duration 100000 and value 75 give 75000 ms, shown as
	 * 01:15:000. Minutes wrap at 60, so hours are not shown.
	 */
	public String getTime(int no, float value, int indexVideo) {

		long seekMilliSec = getSeekMilliSec(value);
		int timeMilliSec =(int) seekMilliSec;
		switch (no) {
		case 0:
			// video start
			cut_start[indexVideo] = value;
			break;
		case 1:
			// video end
			cut_end[indexVideo] = value;
			break;
		case 2:
			// video duration
		default:
			break;
		}
		long s = (timeMilliSec / 1000) % 60;
		long m = (timeMilliSec / (60 * 1000)) % 60;
		int millis = (timeMilliSec % 1000);

		return String.format("%02d:%02d:%03d", m, s, millis);
	}
	public long getDurationAtValue(float value){
		return getSeekMilliSec(value);
	}

	/**
	 * Maps value 0 to 100 onto the one second after timeStartZoom, formatted like getTime.
	 * Example: timeStartZoom 29500 and value 50 give 30000 ms, shown as 00:30:000.
	 */
	public String getTimeZoomAtValue(float value) {
		long seekMilliSec = (long)(timeStartZoom+(value/100) * 1000);
		long s = (seekMilliSec / 1000) % 60;
		long m = (seekMilliSec / (60 * 1000)) % 60;
		long millis = (seekMilliSec % 1000);

		return String.format("%02d:%02d:%03d", m, s, millis);
	}

	/**
	 * Same mapping as getTimeZoomAtValue, returned as milliseconds for seeking; the log line has
	 * no other effect.
	 */
	public long getTimeZoom(float value){
		Log.e("time_zoom", ""+(timeStartZoom+(value/100) * 1000));
		return (long)(timeStartZoom+(value/100) * 1000);
	}



	/**
	 * Same percentage-to-time mapping as getTime, but shows only mm:ss and stores nothing.
	 */
	public String getPreviewTime(float value) {
		long seekMilliSec = getSeekMilliSec(value);
		long s = (seekMilliSec / 1000) % 60;
		long m = (seekMilliSec / (60 * 1000)) % 60;

		return String.format("%02d:%02d", m, s);
	}

	/**
	 * Time from the slider position to the clip's end, with a leading minus sign. Example:
	 * duration 90000 and value 50 leave 45000 ms, shown as -00:45.
	 */
	public String getRemainTime(float value) {
		long remainMilliSec = this.duration - getSeekMilliSec(value);
		long s = (remainMilliSec / 1000) % 60;
		long m = (remainMilliSec / (60 * 1000)) % 60;

		return String.format("-%02d:%02d", m, s);
	}


	/**
	 * value here is a percentage of the trimmed length, not of the whole clip, so the time counts
	 * from the slot's trim start.
	 */
	public String getCutPreviewTime(float value, int indexVideo) {
		long seekMilliSec = getCutSeekMilliSec(value, indexVideo);
		long s = (seekMilliSec / 1000) % 60;
		long m = (seekMilliSec / (60 * 1000)) % 60;

		return String.format("%02d:%02d", m, s);
	}

	/**
	 * Example: a slot trimmed from 15000 to 45000 ms is 30000 ms long; value 50 seeks 15000 ms
	 * into it, leaving -00:15.
	 */
	public String getCutRemainTime(float value, int indexVideo) {
		long cut = getCutMilliSecDuration(indexVideo);
		long cutSeekMilliSec = getCutSeekMilliSec(value, indexVideo);
		long remainMilliSec = cut - cutSeekMilliSec;

		long s = (remainMilliSec / 1000) % 60;
		long m = (remainMilliSec / (60 * 1000)) % 60;

		return String.format("-%02d:%02d", m, s);
	}

	/**
	 * Clearing the slot's matrix makes the next setMatrix allocate a new one. The single
	 * textureVideoView is dropped too, whatever index is given.
	 */
	public void resetPosition(int index)
	{
		this.textureVideoView = null;
		this.matrix[index] = null;
	}
	/**
	 * Puts every slot back to the state right after getInitThumbnail: no rotation, the initial
	 * thumbnail, no recorded scales and no baseline or current matrix. Trim points, crop ratios
	 * and volumes are kept.
	 */
	public void resetToggle() {
		for (int i = 0; i < TEMPLATE_NO; i++) {
			this.angle[i] = 0;
			this.thumbnail[i] = this.init_thumbnail;
			this.initScale[i] = 0;
			this.rotateInitScale[i] = 0;
			this.orgMatrix[i] = null;
			resetPosition(i);
		}
	}

	public void setBitmap(Bitmap bit,int index){
		thumbnail[index] = bit;
	}

	public Bitmap[] getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	public TextureVideoView getTextureVideoView() {
		return textureVideoView;
	}

	/**
	 * The view passed in replaces whatever was held and gets the slot's stored angle at once.
	 */
	public void setTextureVideoView(TextureVideoView textureVideoView, int index) {
		if( this.textureVideoView == null){
			this.textureVideoView = new TextureVideoView(this.context);
		}
		this.textureVideoView = textureVideoView;
		this.textureVideoView.setAngle(angle[index]);
	}

	public Uri getUri() {
		return uri;
	}

	public String getPath() {
		return uri.getPath();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getVideoRotation() {
		return video_rotation;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public float getCutStart(int indexVideo) {
		return this.cut_start[indexVideo];
	}

	public float getCutEnd(int indexVideo) {
		return this.cut_end[indexVideo];
	}

	/**
	 * Percentage to milliseconds: duration 60000 and cut_start 25 give 15000. The float product is
	 * truncated.
	 */
	public int getCutStartMilliSec(int indexVideo) {
		return (int) (duration * (cut_start[indexVideo] / 100));
	}

	public int getCutEndMilliSec(int indexVideo) {
		return (int) (duration * (cut_end[indexVideo] / 100));
	}

	/**
	 * Rounds to the nearest second instead of truncating: 37.5 percent of 60000 ms is 22500 ms,
	 * which becomes 23.
	 */
	public int getCutStartSecond(int indexVideo) {
		return Math.round(duration * (cut_start[indexVideo] / 100) / 1000);
	}

	public int getCutEndSecond(int indexVideo) {
		return Math.round(duration * (cut_end[indexVideo] / 100) / 1000);
	}

	public void setCutStart(float cut, int indexVideo) {
		Log.d("pec", "setCutStart ---> " + String.valueOf(cut));
		this.cut_start[indexVideo] = cut;
	}

	/**
	 * Inverse of getCutStartMilliSec: 15000 ms in a 60000 ms clip stores 25.
	 */
	public void setCutStartMilliSec(float cut, int indexVideo) {
		// converts milliseconds to a percentage of the duration
		this.cut_start[indexVideo] = (cut / duration * 100);
	}

	public void setCutEnd(float cut, int indexVideo) {
		this.cut_end[indexVideo] = cut;
	}

	/**
	 * Trimmed length in milliseconds, the base that getCutSeekMilliSec and getCutRemainTime scale
	 * by.
	 */
	public int getCutMilliSecDuration(int indexVideo) {
		return this.getCutEndMilliSec(indexVideo)
				- this.getCutStartMilliSec(indexVideo);
	}

	/**
	 * Both helpers turn milliseconds back into a slider percentage, the inverse of
	 * getSeekMilliSec: 30000 of 60000 ms gives 50.
	 */
	public float getValueCutStart(float startMillisecond){
		return startMillisecond / duration * 100;
	}

	public float getValueFromMilliSec(int timeMillisecond){
		return (float) timeMillisecond / duration * 100;
	}

	public int getVolume() {
		return this.volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * value is a percentage of the whole clip. 0 returns 0 directly; other values are truncated
	 * from duration * value / 100, so 90000 ms at 50 gives 45000.
	 */
	public long getSeekMilliSec(float value) {
		if (value == 0) {
			return 0;
		} else {
			return (long) (duration * (value / 100));
		}
	}

	/**
	 * Like getSeekMilliSec, but scaled by the slot's trimmed length, so the result is an offset
	 * from the trim start.
	 */
	public int getCutSeekMilliSec(float value, int indexVideo) {
		if (value == 0) {
			return 0;
		} else {
			return (int) (getCutMilliSecDuration(indexVideo) * (value / 100));
		}
	}

	public void setInitScale(float initScale,int index) {
		this.initScale[index] = initScale;
	}

	public float getInitScale(int index) {
		return initScale[index];
	}

	public float getRotateInitScale(int index) {
		return rotateInitScale[index];
	}

	public Matrix getMatrix(int index){
		return matrix[index];
	}
	/**
	 * Zoom of the slot relative to its baseline: current X scale divided by baseline X scale, so
	 * baseline 0.5 and current 1.0 give 2.0. Returns 1.0 when either matrix is missing. The Y
	 * scale is not consulted.
	 */
	public float GetScale(int index)
	{
		Matrix curMt = this.matrix[index];
		Matrix orgMt = this.orgMatrix[index];
		if(curMt == null || orgMt == null)
			return 1.0f;
		Log.d("pec","-----------curMt " + curMt + " orgMt " + orgMt);

		//scale
		float[] value = new float[9];
		orgMt.getValues(value);
		float org_scale_x = value[Matrix.MSCALE_X];

		float[] cur = new float[9];
		curMt.getValues(cur);
		float scale = cur[Matrix.MSCALE_X] / org_scale_x;

		float rateW = this.ratio_crop_x[index];
		float rateH = this.ratio_crop_y[index];
		float size_w = ratio_size_w[index];
		float size_h = ratio_size_h[index];
		float widthTemplate = widthScale[index];


		Log.d("pec", "scale = " + scale);

		return scale;
	}

	/**
	 * Pan since the baseline as a fraction of the scaled video size: each translation is divided
	 * by scale times side length before subtracting. Example: w 1000, baseline translate 0 at
	 * scale 1 and current translate 100 at scale 2 give deltaTx 100 / 2000 = 0.05. The Y term
	 * subtracts current from baseline, the reverse order of X. Returns (0, 0) when either matrix
	 * is missing.
	 */
	public PointF getDeltaTransRate(int index)
	{
		Matrix curMt = this.matrix[index];
		Matrix orgMt = this.orgMatrix[index];

		float deltaTx = 0, deltaTy = 0;
		int angle = this.getAngle(index);
		boolean isMigrated = false;
		int w, h;
		// a quarter turn swaps width and height
		if(((angle == 90) || (angle == -90)) || (angle == 270) || (angle == -270)){
			isMigrated = true;
		}
		w = isMigrated ? this.height : this.width;
		h = isMigrated ? this.width : this.height;

		if(curMt != null && orgMt != null)
		{
			float[] curValue = new float[9];
			float[] orgValue = new float[9];

			curMt.getValues(curValue);
			orgMt.getValues(orgValue);

			deltaTx = curValue[Matrix.MTRANS_X] / (curValue[Matrix.MSCALE_X] * w) -
					orgValue[Matrix.MTRANS_X] / (orgValue[Matrix.MSCALE_X] * w);

			deltaTy = orgValue[Matrix.MTRANS_Y] / (orgValue[Matrix.MSCALE_Y] * h) -
					curValue[Matrix.MTRANS_Y] / (curValue[Matrix.MSCALE_Y] * h);
		}
		return new PointF(deltaTx, deltaTy);
	}

	/**
	 * Same computation as getDeltaTransRate, but divides by the unrotated width and height
	 * whatever the slot's angle.
	 */
	public PointF __getDeltaTransRate(int index)
	{
		Matrix curMt = this.matrix[index];
		Matrix orgMt = this.orgMatrix[index];

		float deltaTx = 0, deltaTy = 0;

		if(curMt != null && orgMt != null)
		{
			float[] curValue = new float[9];
			float[] orgValue = new float[9];

			curMt.getValues(curValue);
			orgMt.getValues(orgValue);

			deltaTx = curValue[Matrix.MTRANS_X] / (curValue[Matrix.MSCALE_X] * this.width) -
					orgValue[Matrix.MTRANS_X] / (orgValue[Matrix.MSCALE_X] * this.width);

			deltaTy = orgValue[Matrix.MTRANS_Y] / (orgValue[Matrix.MSCALE_Y] * this.height) -
					curValue[Matrix.MTRANS_Y] / (curValue[Matrix.MSCALE_Y] * this.height);
		}
		return new PointF(deltaTx, deltaTy);
	}

	/**
	 * Raw pan in pixels since the baseline, not divided by scale or size; (0, 0) when either
	 * matrix is missing.
	 */
	public PointF getDeltaTrans(int index)
	{
		Matrix curMt = this.matrix[index];
		Matrix orgMt = this.orgMatrix[index];

		float deltaTx = 0, deltaTy = 0;

		if(curMt != null && orgMt !=null)
		{
			float[] curValue = new float[9];
			float[] orgValue = new float[9];

			curMt.getValues(curValue);
			orgMt.getValues(orgValue);

			deltaTx = curValue[Matrix.MTRANS_X] - orgValue[Matrix.MTRANS_X];
			deltaTy = curValue[Matrix.MTRANS_Y] - orgValue[Matrix.MTRANS_Y];
		}
		return new PointF(deltaTx, deltaTy);
	}

	/**
	 * Copies the incoming values into this object's own Matrix, so later changes to the caller's
	 * instance do not carry over. The first call for a slot records its X scale in initScale and
	 * rotateInitScale (zero means unset) and the whole matrix as the baseline in orgMatrix; later
	 * calls update only the current matrix until setAngle or resetToggle clears those.
	 */
	public void setMatrix(Matrix matrix,int index) {
		if (this.matrix[index] == null) {
			this.matrix[index] = new Matrix();
		}

		this.matrix[index].set(matrix);
		float currInScale[] = new float[9];

		this.matrix[index].getValues(currInScale);
		if (this.initScale[index] == 0) {
			this.initScale[index] = currInScale[Matrix.MSCALE_X];
		}
		if (this.rotateInitScale[index] == 0) {
			this.rotateInitScale[index] = currInScale[Matrix.MSCALE_X];
		}
		if (matrix == null) {
			this.matrix[index] = null;
		}
		if(this.orgMatrix[index] == null){

			this.orgMatrix[index] = new Matrix();
			this.orgMatrix[index].set(matrix);
		}
	}

	/**
	 * Changing rotation clears rotateInitScale and the baseline, so the next setMatrix records
	 * fresh ones for the rotated view; initScale keeps its first value.
	 */
	public void setAngle(int angle,int index) {
		this.angle[index] = angle;
		this.rotateInitScale[index] = 0;
		orgMatrix[index] = null;
	}
	public int getAngle(int index) {
		return this.angle[index];
	}

	/**
	 * Stored per slot and read back through the getRatioCrop accessors.
	 */
	public void setRatioCrop(int index, float rateW, float rateH, float r_size_w, float r_size_h){
		this.ratio_crop_x[index] = rateW;
		this.ratio_crop_y[index] = rateH;
		this.ratio_size_w[index] = r_size_w;
		this.ratio_size_h[index] = r_size_h;
	}
	public float getWidthTemplate(int index){
		return widthScale[index];
	}
	/**
	 * The whole-array setters replace the array by reference; clone uses them to install its
	 * copies.
	 */
	public void setCut_start(float[] cut_start){
		this.cut_start = cut_start;
	}
	public void setCut_end(float[] cut_end){
		this.cut_end = cut_end;
	}
	public void setWidthTemplate(float widthScale, int index){
		this.widthScale[index] = widthScale;
	}
	public void setAngle(int[] angle){
		this.angle = angle;
	}

	public void setWidthScale(float[] widthScale){
		this.widthScale = widthScale;
	}
	public float getRatioCropX(int index)
	{
		return ratio_crop_x[index];
	}
	public float getRatioCropY(int index)
	{
		return ratio_crop_y[index];
	}
	public float getRatioCropW(int index)
	{
		return ratio_size_w[index];
	}
	public float getRatioCropH(int index)
	{
		return ratio_size_h[index];
	}
	public String getFilePath(){
		return this.filePath;
	}
	public void setFilePath(String path){
		this.filePath = path;
	}


	@Override
	public Object clone() throws CloneNotSupportedException{
		// super.clone is shallow. The arrays copied below get their own slots, and each Matrix its
		// own copy, so edits to the clone leave the original as it was. The Bitmaps inside are
		// still shared.
		VideoController videoController = (VideoController) super.clone();
		ArrayList<Integer> volumes = (ArrayList<Integer>) this.listVolume.clone();
		Bitmap[] thumbnails = Arrays.copyOf(this.thumbnail, this.thumbnail.length);
		Matrix[] matrices = Arrays.copyOf(this.matrix, this.matrix.length);
		for (int i = 0; i < matrices.length; i++) {
			if (matrices[i] != null) {
				matrices[i] = new Matrix(matrices[i]);
			}
		}
		videoController.orgMatrix = Arrays.copyOf(this.orgMatrix, this.orgMatrix.length);
		videoController.initScale = Arrays.copyOf(this.initScale, this.initScale.length);
		videoController.rotateInitScale = Arrays.copyOf(this.rotateInitScale, this.rotateInitScale.length);
		videoController.ratio_crop_x = Arrays.copyOf(this.ratio_crop_x, this.ratio_crop_x.length);
		videoController.ratio_crop_y = Arrays.copyOf(this.ratio_crop_y, this.ratio_crop_y.length);
		videoController.ratio_size_w = Arrays.copyOf(this.ratio_size_w, this.ratio_size_w.length);
		videoController.ratio_size_h = Arrays.copyOf(this.ratio_size_h, this.ratio_size_h.length);
		float[] width_s = Arrays.copyOf(this.widthScale, this.widthScale.length);
		int[] angle = Arrays.copyOf(this.angle, this.angle.length);
		float[] cut_s = Arrays.copyOf(this.cut_start, this.cut_start.length);
		float[] cut_e = Arrays.copyOf(this.cut_end, this.cut_end.length);

		videoController.setCut_start(cut_s);
		videoController.setCut_end(cut_e);
		videoController.setAngle(angle);
		videoController.setThumbnail(thumbnails);
		videoController.setListVolume(volumes);
		videoController.setMatrix(matrices);
		videoController.setWidthScale(width_s);
		return videoController;
	}
	/**
	 * Per-slot volume, held apart from the single volume field behind getVolume.
	 */
	public int getCurrentStateVolume(int index){
		return listVolume.get(index);
	}
	public void setCurrentStateVolume(int index, int vol){
		listVolume.set(index, vol);
	}
	public void setListVolume(ArrayList<Integer> v){
		listVolume = v;
	}
	public void setMatrix( Matrix[] matrix) {
		this.matrix = matrix;
	}
	public Matrix[] getMatrix() {
		return matrix;
	}
	public boolean isInZoom(){
		return inZoom;
	}
	/**
	 * Picks timeStartZoom so that the same value maps back to the current seek point. Example:
	 * duration 60000 and value 50 give seek 30000 and timeStartZoom 29500, and getTimeZoom(50)
	 * then returns 30000.
	 */
	public void setInZoom(boolean inZoom, float value) {
		this.inZoom = inZoom;
		long seek = getDurationAtValue(value);
		timeStartZoom = (long) (seek - (value/100)*1000);
		Log.e("zoomvalue", ""+timeStartZoom);
	}
	public long getTimeStartZoom(){
		return timeStartZoom;
	}
	
	

}
