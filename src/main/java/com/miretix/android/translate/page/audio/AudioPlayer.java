/*
 * Plays audio from a URL with at most one MediaPlayer at a time. play hands a task to
 * AppExecutors.post; the task creates the player, attaches completion and error handlers, prepares
 * it synchronously and starts it, and posts each listener callback through postToMain. The player
 * field is the shared state: while it is set, new play requests are ignored, and release clears it
 * after completion, error or a thrown failure. The remaining methods forward logging to
 * Loggable.LoggableDefaults under the tag "audio-play".
 */
package com.miretix.android.translate.page.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import app.log.Loggable;
import app.thread.AppExecutors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AudioPlayer implements Loggable {
    /**
     * Non-null from the moment a task creates a player until release; both play and the task test
     * it to refuse overlapping playback.
     */
    private MediaPlayer player;

    public interface PlaybackListener {
        void onPrepareStart();

        void onPrepareEnd();

        void onError();

        void onComplete();
    }

    /**
     * With no player it only leaves the field null, so the completion, error and failure paths can
     * all call it.
     */
    public final void release() {
        logDebugMessage("release player");
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        this.player = null;
    }

    @Override
    public String getTAG() {
        return "audio-play";
    }

    public void logDebugMessage(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logDebugMessage(this, text);
    }

    public final void play(final String url, final PlaybackListener listener) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // A request made while a player exists is dropped without any listener callback.
        if (this.player != null) {
            return;
        }
        final class PlayTask extends Lambda implements Function0 {
            PlayTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }

            public final void run() {
                // Checked again because two play calls can both pass the first check; the first
                // task to run sets the player and the later one returns here.
                if (AudioPlayer.this.player != null) {
                    return;
                }
                AudioPlayer.this.logDebugMessage("play url: " + url);
                MediaPlayer mediaPlayer = new MediaPlayer();
                // Set before prepare so requests arriving during the blocking prepare are refused.
                AudioPlayer.this.player = mediaPlayer;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(MediaPlayer completedPlayer) {
                        AudioPlayer.this.logDebugMessage("complete!");
                        final class CompleteNotifier extends Lambda implements Function0 {
                            CompleteNotifier() {
                                super(0);
                            }

                            @Override
                            public Object invoke() {
                                run();
                                return Unit.INSTANCE;
                            }

                            public final void run() {
                                listener.onComplete();
                            }
                        }
                        // onComplete is posted before release clears the field.
                        AppExecutors.INSTANCE.postToMain(new CompleteNotifier());
                        AudioPlayer.this.release();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public final boolean onError(MediaPlayer failedPlayer, int what, int extra) {
                        final class ErrorNotifier extends Lambda implements Function0 {
                            ErrorNotifier() {
                                super(0);
                            }

                            @Override
                            public Object invoke() {
                                run();
                                return Unit.INSTANCE;
                            }

                            public final void run() {
                                listener.onError();
                            }
                        }
                        AppExecutors.INSTANCE.postToMain(new ErrorNotifier());
                        AudioPlayer.this.logInfo("error: " + what + ", " + extra);
                        AudioPlayer.this.release();
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(url);
                    AudioPlayer.this.logDebugMessage("prepare start");
                    final class PrepareStartNotifier extends Lambda implements Function0 {
                        PrepareStartNotifier() {
                            super(0);
                        }

                        @Override
                        public Object invoke() {
                            run();
                            return Unit.INSTANCE;
                        }

                        public final void run() {
                            listener.onPrepareStart();
                        }
                    }
                    // onPrepareStart is posted before prepare, which blocks this task until the
                    // source is ready or throws.
                    AppExecutors.INSTANCE.postToMain(new PrepareStartNotifier());
                    mediaPlayer.prepare();
                    AudioPlayer.this.logDebugMessage("prepare end");
                    final class PrepareEndNotifier extends Lambda implements Function0 {
                        PrepareEndNotifier() {
                            super(0);
                        }

                        @Override
                        public Object invoke() {
                            run();
                            return Unit.INSTANCE;
                        }

                        public final void run() {
                            listener.onPrepareEnd();
                        }
                    }
                    AppExecutors.INSTANCE.postToMain(new PrepareEndNotifier());
                    // After start, the completion listener reports the end of playback and
                    // releases the player.
                    mediaPlayer.start();
                } catch (Throwable e) {
                    // A failure here is logged and ends like a player error: the listener hears
                    // onError and the player is released, so the next play call is accepted.
                    AudioPlayer.this.logErrorWithException("play: " + url, e);
                    AudioPlayer.this.release();
                    AppExecutors.INSTANCE.postToMain(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            listener.onError();
                            return Unit.INSTANCE;
                        }
                    });
                }
            }
        }
        // The URL and listener are captured by the task; play returns at once.
        AppExecutors.INSTANCE.post(new PlayTask());
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }

    public void logErrorWithException(String text, Throwable exception) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(exception, "exception");
        Loggable.LoggableDefaults.logErrorWithException(this, text, exception);
    }

    public void logInfo(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logInfo(this, text);
    }

    /**
     * This and the other logging overloads only check their arguments for null and delegate to
     * LoggableDefaults with this object.
     */
    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    public void debug(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debug(this, tag, text, e);
    }

    @Override
    public void error(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    public void error(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.error(this, tag, text, e);
    }

    public void warn(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.warn(this, tag, text);
    }
}
