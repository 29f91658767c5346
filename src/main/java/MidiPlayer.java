/*
 * Plays MIDI tracks stored as resources under /audio/, keeping one static Player and its volume
 * control. playTrack(track, loopCount) updates the requested, current and previous track names. It
 * loads through playTrack(track) only when the name is a different String object from the last
 * request, then starts the player, loading once more if none exists. release stops and closes the
 * player, and resume replays the current track with the stored loop count. While disabled, only
 * the names change and a running player stops.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	/**
	 * Scaled by 20 into the VolumeControl level, so the default 3 gives 60.
	 */
	public static byte volume = 3;
	public static boolean enabled = true;

	public static String requestedTrack;
	public static String currentTrack;
	public static String previousTrack;

	private static Player player = null;
	private static VolumeControl volumeControl = null;
	private static byte loopCount;

	public static final void playTrack(String track) {
		// Releasing first keeps at most one open player, so the null check below passes.
		release();
		if (player == null) {
			currentTrack = track;
			String path = "/audio/" + track + ".mid";
			InputStream stream;
			// An absolute path resolves from the classpath root; a missing resource leaves player
			// null and nothing plays.
			if ((stream = "".getClass().getResourceAsStream(path)) != null) {
				try {
					player = Manager.createPlayer(stream, getMimeType(path));
					if (player == null) {
						System.out.println("player is null");
					} else {
						// Uses the loop count stored by the two-argument overload.
						player.setLoopCount(loopCount);
						player.realize();
						player.prefetch();
						volumeControl = (VolumeControl) player.getControl("VolumeControl");
						volumeControl.setLevel(volume * 20);
					}
				} catch (IOException err) {
					err.printStackTrace();
					release();
				} catch (MediaException err) {
					err.printStackTrace();
					release();
				} finally {
					// The stream is closed whether the load worked or not; a failed load also
					// releases its half-configured player.
					try {
						stream.close();
					} catch (IOException err) {
					}
				}
			}
		}
	}

	public static final void release() {
		if (player != null) {
			stop();
			player.close();
			player = null;
		}
	}

	public static final void stop() {
		try {
			if (player == null) {
				return;
			}
			player.stop();
		} catch (MediaException err) {
			err.printStackTrace();
		}
	}

	public static final void resume() {
		if (enabled) {
			if (currentTrack != null) {
				playTrack(currentTrack, loopCount);
			}
		}
	}

	public static final void playTrack(String track, int loopCount) {
		try {
			if (enabled) {
				MidiPlayer.loopCount = (byte) loopCount;
				// This compares references, so an equal name held in a different String object
				// still reloads the track.
				if (track != requestedTrack) {
					previousTrack = requestedTrack;
					currentTrack = track;
					requestedTrack = track;

					playTrack(currentTrack);
				}
				if (player != null) {
					player.start();
				} else {
					// Recreates the player when the earlier load failed or was released; if it
					// fails again, nothing plays.
					playTrack(currentTrack);
					if (player != null) {
						player.start();
					}
				}
			} else {
				// Stops only a started player, leaving the loaded one for a later resume.
				if (player != null && player.getState() == Player.STARTED) {
					stop();
				}
				previousTrack = requestedTrack;
				currentTrack = track;
			}
		} catch (MediaException err) {
			err.printStackTrace();
		}
	}

	/**
	 * Maps the lowercased text after the last dot, so "/audio/theme.MID" gives "audio/midi"; no
	 * dot or an unknown extension returns an empty string.
	 */
	public static final String getMimeType(String s) {
		String ext = "";
		String type = "";
		int i;
		if ((i = s.lastIndexOf('.')) >= 0) {
			ext = s.substring(i + 1).toLowerCase();
		}
		if (ext.equals("mpg") || ext.equals("avi")) {
			type = "video/mpeg";
		} else if (ext.equals("mid") || ext.equals("kar")) {
			type = "audio/midi";
		} else if (ext.equals("wav")) {
			type = "audio/x-wav";
		} else if (ext.equals("jts")) {
			type = "audio/x-tone-seq";
		} else if (ext.equals("txt")) {
			type = "audio/x-txt";
		} else if (ext.equals("amr")) {
			type = "audio/amr";
		} else if (ext.equals("awb")) {
			type = "audio/amr-wb";
		} else if (ext.equals("gif")) {
			type = "image/gif";
		}
		return type;
	}
}
