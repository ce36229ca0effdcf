/*
 * Builds one shared speech engine on first request: two implementations are loaded by class name,
 * each given ApplicationInit.appContext and left null if loading fails, then wrapped in
 * TtsDelegate with the first as primary and the second as fallback. The delegate forwards calls to
 * its active engine, which starts as primary and is switched only by setMuted; destroy reaches
 * both wrapped engines.
 */
package com.tormelin.tts;

import android.content.Context;

import com.tormelin.ApplicationInit;

import java.util.Locale;
import java.util.Map;

public class TtsFactory {
    static TtsEngine instance;


    public static TtsEngine getInstance() {
        if (instance == null) {

            TtsEngine pico = null;
            try {
                pico = (TtsEngine) Class.forName("com.tormelin.tts.pico.TtsImpl").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{ApplicationInit.appContext});
            } catch (Exception e) {
                e.printStackTrace();
            }

            TtsEngine impl = null;
            try {
                impl = (TtsEngine) Class.forName("com.tormelin.tts.TtsImpl").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{ApplicationInit.appContext});
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The delegate is built even if both loads failed; its methods then do nothing or
            // return defaults, and the cached instance is not rebuilt.
            instance = new TtsDelegate(pico, impl);
        }

        return instance;
    }

    public static class TtsDelegate
            implements TtsEngine {
        /**
         * Target of forwarded calls; this class only ever assigns it primary or fallback.
         */
        public TtsEngine active;
        public TtsEngine fallback;
        public TtsEngine primary;

        public TtsDelegate(TtsEngine primary, TtsEngine fallback) {
            this.primary = primary;
            this.fallback = fallback;
            this.active = this.primary;
        }

        @Override
        public void init(Context context, TtsInitListener listener) {
            if (this.active != null) {
                this.active.init(context, listener);
            }
        }

        @Override
        public void setVoice(String name) {
            if (this.active != null) {
                this.active.setVoice(name);
            }
        }

        @Override
        public int speak(String data, TtsCallback callback) {
            if (this.active != null) {
                return this.active.speak(data, callback);
            }
            // With no active engine nothing is spoken and 2 is returned.
            return 2;
        }

        @Override
        public void destroy() {
            if (this.primary != null) {
                this.primary.destroy();
            }
            // Destroys each wrapped engine once, skipping fallback when it is the same object as
            // primary; active needs no call of its own since this class only points it at one of
            // them.
            if ((this.fallback != null) && (this.fallback != this.primary)) {
                this.fallback.destroy();
            }
        }

        @Override
        public void stop() {
            if (this.active != null) {
                this.active.stop();
            }
        }

        @Override
        public boolean isSpeaking() {
            return (this.active != null) && (this.active.isSpeaking());
        }

        @Override
        public boolean isReady() {
            // True whenever primary exists, without asking it; otherwise the fallback's own
            // readiness decides, and active is not consulted.
            return (this.primary != null) || ((this.fallback != null) && (this.fallback.isReady()));
        }

        @Override
        public void setMuted(boolean bMuted) {
            // Unmuting with a fallback switches to it, while muting or lacking a fallback switches
            // to primary; the flag then goes to the new active engine only, e.g. setMuted(false)
            // calls fallback.setMuted(false) and leaves primary untouched.
            if ((!bMuted) && (this.fallback != null)) {
                this.active = this.fallback;
            } else {
                this.active = this.primary;
            }
            if (this.active != null) {
                this.active.setMuted(bMuted);
            }
        }

        @Override
        public void setLanguage(String name) {
            if (this.active != null) {
                this.active.setLanguage(name);
            }
        }

        @Override
        public void setSpeaker(String name) {
            if (this.active != null) {
                this.active.setSpeaker(name);
            }
        }

        @Override
        public Map<String, String> getConfig(boolean isOnline) {
            if (this.active != null) {
                return this.active.getConfig(isOnline);
            }
            return null;
        }

        @Override
        public void bindContext(Context context) {
            if (this.active != null) {
                this.active.bindContext(context);
            }
        }

        @Override
        public boolean setEnabled(boolean enable) {
            if (this.active != null) {
                return this.active.setEnabled(enable);
            }
            return false;
        }

        @Override
        public void setLocale(Locale locale) {
            if (this.active != null) {
                this.active.setLocale(locale);
            }
        }

        @Override
        public TtsEngine.Info getInfo() {
            // Tries active, then primary, then fallback, returning null only when all three are
            // null.
            if (this.active != null) {
                return this.active.getInfo();
            }
            if (this.primary != null) {
                return this.primary.getInfo();
            }
            if (this.fallback != null) {
                return this.fallback.getInfo();
            }
            return null;
        }

        @Override
        public String getName() {
            // getName, getType and isAvailable go to TtsUtils, which returns "", 0 and false for
            // any engine, so the wrapped engines are not asked.
            return TtsUtils.getEngineName(this);
        }

        @Override
        public int getType() {
            return TtsUtils.getEngineType(this);
        }

        @Override
        public boolean isAvailable() {
            return TtsUtils.isEngineAvailable(this);
        }

        @Override
        public void resume() {
            if (this.active != null) {
                this.active.resume();
            }
        }

        @Override
        public void reset() {
            if (this.active != null) {
                this.active.reset();
            }
        }
    }
}
