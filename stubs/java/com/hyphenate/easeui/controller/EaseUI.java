// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.controller): holds the
// settings provider that says whether a new message may ring, vibrate or notify and whether voice
// plays through the speaker. Until the app sets one, everything is allowed.
package com.hyphenate.easeui.controller;

import com.hyphenate.chat.EMMessage;

public class EaseUI {
    private static EaseUI instance;

    private EaseSettingsProvider settingsProvider = new EaseSettingsProvider() {
        @Override
        public boolean isMsgNotifyAllowed(EMMessage message) {
            return true;
        }

        @Override
        public boolean isMsgSoundAllowed(EMMessage message) {
            return true;
        }

        @Override
        public boolean isMsgVibrateAllowed(EMMessage message) {
            return true;
        }

        @Override
        public boolean isSpeakerOpened() {
            return true;
        }
    };

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    public EaseSettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public interface EaseSettingsProvider {
        boolean isMsgNotifyAllowed(EMMessage message);

        boolean isMsgSoundAllowed(EMMessage message);

        boolean isMsgVibrateAllowed(EMMessage message);

        boolean isSpeakerOpened();
    }
}
