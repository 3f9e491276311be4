/*
 * Stand-in for the phone's JSR-135 video player, made by the stand-in Manager. It decodes and shows
 * nothing: its VideoControl draws nothing, its VolumeControl only keeps the level. The clip's
 * duration comes from the clip's own 3GPP movie header (the mvhd box in moov). While started, the
 * media time runs in real time; endOfMedia comes at the duration. A clip without a movie header
 * cannot be decoded: realize() then throws MediaException, as a phone's player does. Events reach the listeners on the
 * thread that caused them (endOfMedia on the player's timer thread). It sends no closed event.
 */
package javax.microedition.media;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class ClipPlayer implements Player, VideoControl, VolumeControl {
	private final long duration;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	/** Media time in microseconds when last started, stopped or set. */
	private long mediaTime;
	private long startedAt;
	private Timer timer;
	private int level = 100;
	private boolean muted;

	ClipPlayer(byte[] clip) {
		this.duration = movieDuration(clip);
	}

	/** The mvhd box's duration in microseconds, or TIME_UNKNOWN if the clip has none. */
	private static long movieDuration(byte[] b) {
		for (int i = 0; i + 8 <= b.length;) {
			String type = new String(b, i + 4, 4);
			if (type.equals("moov")) {
				i += 8;
				continue;
			}
			if (type.equals("mvhd")) {
				boolean v1 = b[i + 8] == 1;
				int p = i + (v1 ? 28 : 20);
				if (p + (v1 ? 12 : 8) > b.length) {
					break;
				}
				long scale = u32(b, p);
				long units = v1 ? u32(b, p + 4) << 32 | u32(b, p + 8) : u32(b, p + 4);
				return scale == 0 ? TIME_UNKNOWN : units * 1000000 / scale;
			}
			long size = u32(b, i);
			if (size < 8) {
				break;
			}
			i += size;
		}
		return TIME_UNKNOWN;
	}

	private static long u32(byte[] b, int p) {
		return ((b[p] & 0xffL) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
	}

	public synchronized void realize() throws MediaException {
		if (duration == TIME_UNKNOWN) {
			throw new MediaException("Cannot decode the clip: no movie header");
		}
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		Long at;
		synchronized (this) {
			if (state == STARTED) {
				return;
			}
			state = STARTED;
			startedAt = System.currentTimeMillis();
			at = new Long(mediaTime);
			scheduleEnd(); // before the listeners hear of it, so a stop from them cancels it
		}
		post(PlayerListener.STARTED, at);
	}

	private void scheduleEnd() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				end();
			}
		}, Math.max(0, (duration - getMediaTime()) / 1000));
	}

	private void end() {
		synchronized (this) {
			if (state != STARTED) {
				return;
			}
			mediaTime = duration;
			state = PREFETCHED;
			timer.cancel();
			timer = null;
		}
		post(PlayerListener.END_OF_MEDIA, new Long(duration));
	}

	public void stop() {
		Long at;
		synchronized (this) {
			if (state != STARTED) {
				return;
			}
			mediaTime = getMediaTime();
			state = PREFETCHED;
			timer.cancel();
			timer = null;
			at = new Long(mediaTime);
		}
		post(PlayerListener.STOPPED, at);
	}

	public void deallocate() {
		stop();
		synchronized (this) {
			if (state == PREFETCHED) {
				state = REALIZED;
			}
		}
	}

	public void close() {
		stop();
		synchronized (this) {
			state = CLOSED;
		}
	}

	public synchronized long setMediaTime(long time) {
		mediaTime = Math.max(0, Math.min(time, duration));
		if (state == STARTED) {
			startedAt = System.currentTimeMillis();
			scheduleEnd();
		}
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		if (state != STARTED) {
			return mediaTime;
		}
		return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return "video/3gpp";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	private void post(String event, Object data) {
		Object[] all;
		synchronized (listeners) {
			all = new Object[listeners.size()];
			listeners.copyInto(all);
		}
		for (int i = 0; i < all.length; i++) {
			((PlayerListener) all[i]).playerUpdate(this, event, data);
		}
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String type) {
		return type.equals("VideoControl") || type.equals("VolumeControl") ? this : null;
	}

	// VideoControl: nothing is drawn.

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	public void setDisplayFullScreen(boolean fullScreen) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setDisplayLocation(int x, int y) {
	}

	// VolumeControl: the level is kept, nothing is heard.

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(level, 100));
		return this.level;
	}

	public int getLevel() {
		return level;
	}
}
