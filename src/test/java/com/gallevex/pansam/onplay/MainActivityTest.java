/*
 * Drives MainActivity through Robolectric and checks the sound and Facebook services it builds.
 * Most checks read the messages logged under Debug.TAG, and the rest read the shadow media player,
 * sound pool and vibrator. Each test starts from a freshly set-up activity and takes both services
 * from its fields. Private Sound fields are reached by reflection. Every media source is given a
 * fixed length, so timed playback can be run forward by idling the main looper.
 */
package com.gallevex.pansam.onplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.gallevex.Facebook.FacebookService;
import com.gallevex.library.Sound;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<MainActivity> controller;
	private Sound sound;
	private FacebookService facebook;

	@Before
	public void setUp() {
		// Every source reports a 1000 ms duration and no preparation delay, so two seconds of
		// idling takes a one-shot track past its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// setup() runs create, start and resume, so both services are already initialised when a
		// test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		sound = controller.get().mSound;
		facebook = controller.get().mFacebookService;
	}

	private List<String> log() {
		return ShadowLog.getLogsForTag(Debug.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * Counts exact matches only; a message that merely starts with the text is not counted.
	 */
	private int count(String message) {
		return Collections.frequency(log(), message);
	}

	/**
	 * Reads Sound's private music field by reflection, so renaming that field breaks these tests
	 * only at run time.
	 */
	private MediaPlayer music() {
		return ReflectionHelpers.getField(sound, "music");
	}

	private ShadowSoundPool effects() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(sound, "sounds"));
	}

	/**
	 * Each call makes a new empty file with its own path, which keeps the playbacks of separate
	 * effects apart in the shadow sound pool.
	 */
	private String file() throws IOException {
		return folder.newFile().getPath();
	}

	@Test
	public void startInitsBothServicesOnTheNativeSideAndDestroyReleasesSound() {
		// After setup both entries must already be logged; after destroy the music field must be
		// null.
		assertTrue(log().containsAll(Arrays.asList("nativeSoundCallBack", "nativeFacebookServiceInit")));
		controller.destroy();
		assertNull(music());
	}

	@Test
	public void pauseAndResumeRestartOnlyMusicThatPauseStopped() throws IOException {
		sound.LoadMusic(file());
		sound.PlayMusic(1);
		// The music was started looping, so pause must stop it and resume must start it again.
		controller.pause();
		assertFalse(music().isPlaying());
		controller.resume();
		assertTrue(music().isPlaying());

		// Once the music has been stopped directly, a pause and resume pair must leave it stopped.
		sound.StopMusic();
		controller.pause();
		controller.resume();
		assertFalse(music().isPlaying());
	}

	@Test
	public void musicFromFileOrAssetPlaysOnceToItsEndOrLoops() throws IOException {
		sound.LoadMusic(file());
		sound.PlayMusic(0);
		assertTrue(music().isPlaying());
		// With a 1000 ms track, two seconds end a PlayMusic(0) run, which must log the end entry
		// exactly once.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, count("nativeSoundMusicEndCallBack"));

		sound.LoadMusic("assets/sound.ogg");
		// With EMULATE the shadow handles calls made in a wrong player state as a real player
		// would, so the stop and replay below must come in an order the player accepts.
		shadowOf(music()).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		sound.PlayMusic(1);
		// A looping track (PlayMusic(1)) is still playing after two seconds and logs no end entry,
		// so the count stays at 1.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(music().isPlaying());
		assertEquals(1, count("nativeSoundMusicEndCallBack"));
		sound.StopMusic();
		assertFalse(music().isPlaying());
		sound.PlayMusic(0);
		assertTrue(music().isPlaying());
	}

	@Test
	public void missingMusicAndEffectsAreLogged() {
		// Neither path exists: the music error message must name the path, and LoadEffect must
		// return -1.
		sound.LoadMusic("/missing.ogg");
		assertEquals(-1, sound.LoadEffect("assets/missing.ogg"));
		assertTrue(log().stream().anyMatch(m -> m.startsWith("LoadMusic error : /missing.ogg")));
		assertTrue(log().stream().anyMatch(m -> m.startsWith("LoadEffect error")));
	}

	@Test
	public void masterVolumeMultipliesPlayingMusicAndNewEffectPlays() throws IOException {
		String path = file();
		sound.LoadMusic(path);
		// Playing music gets music volume times master volume, 0.5 * 0.5 = 0.25. Moving master to
		// 0.8 must update the playing track to 0.5 * 0.8 = 0.4.
		sound.SetMusicVolume(0.5f);
		sound.SetMasterVolume(0.5f);
		sound.PlayMusic(0);
		assertEquals(0.25f, shadowOf(music()).getLeftVolume(), 0.001f);
		sound.SetMasterVolume(0.8f);
		assertEquals(0.4f, shadowOf(music()).getLeftVolume(), 0.001f);

		// An effect started later gets effect volume times the current master volume, 0.5 * 0.8 =
		// 0.4.
		sound.SetEffectVolume(0.5f);
		sound.PlayEffect(sound.LoadEffect(path), 0);
		assertEquals(0.4f, effects().getPathPlaybacks(path).get(0).leftVolume, 0.001f);
	}

	@Test
	public void effectsLoadInTurnPlayWithTheirLoopAndResumeWithLoopMinusOne() throws IOException {
		String path = file();
		// Ids follow load order, 0 then 1, for a file path and an asset path alike.
		assertEquals(0, sound.LoadEffect(path));
		assertEquals(1, sound.LoadEffect("assets/sound.ogg"));
		sound.PlayEffect(0, 2);
		assertEquals(2, effects().getPathPlaybacks(path).get(0).loop);

		// After StopEffect, PlayEffect(0, -1) starts no new playback and logs the "already play
		// effect" message. After StopAllEffect the same call starts a second playback.
		sound.StopEffect(0);
		sound.PlayEffect(0, -1);
		assertEquals(1, effects().getPathPlaybacks(path).size());
		assertTrue(log().contains("already play effect"));
		sound.StopAllEffect();
		sound.PlayEffect(0, -1);
		assertEquals(2, effects().getPathPlaybacks(path).size());
	}

	@Test
	public void directEffectLoadsOnFirstPlayAndPlaysWhenLoaded() throws IOException {
		String regular = file();
		String direct = file();
		sound.LoadEffect(regular);
		// The direct effect takes the next id, here 1 after one regular load. Asking to play it
		// before its load completes starts nothing.
		int id = sound.LoadDirectEffect(direct);
		assertEquals(1, id);
		sound.SetEffectVolume(0.5f);
		sound.PlayEffect(id, 0);
		// Completing the regular load must not play that effect. Completing the direct load must
		// play the pending request at the effect volume set before it.
		effects().notifyPathLoaded(regular, true);
		assertFalse(effects().wasPathPlayed(regular));
		effects().notifyPathLoaded(direct, true);
		assertEquals(0.5f, effects().getPathPlaybacks(direct).get(0).leftVolume, 0.001f);

		// Once the effect is loaded, a further play starts at once, which gives two playbacks.
		sound.PlayEffect(id, 0);
		assertEquals(2, effects().getPathPlaybacks(direct).size());
	}

	@Test
	public void vibrationLasts200Milliseconds() {
		sound.Vibration();
		Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void loginCachesTheSessionTokenAndReachesLoginEnd() {
		// getInstance with the same activity returns the instance the service got in onCreate, so
		// the token read below belongs to the session this login opened.
		facebook.SetLogin();
		assertEquals(1, count("nativeSetLoginProcessEnd"));
		assertEquals(SimpleFacebook.getInstance(controller.get()).getSession().getAccessToken(),
				facebook.GetFacebookAccessToken());
	}

	@Test
	public void loginWithoutAnAppIdReachesLoginFail() {
		// A configuration without an app id makes the stub's login fail, so the fail entry must
		// appear and the end entry must not.
		SimpleFacebook.setConfiguration(new SimpleFacebookConfiguration.Builder().build());
		facebook.SetLogin();
		assertEquals(1, count("nativeSetLoginProcessFail"));
		assertEquals(0, count("nativeSetLoginProcessEnd"));
	}

	@Test
	public void accessTokenIsEmptyAndReportsFailUntilSet() {
		// Before any login the token is empty and one fail entry is logged. Setting a token makes
		// it readable and logs one end entry.
		assertEquals("", facebook.GetFacebookAccessToken());
		assertEquals(1, count("nativeSetLoginProcessFail"));
		facebook.SetAccessToken("token");
		assertEquals("token", facebook.GetFacebookAccessToken());
		assertEquals(1, count("nativeSetLoginProcessEnd"));
	}

	@Test
	public void inviteBeforeLoginLogsInAndRetriesOnceAfterLoginSucceedsAtOnce() {
		// The first invite, with no open session, logs in and then invites. The later invite
		// follows an explicit login and does not log in again, so each count rises by one and no
		// failure is logged.
		facebook.InviteFriend();
		assertEquals(1, count("nativeSetLoginProcessEnd"));
		assertEquals(1, count("nativeSetFacebookInviteSuccess"));
		facebook.SetLogin();
		facebook.InviteFriend();
		assertEquals(2, count("nativeSetLoginProcessEnd"));
		assertEquals(2, count("nativeSetFacebookInviteSuccess"));
		assertEquals(0, count("nativeSetFacebookInviteFailed"));
	}

	@Test
	public void logoutClosesTheSession() {
		facebook.SetLogin();
		SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(controller.get());
		// The session that SetLogout closes through the given instance must no longer report
		// itself opened.
		facebook.SetLogout(simpleFacebook);
		assertFalse(simpleFacebook.getSession().isOpened());
	}
}
